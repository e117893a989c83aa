package com.evdarix.lib.mlkc.utilities.billing;

import com.evdarix.foundation.log.Logger;
import com.evdarix.lib.mlkc.client.AppClient;
import com.evdarix.lib.mlkc.api.ApiRequest;
import com.evdarix.lib.mlkc.utilities.billing.backend.BillingBackend;
import com.evdarix.lib.mlkc.utilities.billing.backend.BillingBackendListener;
import com.evdarix.lib.mlkc.utilities.helpers.JsonUtils;
import com.evdarix.lib.mlkc.utilities.helpers.ObjectConverter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manager for all purchase related operations.
 * It keeps a single point of entry for purchases and removes the boilerplate from any operation related to {@link BillingBackend storefront backend}.
 */
public final class BillingManager {

    private static final String LOG_TAG = BillingManager.class.getSimpleName();


    //region backend

    /**
     * List of events for a purchase event
     */
    public static interface PurchaseListener {
        /**
         * Result call after purchase().
         *
         * @param payload       Provided in purchase().
         * @param productId     Product Identifier associated to purchase().
         * @param apiTaskID     The task ID that was created
         * @param transactionID The response data received from backend
         */
        public void onPurchaseSucceeded(String payload, String productId, int apiTaskID, BackendResponse transactionID);


        /**
         * Called if an error occured during the purchase().
         *
         * @param payload   Provided in purchase().
         * @param productId Product Identifier associated to purchase().
         * @param apiTaskID     The task ID that was created
         * @param errData   The error object associated to the error.
         */
        public void onPurchaseFailed(String payload, String productId, int apiTaskID, BackendError errData);

    }

    /**
     * List of events for a confirm event
     */
    public static interface ConfirmListener {
        public void onConfirmSucceeded(String payload, String productId, BackendResponse responseData);

        public void onConfirmFailed(String payload, String productId, BackendError errData);
    }

    /**
     * List of events for a fetchPrices call on backend
     */
    public static interface PriceListener {
        /**
         * Called when prices were successfully loaded from backend.
         *
         * @param prices map of {@link BillingBackend.ProductDetails} objects getting informations about a product (using productIdentifier as map key)
         */
        public void onPricesRetrieved(Map<String, BillingBackend.ProductDetails> prices);

        /**
         * Called when price fetching operation have failed.
         *
         * @param productIds list of requested productIdentifiers
         * @param errData        error object
         */
        public void onPriceError(Collection<String> productIds, BackendError errData);
    }

    /**
     * List of events for restoring purchases on backend
     */
    public static interface RestoreListener {
        public void onRestoreResult(int errCode);
    }

    /**
     * A class conaining error informations.
     * Two fields are provided : an error code, as an integer, and a String (usually a message explaining this error).
     */
    public static class BackendError {
        /**
         * The integer code identifying this error.
         */
        public final int code;
        /**
         * The String holding explanatory message of this error.
         */
        public final String message;

        public BackendError(int code, String message) {
            this.code = code;
            this.message = message;
        }

        /**
         * Builds an error from a backend map. A missing or null "message" becomes an empty string,
         * so toString() and listeners never see a null message.
         */
        public BackendError(Map<String, ?> payload) {
            this.code = ObjectConverter.toInt(payload.get("code"));
            String msg = ObjectConverter.toText(payload.get("message"));
            if (msg != null) {
                this.message = msg;
            } else {
                this.message = "";
            }
        }

        @Override
        public String toString() {
            return code + " / " + message;
        }
    }

    /**
     * A class holding response data as a raw map.
     */
    public static class BackendResponse {

        /**
         * The raw map extracted from response received.
         */
        public final Map<String, ?> payload;

        public BackendResponse(Map<String, ?> payload) {
            this.payload = payload;
        }

        @Override
        public String toString() {
            return payload.toString();
        }
    }

    //endregion

    //region attributes

    private final AppClient host;


    /**
     * The two flags together give three states: both false while initialization is pending,
     * initialized after success, and initFailed after failure. The backend listener sets both
     * together, so they are never both true.
     */
    private boolean initialized = false;
    private boolean initFailed = false;
    private final BillingBackend backend;
    /**
     * Purchase and confirm listeners are keyed by payload, so one payload holds at most one
     * listener of each kind. A new put for the same payload replaces the earlier listener.
     */
    private final Map<String, PurchaseListener> purchaseCallbacks = Collections.synchronizedMap(new HashMap<String, PurchaseListener>());
    private final Map<String, ConfirmListener> confirmCallbacks = Collections.synchronizedMap(new HashMap<String, ConfirmListener>());
    /**
     * This holds confirm and price fetch tasks requested before initialization finishes. Purchases
     * are never queued here.
     */
    private final List<Runnable> pendingTasks = Collections.synchronizedList(new ArrayList<Runnable>());
    /**
     * Keyed by joinSortedKeys() of the requested ids. Several callers asking for the same set of
     * ids, in any order, share one entry and are all notified by the first matching result.
     */
    private final Map<String, List<PriceListener>> priceCallbacks = Collections.synchronizedMap(new HashMap<String, List<PriceListener>>());
    /**
     * Only one restore listener is held at a time. A later accepted restorePurchases() call
     * overwrites it.
     */
    private RestoreListener restoreCallback = null;

    //endregion

    //region creation and initialization

    /**
     * Builds a new instance hooked to <code>host</code>, registers a listener on <code>backend</code> and starts backend initialization.
     * <p>Confirm and price operations requested before initialization success are queued and run once backend is initialized.</p>
     *
     * @param host    client which owns this instance
     * @param backend billing backend used by this manager
     */
    public BillingManager(AppClient host, BillingBackend backend) {
        this.host = host;
        this.backend = backend;


        // backend -> manager listener

        this.backend.setListener(new BillingBackendListener() {
            @Override
            public void onInitSucceeded(Map<String, ?> response) {
                // log
                Logger.debug(LOG_TAG, "Backend: initialize success " + new BackendResponse(response));

                // update state
                BillingManager.this.initialized = true;
                // The flags are set before queued tasks run, so a task that calls back into this
                // manager runs immediately instead of being queued again.
                BillingManager.this.initFailed = false;

                // execute pending tasks
                List<Runnable> tasks = new ArrayList<Runnable>(BillingManager.this.pendingTasks);
                BillingManager.this.pendingTasks.clear();
                for (Runnable task : tasks) {
                    task.run();
                }
            }

            @Override
            public void onInitFailed(Map<String, ?> payload) {
                // log
                Logger.error(LOG_TAG, "Backend: initialize failure " + new BackendError(payload));

                // update state
                BillingManager.this.initialized = false;
                BillingManager.this.initFailed = true;

                // Queued confirm and price tasks are discarded here. They never run after a failed
                // initialization.
                BillingManager.this.pendingTasks.clear();
            }

            @Override
            public void onConfirmSucceeded(String payload, String productId, Map<String, ?> response) {
                BackendResponse responseData = new BackendResponse(response);

                // log
                Logger.debug(LOG_TAG, "Backend: purchase confirm success " + payload + " / " + productId + " / " + responseData);

                // execute
                ConfirmListener listener = BillingManager.this.confirmCallbacks.remove(payload);
                if (listener != null) {
                    listener.onConfirmSucceeded(payload, productId, responseData);
                }
            }

            @Override
            public void onConfirmFailed(String payload, String productId, Map<String, ?> errData) {
                BackendError error = new BackendError(errData);

                // log
                Logger.debug(LOG_TAG, "Backend: purchase confirm failure " + payload + " / " + productId + " / " + error);

                // execute callback
                ConfirmListener listener = BillingManager.this.confirmCallbacks.remove(payload);
                if (listener != null) {
                    listener.onConfirmFailed(payload, productId, error);
                }
            }

            @Override
            public void onPurchaseSucceeded(String payload, String productId, int apiTaskID, Map<String, ?> responseData) {
                BackendResponse response = new BackendResponse(responseData);

                // log
                Logger.debug(LOG_TAG, "Backend: purchase success " + payload + " / " + productId + " / " + response);

                // execute callback
                PurchaseListener listener = BillingManager.this.purchaseCallbacks.remove(payload);
                if (listener != null) {
                    listener.onPurchaseSucceeded(payload, productId, apiTaskID, response);
                }
            }

            @Override
            public void onPurchaseFailed(String payload, String productId, int apiTaskID, Map<String, ?> errData) {
                BackendError error = new BackendError(errData);

                // log
                Logger.debug(LOG_TAG, "Backend: purchase failure " + payload + " / " + productId + " / " + error);

                // execute callback
                PurchaseListener listener = BillingManager.this.purchaseCallbacks.remove(payload);
                if (listener != null) {
                    listener.onPurchaseFailed(payload, productId, apiTaskID, error);
                }
            }

            @Override
            public void onPricesRetrieved(Map<String, BillingBackend.ProductDetails> prices) {
                Logger.debug(LOG_TAG, "Backend: prices retrieved " + prices);

                // The key is rebuilt the same way as in fetchPrices(). Listeners are found only
                // when the returned id set equals a requested set.
                String key = BillingManager.this.joinSortedKeys(prices.keySet());
                List<PriceListener> listeners = BillingManager.this.priceCallbacks.remove(key);
                if (listeners != null) {
                    for (PriceListener listener : listeners) {
                        listener.onPricesRetrieved(prices);
                    }
                }
            }

            @Override
            public void onRestoreResult(int errCode) {
                switch (errCode) {
                    // Code 0 is handled as success. The session is cleared and the state saved
                    // before the listener is told, so the listener already sees the updated host.
                    case 0: {
                        BillingManager.this.host.clearSession();
                        BillingManager.this.host.saveState();
                        if (BillingManager.this.restoreCallback != null) {
                            BillingManager.this.restoreCallback.onRestoreResult(errCode);
                            // The listener is cleared after use, so each accepted restore notifies
                            // its listener once.
                            BillingManager.this.restoreCallback = null;
                        }
                    }
                    break;
                    default: {
                        if (BillingManager.this.restoreCallback != null) {
                            BillingManager.this.restoreCallback.onRestoreResult(errCode);
                            BillingManager.this.restoreCallback = null;
                        }
                    }
                    break;
                }
            }
        });

        // start backend initialization
        backend.initialize();
    }

    //endregion

    //region getter and utilities

    /**
     * Provides backend associated to this manager instance.
     *
     * @return the backend object, which is used by the manager
     */
    public BillingBackend getBackend() {
        return this.backend;
    }

    /**
     * Notifies error when calling {@link #purchase(String, String, PurchaseListener)}.
     * <p><code>null</code> listeners are ignored (only an error log is stored in this case).</p>
     *
     * @param listener  object to execute on event (may be <code>null</code>)
     * @param payload   Provided in {@link #purchase(String, String, PurchaseListener)}.
     * @param productId Product Identifier associated to {@link #purchase(String, String, PurchaseListener)}.
     * @param errCode   The error code.
     * @param errMsg    The error message associated to the error.
     */
    private void reportPurchaseError(final PurchaseListener listener, final String payload, final String productId, final int errCode, final String errMsg) {
        this.deliverPurchaseResult(listener, payload, productId, new BackendError(errCode, errMsg));
    }

    /**
     * Log error on event for API call initiated in {@link #purchase(String, String, PurchaseListener)}
     * <p><code>null</code> listeners are ignored (only an error log is stored in this case).</p>
     *
     * @param listener  object to execute on event (may be <code>null</code>)
     * @param payload   Provided in {@link #purchase(String, String, PurchaseListener)}.
     * @param productId Product Identifier associated to {@link #purchase(String, String, PurchaseListener)}.
     * @param error     error object
     */
    private void deliverPurchaseResult(final PurchaseListener listener, final String payload, final String productId, final BackendError error) {
        if (listener == null) {
            Logger.error(LOG_TAG, error.toString());
        } else {
            // Failures produced locally use task id 1, because no backend task exists for them.
            listener.onPurchaseFailed(payload, productId, 1, error);
        }
    }

    /**
     * Notifies error when calling {@link #confirmPurchase2(String, String, ConfirmListener)}.
     * <p><code>null</code> listeners are ignored (only an error log is stored in this case).</p>
     *
     * @param listener  object to execute on event (may be <code>null</code>)
     * @param payload   Provided in {@link #confirmPurchase2(String, String, ConfirmListener)}.
     * @param productId Product Identifier associated to {@link #confirmPurchase2(String, String, ConfirmListener)}.
     * @param errCode   The error code.
     * @param errMsg    The error message associated to the error.
     */
    private void reportConfirmError(final ConfirmListener listener, final String payload, final String productId, final int errCode, final String errMsg) {
        this.deliverConfirmResult(listener, payload, productId, new BackendError(errCode, errMsg));
    }

    /**
     * Log error on event for API call initiated in {@link #confirmPurchase2(String, String, ConfirmListener)}.
     * <p><code>null</code> listeners are ignored (only an error log is stored in this case).</p>
     *
     * @param listener  object to execute on event (may be <code>null</code>)
     * @param payload   Provided in {@link #confirmPurchase2(String, String, ConfirmListener)}.
     * @param productId Product Identifier associated to {@link #confirmPurchase2(String, String, ConfirmListener)}.
     * @param error     error object
     */
    private void deliverConfirmResult(final ConfirmListener listener, final String payload, final String productId, final BackendError error) {
        if (listener == null) {
            Logger.error(LOG_TAG, error.toString());
        } else {
            listener.onConfirmFailed(payload, productId, error);
        }
    }

    /**
     * Notifies error when calling {@link #fetchPrices(Collection, PriceListener)}.
     * <p><code>null</code> listeners are ignored (only an error log is stored in this case).</p>
     *
     * @param listener          object to execute on event (may be <code>null</code>)
     * @param productIdentifiers List of product identifiers requested for price
     * @param errCode           The error code.
     * @param errMsg            The error message associated to the error.
     */
    private void reportPriceError(final PriceListener listener, final Collection<String> productIdentifiers, final int errCode, final String errMsg) {
        this.deliverPriceResult(listener, productIdentifiers, new BackendError(errCode, errMsg));
    }

    /**
     * Log error on event for API call initiated in {@link #fetchPrices(Collection, PriceListener)}.
     * <p><code>null</code> listeners are ignored (only an error log is stored in this case).</p>
     *
     * @param listener          object to execute on event (may be <code>null</code>)
     * @param productIdentifiers List of product identifiers requested for price
     * @param error             error object
     */
    private void deliverPriceResult(final PriceListener listener, final Collection<String> productIdentifiers, final BackendError error) {
        if (listener == null) {
            Logger.error(LOG_TAG, error.toString());
        } else {
            listener.onPriceError(productIdentifiers, error);
        }
    }

    /**
     * Provides productIdentifiers list as a well ordered json array in a String
     * By avoiding conflit when list contains same elements in random sequence, such as
     * <code>
     * {iphone.monthly, iphone.annual, ipad.monthly, ipad.annual}
     * {ipad.annual, ipad.monthly, iphone.annual, iphone.monthly}
     * </code>
     *
     * @param productIds collection of strings to render as json array
     * @return A <code>String</code> which contains a Json array, where productIdentifiers are ordered
     */
    private String joinSortedKeys(Collection<String> productIds) {
        // put ids in a sorted list
        List<String> ids = new ArrayList<String>(productIds);
        // Sorting makes the key independent of input order. For example, {b, a} and {a, b} both
        // become the JSON array ["a","b"].
        Collections.sort(ids);

        // returns json representation
        return JsonUtils.toJson(ids);
    }

    /**
     * Starts to restore transactions on backend.
     *
     * @param restoreListener The listener which will be called, and may be <pre>null</pre>
     */
    public void restorePurchases(final RestoreListener restoreListener) {
        // check current thread
        if (host.getHandler().getLooper().getThread() != Thread.currentThread()) {
            // not in the right thread, post requested task in the right thread
            host.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    BillingManager.this.restorePurchases(restoreListener);
                }
            });
        } else {
            // check backend state
            if (!this.initFailed) {
                boolean valid = true;

                // only one restore operation may run at a time
                for (ApiRequest request : ApiRequest.findTasks(ApiRequest.class)) {
                    // When a matching request is found, the call fails with code 3. The restore
                    // listener already registered is left in place.
                    if (request.getService().equals("purchase") && request.getMethod().equals("restore")) {
                        Logger.error(LOG_TAG, "Any restore operation is already running...");
                        if (restoreListener != null) {
                            restoreListener.onRestoreResult(3);
                        }
                        valid = false;
                        break;
                    }
                }

                // start restore
                if (valid) {
                    this.restoreCallback = restoreListener;
                    this.backend.restore();
                }
            } else {
                Logger.error(LOG_TAG, "restoreTransactions() : Backend is broken");
                if (restoreListener != null) {
                    // Code 1 reports that backend initialization failed.
                    restoreListener.onRestoreResult(1);
                }
            }
        }
    }

    //endregion

    //region purchase api

    /**
     * Confirms a purchase. Sends product id to backend to validate the appropriate response.
     *
     * @param payload             An opaque value to find a previous listener to notify related event.
     * @param productId Product Identifier of the item to buy.
     * @param callback   The listener which will be called with backend result, and may be <pre>null</pre>
     */
    public void confirmPurchase2(final String payload, final String productId, final ConfirmListener callback) {
        // fix thread
        if (this.host.getHandler().getLooper().getThread() != Thread.currentThread()) {
            this.host.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    BillingManager.this.confirmPurchase2(payload, productId, callback);
                }
            });
        } else {
            // build task
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    try {
                        // keep callback for future use
                        BillingManager.this.confirmCallbacks.put(payload, callback);

                        // ask result to backend
                        if (productId != null) {
                            BillingManager.this.backend.confirmPurchase(payload, productId);
                        } else {
                            Logger.error(LOG_TAG, "productIdentifier is null. Unable to confirmPurchase()");
                        }
                    } catch (Throwable exception) {
                        exception.printStackTrace();
                        // The callback is notified only if it is still the listener registered for
                        // this payload. Otherwise the error is only logged. Failures here use code
                        // -64.
                        BillingManager.this.reportConfirmError((callback == BillingManager.this.confirmCallbacks.get(payload) ? callback : null), payload, productId, -64, "Error when performing confirm purchase with backend.");
                    }
                }
            };

            // execute it or queue it
            if (this.initialized) {
                task.run();
            } else {
                this.pendingTasks.add(task);
            }
        }
    }

    /**
     * Initiates a purchase on backend. Sends product id to backend to validate the appropriate response.
     *
     * @param payload             An opaque value to find a previous listener to notify related event.
     * @param productId Product Identifier of the item to buy.
     * @param callback   The listener which will be called with backend result, and may be <pre>null</pre>
     */
    public void purchase(final String payload, final String productId, final PurchaseListener callback) {
        // fix thread
        if (this.host.getHandler().getLooper().getThread() != Thread.currentThread()) {
            this.host.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    BillingManager.this.purchase(payload, productId, callback);
                }
            });
        } else if (this.initFailed) {
            // in case backend failed to initialize
            this.reportPurchaseError(callback, payload, productId, -2, "Cannot purchase. Purchase backend is broken (failed to initialize)");
        } else if (this.purchaseCallbacks.containsKey(payload)) {
            // Only one purchase may run per payload until its success or failure callback removes
            // the entry.
            this.reportPurchaseError(callback, payload, productId, -4, "Cannot purchase. A purchase is already running for payload: " + payload);
        } else if (this.initialized) {
            try {
                // keep listener
                this.purchaseCallbacks.put(payload, callback);

                // purchase product
                this.backend.purchase(payload, productId);
            } catch (Throwable exception) {
                // errors
                exception.printStackTrace();
                // The callback is notified only if it is still the one registered for this
                // payload. Its map entry is not removed, so later purchases with the same payload
                // are rejected with -4.
                this.reportPurchaseError((callback == this.purchaseCallbacks.get(payload) ? callback : null), payload, productId, -16, "Error when performing purchase with backend.");
            }
        } else {
            // Purchases are rejected with -32, not queued, while initialization is pending.
            this.reportPurchaseError(callback, payload, productId, -32, "Backend is not initialized yet.");
        }
    }

    /**
     * Starts to retrieve prices and other info associate to a list of product ids, on backend.
     *
     * @param productIds    The list of products ids.
     * @param priceCallback The listener which will be called with backend result, and may be <pre>null</pre>
     */
    public void fetchPrices(final Collection<String> productIds, final PriceListener priceCallback) {
        // fix thread
        if (this.host.getHandler().getLooper().getThread() != Thread.currentThread()) {
            // fix thread
            this.host.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    BillingManager.this.fetchPrices(productIds, priceCallback);
                }
            });
        } else if (this.initFailed) {
            // in case backend failed to initialize
            this.reportPriceError(priceCallback, productIds, -128, "Cannot retrieve prices. Purchase backend is broken (failed to initialize)");
        } else {
            // keep listener
            if (priceCallback != null) {
                String key = this.joinSortedKeys(productIds);
                List<PriceListener> listeners = this.priceCallbacks.get(key);
                if (listeners == null) {
                    listeners = Collections.synchronizedList(new ArrayList<PriceListener>());
                }
                // Putting the list back is a no-op when it already existed. It only matters for a
                // newly created list.
                this.priceCallbacks.put(key, listeners);
                listeners.add(priceCallback);
            }

            // request price fetch to backend
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    // Every call sends its own backend request, even when a request for the same
                    // key is still waiting. The first matching result notifies all listeners for
                    // that key.
                    BillingManager.this.backend.fetchPrices(productIds);
                }
            };

            // execute it or queue it
            if (this.initialized) {
                task.run();
            } else {
                this.pendingTasks.add(task);
            }
        }
    }

    /**
     * Gets state of manager initialization (so backend initialization too).
     * Backend must be initialized before interactions. So this method must be used to check while it is needed.
     *
     * @return <code>true</code> if the billing backend is initialized. <code>false</code> in other cases.
     */
    public boolean isInitialized() {
        // A false result does not tell a pending initialization apart from a failed one.
        return this.initialized;
    }

    //endregion
}
