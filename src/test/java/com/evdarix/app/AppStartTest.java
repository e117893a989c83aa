/*
 * Runs AppActivity under Robolectric against the class-wide local BackendServer. One test waits
 * until the catalog titles and an issue date of the first title are on screen and checks their
 * order after the kiosk heading; the other opens the drawer for each entry, clicks it and checks
 * which ModuleCallbacks fragment is shown.
 */
package com.evdarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evdarix.lib.mlkc.TestServer;
import com.evdarix.mlks.module.about.AboutFragment;
import com.evdarix.mlks.module.base.ModuleCallbacks;
import com.evdarix.mlks.module.account.AccountFragment;
import com.evdarix.mlks.module.kiosk.KioskFragment;
import com.evdarix.mlks.module.library.LibraryPagerFragment;
import com.evdarix.mlks.module.news.NewsFragment;
import com.evdarix.mlks.module.privacy.PrivacyPolicyFragment;
import com.evdarix.mlks.module.settings.SettingsFragment;
import com.evdarix.mlks.module.terms.TermsFragment;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The app as its users start it, against the backend stand-in: the kiosk and the drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr-rFR-w360dp-h640dp")
public class AppStartTest {
    @ClassRule
    public static final ExternalResource BACKEND = AppLauncher.backendRule();
    @Rule
    public final ExternalResource tasks = AppLauncher.tasksRule();

    @Test
    public void startShowsTheCatalogTitlesAndTheIssuesOfTheFirst() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        // Waits for the last title and a date from the first title's issues, so both the catalog
        // and the issues have been drawn.
        TestServer.idleMainUntil(() -> {
            List<String> texts = AppLauncher.texts(activity);
            return texts.contains("Scènes et Livres") && texts.contains("mercredi 16 décembre 2026");
        });
        List<String> texts = AppLauncher.texts(activity);
        assertEquals("Kiosque", texts.get(0));
        // The order is checked exactly: indexes 1 to 5 follow the kiosk heading at index 0.
        assertEquals(java.util.Arrays.asList("Le Matin Express", "L'Hebdo Monde", "Vélo Passion", "Stade Magazine", "Scènes et Livres"), texts.subList(1, 6));
        assertTrue(texts.contains("Édition nationale"));
    }

    @Test
    public void eachDrawerEntryOpensItsScreenOrRunsItsAction() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Relies on the layout: the drawer is the content's first child, and its second child is
        // the entry list.
        DrawerLayout drawer = (DrawerLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ListView entries = (ListView) drawer.getChildAt(1);
        // Label and expected fragment class per entry; the last two both lead to the kiosk.
        Object[][] expected = {{"Bibliothèque", LibraryPagerFragment.class}, {"Mon compte", AccountFragment.class},
                {"Réglages", SettingsFragment.class}, {"À propos", AboutFragment.class}, {"Actualités", NewsFragment.class},
                {"Conditions d'utilisation", TermsFragment.class}, {"Confidentialité", PrivacyPolicyFragment.class},
                {"Kiosque", KioskFragment.class}, {"Restaurer mes achats", KioskFragment.class}};
        for (Object[] entry : expected) {
            // Reopened on each pass, since choosing an entry may close the drawer.
            drawer.openDrawer(GravityCompat.START);
            shadowOf(Looper.getMainLooper()).idle();
            int position = 0;
            // Scans positions for the entry's label, skipping positions whose item is null.
            while (entries.getAdapter().getItem(position) == null
                    || !entry[0].equals(((TextView) entries.getAdapter().getView(position, null, entries)).getText().toString())) {
                position++;
            }
            // Passes no view; the position also serves as the id.
            entries.performItemClick(null, position, position);
            shadowOf(Looper.getMainLooper()).idle();
            // The screen shown is the first fragment implementing ModuleCallbacks; get() fails the
            // test if there is none.
            Fragment shown = activity.getSupportFragmentManager().getFragments().stream()
                    .filter(fragment -> fragment instanceof ModuleCallbacks).findFirst().get();
            // The label is the assertion message, naming the entry that opened the wrong screen.
            assertEquals(entry[0].toString(), entry[1], shown.getClass());
        }
        // restoring finds nothing in the store, which answers unpaid
        assertEquals("Aucun achat à restaurer.", ShadowToast.getTextOfLatestToast());
    }
}
