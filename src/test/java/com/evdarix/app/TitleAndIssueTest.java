/*
 * Runs the app under KioskTestApp, whose reset is called before every test and whose
 * alternateTitleLayout one test turns on, then checks the title screens, the issue screen and its
 * summary through their visible texts. The remaining tests check catalog rules directly: the
 * status kind reported for an issue, which copy of an issue is picked as having the best release,
 * and the order and filtering of purchasable terms. Those tests write to the Realm inside explicit
 * transactions and then call IssueStatusFactory, IssueFinder or PurchasableTerms with the
 * activity's session, so each result reflects the data just committed.
 */
package com.evdarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.evdarix.lib.mlkc.TestServer;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCIssueRelease;
import com.evdarix.lib.mlkc.model.KCProduct;
import com.evdarix.lib.mlkc.model.KCTerm;
import com.evdarix.lib.mlkc.model.KCTitle;
import com.evdarix.lib.mlkc.model.KCVersion;
import com.evdarix.lib.mlkc.network.tasks.FetchIssuesTask;
import com.evdarix.lib.mlkc.utilities.NetworkUtils;
import com.evdarix.mlks.core.catalog.IssueFinder;
import com.evdarix.mlks.core.catalog.PurchasableTerms;
import com.evdarix.mlks.module.kiosk.issue.IssueFragment;
import com.evdarix.mlks.module.kiosk.issue.view.IssueSummaryFragment;
import com.evdarix.mlks.module.kiosk.title.KioskTitleContract;
import com.evdarix.mlks.module.kiosk.title.status.IssueStatusFactory;
import com.evdarix.mlks.module.kiosk.title.views.ButtonIconFavorite;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.realm.Realm;

/** The title screens, the issue screen and its summary, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = KioskTestApp.class, qualifiers = "fr-rFR-w360dp-h640dp")
public class TitleAndIssueTest {
    @ClassRule
    public static final ExternalResource BACKEND = AppLauncher.backendRule();
    @Rule
    public final ExternalResource tasks = AppLauncher.tasksRule();

    @Before
    public void defaults() {
        // Runs before every test, ahead of any switch a test sets on KioskTestApp.
        KioskTestApp.reset();
    }

    /**
     * Builds the app and polls until the given text is among the visible texts, the sign that the
     * screen has loaded.
     */
    private static AppActivity start(String text) throws InterruptedException {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        TestServer.idleMainUntil(() -> AppLauncher.texts(activity).contains(text));
        return activity;
    }

    /**
     * Waits for the label, taps it, then drains the main looper so the effect of the tap is on
     * screen before the next step.
     */
    private static void tap(AppActivity activity, String label) throws Exception {
        TestServer.idleMainUntil(() -> AppLauncher.find(activity, label) != null);
        AppLauncher.tap(AppLauncher.find(activity, label));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static KCIssue issue(String mid) {
        return NetworkUtils.getRealm().where(KCIssue.class).equalTo("mid", mid).findFirst();
    }

    @Test
    public void titleIssuesListsTheVersionsIssuesSwitchesVersionAndOpensAnIssue() throws Exception {
        AppActivity activity = start("mercredi 16 décembre 2026");
        assertTrue(AppLauncher.texts(activity).contains("15 déc. 2026"));

        // The current version's label opens the version choice, and the other version is then
        // picked.
        tap(activity, "Édition nationale");
        tap(activity, "Édition régionale");
        // Switching versions replaces the list, so an issue shown only in the first version drops
        // out.
        TestServer.idleMainUntil(() -> !AppLauncher.texts(activity).contains("15 déc. 2026"));
        assertTrue(AppLauncher.texts(activity).contains("Édition régionale"));

        tap(activity, "mercredi 16 décembre 2026");
        // Opening an issue sets the action bar title to the name of its title.
        assertEquals("Le Matin Express", String.valueOf(activity.getSupportActionBar().getTitle()));
        assertTrue(AppLauncher.texts(activity).contains("Acheter 2,49 €"));
    }

    @Test
    public void titleV2ShowsTheCurrentIssueItsStatusAndTogglesTheFavourite() throws Exception {
        // Set before start builds the activity.
        KioskTestApp.alternateTitleLayout = true;
        AppActivity activity = start("Acheter 2,49 €");
        List<String> texts = AppLauncher.texts(activity);
        // Positions 1 and 2 of the visible texts are the current issue's short date and the
        // title's name, which depends on the view order of this layout.
        assertEquals("16 déc. 2026", texts.get(1));
        assertEquals("Le Matin Express", texts.get(2));
        assertTrue(texts.contains("15 déc. 2026"));

        View favourite = null;
        // Walks up from the buy button through its parents until one of them contains the
        // favourite button.
        for (View view = AppLauncher.find(activity, "Acheter 2,49 €"); favourite == null; view = (View) view.getParent()) {
            favourite = view.findViewById(com.evdarix.mlks.AppResources.IdRes.buttonFavorite);
        }
        assertTrue(favourite instanceof ButtonIconFavorite);
        favourite.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click writes the favourite flag to the title in the Realm and shows a confirmation
        // toast.
        assertTrue(NetworkUtils.getRealm().where(KCTitle.class).equalTo("mid", "t-matin").findFirst().isFavorite());
        assertEquals("Ajouté aux favoris", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void issueScreenShowsItsCardAndItsSummaryListsRubricsAndArticles() throws Exception {
        AppActivity activity = start("mercredi 16 décembre 2026");
        tap(activity, "mercredi 16 décembre 2026");
        List<String> texts = AppLauncher.texts(activity);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Acheter 2,49 €", "Sommaire", "Aperçu",
                "Abonnement 1 mois — 10,99 €", "Suppléments")));

        tap(activity, "Sommaire");
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof IssueSummaryFragment));
        TestServer.idleMainUntil(() -> AppLauncher.texts(activity).contains("Neige sur le Massif central"));
        texts = AppLauncher.texts(activity);
        assertTrue(texts.indexOf("Politique") < texts.indexOf("Le budget adopté de justesse"));
        assertTrue(texts.indexOf("Météo") < texts.indexOf("Neige sur le Massif central"));
    }

    @Test
    public void statusCodesFollowTheIssueAndItsRelease() throws Exception {
        AppActivity activity = start("mercredi 16 décembre 2026");
        // purchasable: its price; free and not downloaded: download; installed: read
        assertEquals(0, IssueStatusFactory.observeStatus(activity, activity.getConfig(), issue("matin-1215").getObjectId()).blockingFirst().getKind());
        KCIssue free = issue("matin-1214");
        assertEquals(1, IssueStatusFactory.observeStatus(activity, activity.getConfig(), free.getObjectId()).blockingFirst().getKind());
        Realm realm = NetworkUtils.getRealm();
        // Realm only accepts writes inside a transaction, so the release status is changed between
        // begin and commit.
        realm.beginTransaction();
        KCIssueRelease.setStatus(KCIssue.getDefaultRelease(activity.getKioskSession(), free), KCIssueRelease.Status.AVAILABLE);
        realm.commitTransaction();
        // A new observation after the commit picks up the changed release status.
        KioskTitleContract.Info read = IssueStatusFactory.observeStatus(activity, activity.getConfig(), free.getObjectId()).blockingFirst();
        assertEquals(5, read.getKind());
    }

    @Test
    public void theBestReleaseIsTheHighestStatusThenTheHighestPosition() throws Exception {
        AppActivity activity = start("mercredi 16 décembre 2026");
        Realm realm = NetworkUtils.getRealm();
        realm.beginTransaction();
        KCIssue national = issue("matin-1216");
        // the same issue sold in the regional version too, further on
        Map<String, Object> release = new HashMap<>();
        release.put("mid", "pdf");
        release.put("url", "http://127.0.0.1:9/matin-1216.zip");
        Map<String, Object> map = new HashMap<>();
        map.put("mid", "matin-1216");
        map.put("position", national.getPosition() + 1);
        map.put("releases", Collections.singletonList(release));
        // Saved within the open transaction under the same mid, but into the regional version.
        KCIssue regional = FetchIssuesTask.saveIssue(realm, realm.where(KCVersion.class).equalTo("mid", "v-matin-region").findFirst(), map);
        realm.commitTransaction();
        // Neither release is installed yet, so the later position decides and the regional copy
        // wins.
        assertEquals(regional.getObjectId(), IssueFinder.pickBestReleaseIssue(activity.getKioskSession(), national).getObjectId());

        realm.beginTransaction();
        // Once the national release is available, status outranks position and the national copy
        // wins, even when the search starts from the regional one.
        KCIssueRelease.setStatus(KCIssue.getDefaultRelease(activity.getKioskSession(), national), KCIssueRelease.Status.AVAILABLE);
        realm.commitTransaction();
        assertEquals(national.getObjectId(), IssueFinder.pickBestReleaseIssue(activity.getKioskSession(), regional).getObjectId());
    }

    @Test
    public void purchasableTermsComeCheapestFirstAndOwnedOnesAreLeftOut() throws Exception {
        AppActivity activity = start("mercredi 16 décembre 2026");
        Realm realm = NetworkUtils.getRealm();
        KCIssue issue = issue("matin-1216");
        realm.beginTransaction();
        // Two more terms on the issue's version; only the weekly one gets a product, so the yearly
        // one has no price.
        KCTerm year = realm.createObject(KCTerm.class, "term-matin-an");
        year.setMid("term-matin-an");
        year.setProductIdentifier("term.year");
        year.setVersion(issue.getParentVersion());
        KCTerm week = realm.createObject(KCTerm.class, "term-matin-semaine");
        week.setMid("term-matin-semaine");
        week.setProductIdentifier("term.week");
        week.setVersion(issue.getParentVersion());
        KCProduct weekProduct = realm.createObject(KCProduct.class, "term.week");
        weekProduct.setIdentifier("term.week");
        weekProduct.setPriceValue(2.49);
        realm.commitTransaction();

        // Expected order: the weekly term with its priced product, the existing monthly term, then
        // the yearly term that has no product.
        List<KCTerm> terms = PurchasableTerms.getPurchasableTerms(issue);
        assertEquals("term-matin-semaine", terms.get(0).getMid());
        assertEquals("term-matin-mois", terms.get(1).getMid());
        assertEquals("term-matin-an", terms.get(2).getMid());

        realm.beginTransaction();
        // A right stored under the monthly term's mid counts as owning that term.
        realm.createObject(com.evdarix.lib.mlkc.model.KCRight.class, "right:term-matin-mois").setMid("term-matin-mois");
        realm.commitTransaction();
        // The owned monthly term is then left out of the purchasable list.
        assertFalse(PurchasableTerms.getPurchasableTerms(issue).stream().anyMatch(t -> t.getMid().equals("term-matin-mois")));
    }
}
