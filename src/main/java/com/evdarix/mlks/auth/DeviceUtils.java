/*
 * Static helpers the screens call for device checks (screen size, orientation, free storage),
 * tinted drawables and refresh colours, and the kiosk's issue actions. The issue helpers take the
 * AppConfig and AppClient from the caller and read issue and release states through KCIssue and
 * KCIssueRelease. useConsumable passes its result on to AccountUtils through a session listener
 * that it adds and removes itself. openAccount and openPreview act only on the activity or view
 * tree they are given, and nothing here keeps state between calls.
 */
package com.evdarix.mlks.auth;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdarix.lib.mlkc.client.AppClient;
import com.evdarix.lib.mlkc.client.IssueSource;
import com.evdarix.lib.mlkc.model.KCConsumable;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCIssueRelease;
import com.evdarix.lib.mlkc.model.KCProduct;
import com.evdarix.lib.mlkc.session.operations.KioskSession;
import com.evdarix.lib.mlkc.utilities.consumable.ConsumableQueries;
import com.evdarix.mlks.AppResources;
import com.evdarix.mlks.config.AppConfig;
import com.evdarix.mlks.core.BaseKioskActivity;
import com.evdarix.mlks.core.ui.widget.TagTextView;
import com.evdarix.mlks.module.account.AccountFragment;

/**
 * What the screens ask of the device and of the member's session.
 */
public final class DeviceUtils {

  /** Below this many free bytes the storage counts as almost full. */
  private static final long STORAGE_LOW_BYTES = 100L * 1024 * 1024;

  private DeviceUtils() {
  }

  /** A tablet has a smallest width of 600dp or more. */
  public static boolean isTablet(Context context) {
    return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
  }

  public static boolean isLargeScreen(Context context) {
    // The size bucket sits in the low bits of screenLayout, and the mask drops the other flags.
    // Both large and xlarge pass, because their constants are the two highest buckets, for example
    // xlarge (4) >= large (3).
    int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
  }

  public static boolean isLandscape(Context context) {
    return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
  }

  public static boolean isStorageAlmostFull(Context context) {
    // Measures usable space on the volume holding the app's private files. The limit is 100 * 1024
    // * 1024 = 104,857,600 bytes, so 99 MiB free returns true and exactly 100 MiB free returns
    // false.
    return context.getFilesDir().getUsableSpace() < STORAGE_LOW_BYTES;
  }

  /** The app's page on the store. */
  public static String getStoreUrl(String packageName) {
    // The package name is appended as given, without encoding, as the id query parameter.
    return "https://play.google.com/store/apps/details?id=" + packageName;
  }

  public static Drawable getTintedDrawable(Context context, int drawableRes, int color) {
    // mutate() gives this drawable its own state, so the tint does not reach other users of the
    // same resource. wrap lets DrawableCompat apply the tint on every API level.
    Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableRes).mutate());
    DrawableCompat.setTint(drawable, color);
    return drawable;
  }

  public static void applyRefreshStyle(SwipeRefreshLayout swipeRefresh, AppConfig config) {
    // The main tint colour is resolved with the layout's own context.
    swipeRefresh.setColorSchemeColors(config.getMainTintColor(swipeRefresh.getContext()));
  }

  /**
   * Shows the account screen (the sign-in form, or the account once signed in), as the root
   * screen or over the current one.
   */
  public static void openAccount(BaseKioskActivity activity, boolean asRoot) {
    // true drops every screen shown before it (see setRootFragment). false keeps them on the back
    // stack, so back returns to the current screen.
    if (asRoot) {
      activity.setRootFragment(new AccountFragment());
    } else {
      activity.pushFragment(new AccountFragment());
    }
  }

  /**
   * True when a credit can unlock the issue: credits are on, the issue is for sale and a valid
   * credit is left.
   */
  public static boolean canUseConsumable(AppConfig config, KCIssue issue) {
    // NONE is accepted alongside PURCHASABLE. Because of short-circuiting, the credit query runs
    // last and only when credits are on and the status fits.
    KCIssue.Status status = KCIssue.getStatus(issue);
    return config.isCreditsEnabled() && (status == KCIssue.Status.PURCHASABLE || status == KCIssue.Status.NONE)
        && !ConsumableQueries.getUnusedConsumables().isEmpty();
  }

  /** Spends a credit on the issue; the session's listeners hear the result, and the unlocked issue downloads. */
  public static void useConsumable(final BaseKioskActivity activity, KCIssue issue, KCConsumable consumable) {
    final AppClient client = activity.getKioskSession();
    // The listener is registered before the use starts, so the result cannot arrive unheard. Both
    // the failure and the success callback unregister it, so no listener is left behind once the
    // session reports.
    client.addListener(new KioskSession.Listener() {
      @Override
      public void onConsumableUseStarted(KioskSession session, KCConsumable consumable, KCIssue issue) {
      }

      @Override
      public void onConsumableUseFailed(KioskSession session, KCConsumable consumable, KCIssue issue) {
        client.removeListener(this);
      }

      @Override
      public void onConsumableUsed(KioskSession session, KCConsumable consumable, KCIssue issue) {
        client.removeListener(this);
        // Runs the normal action for the issue the callback reports, with the default source. The
        // listener is already removed at this point, so this runs once.
        AccountUtils.handleIssueAction(activity, issue, IssueSource.getDefault());
      }
    });
    // The use runs through a KioskSession built on the activity's client.
    new KioskSession(client).useConsumable(consumable, issue);
  }

  /**
   * Writes what the issue's action does now: read, the download's stage, download, or buy at its
   * price.
   */
  public static void bindIssueView(AppConfig config, AppClient client, KCIssue issue, TextView view) {
    KCIssueRelease release = KCIssue.getDefaultRelease(client, issue);
    // Without a default release the status falls back to NONE, which reaches the default case
    // below and shows the download text.
    KCIssueRelease.Status releaseStatus = release != null ? KCIssueRelease.getStatus(release) : KCIssueRelease.Status.NONE;
    Context context = view.getContext();
    // Example: an OWNED issue whose release is QUEUED shows the waiting text, and an OWNED issue
    // with no release shows the download text.
    switch (KCIssue.getStatus(issue)) {
      case OWNED:
        switch (releaseStatus) {
          case AVAILABLE:
            view.setText(AppResources.StringRes.ks_core_issue_status_read);
            break;
          case QUEUED:
            view.setText(AppResources.StringRes.ks_core_issue_status_waiting);
            break;
          case DOWNLOADING:
            view.setText(AppResources.StringRes.ks_core_issue_status_downloading);
            break;
          case PAUSED:
            view.setText(AppResources.StringRes.ks_core_issue_status_paused);
            break;
          case INSTALLING:
            view.setText(AppResources.StringRes.ks_core_issue_status_installing);
            break;
          default:
            view.setText(AppResources.StringRes.ks_core_issue_status_downloadable);
            break;
        }
        break;
      case PURCHASABLE:
      // PURCHASING shows the same price text as PURCHASABLE.
      case PURCHASING:
        KCProduct product = KCIssue.getProduct(issue);
        view.setText(context.getString(AppResources.StringRes.ks_core_issue_status_purchasable,
            product != null && product.getLocalizedPrice() != null ? product.getLocalizedPrice() : ""));
        break;
      // Any other issue status shows the download text.
      default:
        view.setText(AppResources.StringRes.ks_core_issue_status_downloadable);
        break;
    }
  }

  public static void updateActionsView(AppConfig config, AppClient client, KCIssue issue, TagTextView view) {
    // Delegates unchanged; a TagTextView is accepted wherever a TextView is.
    bindIssueView(config, client, issue, view);
  }

  /** Shows the action only for an issue that the configuration lets the user select. */
  public static void updateActionsViewForIssue(AppConfig config, KCIssue issue, TagTextView view) {
    // GONE rather than INVISIBLE, so a hidden action takes no room in the layout.
    view.setVisibility(config.canSelectIssue(issue) ? View.VISIBLE : View.GONE);
  }

  /**
   * Opens the preview of the issue shown in a view, by its preview button, when previews are on.
   */
  public static void openPreview(View view, AppConfig config) {
    if (!config.isPreviewEnabled()) {
      return;
    }
    // The button is found by its shown text, which is the localized preview title. If no view
    // carries that text, nothing is clicked.
    View button = findText(view, view.getContext().getString(AppResources.StringRes.ks_kiosk_front_issue_view_preview_button_title));
    if (button != null) {
      button.performClick();
    }
  }

  private static View findText(View view, String text) {
    // contentEquals compares the characters of any CharSequence, so styled text still matches the
    // plain title.
    if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
      return view;
    }
    if (view instanceof ViewGroup) {
      // Searches depth-first in child order; the first match wins, and later siblings are not
      // searched.
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = findText(((ViewGroup) view).getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    // No TextView in this subtree carries the text.
    return null;
  }
}
