/*
 * Drives the app through Robolectric to an issue screen, signed in or not, then checks what a
 * declined purchase, a paid issue, a paid term, a restore and a credit do to the stored issue and
 * term statuses, to the app's event stream and to the analytics log. openIssue builds a fresh
 * AppActivity for each test and records every event type it emits into events, which the
 * finish-purchase assertions read. StoreBillingBackend's paid flag is static, so the tests that
 * set it depend on the @After hook to clear it before the next test runs. Statuses are read
 * straight from the Realm by mid once the main looper has been polled until the expected change
 * appears.
 */
package com.evdarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evdarix.lib.mlkc.TestServer;
import com.evdarix.lib.mlkc.model.KCConsumable;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCIssueRelease;
import com.evdarix.lib.mlkc.model.KCMember;
import com.evdarix.lib.mlkc.model.KCTerm;
import com.evdarix.lib.mlkc.utilities.NetworkUtils;
import com.evdarix.mlks.auth.AccountUtils;
import com.evdarix.mlks.core.event.AppEvent;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import billing.StoreBillingBackend;

/** Buying, restoring, credits and store prices, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr-rFR-w360dp-h640dp")
public class PurchaseTest {
    /**
     * Class-level rule built by AppLauncher, shared by every test in the class; the other test
     * classes in this package declare the same pair of rules.
     */
    @ClassRule
    public static final ExternalResource BACKEND = AppLauncher.backendRule();
    /**
     * Per-test rule, so whatever it sets up and tears down happens around each test method rather
     * than once for the class.
     */
    @Rule
    public final ExternalResource tasks = AppLauncher.tasksRule();

    /**
     * Filled by the subscription made in openIssue; JUnit creates a new test object for each
     * method, so events never carry over from one test to the next.
     */
    private final List<AppEvent.AppEventType> events = new ArrayList<>();
    private AppActivity activity;

    @After
    public void unpaid() {
        // Runs even when a test fails, so a paid flag left on by one test cannot make a later
        // purchase succeed; the declined-purchase test depends on the flag being false.
        StoreBillingBackend.setPaidForTest(false);
    }

    /** The app on the issue screen of 16 December, signed in as the given member when one is given. */
    private void openIssue(String login, String password) throws Exception {
        // Delegates with the default issue's date label and its monthly term label; the second
        // overload waits for that term label as its sign that the issue screen is ready.
        openIssue("mercredi 16 décembre 2026", "Abonnement 1 mois — 10,99 €", login, password);
    }

    private void openIssue(String date, String term, String login, String password) throws Exception {
        AppLauncher.mountStorage(org.robolectric.RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Subscribing after setup means only events emitted from this point on are recorded.
        activity.getEventSubject().subscribe(event -> events.add(event.getType()));
        // Waits until the issue's date label is on screen before signing in or tapping it.
        TestServer.idleMainUntil(() -> AppLauncher.find(activity, date) != null);
        // A null login skips sign-in entirely, so the test runs anonymously and the password is
        // ignored.
        if (login != null) {
            AccountUtils.login(activity, login, password);
            // Polls until a member is stored as authenticated, so the issue screen opened next is
            // built for the signed-in state.
            TestServer.idleMainUntil(() -> KCMember.getMainAuthenticatedMember() != null);
        }
        AppLauncher.tap(AppLauncher.find(activity, date));
        // The wait keeps polling until the exact term label appears on the issue screen.
        TestServer.idleMainUntil(() -> AppLauncher.find(activity, term) != null);
    }

    /**
     * First KCIssue stored with the given mid, or null when there is none; callers pass the result
     * straight to the status getters.
     */
    private static KCIssue issue(String mid) {
        return NetworkUtils.getRealm().where(KCIssue.class).equalTo("mid", mid).findFirst();
    }

    @Test
    public void theStoreDeclinesAPurchaseAndTheIssueStaysLocked() throws Exception {
        openIssue(null, null);
        // the store's prices (not the catalog's), for the issue and its term
        assertTrue(AppLauncher.texts(activity).containsAll(java.util.Arrays.asList("Acheter 2,49 €", "Abonnement 1 mois — 10,99 €")));

        AppLauncher.tap(AppLauncher.find(activity, "Acheter 2,49 €"));
        // The paid flag is false here because nothing in this test sets it, so the store declines
        // and the test waits for the decline message.
        TestServer.idleMainUntil(() -> AppLauncher.find(activity, "Payment declined: not paid") != null);
        assertTrue(AppLauncher.texts(activity).contains("Erreur"));
        // A declined payment changes neither the stored status nor the event stream.
        assertEquals(KCIssue.Status.PURCHASABLE, KCIssue.getStatus(issue("matin-1216")));
        assertTrue(!events.contains(AppEvent.AppEventType.CORE_FINISH_PURCHASE_ISSUE));
    }

    @Test
    public void aPaidIssueIsConfirmedByTheBackendAndUnlocked() throws Exception {
        openIssue("paul.durand@example.org", "kiosque42");
        // Set after the screen has loaded; from here the store reports every payment as made until
        // @After clears the flag.
        StoreBillingBackend.setPaidForTest(true);

        AppLauncher.tap(AppLauncher.find(activity, "Acheter 2,49 €"));
        // Status change and finish event are awaited one after the other, so the test assumes
        // nothing about which comes first.
        TestServer.idleMainUntil(() -> KCIssue.getStatus(issue("matin-1216")) == KCIssue.Status.OWNED);
        TestServer.idleMainUntil(() -> events.contains(AppEvent.AppEventType.CORE_FINISH_PURCHASE_ISSUE));
        // The analytics event is read back from the log through PushTest.tracked.
        assertTrue(PushTest.tracked().contains("trackEvent purchase_issue"));
        // Another issue stays purchasable: buying one issue unlocks only that issue.
        assertEquals(KCIssue.Status.PURCHASABLE, KCIssue.getStatus(issue("matin-1215")));
    }

    @Test
    public void aPaidTermUnlocksTheIssuesOfItsVersion() throws Exception {
        openIssue("vendredi 11 décembre 2026", "Abonnement 1 an — 109,99 €", "paul.durand@example.org", "kiosque42");
        StoreBillingBackend.setPaidForTest(true);

        AppLauncher.tap(AppLauncher.find(activity, "Abonnement 1 an — 109,99 €"));
        TestServer.idleMainUntil(() -> events.contains(AppEvent.AppEventType.CORE_FINISH_PURCHASE_TERM));
        assertTrue(PushTest.tracked().contains("trackEvent purchase_term"));
        // Once the term is owned, both issues checked below are reported as owned too.
        KCTerm term = NetworkUtils.getRealm().where(KCTerm.class).equalTo("mid", "term-hebdo-an").findFirst();
        assertEquals(KCTerm.Status.OWNED, KCTerm.getStatus(term));
        assertEquals(KCIssue.Status.OWNED, KCIssue.getStatus(issue("hebdo-51")));
        assertEquals(KCIssue.Status.OWNED, KCIssue.getStatus(issue("hebdo-50")));
    }

    @Test
    public void restoringFindsNothingInTheStore() throws Exception {
        // Restoring is reached anonymously, through the restore button on the login screen.
        openIssue(null, null);
        activity.getKioskSession().showLogin();
        TestServer.idleMainUntil(() -> AppLauncher.find(activity, "Restaurer mes achats") != null);
        AppLauncher.tap(AppLauncher.find(activity, "Restaurer mes achats"));
        // String.valueOf turns a missing toast into the text "null", so the comparison keeps
        // returning false instead of throwing until the expected toast is shown.
        TestServer.idleMainUntil(() -> "Aucun achat à restaurer.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aCreditUnlocksTheIssueAndDownloadsIt() throws Exception {
        openIssue("claire.martin@example.org", "lecture2026");
        // The credit button is awaited separately because it is not part of the readiness check in
        // openIssue.
        TestServer.idleMainUntil(() -> AppLauncher.find(activity, "Utiliser un crédit") != null);
        AppLauncher.tap(AppLauncher.find(activity, "Utiliser un crédit"));
        TestServer.idleMainUntil(() -> KCIssue.getStatus(issue("matin-1216")) == KCIssue.Status.OWNED);
        // findFirst returns null if the consumable is absent, and the call on it would then throw
        // and fail the test.
        assertTrue(NetworkUtils.getRealm().where(KCConsumable.class).equalTo("objectId", "credit-claire-1").findFirst().getIsUsed());
        // Using the credit also starts the download: the test waits until the issue's default
        // release becomes available.
        TestServer.idleMainUntil(() -> KCIssueRelease.getStatus(KCIssue.getDefaultRelease(activity.getKioskSession(), issue("matin-1216"))) == KCIssueRelease.Status.AVAILABLE);
    }
}
