/*
 * Drives the kiosk screens of AppActivity under KioskTestApp, whose static options each test sets
 * before building the activity. start() returns once the catalog sync has stored five titles, and
 * later checks poll the main looper until the expected view is on screen. pages() reads the
 * visible titles pager into one string that holds the current page and the full page list, so a
 * single assertEquals covers both. top() finds that pager's screen by walking the fragment manager
 * from the newest fragment back.
 */
package com.evdarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.evdarix.lib.mlkc.TestServer;
import com.evdarix.lib.mlkc.model.KCTitle;
import com.evdarix.lib.mlkc.model.carousel.KCCarousel;
import com.evdarix.lib.mlkc.utilities.NetworkUtils;
import com.evdarix.mlks.core.ui.carousel.CarouselView;
import com.evdarix.mlks.core.ui.search.SearchView;
import com.evdarix.mlks.module.base.CoreFragment;
import com.evdarix.mlks.module.kiosk.CategoryTitlesFragment;
import com.evdarix.mlks.module.kiosk.KioskFragment;
import com.evdarix.mlks.module.kiosk.categories.CategoriesFragment;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import io.realm.Realm;

/** The kiosk against the backend stand-in: categories and titles, search, carousel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = KioskTestApp.class, qualifiers = "fr-rFR-w360dp-h640dp")
public class KioskTest {
    @ClassRule
    public static final ExternalResource BACKEND = AppLauncher.backendRule();
    @Rule
    public final ExternalResource tasks = AppLauncher.tasksRule();

    @Before
    public void defaults() {
        // The options are static and the screens read them as they are built, so they are reset
        // before every test; otherwise one test's layout mode, search or carousel setting would
        // leak into the next.
        KioskTestApp.reset();
    }

    private static ActivityController<AppActivity> start() throws InterruptedException {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        // Setup returns before the network work completes; five titles in the local Realm marks
        // the sync as done.
        TestServer.idleMainUntil(() -> NetworkUtils.getRealm().where(KCTitle.class).findAll().size() == 5);
        return controller;
    }

    /** Recreates the activity, as after a rotation, and waits for a titles pager on screen. */
    private static AppActivity recreate(ActivityController<AppActivity> controller) throws InterruptedException {
        controller.recreate();
        // recreate returns before the new fragments lay out, so this waits for a ViewPager in the
        // new activity's window before anything reads it.
        TestServer.idleMainUntil(() -> AppLauncher.find(controller.get().getWindow().getDecorView(), ViewPager.class) != null);
        return controller.get();
    }

    private static void tapWhenShown(View root, String label) throws InterruptedException {
        TestServer.idleMainUntil(() -> AppLauncher.find(root, label) != null);
        AppLauncher.tap(AppLauncher.find(root, label));
        // Idling runs the fragment transaction or navigation that the click posted, so the caller
        // sees the new screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen on top (the fragment manager also holds Glide's). */
    private static Fragment top(AppActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The loop has no end condition: it relies on a visible CoreFragment being present and
        // takes the newest one, skipping non-CoreFragment entries such as Glide's.
        for (int i = fragments.size() - 1; ; i--) {
            if (fragments.get(i) instanceof CoreFragment && fragments.get(i).isVisible()) {
                return fragments.get(i);
            }
        }
    }

    /** The page titles of the titles pager on screen, the current one first. */
    private static String pages(AppActivity activity) {
        ViewPager pager = AppLauncher.find(top(activity).getView(), ViewPager.class);
        // Example: with current item 0 in a two-page pager titled A and B, the result is "A | A,
        // B", the current title, then " | " before the first page title and ", " between the rest.
        StringBuilder titles = new StringBuilder(pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.append(i == 0 ? " | " : ", ").append(pager.getAdapter().getPageTitle(i));
        }
        return titles.toString();
    }

    @Test
    public void aRecreatedKioskShowsTheTitlesOfTheFirstCategory() throws Exception {
        // recreated once the catalog is there
        assertEquals("Le Matin Express | Le Matin Express, L'Hebdo Monde", pages(recreate(start())));
    }

    @Test
    public void categoriesModeOpensTheTitlesOfACategoryAndTheFavourites() throws Exception {
        // Layout mode 1 is the mode in which the category labels, including Favoris, are shown to
        // tap.
        KioskTestApp.layoutMode = 1;
        ActivityController<AppActivity> controller = start();
        AppActivity activity = controller.get();
        View screen = activity.getWindow().getDecorView();

        tapWhenShown(screen, "Sport");
        assertEquals("Sport", String.valueOf(activity.getSupportActionBar().getTitle()));
        assertEquals("Vélo Passion | Vélo Passion, Stade Magazine", pages(activity));

        // One title is marked favourite straight in Realm inside a transaction, so the Favoris
        // category should then list exactly that title.
        Realm realm = NetworkUtils.getRealm();
        realm.beginTransaction();
        realm.where(KCTitle.class).equalTo("mid", "t-scenes").findFirst().setIsFavorite(true);
        realm.commitTransaction();
        // Back returns from the Sport titles to the category list before Favoris is tapped.
        activity.onBackPressed();
        tapWhenShown(screen, "Favoris");
        assertTrue(top(activity) instanceof CategoryTitlesFragment);
        assertEquals("Scènes et Livres | Scènes et Livres", pages(activity));
        // The favourites pager must come back unchanged after recreation.
        assertEquals("Scènes et Livres | Scènes et Livres", pages(recreate(controller)));
    }

    @Test
    public void searchListsTheTitlesMatchingPartOfTheirNameAndOpensOne() throws Exception {
        KioskTestApp.searchEnabled = true;
        AppActivity activity = start().get();
        // The search entry is the menu item with id android.R.id.custom, shown here because
        // searchEnabled was set before start.
        shadowOf(activity).clickMenuItem(android.R.id.custom);
        SearchView search = AppLauncher.find(activity.getWindow().getDecorView(), SearchView.class);
        EditText query = AppLauncher.find(search, EditText.class);

        // An upper-case fragment of the name finds the matching title and leaves out the other, so
        // matching is on part of the name and ignores case.
        query.setText("MAG");
        TestServer.idleMainUntil(() -> AppLauncher.find(search, "Stade Magazine") != null);
        assertNull(AppLauncher.find(search, "Vélo Passion"));
        // The image button clears the query, and an empty query brings the unfiltered list back.
        AppLauncher.find(search, android.widget.ImageButton.class).performClick();
        assertEquals("", query.getText().toString());
        TestServer.idleMainUntil(() -> AppLauncher.find(search, "Vélo Passion") != null);

        query.setText("stade");
        // Pressing the search action and then tapping a result closes the search view and opens
        // the title's category with that title as the current page.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        tapWhenShown(search, "Stade Magazine");
        assertNull(AppLauncher.find(activity.getWindow().getDecorView(), SearchView.class));
        assertEquals("Sport", String.valueOf(activity.getSupportActionBar().getTitle()));
        assertEquals("Stade Magazine | Vélo Passion, Stade Magazine", pages(activity));
    }

    @Test
    public void theKioskCarouselIsFetchedAndASlideFollowsItsLink() throws Exception {
        KioskTestApp.layoutMode = 1;
        // KioskTestApp joins this path to the mlkc.api.root property, so the carousel is fetched
        // from the test server.
        KioskTestApp.carouselPath = "carousels/kiosk.json";
        AppActivity activity = start().get();
        TestServer.idleMainUntil(() -> AppLauncher.find(activity.getWindow().getDecorView(), CarouselView.class) != null);
        CarouselView carousel = AppLauncher.find(activity.getWindow().getDecorView(), CarouselView.class);
        // The fetched carousel is stored in Realm with both of its slides.
        assertEquals(2, NetworkUtils.getRealm().where(KCCarousel.class).findFirst().getSlides().size());

        // The first page of the carousel pager is a group whose first child takes the click;
        // following its link opens the Sport category at its first title.
        View slide = AppLauncher.find(carousel, ViewPager.class).getChildAt(0);
        ((ViewGroup) slide).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sport", String.valueOf(activity.getSupportActionBar().getTitle()));
        assertEquals("Vélo Passion | Vélo Passion, Stade Magazine", pages(activity));
    }

    @Test
    public void modeTwoListsTheCategoriesOnceThereAreSeveral() throws Exception {
        KioskTestApp.layoutMode = 2;
        AppActivity activity = start().get();
        // The KioskFragment is taken as the first fragment in the activity's manager.
        KioskFragment kiosk = (KioskFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // Its child screens are added after setup, so the test waits until at least one exists
        // before checking its type.
        TestServer.idleMainUntil(() -> !kiosk.getChildFragmentManager().getFragments().isEmpty());
        assertTrue(kiosk.getChildFragmentManager().getFragments().get(0) instanceof CategoriesFragment);
        // In mode 2 the category list is shown and no Favoris entry appears anywhere in the
        // window's texts.
        assertFalse(AppLauncher.texts(activity).contains("Favoris"));
    }
}
