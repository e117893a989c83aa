package com.evdarix.mlks.config;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.evdarix.lib.mlkc.client.AppClient;
import com.evdarix.lib.mlkc.model.KCCategory;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCIssueRelease;
import com.evdarix.lib.mlkc.model.KCMember;
import com.evdarix.lib.mlkc.model.KCTitle;
import com.evdarix.lib.mlkc.model.carousel.KCCarousel;
import com.evdarix.lib.mlkc.utilities.NetworkUtils;
import com.evdarix.lib.mlkc.utilities.helpers.JsonPath;
import com.evdarix.lib.pdfreader.PdfReader;
import com.evdarix.lib.pdfreader.ui.articles.ArticleWebView;
import com.evdarix.mlks.AppResources;
import com.evdarix.mlks.core.BaseKioskActivity;
import com.evdarix.mlks.core.common.DateFormatter;
import com.evdarix.mlks.core.common.DrawerItem;
import com.evdarix.mlks.core.event.AppEvent;
import com.evdarix.mlks.core.ui.carousel.CarouselView;
import com.evdarix.mlks.ads.HeaderProvider;
import com.evdarix.mlks.view.ViewFactory;
import com.evdarix.mlks.module.about.AboutFragment;
import com.evdarix.mlks.module.base.EventInfo;
import com.evdarix.mlks.module.kiosk.KioskFragment;
import com.evdarix.mlks.module.kiosk.title.views.ReaderPdfTutorial;
import com.evdarix.mlks.module.library.LibraryPagerFragment;
import com.evdarix.mlks.module.news.NewsFragment;
import com.evdarix.mlks.module.privacy.PrivacyPolicyFragment;
import com.evdarix.mlks.module.settings.SettingsFragment;
import com.evdarix.mlks.module.terms.TermsFragment;
import com.evdarix.mlks.module.tutorial.ArticleTutorialView;
import com.evdarix.mlks.module.tutorial.KioskTutorialView;
import com.evdarix.mlks.module.tutorial.LibraryTutorialView;
import com.evdarix.mlks.module.tutorial.LoginTutorialView;
import com.evdarix.mlks.module.tutorial.PdfTutorialView;
import com.evdarix.mlks.module.tutorial.WelcomeTutorialView;
import com.evdarix.mlks.auth.DeviceUtils;
import com.evdarix.mlks.auth.PurchaseHelper;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This class contains the methods that can be overridden in its subclasses in order to
 * customize the kiosk interface.
 */
public abstract class AppConfig
{
  /**
   * Provides the header title
   *
   * @return the header title
   */
  public String getHeaderTitle()
  {
    return null;
  }

  /**
   * Provides the header subtitle
   *
   * @return the header subtitle
   */
  public String getHeaderSubtitle(Context context)
  {
    return null;
  }

  /**
   * Provides the text in the about section
   *
   * @return the about text
   */
  public String getAboutText(Context context)
  {
    return context.getString(AppResources.StringRes.ks_about_evdarix_text);
  }

  /**
   * Provides the website in the about section
   *
   * @return the website
   */
  public String getAboutWebsite(Context context)
  {
    return context.getString(AppResources.StringRes.ks_about_evdarix_website);
  }

  /**
   * Provides the support URL
   *
   * @return the URL
   */
  public String getSupportUrl()
  {
    return null;
  }

  /**
   * Provides the accent color that the components can use.
   *
   * @return the accent color.
   */
  @ColorInt
  public int getAccentColor(Context context)
  {
    // The accent colour chains through getDefaultTintColor to getMainTintColor and the theme
    // resource. Overriding getDefaultTintColor changes the accent and the darkened colour, but not
    // the icon, login, grid, category or drawer tints, which call getMainTintColor directly.
    return getDefaultTintColor(context);
  }

  /**
   * Provides the link URL
   *
   * @return the link
   */
  public String getLinkUrl()
  {
    return null;
  }

  /**
   * Provides the header factories for the top of the recycler view
   *
   * @param context - the context to use for view creation
   * @return the header factories
   */
  public SparseArray<ViewFactory<? extends View>> getHeaderViews(Context context)
  {
    return new SparseArray<>();
  }

  /**
   * Provider for header replacement.
   *
   * @param context - the context to use for view creation
   * @return the header provider to use for the recycler view
   */
  public HeaderProvider getHeaderProvider(Context context)
  {
    return null;
  }

  /**
   * Provides the view factories for the top views
   *
   * @param context - the context to use for view creation
   * @return the top view factories
   */
  public SparseArray<ViewFactory<? extends View>> getTopViews(Context context)
  {
    return new SparseArray<>();
  }

  /**
   * Provides the view factories for the bottom views
   *
   * @param context - the context to use for view creation
   * @return the bottom view factories
   */
  public SparseArray<ViewFactory<? extends View>> getBottomViews(Context context)
  {
    return new SparseArray<>();
  }

  /**
   * Provides the items for the drawer
   *
   * @param activity - the base activity to use
   * @return the drawer items, a null item being a separator
   */
  public List<DrawerItem> buildDrawerItems(final BaseKioskActivity activity)
  {
    // The session is captured here so the login actions below can use it when tapped.
    final AppClient appClient = activity.getKioskSession();
    // Items are shown in the order they are added, so the order of the blocks below is the drawer
    // order.
    List<DrawerItem> drawerItems = new ArrayList<DrawerItem>();
    drawerItems.add(new DrawerItem(
      activity.getString(AppResources.StringRes.ks_kiosk_title_drawer),
      ContextCompat.getDrawable(activity, AppResources.DrawableRes.ic_now_widgets),
      KioskFragment.class
    ));
    drawerItems.add(new DrawerItem(
      activity.getString(AppResources.StringRes.ks_library_title_drawer),
      ContextCompat.getDrawable(activity, AppResources.DrawableRes.ic_file_download),
      LibraryPagerFragment.class
    ));
    // A null entry is drawn as a separator between the kiosk and library items and the account
    // section.
    drawerItems.add(null);

    Drawable drawable = ContextCompat.getDrawable(activity, AppResources.DrawableRes.ic_person);
    // With a login URL the account item opens the account screen; without one the same item shows
    // the login instead.
    if(isAuthenticated())
    {
      drawerItems.add(new DrawerItem(
        activity.getString(AppResources.StringRes.ks_account_title_drawer),
        drawable,
        new Runnable()
        {
          @Override
          public void run()
          {
            DeviceUtils.openAccount(activity, true);
          }
        }
      ));
    }
    else
    {
      drawerItems.add(new DrawerItem(
        activity.getString(AppResources.StringRes.ks_account_title_drawer),
        drawable,
        new Runnable()
        {
          @Override
          public void run()
          {
            appClient.showLogin();
          }
        }
      ));
    }

    // The Google account item appears only when a login URL and a Google account email are both
    // set.
    if(isAuthenticated() && getGoogleAccountEmail() != null)
    {
      drawerItems.add(new DrawerItem(
        activity.getString(AppResources.StringRes.ks_google_account_selector),
        ContextCompat.getDrawable(activity, AppResources.DrawableRes.ic_account_circle_black_24dp),
        new Runnable()
        {
          @Override
          public void run()
          {
            appClient.showLogin();
          }
        }
      ));
    }

    // Restore purchases is offered only when no login URL is configured and the option has not
    // been turned off.
    if(!isAuthenticated() && isRestorePurchasesAvailable())
    {
      drawerItems.add(new DrawerItem(
        activity.getString(AppResources.StringRes.ks_purchases_restore),
        drawable,
        new Runnable()
        {
          @Override
          public void run()
          {
            PurchaseHelper.restorePurchases(activity.getApplicationContext(), activity.getKioskSession().getPurchaseManager());
          }
        }
      ));
    }

    // The news URL adds an item that opens the news fragment, while the news link below adds one
    // that opens an external view intent. If both are set, two items with the same title appear.
    if(getNewsUrl() != null)
    {
      drawerItems.add(new DrawerItem(
        activity.getString(AppResources.StringRes.ks_news_title),
        ContextCompat.getDrawable(activity, AppResources.DrawableRes.ic_tap_and_play_black_24dp),
        NewsFragment.class
      ));
    }
    if(getNewsLink() != null)
    {
      drawerItems.add(new DrawerItem(
        activity.getString(AppResources.StringRes.ks_news_title),
        ContextCompat.getDrawable(activity.getApplicationContext(), AppResources.DrawableRes.ic_tap_and_play_black_24dp),
        new Runnable()
        {
          @Override
          public void run()
          {
            // The link is read again when the item is tapped, not when the drawer is built.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getNewsLink())));
          }
        }
      ));
    }
    // Terms, privacy and settings items appear only when their URL or flag is set.
    if(getTermsOfUseUrl() != null)
    {
      drawerItems.add(new DrawerItem(
        activity.getString(AppResources.StringRes.ks_terms_of_use_title),
        ContextCompat.getDrawable(activity, AppResources.DrawableRes.ic_subject_24dp),
        TermsFragment.class
      ));
    }
    if(getPrivacyPolicyUrl() != null)
    {
      drawerItems.add(new DrawerItem(
        activity.getString(AppResources.StringRes.ks_privacy_policy_title),
        ContextCompat.getDrawable(activity, AppResources.DrawableRes.ic_verified_user_black_24dp),
        PrivacyPolicyFragment.class
      ));
    }
    if(hasSettings())
    {
      drawerItems.add(new DrawerItem(
        activity.getString(AppResources.StringRes.settings_title),
        ContextCompat.getDrawable(activity, AppResources.DrawableRes.ic_settings_black_24dp),
        SettingsFragment.class
      ));
    }
    if(isTutorialAvailable())
    {
      drawerItems.add(new DrawerItem(
        activity.getString(AppResources.StringRes.tutorial_title),
        ContextCompat.getDrawable(activity, AppResources.DrawableRes.ic_help_black_24dp),
        new Runnable()
        {
          @Override
          public void run()
          {
            activity.showTutorial();
          }
        }
      ));
    }
    // About is always added, and it comes last.
    drawerItems.add(new DrawerItem(
      activity.getString(AppResources.StringRes.ks_about_title),
      ContextCompat.getDrawable(activity, AppResources.DrawableRes.ic_info),
      AboutFragment.class
    ));

    return drawerItems;
  }

  /**
   * Indicates if the search is enabled.
   *
   * @return true if the search is enabled
   */
  public boolean isSearchEnabled()
  {
    return false;
  }

  /**
   * Provides the observable that lets the product flavor notify of a connection event
   *
   * @param activity - the context to use
   * @return the observable
   */
  @Nullable
  public Observable<AppEvent> getLoginObservable(Context activity)
  {
    return null;
  }

  /**
   * Provides the default title.
   *
   * @return the default title
   */
  public String getDefaultTitle()
  {
    return null;
  }

  /**
   * Provides the default index.
   *
   * @return the default index
   */
  public int getDefaultIndex()
  {
    return -1;
  }

  /**
   * Provides the background drawable.
   *
   * @return the background drawable
   */
  public Drawable getBackgroundDrawable(Context activity)
  {
    return null;
  }

  /**
   * Provides the application's deeplink scheme, read after "evdarix+" or "evdarix-".
   *
   * @return the application scheme
   */
  public String getApplicationScheme()
  {
    return "";
  }

  /**
   * Indicates if the offline mode is enabled.
   *
   * @return true if the offline mode is enabled
   */
  public boolean isOfflineMode()
  {
    return false;
  }

  /**
   * Indicates if the offline use is allowed.
   *
   * @return true if the offline use is allowed
   */
  public boolean isOfflineAllowed()
  {
    // Follows isOfflineMode unless overridden, so enabling offline mode also allows offline use.
    return isOfflineMode();
  }

  /**
   * Provides the background color.
   *
   * @return the color used for the views.
   */
  @ColorInt
  public int getBackgroundColor()
  {
    // Opaque black.
    return 0xff000000;
  }

  /**
   * Provides the title typeface
   *
   * @param context - the context to use
   * @return the typeface used for the titles.
   */
  public Typeface getTitleFont(Context context)
  {
    return getDefaultTypeface(context);
  }

  /**
   * Provides the heading typeface
   *
   * @param context - the context to use
   * @return the typeface used for the headings.
   */
  public Typeface getHeadingFont(Context context)
  {
    return getDefaultTypeface(context);
  }

  /**
   * Indicates if the download should be enabled.
   *
   * @return true if the download should be enabled
   */
  public boolean isDownloadEnabled()
  {
    return false;
  }

  /**
   * Indicates if the automatic download should be enabled.
   *
   * @return true if the automatic download should be enabled
   */
  public boolean isAutoDownloadEnabled()
  {
    return false;
  }

  /**
   * Indicates if the preview is enabled
   *
   * @return true if the preview is enabled
   */
  public boolean isPreviewEnabled()
  {
    return false;
  }

  /**
   * Indicates if a settings link is present in the drawer
   *
   * @return true if the link should be displayed
   */
  public boolean hasSettings()
  {
    // The last two terms repeat what the default isStoreEnabled already checks. So with the
    // default methods this gives the same result as isStoreEnabled alone. The extra terms only
    // matter if a subclass narrows isStoreEnabled.
    return isStoreEnabled() || isListMode() || isPdfEnabled();
  }

  /**
   * Indicates if the refresh should be enabled.
   *
   * @return true if the refresh should be enabled
   */
  public boolean isRefreshable()
  {
    return true;
  }

  /**
   * Indicates if the store should be enabled.
   *
   * @return true if the store should be used
   */
  public boolean isStoreEnabled()
  {
    // The store is enabled whenever list mode or the PDF view is on. With the default layout mode
    // 0 this is true.
    return isListMode() || isPdfEnabled();
  }

  /**
   * Indicates if lists should be displayed
   *
   * @return true if the list mode should be used
   */
  public boolean isListMode()
  {
    // Any layout mode other than 1 counts as list mode, while isGridLayout is true for modes 1 and
    // 2. Mode 2 is therefore both a list and a grid. Mode 1 is grid only, and mode 0 (the default)
    // is list only.
    return getLayoutMode() != 1;
  }

  /**
   * Indicates if the PDF view is enabled
   *
   * @return true if the PDF view is enabled
   */
  public boolean isPdfEnabled()
  {
    return false;
  }

  /**
   * Indicates if the notifications should be enabled.
   *
   * @return true if the notifications should be enabled
   */
  public boolean isNotificationsEnabled()
  {
    return false;
  }

  /**
   * Provides the title of the automatic download section in settings
   *
   * @return the section's title in the settings
   */
  public String getDownloadAutomaticallyTitle(Context context)
  {
    return context.getString(AppResources.StringRes.settings_cell_download_automatically_title);
  }

  /**
   * Provides the subscription info text.
   *
   * @param context - the context to use for the string retrieval
   * @return the subscription text
   */
  @Nullable
  public String getSubscriptionText(Context context)
  {
    return null;
  }

  /**
   * Provides the color used to display the main titles
   *
   * @return the text color for the views.
   */
  @ColorInt
  public int getTitleColor()
  {
    // Resolves to getPrimaryTextColor, which in turn defaults to the dark text colour 0xff666666.
    return getPrimaryTextColor();
  }

  /**
   * Provides the size of the main titles
   *
   * @return the text size for the views.
   */
  public float getTitleSize()
  {
    return getMediumTextSize();
  }

  /**
   * Provides the sub title typeface
   *
   * @param context - the context to use
   * @return the typeface used for the sub titles.
   */
  public Typeface getSubtitleFont(Context context)
  {
    return getMediumTypeface(context);
  }

  /**
   * Provides the color used to display the sub titles
   *
   * @return the color used for the views.
   */
  @ColorInt
  public int getSubtitleColor()
  {
    return getDarkTextColor();
  }

  /**
   * Provides the size of the icons
   *
   * @return the size of the icons.
   */
  public float getIconSize()
  {
    return 24;
  }

  /**
   * Provides the navigation font
   *
   * @param context - the context to use
   * @return the typeface used to display the navigation items
   */
  public Typeface getNavigationFont(Context context)
  {
    return getSecondaryTypeface(context);
  }

  /**
   * Provides the navigation font color
   *
   * @return the color used to display the navigation items.
   */
  @ColorInt
  public int getNavigationColor()
  {
    return getSecondaryTextColor();
  }

  /**
   * Provides the size of the captions
   *
   * @return the text size for the views.
   */
  public float getCaptionSize()
  {
    return getSmallTextSize();
  }

  /**
   * Provides the typeface used for the captions
   *
   * @param context - the context to use
   * @return the typeface used for the captions.
   */
  public Typeface getCaptionFont(Context context)
  {
    return getDefaultTypeface(context);
  }

  /**
   * Provides the article view.
   *
   * @param context        - the context to use
   * @param contentPath - the path of the content the article belongs to
   * @return the article view
   */
  public ArticleWebView createArticleView(Context context, String contentPath)
  {
    return new ArticleWebView(context);
  }

  /**
   * Provides the main tint color from the resources.
   *
   * @return the main tint color.
   */
  @ColorInt
  public int getMainTintColor(Context context)
  {
    // Context.getColor only exists from API 23. Older devices must go through Resources.getColor,
    // so keep this version check as long as the minimum SDK is below 23.
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? context.getResources().getColor(AppResources.ColorRes.theme_main_tint_color) : context.getColor(AppResources.ColorRes.theme_main_tint_color);
  }

  /**
   * Provides the light color.
   *
   * @return the light color.
   */
  @ColorInt
  public int getLightColor()
  {
    return 0xffffffff;
  }

  /**
   * Provides the default tint color with a brightness reduced by 20%.
   *
   * @return the dark color.
   */
  @ColorInt
  public int getDarkenedColor(Context context)
  {
    // Only the value (brightness) channel is scaled; hue and saturation stay the same. For
    // example, a tint with value 1.0 becomes 0.8, and one with 0.5 becomes 0.4.
    // Color.HSVToColor(float[]) always returns an opaque colour, so any alpha in the tint is lost.
    float[] hsv = new float[3];
    Color.colorToHSV(getDefaultTintColor(context), hsv);
    hsv[2] *= 0.8f;
    return Color.HSVToColor(hsv);
  }

  /**
   * Provides the light text color.
   *
   * @return the light color.
   */
  @ColorInt
  public int getLightTextColor()
  {
    return 0xffffffff;
  }

  /**
   * Provides the dark text color.
   *
   * @return the text color for the views.
   */
  @ColorInt
  public int getDarkTextColor()
  {
    // Primary, secondary, subtitle, login text and login hint colours all derive from this value
    // unless overridden.
    return 0xff666666;
  }

  /**
   * Provides the default typeface.
   *
   * @param context - the context to use
   * @return the default typeface.
   */
  public Typeface getDefaultTypeface(Context context)
  {
    // Most typeface getters route to this method, directly or through the primary, medium or
    // secondary typeface. Overriding it changes all of them, but not getBoldFont.
    return Typeface.defaultFromStyle(Typeface.NORMAL);
  }

  /**
   * Provides the size of the large titles
   *
   * @return the text size for the views.
   */
  public float getLargeTextSize()
  {
    return 24;
  }

  /**
   * Provides the primary typeface
   *
   * @param context - the context to use
   * @return the primary typeface.
   */
  public Typeface getPrimaryTypeface(Context context)
  {
    return getDefaultTypeface(context);
  }

  /**
   * Provides the primary text color
   *
   * @return the text color for the views.
   */
  @ColorInt
  public int getPrimaryTextColor()
  {
    return getDarkTextColor();
  }

  /**
   * Provides the size of the medium titles
   *
   * @return the text size for the views.
   */
  public float getMediumTextSize()
  {
    return 18;
  }

  /**
   * Provides the medium typeface
   *
   * @param context - the context to use
   * @return the medium typeface.
   */
  public Typeface getMediumTypeface(Context context)
  {
    return getDefaultTypeface(context);
  }

  /**
   * Provides the secondary text color
   *
   * @return the color used for the views.
   */
  @ColorInt
  public int getSecondaryTextColor()
  {
    return getDarkTextColor();
  }

  /**
   * Provides the size of the small titles
   *
   * @return the text size for the views.
   */
  public float getSmallTextSize()
  {
    return 14;
  }

  /**
   * Provides the secondary typeface
   *
   * @param context - the context to use
   * @return the secondary typeface.
   */
  public Typeface getSecondaryTypeface(Context context)
  {
    return getDefaultTypeface(context);
  }

  /**
   * Provides the color used to tint small icons.
   *
   * @param context - the context to use
   * @return the icon tint.
   */
  @ColorInt
  public int getIconTint(Context context)
  {
    return getMainTintColor(context);
  }

  /**
   * Provides the color used to display small icons.
   *
   * @return the icon color.
   */
  @ColorInt
  public int getIconColor()
  {
    return getLightColor();
  }

  /**
   * Provides the light typeface.
   *
   * @param context - the context to use
   * @return the light typeface
   */
  public Typeface getLightTypeface(Context context)
  {
    return getMediumTypeface(context);
  }

  /**
   * Provides the size of the icon texts
   *
   * @return the size of the icon texts.
   */
  public float getIconTextSize()
  {
    return getMediumTextSize();
  }

  /**
   * Provides the application default spacing
   *
   * @param context - the context to use
   * @return the default spacing
   */
  public int getDefaultSpacing(Context context)
  {
    // getDimension already returns pixels for the current density, rounded here to the nearest
    // whole pixel. For example, 8 dp at density 2.0 gives 16.
    return (int) Math.round(context.getResources().getDimension(AppResources.DimenRes.theme_default_spacing));
  }

  /**
   * Provides the application default spacing multiplied by two
   *
   * @param context - the context to use
   * @return the double spacing
   */
  public int getDoubleSpacing(Context context)
  {
    // Derived from the rounded default spacing, so a 16 px spacing gives 32 px. This is never an
    // odd pixel count.
    return getDefaultSpacing(context) * 2;
  }

  /**
   * Provides the background color of the cards
   *
   * @param context - the context used to retrieve the color
   * @return the card background color to use
   */
  @ColorInt
  public int getCardBackgroundColor(Context context)
  {
    return 0xffffffff;
  }

  /**
   * Provides the main color used to display components.
   *
   * @param context - the context to use
   * @return the default color used for the views.
   */
  @ColorInt
  public int getDefaultTintColor(Context context)
  {
    // getAccentColor and getDarkenedColor read this value.
    return getMainTintColor(context);
  }

  /**
   * Provides the font color.
   *
   * @return the font color used for the views.
   */
  @ColorInt
  public int getFontColor()
  {
    return getLightColor();
  }

  /**
   * Provides the font color with a 70% alpha.
   *
   * @return the shadow color used for the views.
   */
  @ColorInt
  public int getShadowColorAlpha()
  {
    // Alpha 178.5 is 70% of 255, and Math.round takes it to 179 (0xb3). The colour channels are
    // copied from getFontColor, so the default white font colour gives 0xb3ffffff. Overriding
    // getFontColor changes this shadow too.
    return Color.argb(Math.round(178.5f), Color.red(getFontColor()), Color.green(getFontColor()), Color.blue(getFontColor()));
  }

  /**
   * Provides the kiosk title
   *
   * @param context - the context to use for the string retrieval
   * @return the kiosk title
   */
  public String getKioskTitle(Context context)
  {
    return context.getString(AppResources.StringRes.ks_kiosk_title);
  }

  /**
   * @return the description text.
   */
  @Nullable
  public String getDescriptionText()
  {
    return null;
  }

  /**
   * @return the alternative description text.
   */
  @Nullable
  public String getAltDescription()
  {
    // Falls back to the description text, so this is null when that is null.
    return getDescriptionText();
  }

  /**
   * @return the footer text.
   */
  @Nullable
  public String getFooterText()
  {
    return null;
  }

  /**
   * Provides the number of items to load per page.
   *
   * @return the max number of items in the lists
   */
  public int getPageSize()
  {
    // Maximum of 30 items loaded per page.
    return 30;
  }

  /**
   * Provides the mode used to display the UI elements.
   *
   * @return the mode to use
   */
  public int getLayoutMode()
  {
    return 0;
  }

  /**
   * Indicates if the grid layouts should be used.
   *
   * @return true if the grid layout is enabled
   */
  public boolean isGridLayout()
  {
    // Grid layout is true for modes 1 and 2 only. Read this together with isListMode, which is
    // also true for mode 2.
    return getLayoutMode() == 1 || getLayoutMode() == 2;
  }

  /**
   * Provides the refresh interval.
   *
   * @return the interval between two runs in milliseconds
   */
  public long getRefreshIntervalMillis()
  {
    // 300000 ms is five minutes between refresh runs.
    return 300000L;
  }

  /**
   * Indicates if the sync should be enabled.
   *
   * @return true if the sync is enabled
   */
  public boolean isSyncEnabled()
  {
    return true;
  }

  /**
   * @return true if the issues are visible by default.
   */
  public boolean isDefaultIssueVisible()
  {
    return true;
  }

  /**
   * @return true if the given issue can be shown.
   */
  public boolean canShowIssue(KCIssue issue)
  {
    // The issue is ignored by default. Subclasses may decide per issue, and otherwise the global
    // default applies.
    return isDefaultIssueVisible();
  }

  /**
   * @return true if the issue should be considered as locked by default
   */
  public boolean isIssueLocked()
  {
    return false;
  }

  /**
   * @return true if the issues are selectable by default.
   */
  public boolean isDefaultIssueSelectable()
  {
    return true;
  }

  /**
   * @return true if the given issue can be selected.
   */
  public boolean canSelectIssue(KCIssue issue)
  {
    // The issue is ignored by default, and the global selectable flag applies.
    return isDefaultIssueSelectable();
  }

  /**
   * @return true if the search is visible by default.
   */
  public boolean isDefaultSearchVisible()
  {
    return true;
  }

  /**
   * @return true if the tab bar should be displayed.
   */
  public boolean isTabBarVisible()
  {
    return true;
  }

  /**
   * Indicates if the title should be visible.
   *
   * @return true if the title is visible
   */
  public boolean isTitleVisible()
  {
    return true;
  }

  /**
   * Provides the overlay color
   *
   * @return the overlay color
   */
  public int getOverlayColor()
  {
    // Black at alpha 0x44 (68 of 255), roughly 27% opacity.
    return 0x44000000;
  }

  /**
   * Indicates if the issues can be opened.
   *
   * @return true if the issues can be opened
   */
  public boolean isIssueOpenable()
  {
    return true;
  }

  /**
   * Returns if the restore purchases list item is displayed in the drawer.
   *
   * @return true if the restore purchases should be displayed
   */
  public boolean isRestorePurchasesAvailable()
  {
    return true;
  }

  /**
   * Indicates if the premium mode is enabled.
   *
   * @return true if the premium mode is enabled.
   */
  public boolean isPremiumEnabled()
  {
    return false;
  }

  /**
   * Provides the email of the Google account.
   *
   * @return the Google account email.
   */
  public String getGoogleAccountEmail()
  {
    return null;
  }

  /**
   * Provides the authentication uri.
   *
   * @return the authenticate uri.
   */
  public String getAuthenticateUri()
  {
    return "evdarix://member/authenticate";
  }

  /**
   * Called on a kiosk event.
   *
   * @param activity  - the base activity
   * @param eventInfo - the event information
   * @param name      - the event name
   */
  public void onEvent(BaseKioskActivity activity, EventInfo eventInfo, String name)
  {
  }

  /**
   * Indicates if no Google account is set.
   *
   * @return true if no Google account email is provided.
   */
  public boolean hasNoGoogleAccount()
  {
    // This is always the inverse of the null check on getGoogleAccountEmail. Overriding that
    // getter changes both this method and the drawer.
    return getGoogleAccountEmail() == null;
  }

  /**
   * Indicates if only the offline mode is used.
   *
   * @return true if only the offline mode is used.
   */
  public boolean isOfflineOnly()
  {
    // Also follows isOfflineMode unless overridden.
    return isOfflineMode();
  }

  /**
   * Provides the contact email.
   *
   * @return the contact email.
   */
  public String getContactEmail()
  {
    return null;
  }

  /**
   * Indicates if a login URL is provided.
   *
   * @return true if the login URL is set.
   */
  public boolean isAuthenticated()
  {
    // This is true when a login URL is configured, not when a user is signed in. The drawer items
    // and the login tutorial view are chosen from this value.
    return getLoginUrl() != null;
  }

  /**
   * Provides the login URL.
   *
   * @return the login URL.
   */
  public String getLoginUrl()
  {
    return null;
  }

  /**
   * Provides the extra parameters.
   *
   * @return the extra parameters.
   */
  public Map<String, String> getExtraParameters()
  {
    return null;
  }

  /**
   * Provides a value from the info of the main authenticated member.
   *
   * @param key - the key of the value
   * @return the value, or null if no member is authenticated
   */
  public String getMemberInfo(String key)
  {
    // Returns null when no member is authenticated. Otherwise the key is looked up in the member's
    // info through JsonPath.getString.
    KCMember mainAuthenticatedMember = KCMember.getMainAuthenticatedMember();
    return mainAuthenticatedMember != null ? JsonPath.getString(KCMember.getInfo(mainAuthenticatedMember), key) : null;
  }

  /**
   * Provides the promo text.
   *
   * @return the promo text.
   */
  public String getPromoText()
  {
    return null;
  }

  /**
   * @return the title of the login form.
   */
  public String getLoginFormTitle(Context context)
  {
    return context.getString(AppResources.StringRes.ks_account_login_form_title);
  }

  /**
   * @return the text of the login form.
   */
  public String getLoginFormText(Context context)
  {
    return context.getString(AppResources.StringRes.ks_account_login_form_text);
  }

  /**
   * @return the placeholder of the login field.
   */
  public String getLoginPlaceholder(Context context)
  {
    return context.getString(AppResources.StringRes.ks_account_login_form_placeholder_login);
  }

  /**
   * @return the placeholder of the password field.
   */
  public String getPasswordPlaceholder(Context context)
  {
    return context.getString(AppResources.StringRes.ks_account_login_form_placeholder_password);
  }

  /**
   * Provides the register URL
   *
   * @return the register URL
   */
  public String getRegisterUrl()
  {
    return null;
  }

  /**
   * @return the login help text.
   */
  public String getLoginHelpText(Context context)
  {
    return null;
  }

  /**
   * @return the login link text.
   */
  public String getLoginLinkText(Context context)
  {
    return null;
  }

  /**
   * @return the login footer text.
   */
  public String getLoginFooterText(Context context)
  {
    return null;
  }

  /**
   * Indicates if the registration is enabled
   *
   * @return true if the registration is enabled
   */
  public boolean isRegistrationEnabled()
  {
    return true;
  }

  /**
   * @return the login tint color.
   */
  @ColorInt
  public int getLoginTintColor(Context context)
  {
    return getMainTintColor(context);
  }

  /**
   * @return the login title typeface.
   */
  public Typeface getLoginTitleFont(Context context)
  {
    return getPrimaryTypeface(context);
  }

  /**
   * @return the login title size.
   */
  public float getLoginTitleSize()
  {
    return getLargeTextSize();
  }

  /**
   * @return the login text color.
   */
  @ColorInt
  public int getLoginTextColor()
  {
    return getDarkTextColor();
  }

  /**
   * @return the login caption typeface.
   */
  public Typeface getLoginCaptionFont(Context context)
  {
    return getSecondaryTypeface(context);
  }

  /**
   * @return the login caption size.
   */
  public float getLoginCaptionSize()
  {
    return getSmallTextSize();
  }

  /**
   * @return the login link tint color.
   */
  @ColorInt
  public int getLoginLinkTint(Context context)
  {
    return getMainTintColor(context);
  }

  /**
   * @return the login link typeface.
   */
  public Typeface getLoginLinkFont(Context context)
  {
    return getPrimaryTypeface(context);
  }

  /**
   * @return the login link size.
   */
  public float getLoginLinkSize()
  {
    return getLargeTextSize();
  }

  /**
   * @return the login hint color.
   */
  @ColorInt
  public int getLoginHintColor()
  {
    return getDarkTextColor();
  }

  /**
   * @return the login hint typeface.
   */
  public Typeface getLoginHintFont(Context context)
  {
    return getSecondaryTypeface(context);
  }

  /**
   * @return the login hint size.
   */
  public float getLoginHintSize()
  {
    return getSmallTextSize();
  }

  /**
   * @return the login button tint color.
   */
  @ColorInt
  public int getLoginButtonTint(Context context)
  {
    return getMainTintColor(context);
  }

  /**
   * @return the login button typeface.
   */
  public Typeface getLoginButtonFont(Context context)
  {
    return getPrimaryTypeface(context);
  }

  /**
   * @return the login button size.
   */
  public float getLoginButtonSize()
  {
    return getLargeTextSize();
  }

  /**
   * @return the login button text color.
   */
  @ColorInt
  public int getLoginButtonTextColor()
  {
    return getSecondaryTextColor();
  }

  /**
   * @return the login button text typeface.
   */
  public Typeface getLoginButtonTextFont(Context context)
  {
    return getSecondaryTypeface(context);
  }

  /**
   * @return the login button text size.
   */
  public float getLoginButtonTextSize()
  {
    return getSmallTextSize();
  }

  /**
   * @return the login image URL.
   */
  public String getLoginImageUrl()
  {
    return null;
  }

  /**
   * @return the login background color.
   */
  @ColorInt
  public int getLoginBackgroundColor()
  {
    return 0xffffffff;
  }

  /**
   * @return true if the login is optional.
   */
  public boolean isLoginOptional()
  {
    return false;
  }

  /**
   * Provides the title of the article
   *
   * @param issue   - the issue in which the article is
   * @param article - the article
   * @return the title of the article
   */
  public String getArticleTitle(KCIssue issue, PdfReader.Article article)
  {
    return article.title;
  }

  /**
   * Provides the subtitle of the article
   *
   * @param issue   - the issue in which the article is
   * @param article - the article
   * @return the subtitle of the article
   */
  public String getArticleSubtitle(KCIssue issue, PdfReader.Article article)
  {
    return "";
  }

  /**
   * Provides the share message
   *
   * @param context - the context to use for the message
   * @return the share message
   */
  public String getShareMessage(Context context)
  {
    String message = context.getString(AppResources.StringRes.ks_sharing_mail_interesting);
    String url = DeviceUtils.getStoreUrl(context.getPackageName());
    // A null Locale means no locale-specific formatting is applied. The result is the message, a
    // blank line, the store URL, and then another blank line.
    return String.format((Locale) null, "%s\n\n%s\n\n", message, url);
  }

  /**
   * @return the color used to display the grid items
   */
  @ColorInt
  public int getGridColor()
  {
    return getPrimaryTextColor();
  }

  /**
   * @return the text size used to display the grid items
   */
  public float getGridTextSize()
  {
    return getMediumTextSize();
  }

  /**
   * @return the typeface for the grid items
   */
  public Typeface getGridFont(Context context)
  {
    return getSecondaryTypeface(context);
  }

  /**
   * @param context - the context to use for retrieval
   * @return the tint of the grid items
   */
  @ColorInt
  public int getGridTint(Context context)
  {
    return getMainTintColor(context);
  }

  /**
   * @return the caption size of the grid items
   */
  public float getGridCaptionSize()
  {
    return getLargeTextSize();
  }

  /**
   * @return the caption typeface of the grid items
   */
  public Typeface getGridCaptionFont(Context context)
  {
    return getPrimaryTypeface(context);
  }

  /**
   * Indicates if the cover is displayed.
   *
   * @return true if the issue covers are enabled
   */
  public boolean isCoverEnabled()
  {
    // Covers are shown only when issues can be opened, unless overridden.
    return isIssueOpenable();
  }

  /**
   * Provides the width of the covers.
   *
   * @param context - the context to use for retrieval
   * @return the width in pixels of the covers
   */
  public int getCoverWidth(Context context)
  {
    // Cover widths are in dp and converted to pixels using the display density. For example, at
    // density 2.0 a tablet gets 440 px and a phone gets 320 px.
    if(DeviceUtils.isTablet(context))
    {
      return Math.round(220 * context.getResources().getDisplayMetrics().density);
    }
    else
    {
      return Math.round(160 * context.getResources().getDisplayMetrics().density);
    }
  }

  /**
   * Provides the height of the covers.
   *
   * @param context - the context to use for retrieval
   * @return the height of the covers
   */
  public int getCoverHeight(Context context)
  {
    // Covers keep a 2:3 width-to-height ratio. For example, a 320 px wide cover is 480 px tall.
    return Math.round(getCoverWidth(context) * 1.5f);
  }

  /**
   * Provides the status of the issue (eg. downloading...), or its date when no status applies
   *
   * @param activity - The base activity
   * @param issue    - the issue to test
   * @return the status text
   */
  public String getIssueStatusText(BaseKioskActivity activity, KCIssue issue)
  {
    // The status text stays null unless the issue has a default release, is OWNED, and that
    // release is queued, downloading, installing or paused. Every other combination falls through
    // to the date below.
    String statusText = null;
    AppClient appClient = activity.getKioskSession();
    KCIssueRelease release = KCIssue.getDefaultRelease(appClient, issue);
    if (release != null)
    {
      KCIssue.Status issueStatus = KCIssue.getStatus(issue);
      KCIssueRelease.Status releaseStatus = KCIssueRelease.getStatus(release);
      switch (issueStatus)
      {
        case OWNED:
          switch (releaseStatus)
          {
            case QUEUED:
              statusText = activity.getString(AppResources.StringRes.ks_core_issue_status_waiting);
              break;
            case DOWNLOADING:
              statusText = activity.getString(AppResources.StringRes.ks_core_issue_status_downloading);
              break;
            case INSTALLING:
              statusText = activity.getString(AppResources.StringRes.ks_core_issue_status_installing);
              break;
            case PAUSED:
              statusText = activity.getString(AppResources.StringRes.ks_core_issue_status_paused);
              break;
          }
          break;
      }
    }
    // When no download status applies, the short date is shown instead. If the issue also has no
    // date, the result is null, so callers must handle a null text.
    if (statusText == null && issue.getDate() != null)
    {
      statusText = DateFormatter.getInstance().formatShort(issue.getDate());
    }
    return statusText;
  }

  /**
   * Provides the height of the issue cover.
   *
   * @param context - the context to use for retrieval
   * @return the height of the issue cover
   */
  public int getIssueCoverHeight(Context context)
  {
    // The height is 500 dp on tablets and 350 dp on phones. For example, a phone at density 2.0
    // gets 700 px.
    return Math.round((DeviceUtils.isTablet(context) ? 500 : 350) * context.getResources().getDisplayMetrics().density);
  }

  /**
   * Provides the width of the group of covers.
   *
   * @param context - the context to use for retrieval
   * @return the width in pixels of the group of covers
   */
  public int getCoverGroupWidth(Context context)
  {
    // The group is three cover widths wide. For example, 320 px covers give a 960 px group.
    return getCoverWidth(context) * 3;
  }

  /**
   * Provides the name of the title
   *
   * @param issue - the title
   * @return the name of the title
   */
  public String getTitleName(KCTitle issue)
  {
    return issue.getName();
  }

  /**
   * @return the title background color.
   */
  @ColorInt
  public int getTitleBackgroundColor()
  {
    return 0xffffffff;
  }

  /**
   * @return the bold typeface.
   */
  public Typeface getBoldFont()
  {
    return Typeface.defaultFromStyle(Typeface.BOLD);
  }

  /**
   * Provides the text size of the titles
   *
   * @param context - the context to use for the retrieval
   * @return the title size
   */
  public float getTitleTextSize(Context context)
  {
    // 28 on tablets and 26 on phones. This does not scale with getLargeTextSize.
    return DeviceUtils.isTablet(context) ? 28 : 26;
  }

  /**
   * Provides the date of the issue as text
   *
   * @param issue - the issue
   * @return the date as text
   */
  public String getIssueDateText(KCIssue issue)
  {
    // Unlike the status text, this returns an empty string rather than null when the issue has no
    // date.
    String issueDateText = "";
    if (issue.getDate() != null)
    {
      issueDateText = DateFormatter.getInstance().formatLong(issue.getDate());
    }
    return issueDateText;
  }

  /**
   * @return the carousel shadow color.
   */
  @ColorInt
  public int getCarouselShadowColor()
  {
    // White at alpha 0xdd (221 of 255), roughly 87% opacity.
    return 0xddffffff;
  }

  /**
   * @return the carousel typeface.
   */
  public Typeface getCarouselFont(Context context)
  {
    return getMediumTypeface(context);
  }

  /**
   * @return the carousel text size.
   */
  public float getCarouselTextSize()
  {
    return getMediumTextSize();
  }

  /**
   * Provides the carousel overlay color
   *
   * @return the overlay color
   */
  public int getCarouselOverlay()
  {
    // Same value as the general overlay colour, but overriding one does not change the other.
    return 0x44000000;
  }

  /**
   * Indicates if the carousel is enabled
   *
   * @return true if carousel can be displayed.
   */
  public boolean isCarouselEnabled()
  {
    return true;
  }

  /**
   * Provides the default height of the cells in the categories fragment.
   *
   * @param context - the context to use for retrieval
   * @return the height of the category's cell
   */
  public int getCategoryHeight(Context context)
  {
    // getDimension returns pixels as a float, which is rounded to the nearest int here.
    return Math.round(context.getResources().getDimension(AppResources.DimenRes.fragment_catalog_category_height));
  }

  /**
   * Provides the default width of the cells in the categories fragment.
   *
   * @param context - the context to use for retrieval
   * @return the width of the category's cell
   */
  public int getCategoryCellWidth(Context context)
  {
    return Math.round(context.getResources().getDimension(AppResources.DimenRes.fragment_catalog_category_cell_width));
  }

  /**
   * Provides the background color for a category in a list.
   *
   * @param index    - the index of the category in the list
   * @param category - the category to use
   * @return the background color including the alpha channel
   */
  public int getCategoryBackgroundColor(int index, KCCategory category)
  {
    // Even indices get the even colour and all other indices get the odd colour. For example,
    // index 0 is white and index 1 is 0xffeeeeee. In Java, -1 % 2 is -1, so a negative index also
    // falls to the odd colour.
    return index % 2 == 0 ? getEvenCategoryColor() : getOddCategoryColor();
  }

  /**
   * Provides a custom view for the category.
   *
   * @param category - the category to use
   * @return the category view or null
   */
  public View createCategoryView(KCCategory category)
  {
    return null;
  }

  /**
   * Provides the background color of the cell when the position is even.
   *
   * @return the 32bit color including the alpha channel
   */
  @ColorInt
  public int getEvenCategoryColor()
  {
    return 0xffffffff;
  }

  /**
   * Provides the background color of the cell when the position is odd.
   *
   * @return the 32bit color including the alpha channel
   */
  @ColorInt
  public int getOddCategoryColor()
  {
    return 0xffeeeeee;
  }

  /**
   * Indicates if the category is highlighted or not
   *
   * @return the highlighted state
   */
  public boolean isCategoryHighlighted()
  {
    return false;
  }

  /**
   * Provides the name of the category
   *
   * @param category - the category
   * @return the display category name
   */
  public String getCategoryName(KCCategory category)
  {
    return category.getName();
  }

  /**
   * Provides the category tint color
   *
   * @param context  - the context to use for the color retrieval
   * @param category - the category to use
   * @return the tint color of the category
   */
  @ColorInt
  public int getCategoryTint(Context context, KCCategory category)
  {
    return getMainTintColor(context);
  }

  /**
   * Provides the category text size
   *
   * @return the text size of the category
   */
  public float getCategoryTextSize()
  {
    return getMediumTextSize();
  }

  /**
   * Indicates if the carousels are enabled for categories
   *
   * @return true if the carousels are displayed in categories
   */
  public boolean hasCategoryCarousel()
  {
    return false;
  }

  /**
   * Provides the view that displays the carousel
   *
   * @param activity - the base activity in which the view will be inflated
   * @return the view displaying the carousel, or null if there is no carousel with slides
   */
  public View createCarouselView(BaseKioskActivity activity)
  {
    String sourceUrl = getCarouselSourceUrl();
    if (sourceUrl != null)
    {
      // A view is returned only when a carousel exists for this source URL and it has at least one
      // slide. Otherwise the method returns null, and callers must accept a null view.
      KCCarousel carousel = (KCCarousel) NetworkUtils.getRealm().where(KCCarousel.class).equalTo("mSourceUrl", sourceUrl).findFirst();
      if (carousel != null)
      {
        if (carousel.getSlides() != null && carousel.getSlides().size() > 0)
        {
          return new CarouselView(activity, carousel);
        }
      }
      else
      {
        // not fetched yet: the client fetches it, then the catalog's listeners rebuild their header
        activity.getKioskSession().syncCarousel(sourceUrl);
      }
    }
    return null;
  }

  /**
   * Provides the height of the carousel view.
   *
   * @param context - the context to use for retrieval
   * @return the height of the carousel
   */
  public int getCarouselHeight(Context context)
  {
    // The height depends only on whether a source URL is set, not on whether a carousel with
    // slides exists. So createCarouselView can return null while this still returns a fixed pixel
    // height.
    String sourceUrl = getCarouselSourceUrl();
    if (sourceUrl != null)
    {
      if (getLayoutMode() == 1)
      {
        // Layout mode 1 uses taller carousels. Heights are in dp and converted to pixels. For
        // example, at density 2.0 a phone gets 380 px in mode 1 and 160 px otherwise, and a tablet
        // gets 700 px or 500 px.
        return Math.round((DeviceUtils.isTablet(context) ? 350 : 190) * context.getResources().getDisplayMetrics().density);
      }
      else
      {
        return Math.round((DeviceUtils.isTablet(context) ? 250 : 80) * context.getResources().getDisplayMetrics().density);
      }
    }
    else
    {
      // WRAP_CONTENT is -2, a layout-parameter constant rather than a pixel size. Callers must
      // pass it to layout params and must not use it in size arithmetic.
      return ViewGroup.LayoutParams.WRAP_CONTENT;
    }
  }

  /**
   * Provides the view that displays the carousel of a category
   *
   * @param activity - the base activity in which the view will be inflated
   * @param category - the category to use
   * @return the view displaying the carousel, or null if there is no carousel with slides
   */
  public View createCategoryCarouselView(BaseKioskActivity activity, KCCategory category)
  {
    String sourceUrl = getCategorySourceUrl(category);
    if (sourceUrl != null)
    {
      // As with the main carousel, a view is returned only for a found carousel with at least one
      // slide. Otherwise the result is null.
      KCCarousel carousel = (KCCarousel) NetworkUtils.getRealm().where(KCCarousel.class).equalTo("mSourceUrl", sourceUrl).findFirst();
      if (carousel != null)
      {
        if (carousel.getSlides() != null && carousel.getSlides().size() > 0)
        {
          return new CarouselView(activity, carousel);
        }
      }
      else
      {
        // not fetched yet: the client fetches it, then the catalog's listeners rebuild their header
        activity.getKioskSession().syncCarousel(sourceUrl);
      }
    }
    return null;
  }

  /**
   * Provides the height of the category carousel view.
   *
   * @param context  - the context to use for retrieval
   * @param category - the category to use
   * @return the height of the carousel
   */
  public int getCategoryCarouselHeight(Context context, KCCategory category)
  {
    // Same sizing rules as getCarouselHeight, but keyed on the category's source URL.
    String sourceUrl = getCategorySourceUrl(category);
    if (sourceUrl != null)
    {
      if (getLayoutMode() == 1)
      {
        return Math.round((DeviceUtils.isTablet(context) ? 350 : 190) * context.getResources().getDisplayMetrics().density);
      }
      else
      {
        return Math.round((DeviceUtils.isTablet(context) ? 250 : 80) * context.getResources().getDisplayMetrics().density);
      }
    }
    else
    {
      // -2 (WRAP_CONTENT) when the category has no carousel source URL.
      return ViewGroup.LayoutParams.WRAP_CONTENT;
    }
  }

  /**
   * Provides the carousel source URL
   *
   * @return the source URL set for the carousel
   */
  public String getCarouselSourceUrl()
  {
    return null;
  }

  /**
   * Provides the carousel source URL of a category
   *
   * @return the source URL set for the category carousel
   */
  public String getCategorySourceUrl(KCCategory category)
  {
    return null;
  }

  /**
   * Provides the news URL
   *
   * @return the news URL
   */
  public String getNewsUrl()
  {
    return null;
  }

  /**
   * Provides the news link opened outside of the app
   *
   * @return the news link
   */
  public String getNewsLink()
  {
    return null;
  }

  /**
   * Provides the terms of use URL
   *
   * @return the terms of use URL
   */
  public String getTermsOfUseUrl()
  {
    return null;
  }

  /**
   * Provides the privacy policy URL
   *
   * @return the privacy policy URL
   */
  public String getPrivacyPolicyUrl()
  {
    return null;
  }

  /**
   * Indicates if the tutorial item is displayed in the drawer.
   *
   * @return true if the item should be displayed.
   */
  public boolean isTutorialAvailable()
  {
    return false;
  }

  /**
   * Provides the color used to tint the icons in the drawer.
   *
   * @param context - the context to use for the retrieval
   * @return the tint color used to tint the drawer icons.
   */
  public int getDrawerIconTint(Context context)
  {
    return getMainTintColor(context);
  }

  /**
   * Provides the background color of the drawer.
   *
   * @return the default background color
   */
  public int getDrawerBackground()
  {
    return 0xffffffff;
  }

  /**
   * Indicates if the drawer sections should be visible.
   *
   * @return true if the section is visible
   */
  public boolean isDrawerSectionsEnabled()
  {
    return true;
  }

  /**
   * Provides the tutorial views.
   *
   * @param activity - BaseKioskActivity to use to display dialogs.
   * @return the tutorial views
   */
  public List<View> buildSidebarViews(BaseKioskActivity activity)
  {
    // The initial capacity matches the number of views added below: four fixed views, one more
    // when drawer sections are enabled, and one more when a login URL is set. For example, with
    // both enabled the list holds 6 views. Keep this count in step with the conditions below.
    List<View> tutorialViews = new ArrayList<View>((isAuthenticated() ? 1 : 0) + 4 + (!isDrawerSectionsEnabled() ? 0 : 1));
    tutorialViews.add(new WelcomeTutorialView(activity));
    tutorialViews.add(new KioskTutorialView(activity));
    tutorialViews.add(new LibraryTutorialView(activity));
    tutorialViews.add(new PdfTutorialView(activity));
    if (isDrawerSectionsEnabled())
    {
      tutorialViews.add(new ArticleTutorialView(activity));
    }
    if (isAuthenticated())
    {
      tutorialViews.add(new LoginTutorialView(activity));
    }
    return tutorialViews;
  }

  /**
   * Provides the views used in the title list.
   *
   * @param activity - BaseKioskActivity to use to display dialogs.
   * @return the views displayed in the title list
   */
  public List<View> buildTitleViews(BaseKioskActivity activity)
  {
    // Always contains exactly one view, so the capacity is 1.
    List<View> tutorialViews = new ArrayList<View>(1);
    tutorialViews.add(new ReaderPdfTutorial(activity));
    return tutorialViews;
  }

  /**
   * Provides the URL of the editions.
   *
   * @return the edition URL
   */
  public String getEditionUrl()
  {
    return null;
  }

  /**
   * Provides the label for a specific release.
   *
   * @param release - the release to use to create the label
   * @return the label displayed on the view.
   */
  @Nullable
  public String getReleaseLabel(KCIssueRelease release)
  {
    return null;
  }

  /**
   * Provides the placeholder text.
   *
   * @return the placeholder text
   */
  public String getPlaceholderText()
  {
    return "";
  }

  /**
   * Indicates the availability of the release.
   *
   * @return true if the release is available.
   */
  public boolean isReleaseAvailable()
  {
    return true;
  }

  /**
   * Indicates if the files should be backed up.
   *
   * @return true if the backup is enabled.
   */
  public boolean isBackupEnabled()
  {
    return false;
  }

  /**
   * Indicates if the search bar view is displayed or not.
   *
   * @return true if the search bar is visible.
   */
  public boolean isSearchBarVisible()
  {
    return true;
  }

  /**
   * Provides the home URL.
   *
   * @return the homepage
   */
  public String getHomeUrl()
  {
    return null;
  }

  /**
   * Provides the feedback URL.
   *
   * @return the feedback URL
   */
  public String getFeedbackUrl()
  {
    return null;
  }

  /**
   * Indicates if the cross promo is enabled.
   *
   * @return true if the cross promo is enabled
   */
  public boolean isCrossPromoEnabled()
  {
    return false;
  }

  /**
   * @return the text of the issue detail action.
   */
  @Nullable
  public String getIssueActionText(Context context, KCIssue selectedIssue)
  {
    return context.getString(AppResources.StringRes.ks_kiosk_front_issue_view_detail_action_addins);
  }

  /**
   * @return true if the archive is enabled.
   */
  public boolean isArchiveEnabled()
  {
    return true;
  }

  /**
   * Provides the tab text colour of the kiosk and library tabs.
   */
  public int getTabTextColor()
  {
    return getFontColor();
  }

  /**
   * Provides the tab bar colour of the kiosk and library tabs.
   */
  public int getTabBackgroundColor(Context context)
  {
    return getDefaultTintColor(context);
  }

  /**
   * Indicates if the library shows the purchases tab.
   */
  public boolean isPurchasesTabEnabled()
  {
    return true;
  }

  /**
   * Indicates if titles show the single-issue page (title v2) rather than the grid of issues.
   */
  public boolean isAlternateTitleLayout()
  {
    return false;
  }

  /**
   * Indicates if the category header (carousel) is hidden once a member is signed in.
   */
  public boolean hidesHeaderForMembers()
  {
    return false;
  }

  /**
   * Provides the background colour of the kiosk screens.
   */
  public int getKioskBackgroundColor()
  {
    return Color.WHITE;
  }

  /**
   * Indicates if the article mode is offered on the title page.
   */
  public boolean isArticlesDisplayEnabled()
  {
    return true;
  }

  /**
   * Indicates if the free storage is checked before a download.
   */
  public boolean shouldCheckStorage()
  {
    return true;
  }

  /**
   * Provides the colour of body texts.
   */
  public int getTextColor()
  {
    return getPrimaryTextColor();
  }

  /**
   * Provides the font of body texts.
   */
  public Typeface getTypeface(Context context)
  {
    return getDefaultTypeface(context);
  }

  /**
   * Provides the size of body texts.
   */
  public float getTextSize()
  {
    return getMediumTextSize();
  }

  /**
   * Provides the size of subtitles.
   */
  public float getSubtitleTextSize()
  {
    return getSmallTextSize();
  }

  /**
   * Provides the padding of the settings screen.
   */
  public int getPadding(Context context)
  {
    return getDefaultSpacing(context);
  }

  /**
   * Provides the size of section headers.
   */
  public float getHeaderTextSize()
  {
    return getTitleSize();
  }

  /**
   * Provides the colour of section headers.
   */
  public int getHeaderTextColor()
  {
    return getTitleColor();
  }

  /**
   * Provides the font of section headers.
   */
  public Typeface getHeaderTypeface(Context context)
  {
    return getHeadingFont(context);
  }

  /**
   * Provides the font of settings cells.
   */
  public Typeface getCellTypeface(Context context)
  {
    return getDefaultTypeface(context);
  }

  /**
   * Provides the text colour of settings cells.
   */
  public int getCellTextColor()
  {
    return getPrimaryTextColor();
  }

  /**
   * Provides the text size of settings cells.
   */
  public float getCellTextSize()
  {
    return getMediumTextSize();
  }

  /**
   * Indicates if the storage setting is shown.
   */
  public boolean isStorageSettingEnabled()
  {
    return true;
  }

  /**
   * Indicates if the offline mode setting is shown.
   */
  public boolean isOfflineModeSettingEnabled()
  {
    return true;
  }

  /**
   * Indicates if the download section shows its label.
   */
  public boolean isDownloadLabelShown()
  {
    return true;
  }

  /**
   * Indicates if the wifi only setting is shown.
   */
  public boolean isWifiOnlySettingEnabled()
  {
    return true;
  }

  /**
   * Indicates if the automatic download of add-ins setting is shown.
   */
  public boolean isAutoDownloadAddinsSettingEnabled()
  {
    return true;
  }

  /**
   * Provides the subtitle of the automatic download section, or null for none.
   */
  public String getAutoDownloadSubtitle(Context context)
  {
    return null;
  }

  /**
   * Indicates if downloads go to the external storage (SD card) by default.
   */
  public boolean useExternalStorageByDefault()
  {
    return false;
  }

  /**
   * Indicates if the account shows the member's credits.
   */
  public boolean isCreditsEnabled()
  {
    return true;
  }

  /**
   * Provides a text about credits shown in the account, or null for none.
   */
  public String getCreditsInfo()
  {
    return null;
  }

  /**
   * Provides the logo of the about screen, or null for none.
   */
  public Drawable getLogo(Context context)
  {
    return null;
  }

  /**
   * Provides the background colour of the about screen's logo.
   */
  public int getLogoBackgroundColor(Context context)
  {
    return Color.WHITE;
  }

  /**
   * Provides the version name of the app; the app's configuration gives it.
   */
  public String getVersionName()
  {
    return null;
  }

  /**
   * Provides the version code of the app; the app's configuration gives it.
   */
  public int getVersionCode()
  {
    return 0;
  }

  /**
   * Provides the backend environment.
   */
  public String getEnvironment()
  {
    return "production";
  }

  /**
   * Provides the code of the device, or null to let the client make one.
   */
  public String getDeviceCode()
  {
    return null;
  }

  /**
   * Provides the API secret (basic auth) of the app; the app's configuration gives it.
   */
  public String getApiSecret()
  {
    return null;
  }

  /**
   * Provides the API key (business) of the app; the app's configuration gives it.
   */
  public String getApiKey()
  {
    return null;
  }

  /**
   * Provides the address of the web articles, or null for none.
   */
  public String getArticlesUrl()
  {
    return null;
  }

  /**
   * Provides the catalog sold (the point of sale); the app's configuration gives it.
   */
  public String getCatalogId()
  {
    return null;
  }

  /**
   * Provides the identifier of the app at the backend.
   */
  public String getApplicationId()
  {
    return null;
  }

  /**
   * Provides the language of the catalog.
   */
  public String getLanguage()
  {
    return Locale.getDefault().getLanguage();
  }

  /**
   * Provides the country of the catalog.
   */
  public String getCountry()
  {
    return Locale.getDefault().getCountry();
  }

  /**
   * Provides the user agent of requests, or null for the default.
   */
  public String getUserAgent()
  {
    return null;
  }

  /**
   * Indicates if the client logs its requests.
   */
  public boolean isDebugEnabled()
  {
    return false;
  }

  /**
   * Provides the push tag every device subscribes to, or null for none.
   */
  public String getDefaultTag()
  {
    return null;
  }

  /**
   * Indicates if the catalog shows the library.
   */
  public boolean getExtraSettings()
  {
    return false;
  }

  /**
   * Provides the folder of downloaded issues, or null for the default.
   */
  public String getBaseSettings()
  {
    return null;
  }
}
