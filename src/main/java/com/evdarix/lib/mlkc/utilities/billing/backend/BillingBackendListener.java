/*
 * Receives each BillingBackend outcome as a success or failure pair. Confirm and purchase results
 * echo the payload and productId passed in, and purchase results also carry an apiTaskID that the
 * backend supplies itself, since purchase takes none.
 */
package com.evdarix.lib.mlkc.utilities.billing.backend;

import java.util.Map;

/**
 * What a billing backend reports to its BillingManager. Error maps carry "code" and "message".
 */
public interface BillingBackendListener {
    void onInitSucceeded(Map<String, ?> response);

    void onInitFailed(Map<String, ?> payload);

    void onConfirmSucceeded(String payload, String productId, Map<String, ?> response);

    void onConfirmFailed(String payload, String productId, Map<String, ?> errData);

    void onPurchaseSucceeded(String payload, String productId, int apiTaskID, Map<String, ?> responseData);

    void onPurchaseFailed(String payload, String productId, int apiTaskID, Map<String, ?> errData);

    /** The prices of exactly the product ids asked for. */
    void onPricesRetrieved(Map<String, BillingBackend.ProductDetails> prices);

    /** 0 when the purchases were restored. */
    void onRestoreResult(int errCode);
}
