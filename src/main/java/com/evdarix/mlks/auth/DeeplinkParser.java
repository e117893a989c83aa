/*
 * Turns a deeplink string into navigation on the given kiosk activity and reports whether anything
 * was opened. The URL is parsed with java.net.URI. URIs whose scheme is the application scheme
 * with an "evdarix+" or "evdarix-" prefix are routed by host, and often by path, to a root
 * fragment, a pushed fragment, an external view or a tutorial. Every parsed URI then goes through
 * a second check that hands http and https links to an ACTION_VIEW intent. The method is static
 * and stateless, and returns false for null, empty, malformed or scheme-less input.
 */
package com.evdarix.mlks.auth;

import com.evdarix.foundation.log.Logger;
import com.evdarix.lib.mlkc.model.KCCategory;
import com.evdarix.lib.mlkc.model.KCTitle;
import com.evdarix.lib.mlkc.utilities.NetworkUtils;
import com.evdarix.mlks.config.AppConfig;
import com.evdarix.mlks.core.BaseKioskActivity;
import com.evdarix.mlks.core.event.AppEvent;
import com.evdarix.mlks.module.about.AboutFragment;
import com.evdarix.mlks.module.base.EventInfo;
import com.evdarix.mlks.module.library.LibraryPagerFragment;
import com.evdarix.mlks.module.news.NewsFragment;
import com.evdarix.mlks.module.settings.SettingsFragment;
import com.evdarix.mlks.module.terms.TermsFragment;
import com.evdarix.mlks.module.kiosk.KioskFragment;
import com.evdarix.mlks.module.kiosk.CategoryTitlesFragment;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class DeeplinkParser {
  private static final String TAG = DeeplinkParser.class.getSimpleName();

  /**
   * @param uri The URI to check
   * @param config Application configuration
   *
   * @return true if the url has this application's scheme
   */
  private static boolean matchesScheme(URI uri, AppConfig config) {
    // Only called after handleDeeplink has rejected a null scheme, so getScheme is non-null here.
    // Both sides are lowercased with a fixed locale, so with an application scheme of "abc" both
    // "EVDARIX+ABC" and "evdarix-abc" match.
    String uriScheme = uri.getScheme().toLowerCase(Locale.ENGLISH);
    String applicationScheme = config.getApplicationScheme().toLowerCase(Locale.ENGLISH);

    return uriScheme.equals("evdarix+" + applicationScheme)
        || uriScheme.equals("evdarix-" + applicationScheme);
  } // end matchesScheme

  /**
   *
   * Parse an URL and navigate to the corresponding screen.
   *
   * @param url - The url to parse. Supported deeplinks have the form scheme://host/path, where
   *            the scheme is "evdarix+" or "evdarix-" followed by the application scheme.
   *            http and https URLs are passed on to an ACTION_VIEW intent.
   *
   * @return true if the url has been handled
   */
  public static boolean handleDeeplink(BaseKioskActivity activity, String url) {
    AppConfig config = activity.getConfig();

    if (url == null || url.isEmpty()) {
      Logger.warn(TAG, "parseDeeplink: WARNING ! Url is null or empty. Skipping.");
      return false;
    }

    URI uri;

    try {
      // A string that does not parse as a URI is logged and rejected before any navigation.
      uri = new URI(url);
    } catch (URISyntaxException e) {
      Logger.error(TAG, e.getLocalizedMessage());

      return false;
    }

    // A relative reference such as "library/editions" parses but has no scheme, so it cannot be
    // routed.
    if (uri.getScheme() == null) {
      Logger.error(TAG, "Scheme is not defined.");

      return false;
    } // end if

    boolean success = false;

    // A missing host, a foreign scheme or an unknown host leaves success false, but control still
    // reaches the http/https check below.
    if (uri.getHost() != null && matchesScheme(uri, config)) {
      switch (uri.getHost()) {
        case "library":
          if (uri.getPath() != null) {
            switch (uri.getPath()) {
              case "/editions":
                activity.setRootFragment(LibraryPagerFragment.newInstance(0));

                success = true;
                break;
              case "/my-purchases":
                if (config.isPurchasesTabEnabled()) {
                  activity.setRootFragment(LibraryPagerFragment.newInstance(1));

                  success = true;
                } // end if

                // Returns at once, so a disabled purchases tab yields false and nothing is opened.
                // The http check that this skips cannot match anyway, because the scheme already
                // matched the application scheme.
                return success;
            } // end switch

            // Only the "/editions" case reaches here with success set, so it leaves the host
            // switch without replacing the pager it just opened.
            if (success) {
              break;
            } // end if
          } // end if

          activity.setRootFragment(new LibraryPagerFragment());

          success = true;
          break;
        case "my-account":
          DeviceUtils.openAccount(activity, false);

          success = true;
          break;
        case "news":
          // An in-app news screen takes precedence. An external news link is opened in another app
          // only when no news URL is configured. With neither value set, the result is false.
          if (config.getNewsUrl() != null) {
            activity.setRootFragment(new NewsFragment());

            success = true;
          } else if (config.getNewsLink() != null) {
            success = true;

            activity.startActivity(
                new android.content.Intent(
                    android.content.Intent.ACTION_VIEW,
                    android.net.Uri.parse(config.getNewsLink())
                ) // end Intent constructor
            ); // end startActivity
          } // end else if

          break;
        case "tutorial":
          activity.showTutorial();

          success = true;
          break;
        case "catalog":
          if (uri.getPath() != null) {
            if (uri.getPath().startsWith("/title/")) {
              String mid = uri.getPath().substring("/title/".length());

              KCTitle title = NetworkUtils.getRealm().where(KCTitle.class)
                  .equalTo("mid", mid)
                  .findFirst();

              // A category is required because the fragment is opened on the title's first
              // category, and first() on an empty list cannot supply one.
              if (title != null && title.getCategories() != null
                  && !title.getCategories().isEmpty()) {
                Map<String, Object> payload = new HashMap<>(1);
                payload.put("title", title.getMid());
                // The DEEPLINK_TITLE event is emitted before the fragment is pushed, carrying the
                // title mid under the "title" key.
                activity.getEventSubject()
                    .onNext(new AppEvent(AppEvent.AppEventType.DEEPLINK_TITLE, payload));

                activity.pushFragment(CategoryTitlesFragment.newInstance(title.getCategories().first(), title));

                success = true;
                break;
              } // end if
            } else if (uri.getPath().startsWith("/category/")) {
              String mid = uri.getPath().substring("/category/".length());

              KCCategory category = NetworkUtils.getRealm().where(KCCategory.class)
                  .equalTo("mid", mid)
                  .findFirst();

              if (category != null) {
                activity.pushFragment(CategoryTitlesFragment.newInstance(category, null));

                success = true;
                break;
              } // end if
            } // end if
          } // end if

          // Fallback for a catalog link with no path, an unrecognised path, an unknown mid or a
          // title without categories: the kiosk becomes the root screen and the link still counts
          // as handled.
          activity.setRootFragment(new KioskFragment());
          success = true;
          break;
        case "about":
          activity.pushFragment(new AboutFragment());

          success = true;
          break;
        case "web-view":
          if (uri.getPath() != null && !uri.getPath().isEmpty()) {
            activity.pushFragment(
                EventInfo.newInstance(
                    android.net.Uri.decode(android.net.Uri.decode(uri.getPath().substring(1))),
                    "")
            ); // end newInstance

            success = true;
          } // end if

          break;
        case "settings":
          if (config.hasSettings()) {
            activity.pushFragment(new SettingsFragment());

            success = true;
          } // end if

          break;
        case "terms-of-use":
          if (config.getTermsOfUseUrl() != null) {
            activity.pushFragment(new TermsFragment());

            success = true;
          } // end if
          break;
        case "offers":
        // These hosts are recognised but open nothing, so handleDeeplink returns false for them.
        case "restore":
          break;
      }
    }

    switch (uri.getScheme()) {
      case "http":
      case "https":
        activity.startActivity(
            new android.content.Intent(
                android.content.Intent.ACTION_VIEW
            ).setData(
                android.net.Uri.parse(uri.toString())
            ) // end setData
        ); // end startActivity

        success = true;
        break;
    } // end switch

    return success;
  } // end handleDeeplink

} // end DeeplinkParser
