/*
 * Drives the account screen of AppActivity through its real form under Robolectric, against the
 * local BackendServer that backendRule starts for the whole class. openAccount builds the activity
 * once per test and records every app event type; signIn fills the form and waits for either a
 * signed-in member or a new dialog; showing looks for a fragment among the top-level fragments'
 * children. tasksRule waits for pending tasks after each test so none spill into the next.
 */
package com.evdarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evdarix.lib.mlkc.TestServer;
import com.evdarix.lib.mlkc.model.KCMember;
import com.evdarix.mlks.core.event.AppEvent;
import com.evdarix.mlks.module.account.AccountDetailsFragment;
import com.evdarix.mlks.module.account.AccountLoginFragment;
import com.evdarix.mlks.module.base.EventInfo;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Signing in and out against the backend stand-in's accounts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = KioskTestApp.class, qualifiers = "fr-rFR-w360dp-h640dp")
public class AccountTest {
    @ClassRule
    public static final ExternalResource BACKEND = AppLauncher.backendRule();
    @Rule
    public final ExternalResource tasks = AppLauncher.tasksRule();

    /**
     * Filled by the subscription in openAccount; the tests only check that a type is present, not
     * the order.
     */
    private final List<AppEvent.AppEventType> events = new ArrayList<>();
    private AppActivity activity;

    @Before
    public void defaults() {
        KioskTestApp.reset();
    }

    /** The app on the account screen, as the drawer's account entry opens it. */
    private void openAccount() throws InterruptedException {
        // Built only once, so one activity and one subscription serve the whole test; later calls
        // just show the login again.
        if (activity == null) {
            activity = Robolectric.buildActivity(AppActivity.class).setup().get();
            activity.getEventSubject().subscribe(event -> events.add(event.getType()));
        }
        activity.getKioskSession().showLogin();
        // Either button label means the account screen is up: the sign-in form, or the details
        // with sign-out for a member already signed in.
        TestServer.idleMainUntil(() -> AppLauncher.find(activity, "Se connecter") != null || AppLauncher.find(activity, "Se déconnecter") != null);
    }

    private void signIn(String login, String password) throws InterruptedException {
        EditText loginField = AppLauncher.find(activity.getWindow().getDecorView(), EditText.class);
        ViewGroup form = (ViewGroup) loginField.getParent();
        loginField.setText(login);
        // The password field is taken as the first EditText after the login field within the same
        // parent.
        for (int i = form.indexOfChild(loginField) + 1; i < form.getChildCount(); i++) {
            if (form.getChildAt(i) instanceof EditText) {
                ((EditText) form.getChildAt(i)).setText(password);
                break;
            }
        }
        // Dialog count before the tap, so a failed sign-in is noticed by a newly shown dialog
        // rather than by one already open.
        int dialogs = ShadowDialog.getShownDialogs().size();
        AppLauncher.tap(AppLauncher.find(activity, "Se connecter"));
        TestServer.idleMainUntil(() -> KCMember.getMainAuthenticatedMember() != null || ShadowDialog.getShownDialogs().size() > dialogs);
    }

    private boolean showing(Class<?> type) {
        // Only the children of the top-level fragments are searched, so the type must be hosted as
        // a child fragment.
        return activity.getSupportFragmentManager().getFragments().stream()
                .flatMap(f -> f.getChildFragmentManager().getFragments().stream()).anyMatch(type::isInstance);
    }

    @Test
    @Config(application = AppApplication.class)
    public void signInChecksTheFormThenKeepsTheMemberAndShowsTheDetails() throws Exception {
        openAccount();
        // A wrong password first: the error text, the failure event and the still-shown login form
        // are expected.
        signIn("claire.martin@example.org", "mauvais");
        assertTrue(AppLauncher.texts(activity).contains("Identifiant ou mot de passe incorrect."));
        assertTrue(events.contains(AppEvent.AppEventType.CORE_FAIL_LOGIN));
        assertTrue(showing(AccountLoginFragment.class));

        // Then the right one, which must keep the member, track the login and set the push user
        // id.
        signIn("claire.martin@example.org", "lecture2026");
        assertEquals("Vous êtes connecté.", ShadowToast.getTextOfLatestToast());
        assertTrue(events.contains(AppEvent.AppEventType.CORE_FINISH_LOGIN));
        assertEquals("claire.martin@example.org", KCMember.getMainAuthenticatedMember().getLogin());
        assertTrue(PushTest.tracked().contains("trackEvent login"));
        assertEquals("compte-1001", com.wonderpush.sdk.WonderPush.getUserId());

        // the details of the member, its offer, its credits and restore
        openAccount();
        assertTrue(showing(AccountDetailsFragment.class));
        List<String> texts = AppLauncher.texts(activity);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("claire.martin@example.org", "Offre", "Intégrale numérique",
                "Date de fin", "30/06/2027 00:00", "Crédits", "1", "Expire le", "31 janv. 2026", "Restaurer mes achats")));

        // signing out
        AppLauncher.tap(AppLauncher.find(activity, "Se déconnecter"));
        // Waits for both conditions together: the member cleared and the login form shown again.
        TestServer.idleMainUntil(() -> KCMember.getMainAuthenticatedMember() == null && showing(AccountLoginFragment.class));
        assertTrue(events.contains(AppEvent.AppEventType.CORE_FINISH_LOGOUT));
        assertTrue(PushTest.tracked().contains("trackEvent logout"));
    }

    @Test
    public void restoreBringsTheLastMemberBackAndTheLinksOpenTheirPages() throws Exception {
        // Set before openAccount builds the activity; the two link taps below must open these
        // addresses.
        KioskTestApp.promoText = "https://example.org/mot-de-passe";
        KioskTestApp.registerUrl = "https://example.org/inscription";
        openAccount();
        signIn("paul.durand@example.org", "kiosque42");
        // With a member signed in, opening the account again shows the details, where the sign-out
        // button is.
        openAccount();
        AppLauncher.tap(AppLauncher.find(activity, "Se déconnecter"));
        TestServer.idleMainUntil(() -> KCMember.getMainAuthenticatedMember() == null && showing(AccountLoginFragment.class));

        AppLauncher.tap(AppLauncher.find(activity, "Mot de passe oublié ?"));
        // The link starts another activity; Robolectric records the intent instead of launching
        // it, and its data is the URL.
        assertEquals("https://example.org/mot-de-passe", shadowOf(activity).getNextStartedActivity().getDataString());
        AppLauncher.tap(AppLauncher.find(activity, "Créer un compte"));
        Intent register = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.org/inscription", register.getDataString());

        // Restore must sign the member who just signed out back in, without the password being
        // typed again.
        AppLauncher.tap(AppLauncher.find(activity, "Restaurer"));
        TestServer.idleMainUntil(() -> KCMember.getMainAuthenticatedMember() != null);
        assertEquals("paul.durand@example.org", KCMember.getMainAuthenticatedMember().getLogin());
        openAccount();
        assertTrue(AppLauncher.texts(activity).contains("paul.durand@example.org"));
    }

    @Test
    public void aLoginUrlShowsTheWebLogin() throws Exception {
        KioskTestApp.loginUrl = "https://example.org/connexion";
        // Builds its own activity without openAccount, since the login shown is a web page, not
        // the form.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        activity.getKioskSession().showLogin();
        shadowOf(Looper.getMainLooper()).idle();
        // Only top-level fragments are checked here, unlike showing.
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof EventInfo));
        assertEquals("Authentification", String.valueOf(activity.getSupportActionBar().getTitle()));
    }
}
