/*
 * Runs sign-in. login and restore build different requests and both go through send, which tells
 * session listeners it started. On success, send stores the account in one Realm transaction and
 * keeps the returned session token before telling listeners; on failure it records the error for
 * getError. saveAccount is static and leaves opening and committing the transaction to its caller.
 */
package com.evdarix.lib.mlkc.network.auth;

import com.evdarix.lib.mlkc.api.ApiRequest;
import com.evdarix.lib.mlkc.app.AppListener;
import com.evdarix.lib.mlkc.client.AppClient;
import com.evdarix.lib.mlkc.model.KCConsumable;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCMember;
import com.evdarix.lib.mlkc.model.KCRight;
import com.evdarix.lib.mlkc.task.Task;
import com.evdarix.lib.mlkc.utilities.NetworkUtils;
import com.evdarix.lib.mlkc.utilities.helpers.DateUtils;
import com.evdarix.lib.mlkc.utilities.helpers.JsonPath;
import com.evdarix.lib.mlkc.utilities.helpers.JsonUtils;

import io.realm.Realm;

import java.util.List;
import java.util.Map;

/**
 * Signs a member in (account/login with a login and a password, or account/restore with the last
 * session) and keeps the account the backend answers: the member, its rights and its credits.
 * The client's session listeners hear how it goes.
 */
public class GoogleAuthSession {

    public interface Listener extends AppListener {
        void onLoginStarted(GoogleAuthSession session);

        void onLoginFailed(GoogleAuthSession session);

        void onLoginSucceeded(GoogleAuthSession session);
    }

    private final AppClient client;
    /**
     * Written only by onFailure; a later successful sign-in leaves it as it was.
     */
    private Task.TaskError error;

    public GoogleAuthSession(AppClient client) {
        this.client = client;
    }

    /** The error of a failed sign-in, or null. */
    public Task.TaskError getError() {
        return error;
    }

    public void login(String login, String password) {
        ApiRequest request = new ApiRequest(client, "account", "login");
        request.putParam("login", login);
        request.putParam("password", password);
        send(request);
    }

    /** Signs the last member in again with the session the client kept. */
    public void restore(String sessionToken) {
        ApiRequest request = new ApiRequest(client, "account", "restore");
        request.putParam("session", sessionToken);
        send(request);
    }

    private void send(ApiRequest request) {
        for (AppListener listener : client.getSessionListeners()) {
            if (listener instanceof Listener) {
                ((Listener) listener).onLoginStarted(this);
            }
        }
        request.setPrimaryCallback(new Task.TaskCallback<ApiRequest, ApiRequest.ApiResponse>() {
            @Override
            public void onSuccess(ApiRequest task, ApiRequest.ApiResponse response) {
                // The account sits under "value" in the response data, in the shape saveAccount
                // reads.
                Map<String, Object> account = JsonPath.getMap(response.data, "value");
                Realm realm = NetworkUtils.getRealm();
                // Wrapping saveAccount in one begin and commit lets readers see the member, rights
                // and credits change together.
                realm.beginTransaction();
                saveAccount(realm, account);
                realm.commitTransaction();
                // Set after the commit and before the listeners run, so onLoginSucceeded already
                // sees the new token.
                client.setSessionToken(JsonPath.getString(account, "session"));
                for (AppListener listener : client.getSessionListeners()) {
                    if (listener instanceof Listener) {
                        ((Listener) listener).onLoginSucceeded(GoogleAuthSession.this);
                    }
                }
            }

            @Override
            public void onFailure(ApiRequest task, Task.TaskError taskError) {
                error = taskError;
                for (AppListener listener : client.getSessionListeners()) {
                    if (listener instanceof Listener) {
                        ((Listener) listener).onLoginFailed(GoogleAuthSession.this);
                    }
                }
            }
        });
        request.start();
    }

    /**
     * Keeps a signed-in account (in a transaction): {"member": {"id", "login", "info"}, "rights":
     * [mid], "consumables": [{"mid", "expires", "used"}]}. The rights unlock the issues of those
     * mids.
     */
    public static void saveAccount(Realm realm, Map<String, Object> account) {
        Map<String, Object> memberMap = JsonPath.getMap(account, "member");
        String memberId = JsonPath.getString(memberMap, "id");
        // Looked up by objectId and created only when missing, so signing in twice updates one row
        // instead of adding a second.
        KCMember member = realm.where(KCMember.class).equalTo("objectId", memberId).findFirst();
        if (member == null) {
            member = realm.createObject(KCMember.class, memberId);
        }
        member.setLogin(JsonPath.getString(memberMap, "login"));
        // The info map is stored as JSON text; KCMember.getInfo parses it back and gives an empty
        // map when it can't.
        member.setRawInfo(JsonUtils.toJson(JsonPath.getMap(memberMap, "info")));
        // Marks this member as main and authenticated; the flags of other members are not touched
        // here.
        member.setIsMainMember(true);
        member.setIsAuthenticated(true);
        // Rights are read as raw values and turned into strings with String.valueOf, so a number
        // 42 becomes mid "42"; when the list is missing, the loop is skipped.
        List<Object> rights = (List<Object>) JsonPath.getObject(account, "rights");
        for (int i = 0; rights != null && i < rights.size(); i++) {
            String mid = String.valueOf(rights.get(i));
            // A right row is created only when none has this mid yet. Example: mid 42 gives
            // objectId "right:42".
            if (realm.where(KCRight.class).equalTo("mid", mid).findFirst() == null) {
                realm.createObject(KCRight.class, "right:" + mid).setMid(mid);
            }
            // Every issue with this mid gets hasRight, which makes KCIssue.getStatus return OWNED;
            // this code only ever sets the flag to true.
            for (KCIssue issue : realm.where(KCIssue.class).equalTo("mid", mid).findAll()) {
                issue.setHasRight(true);
            }
        }
        List<Map<String, Object>> consumables = JsonPath.getMapList(account, "consumables");
        for (int i = 0; consumables != null && i < consumables.size(); i++) {
            String mid = JsonPath.getString(consumables.get(i), "mid");
            // Credits are keyed by their mid as objectId, so a credit sent again updates its row,
            // and credits missing from this answer stay stored.
            KCConsumable consumable = realm.where(KCConsumable.class).equalTo("objectId", mid).findFirst();
            if (consumable == null) {
                consumable = realm.createObject(KCConsumable.class, mid);
            }
            consumable.setMid(mid);
            consumable.setExpiresDate(DateUtils.parse2(JsonPath.getString(consumables.get(i), "expires")));
            // Only a JSON true marks the credit used; false, a missing value or the string "true"
            // all store false.
            consumable.setIsUsed(Boolean.TRUE.equals(JsonPath.getObject(consumables.get(i), "used")));
        }
    }
}
