/*
 * Starts AppActivity from a VIEW intent whose data is a link in the app's own scheme and checks
 * the screen that the link's host selects. The screens covered are settings, about, the news and
 * terms pages, the tutorial, the library and a title's category. shown() finds the first fragment
 * of a type in the activity's manager, and toggle() clicks the switch beside a row's label. Later
 * links in a test go through DeeplinkParser.handleDeeplink on the running activity, each followed
 * by an idle so its fragment transaction has run before the check.
 */
package com.evdarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.webkit.WebView;

import com.evdarix.lib.mlkc.TestServer;
import com.evdarix.lib.mlkc.api.ApiRequest;
import com.evdarix.lib.mlkc.client.ClientSettings;
import com.evdarix.lib.mlkc.model.KCTitle;
import com.evdarix.lib.mlkc.utilities.NetworkUtils;
import com.evdarix.mlks.auth.DeeplinkParser;
import com.evdarix.mlks.core.storage.preferences.Preferences;
import com.evdarix.mlks.module.about.AboutFragment;
import com.evdarix.mlks.module.base.CoreWebViewClient;
import com.evdarix.mlks.module.kiosk.CategoryTitlesFragment;
import com.evdarix.mlks.module.library.LibraryPagerFragment;
import com.evdarix.mlks.module.news.NewsFragment;
import com.evdarix.mlks.module.settings.SettingsFragment;
import com.evdarix.mlks.module.terms.TermsFragment;
import com.evdarix.mlks.module.tutorial.PagedContentView;
import com.evdarix.mlks.module.tutorial.WelcomeTutorialView;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Settings, about, web screens, tutorials, each reached by a deeplink. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr-rFR-w360dp-h640dp")
public class OtherScreensTest {
    @ClassRule
    public static final ExternalResource BACKEND = AppLauncher.backendRule();
    @Rule
    public final ExternalResource tasks = AppLauncher.tasksRule();

    /** The app started from a link with its scheme, as the launcher's VIEW filter hands it over. */
    private static AppActivity open(String link) throws InterruptedException {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        // Idling runs the routing the link posted during setup, so the target fragment exists when
        // the test looks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Fragment shown(AppActivity activity, Class<? extends Fragment> type) {
        // Returns null when no fragment of the type is present, which the negative deeplink check
        // relies on.
        return activity.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().orElse(null);
    }

    private static void toggle(AppActivity activity, String row) {
        // The switch is searched for within the label's parent, so label and switch must share one
        // row container.
        AppLauncher.find((View) AppLauncher.find(activity, row).getParent(), SwitchCompat.class).performClick();
    }

    @Test
    public void settingsAreSavedAndActedOn() throws Exception {
        AppActivity activity = open("evdarix+://settings");
        assertTrue(shown(activity, SettingsFragment.class) != null);
        ClientSettings settings = activity.getKioskSession().getSettings();

        toggle(activity, "Mode hors ligne");
        toggle(activity, "Wi-Fi uniquement");
        toggle(activity, "Télécharger les suppléments");
        // Offline mode shows up in ClientSettings as isDownloadDisabled, and the other two
        // switches are also written to preferences under the keys read back here.
        assertTrue(settings.isDownloadDisabled());
        assertTrue(settings.isWifiOnly());
        assertTrue(Preferences.readBoolean(activity.getKioskSession(), "WIFI_ONLY", false));
        assertTrue(Preferences.readBoolean(activity.getKioskSession(), "AUTO_DOWNLOAD_ADDINS_TITLE", false));

        // a new screen shows what was saved
        activity.setRootFragment(new SettingsFragment());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppLauncher.find((View) AppLauncher.find(activity, "Mode hors ligne").getParent(), SwitchCompat.class).isChecked());
        toggle(activity, "Mode hors ligne");
        assertFalse(settings.isDownloadDisabled());
    }

    @Test
    public void aboutShowsTheVersionAndWritesToSupport() throws Exception {
        AppActivity activity = open("evdarix+://about");
        assertTrue(shown(activity, AboutFragment.class) != null);
        assertTrue(AppLauncher.texts(activity).contains("1.0 (1)"));
        AppLauncher.tap(AppLauncher.find(activity, "Contacter le support"));
        // The support tap starts a chooser, and the mail intent it wraps is read from
        // EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:kiosque@example.org", mail.getDataString());
    }

    @Test
    public void webScreensLoadTheConfiguredPagesAndHandOnMail() throws Exception {
        AppActivity activity = open("evdarix+://news");
        Fragment news = shown(activity, NewsFragment.class);
        WebView web = AppLauncher.find(news.getView(), WebView.class);
        // The news page URL is the API root plus a fixed page path.
        assertEquals(ApiRequest.getApiRoot() + "pages/news.html", shadowOf(web).getLastLoadedUrl());

        CoreWebViewClient client = (CoreWebViewClient) shadowOf(web).getWebViewClient();
        // Returning true means the web client handled the mailto link itself and started a mail
        // intent that carries the address in EXTRA_EMAIL.
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:kiosque@example.org"));
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("kiosque@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        DeeplinkParser.handleDeeplink(activity, "evdarix+://terms-of-use");
        shadowOf(Looper.getMainLooper()).idle();
        WebView terms = AppLauncher.find(shown(activity, TermsFragment.class).getView(), WebView.class);
        assertEquals(ApiRequest.getApiRoot() + "pages/terms.html", shadowOf(terms).getLastLoadedUrl());
    }

    @Test
    public void theTutorialShowsItsPagesOverTheScreenAndBackClosesIt() throws Exception {
        AppActivity activity = open("evdarix+://tutorial");
        PagedContentView tutorial = AppLauncher.find(activity.getWindow().getDecorView(), PagedContentView.class);
        // welcome, kiosk, library, PDF, and articles (the drawer has sections)
        ViewPager pager = AppLauncher.find(tutorial, ViewPager.class);
        // The tutorial pager holds five pages, the first being the welcome view.
        assertEquals(5, pager.getAdapter().getCount());
        assertTrue(pager.getChildAt(0) instanceof WelcomeTutorialView);
        // Back closes the tutorial overlay and removes it from the window.
        activity.onBackPressed();
        assertNull(AppLauncher.find(activity.getWindow().getDecorView(), PagedContentView.class));
    }

    @Test
    public void deeplinksGoWhereTheirHostSays() throws Exception {
        AppActivity activity = open("evdarix+://library/my-purchases");
        assertTrue(shown(activity, LibraryPagerFragment.class) != null);
        // The catalog must be synced before the title link can find the title's category.
        TestServer.idleMainUntil(() -> NetworkUtils.getRealm().where(KCTitle.class).findAll().size() == 5);

        DeeplinkParser.handleDeeplink(activity, "evdarix+://catalog/title/t-velo");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity, CategoryTitlesFragment.class) != null);
        assertEquals("Sport", String.valueOf(activity.getSupportActionBar().getTitle()));

        DeeplinkParser.handleDeeplink(activity, "https://example.org/offre");
        // A web link is handed to another app as a VIEW intent with the same data.
        assertEquals("https://example.org/offre", shadowOf(activity).getNextStartedActivity().getDataString());
        // A link in another scheme is ignored, so no about screen is opened.
        DeeplinkParser.handleDeeplink(activity, "autre://about");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shown(activity, AboutFragment.class));
    }
}
