/*
 * Switches the account screen between login and account details as the member's authentication
 * state changes. onStart queries Realm for authenticated main members, registers an AuthListener
 * on the kiosk session and shows the matching child fragment; onStop unregisters it, so session
 * callbacks reach this fragment only while it is started. The listener shows the loading overlay
 * while a login or logout runs and hides it on each outcome. On a successful login it closes this
 * fragment and opens the default screen; on a successful logout it either does the same or
 * refreshes the child, depending on whether a Google account email is configured. Failed logins,
 * finished logins and logouts, and each child swap are published as AppEvents on the activity's
 * event subject.
 */
package com.evdarix.mlks.module.account;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.evdarix.lib.mlkc.model.KCMember;
import com.evdarix.lib.mlkc.network.auth.B2CAuthSession;
import com.evdarix.lib.mlkc.network.auth.GoogleAuthSession;
import com.evdarix.lib.mlkc.utilities.NetworkUtils;
import com.evdarix.mlks.AppResources;
import com.evdarix.mlks.core.event.AppEvent;
import com.evdarix.mlks.core.ui.loading.LoadingOverlay;
import com.evdarix.mlks.module.base.CoreFragment;
import com.evdarix.mlks.module.base.ModuleCallbacks;
import com.evdarix.mlks.module.base.ToolbarFragment;

import io.realm.RealmResults;

import java.util.HashMap;
import java.util.Map;

/**
 * Hosts either AccountLoginFragment (the login screen) or AccountDetailsFragment in its own frame,
 * chosen by whether an authenticated main member exists, with a loading overlay above.
 */
public class AccountFragment extends ToolbarFragment {

    /**
     * The child now placed in contentLayout; showCurrentFragment compares it by class name so the
     * same kind of screen is not replaced again.
     */
    private Fragment currentFragment;
    /**
     * Authenticated main members, queried again on each start; only a valid, empty result selects
     * the login screen.
     */
    private RealmResults<KCMember> members;
    private FrameLayout contentLayout;
    private LoadingOverlay loadingView;
    private final AuthListener authListener = new AuthListener();
    /**
     * Static, so the id is generated once and shared by every instance; showCurrentFragment's
     * replace targets it.
     */
    private static final int contentFrameId = View.generateViewId();

    @Override
    public View createContentView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
        if (coreActivity == null) {
            return null;
        }
        FrameLayout rootLayout = new FrameLayout(coreActivity);
        contentLayout = new FrameLayout(coreActivity);
        contentLayout.setId(contentFrameId);
        contentLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        loadingView = new LoadingOverlay(coreActivity);
        loadingView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The overlay starts hidden and only AuthListener changes its visibility.
        loadingView.setVisibility(View.GONE);

        // contentLayout is added before loadingView so the overlay draws above the child fragment.
        rootLayout.addView(contentLayout);
        rootLayout.addView(loadingView);

        return rootLayout;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Both isMainMember and isAuthenticated must be true for a member to count; the results
        // are read only in showCurrentFragment.
        members = NetworkUtils.getRealm()
                .where(KCMember.class)
                .equalTo("isMainMember", true)
                .equalTo("isAuthenticated", true)
                .findAll();

        // Registered here and removed in onStop(). The two must stay paired so the session does not
        // call back into a detached fragment.
        if (authListener != null && coreActivity != null) {
            coreActivity.getKioskSession().addSessionListener(authListener);
        }
        // Runs after the listener is registered so the child matches the member state each time
        // the fragment starts.
        showCurrentFragment();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (authListener != null && coreActivity != null) {
            coreActivity.getKioskSession().removeSessionListener(authListener);

        }
    }


    /*
     * Internal
     */

    private void showCurrentFragment() {
        if (coreActivity == null) {
            return;
        }
        final CoreFragment fragment;
        // no authenticated main member found: show the login screen
        if (members != null && members.isValid() && members.size() == 0) {
            fragment = new AccountLoginFragment();
        }
        else {
            // Every other case, including null or invalid results, falls back to the details
            // screen.
            fragment = new AccountDetailsFragment();
        }

        // The replace and its events run only when the kind of child changes: the first start, or
        // a switch between login and details, replaces it, while a start that would show the same
        // screen again does nothing.
        if (contentLayout != null && (currentFragment == null ||
                !currentFragment.getClass().getName().equals(fragment.getClass().getName()))) {
            currentFragment = fragment;
            // Reordering is disabled, and commitAllowingStateLoss lets the commit go through even
            // after state has been saved, in which case it is not kept in the saved state.
            getChildFragmentManager()
                    .beginTransaction()
                    .setReorderingAllowed(false)
                    .replace(contentLayout.getId(), currentFragment)
                    .commitAllowingStateLoss();

            // broadcast screen
            io.reactivex.subjects.Subject<AppEvent> eventSubject = coreActivity.getEventSubject();
            if (fragment instanceof AccountLoginFragment) {
                eventSubject.onNext(new AppEvent(AppEvent.AppEventType.CORE_PRESENT_LOGIN, null));
            }
            else {
                eventSubject.onNext(new AppEvent(AppEvent.AppEventType.CORE_PRESENT_ACCOUNT, null));
            }

            // update toolbar title
            coreActivity.setTitle(((ModuleCallbacks) fragment).getTitle(coreActivity));
        }
    }

    /*
     * Inherited
     * ModuleCallbacks
     */

    @Override
    public String getTitle(Context context) {
        return context.getString(AppResources.StringRes.ks_account_title);
    }


    /**
     * Receives Google login and B2C logout callbacks from the kiosk session while the fragment is
     * started, and drives the overlay, the events and the navigation.
     */
    private final class AuthListener implements GoogleAuthSession.Listener, B2CAuthSession.Listener {

        @Override
        public void onLoginStarted(GoogleAuthSession googleAuthSession) {
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoginFailed(GoogleAuthSession googleAuthSession) {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            // A failed login publishes CORE_FAIL_LOGIN and shows an error popup, leaving the login
            // screen in place.
            if (coreActivity != null) {
                final io.reactivex.subjects.Subject<AppEvent> subject = coreActivity.getEventSubject();
                subject.onNext(new AppEvent(AppEvent.AppEventType.CORE_FAIL_LOGIN, null));

                coreActivity.showPopup(
                        AppResources.StringRes.ks_core_popup_error_title,
                        AppResources.StringRes.ks_core_popup_fail_authentication_text);
            }
        }

        @Override
        public void onLoginSucceeded(GoogleAuthSession googleAuthSession) {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            Toast.makeText(coreActivity,
                    AppResources.StringRes.ks_core_popup_success_authentication_text,
                    Toast.LENGTH_LONG).show();

            // After a successful login this fragment is dismissed and the default screen opened
            // before CORE_FINISH_LOGIN is sent.
            AccountFragment.this.dismiss();

            if (coreActivity != null) {
                final io.reactivex.subjects.Subject<AppEvent> subject;
                coreActivity.openDefaultScreen();

                // throw event
                Map<String, Object> extras;
                subject = coreActivity.getEventSubject();
                extras = new HashMap<>(1);
                // The extras carry the main authenticated member under the key "member", looked up
                // at the moment the event is sent.
                extras.put("member", KCMember.getMainAuthenticatedMember());
                subject.onNext(new AppEvent(AppEvent.AppEventType.CORE_FINISH_LOGIN, extras));
            }
        }

        @Override
        public void onLogoutStarted(B2CAuthSession b2CAuthSession) {
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * A failed logout only hides the overlay; no event or popup follows.
         */
        @Override
        public void onLogoutFailed(B2CAuthSession b2CAuthSession) {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLogoutSucceeded(B2CAuthSession b2CAuthSession) {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }

            if (coreActivity != null) {
                // With no Google account email configured the fragment stays, and
                // showCurrentFragment swaps in the login screen if the member results are now
                // empty; otherwise the fragment closes and the default screen opens.
                if (coreActivity.getConfig().getGoogleAccountEmail() == null) {
                    showCurrentFragment();
                }
                else {
                    AccountFragment.this.dismiss();
                    coreActivity.openDefaultScreen();
                }

                // CORE_FINISH_LOGOUT is sent after the navigation in both branches.
                coreActivity.getEventSubject().onNext(new AppEvent(AppEvent.AppEventType.CORE_FINISH_LOGOUT, null));
            }
        }
    }

}
