/*
 * start marks the issue as purchasing, tells listeners, and hands the store purchase to the
 * client's purchase manager with this object as listener. A store success leads to
 * confirmPurchase2. A confirm success leads to a purchase/confirm request carrying the session
 * token, product id, issue mid and receipt. Every failure along that chain, and the final success,
 * goes through finish, which keeps the error, clears the purchasing flag and informs listeners.
 * The steps run in this order because each callback starts the next one.
 */
package com.evdarix.lib.mlkc.session.operations;

import com.evdarix.lib.mlkc.api.ApiRequest;
import com.evdarix.lib.mlkc.app.AppListener;
import com.evdarix.lib.mlkc.client.AppClient;
import com.evdarix.lib.mlkc.client.IssueSource;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.network.auth.GoogleAuthSession;
import com.evdarix.lib.mlkc.task.Task;
import com.evdarix.lib.mlkc.utilities.NetworkUtils;
import com.evdarix.lib.mlkc.utilities.billing.BillingManager;
import com.evdarix.lib.mlkc.utilities.helpers.JsonPath;

import io.realm.Realm;

/**
 * The purchase of a product (an issue or a term) for an issue: the store's purchase through the
 * client's BillingManager, then its confirmation with the backend (purchase/confirm), which
 * grants the rights. The client's listeners hear the result; a purchase finishes only when it
 * succeeded.
 */
public class Purchase implements BillingManager.PurchaseListener, BillingManager.ConfirmListener {

    public interface Listener extends AppListener {
        void onPurchaseStarted(Purchase purchase, IssueSource source);

        void onPurchaseResult(Purchase purchase, int resultCode, IssueSource source);

        void onPurchaseFinished(Purchase purchase, int resultCode, IssueSource source);
    }

    private final AppClient client;
    private final String objectId;
    private final String productId;
    private final IssueSource source;
    /**
     * Set only by finish, so it stays null while the purchase runs and after a success.
     */
    private BillingManager.BackendError error;

    /**
     * @param objectId The objectId of the issue the purchase is for
     * @param productId The store product bought (the issue's or a term's)
     */
    public Purchase(AppClient client, String objectId, String productId, IssueSource source) {
        this.client = client;
        this.objectId = objectId;
        this.productId = productId;
        this.source = source;
    }

    public String getObjectId() {
        return objectId;
    }

    /** The error of a failed purchase, or null. */
    public BillingManager.BackendError getError() {
        return error;
    }

    public void start() {
        setPurchasing(true);
        for (AppListener listener : client.getListeners()) {
            if (listener instanceof Listener) {
                ((Listener) listener).onPurchaseStarted(this, source);
            }
        }
        client.getPurchaseManager().purchase(objectId, productId, this);
    }

    /**
     * Does nothing when no issue has this objectId. Otherwise the flag is written in its own
     * transaction and the issue's status is announced after the commit.
     */
    private void setPurchasing(boolean purchasing) {
        Realm realm = NetworkUtils.getRealm();
        KCIssue issue = realm.where(KCIssue.class).equalTo("objectId", objectId).findFirst();
        if (issue != null) {
            realm.beginTransaction();
            issue.setIsPurchasing(purchasing);
            realm.commitTransaction();
            client.notifyIssueStatus(issue);
        }
    }

    /**
     * onPurchaseResult goes to every listener, and onPurchaseFinished only when resultCode is 0,
     * the code the backend success path passes. A failure with any other code ends at
     * onPurchaseResult, and getError then returns its error.
     */
    private void finish(int resultCode, BillingManager.BackendError failure) {
        error = failure;
        setPurchasing(false);
        for (AppListener listener : client.getListeners()) {
            if (listener instanceof Listener) {
                ((Listener) listener).onPurchaseResult(this, resultCode, source);
                if (resultCode == 0) {
                    ((Listener) listener).onPurchaseFinished(this, resultCode, source);
                }
            }
        }
    }

    @Override
    public void onPurchaseSucceeded(String payload, String productId, int apiTaskID, BillingManager.BackendResponse response) {
        // A store success does not finish the purchase; it goes on to confirmPurchase2 with the
        // same payload and product.
        client.getPurchaseManager().confirmPurchase2(payload, productId, this);
    }

    @Override
    public void onPurchaseFailed(String payload, String productId, int apiTaskID, BillingManager.BackendError errData) {
        // errData must be non-null, since its code is read.
        finish(errData.code, errData);
    }

    @Override
    public void onConfirmSucceeded(String payload, final String productId, BillingManager.BackendResponse responseData) {
        ApiRequest request = new ApiRequest(client, "purchase", "confirm");
        request.putParam("session", client.getSessionToken());
        request.putParam("product_id", productId);
        // If the issue is no longer stored, issue_mid is sent as null and the request still goes
        // out.
        KCIssue issue = NetworkUtils.getRealm().where(KCIssue.class).equalTo("objectId", objectId).findFirst();
        request.putParam("issue_mid", issue != null ? issue.getMid() : null);
        // The receipt is the payload of the confirmation's response, not the payload argument of
        // this method.
        request.putParam("receipt", responseData.payload);
        request.setPrimaryCallback(new Task.TaskCallback<ApiRequest, ApiRequest.ApiResponse>() {
            @Override
            public void onSuccess(ApiRequest task, ApiRequest.ApiResponse response) {
                Realm realm = NetworkUtils.getRealm();
                realm.beginTransaction();
                // The returned account is saved before finish, so listeners told of the success
                // read the updated data.
                GoogleAuthSession.saveAccount(realm, JsonPath.getMap(response.data, "value"));
                realm.commitTransaction();
                finish(0, null);
            }

            @Override
            public void onFailure(ApiRequest task, Task.TaskError taskError) {
                // The task error is wrapped in a BackendError, so getError returns the same type
                // for backend and store failures.
                finish(taskError.code, new BillingManager.BackendError(taskError.code, taskError.message));
            }
        });
        request.start();
    }

    @Override
    public void onConfirmFailed(String payload, String productId, BillingManager.BackendError errData) {
        finish(errData.code, errData);
    }
}
