/*
 * Runs the sign-out round trip. logout tells session listeners it started and sends the current
 * session token. On success, one Realm transaction clears isAuthenticated on every member and
 * deletes all credits, then the client's session is dropped and listeners are told. On failure
 * nothing local changes.
 */
package com.evdarix.lib.mlkc.network.auth;

import com.evdarix.lib.mlkc.api.ApiRequest;
import com.evdarix.lib.mlkc.app.AppListener;
import com.evdarix.lib.mlkc.client.AppClient;
import com.evdarix.lib.mlkc.model.KCConsumable;
import com.evdarix.lib.mlkc.model.KCMember;
import com.evdarix.lib.mlkc.task.Task;
import com.evdarix.lib.mlkc.utilities.NetworkUtils;

import io.realm.Realm;

/**
 * Signs the member out (account/logout): the member stays known but is no longer authenticated,
 * and its rights and credits are forgotten. The client's session listeners hear how it goes.
 */
public class B2CAuthSession {

    public interface Listener extends AppListener {
        void onLogoutStarted(B2CAuthSession session);

        void onLogoutFailed(B2CAuthSession session);

        void onLogoutSucceeded(B2CAuthSession session);
    }

    private final AppClient client;

    public B2CAuthSession(AppClient client) {
        this.client = client;
    }

    public void logout() {
        // Listeners are picked by type from the client's shared session list, so a listener that
        // handles only sign-in is skipped here.
        for (AppListener listener : client.getSessionListeners()) {
            if (listener instanceof Listener) {
                ((Listener) listener).onLogoutStarted(this);
            }
        }
        ApiRequest request = new ApiRequest(client, "account", "logout");
        request.putParam("session", client.getSessionToken());
        request.setPrimaryCallback(new Task.TaskCallback<ApiRequest, ApiRequest.ApiResponse>() {
            @Override
            public void onSuccess(ApiRequest task, ApiRequest.ApiResponse response) {
                Realm realm = NetworkUtils.getRealm();
                realm.beginTransaction();
                // Every authenticated member is cleared, not only the main one, so
                // KCMember.getMainAuthenticatedMember then finds no row.
                for (KCMember member : realm.where(KCMember.class).equalTo("isAuthenticated", true).findAll()) {
                    member.setIsAuthenticated(false);
                }
                realm.where(KCConsumable.class).findAll().deleteAllFromRealm();
                realm.commitTransaction();
                // Runs after the commit, so the listeners called next see both the updated rows
                // and a client with no session.
                client.clearSession();
                for (AppListener listener : client.getSessionListeners()) {
                    if (listener instanceof Listener) {
                        ((Listener) listener).onLogoutSucceeded(B2CAuthSession.this);
                    }
                }
            }

            @Override
            public void onFailure(ApiRequest task, Task.TaskError error) {
                // The Realm is left untouched, so the member stays signed in locally after a
                // failed call.
                for (AppListener listener : client.getSessionListeners()) {
                    if (listener instanceof Listener) {
                        ((Listener) listener).onLogoutFailed(B2CAuthSession.this);
                    }
                }
            }
        });
        request.start();
    }
}
