/*
 * useConsumable tells the client's Listener instances it has started, then sends
 * purchase/useConsumable with the session token and the mids of the consumable and the issue. On
 * success the response's "value" map is saved through GoogleAuthSession.saveAccount in one Realm
 * transaction. Only after that commit are the issue status and onConsumableUsed announced. The
 * session holds no state besides the client, so calls are independent and nothing stops two from
 * running at once.
 */
package com.evdarix.lib.mlkc.session.operations;

import com.evdarix.lib.mlkc.api.ApiRequest;
import com.evdarix.lib.mlkc.app.AppListener;
import com.evdarix.lib.mlkc.client.AppClient;
import com.evdarix.lib.mlkc.model.KCConsumable;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.network.auth.GoogleAuthSession;
import com.evdarix.lib.mlkc.task.Task;
import com.evdarix.lib.mlkc.utilities.NetworkUtils;
import com.evdarix.lib.mlkc.utilities.helpers.JsonPath;

import io.realm.Realm;

/**
 * The member's session operations on issues: spending a credit (a consumable) to unlock an issue
 * (purchase/useConsumable). The client's listeners hear how it goes.
 */
public class KioskSession {

    public interface Listener extends AppListener {
        void onConsumableUseStarted(KioskSession session, KCConsumable consumable, KCIssue issue);

        void onConsumableUseFailed(KioskSession session, KCConsumable consumable, KCIssue issue);

        void onConsumableUsed(KioskSession session, KCConsumable consumable, KCIssue issue);
    }

    private final AppClient client;

    public KioskSession(AppClient client) {
        this.client = client;
    }

    /**
     * Both arguments must be non-null, since their mids are read to build the request.
     */
    public void useConsumable(final KCConsumable consumable, final KCIssue issue) {
        for (AppListener listener : client.getListeners()) {
            if (listener instanceof Listener) {
                ((Listener) listener).onConsumableUseStarted(this, consumable, issue);
            }
        }
        ApiRequest request = new ApiRequest(client, "purchase", "useConsumable");
        request.putParam("session", client.getSessionToken());
        request.putParam("consumable_mid", consumable.getMid());
        request.putParam("issue_mid", issue.getMid());
        request.setPrimaryCallback(new Task.TaskCallback<ApiRequest, ApiRequest.ApiResponse>() {
            @Override
            public void onSuccess(ApiRequest task, ApiRequest.ApiResponse response) {
                Realm realm = NetworkUtils.getRealm();
                realm.beginTransaction();
                // The response's account data is stored in this transaction, so notifyIssueStatus,
                // which runs after the commit, works from saved data.
                GoogleAuthSession.saveAccount(realm, JsonPath.getMap(response.data, "value"));
                realm.commitTransaction();
                client.notifyIssueStatus(issue);
                for (AppListener listener : client.getListeners()) {
                    if (listener instanceof Listener) {
                        ((Listener) listener).onConsumableUsed(KioskSession.this, consumable, issue);
                    }
                }
            }

            @Override
            public void onFailure(ApiRequest task, Task.TaskError error) {
                // A failure writes nothing to Realm and does not announce the issue status.
                for (AppListener listener : client.getListeners()) {
                    if (listener instanceof Listener) {
                        ((Listener) listener).onConsumableUseFailed(KioskSession.this, consumable, issue);
                    }
                }
            }
        });
        request.start();
    }
}
