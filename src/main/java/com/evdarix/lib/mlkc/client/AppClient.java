/*
 * Holds the kiosk client's state and runs its syncs. Three settings load from private preferences
 * at construction and go back with saveState. syncCatalog chains a catalog fetch, a store price
 * lookup and one issue fetch per catalog version, and each step ends in a change notice to the
 * catalog's listeners. Issue downloads wait in a queue where only the head runs: enqueue starts it
 * when the queue was empty, and onRequestDone starts the next one.
 */
package com.evdarix.lib.mlkc.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.MalformedJsonException;
import com.evdarix.foundation.log.Logger;
import com.evdarix.lib.mlkc.api.ApiRequest;
import com.evdarix.lib.mlkc.app.AppListener;
import com.evdarix.lib.mlkc.catalog.items.CatalogItem;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCProduct;
import com.evdarix.lib.mlkc.model.KCRight;
import com.evdarix.lib.mlkc.model.KCVersion;
import com.evdarix.lib.mlkc.model.carousel.KCCarousel;
import com.evdarix.lib.mlkc.network.auth.GoogleAuthSession;
import com.evdarix.lib.mlkc.network.tasks.FetchCatalogTask;
import com.evdarix.lib.mlkc.network.tasks.FetchIssuesTask;
import com.evdarix.lib.mlkc.session.operations.IssueDownloadRequest;
import com.evdarix.lib.mlkc.task.Task;
import com.evdarix.lib.mlkc.utilities.NetworkUtils;
import com.evdarix.lib.mlkc.utilities.billing.BillingManager;
import com.evdarix.lib.mlkc.utilities.billing.backend.BillingBackend;
import com.evdarix.lib.mlkc.utilities.helpers.HttpRequester;
import com.evdarix.lib.mlkc.utilities.helpers.JsonUtils;

import billing.StoreBillingBackend;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The kiosk client: its settings, the main-thread handler that callbacks and Realm writes are
 * posted to, a worker thread for background tasks, the listeners that follow its work, the
 * member's session, the store and the queue of issue downloads.
 */
public class AppClient {

    /**
     * A listener that shows the sign-in screen when the client is asked to (showLogin).
     */
    public interface LoginPresenter extends AppListener {
        void presentLogin();
    }

    private final Context context;
    /**
     * A single settings object for the client's life. Callers change it in place, and the
     * constructor fills three of its fields from preferences.
     */
    private final ClientSettings settings = new ClientSettings();
    /**
     * Bound to the main looper, so anything posted here, such as IssueDownloadListener's status
     * updates, runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HandlerThread workerThread;
    /**
     * Bound to the worker thread's looper, so work posted here runs off the main thread, one item
     * at a time, in posting order.
     */
    private final Handler backgroundHandler;
    /**
     * A copy-on-write list, so a listener may be added or removed while showLogin or
     * notifyIssueStatus walks it without a ConcurrentModificationException.
     */
    private final List<AppListener> listeners = new CopyOnWriteArrayList<>();
    private final List<AppListener> sessionListeners = new CopyOnWriteArrayList<>();
    /**
     * Guarded by synchronizing on the list itself. The head is the running request, the rest wait
     * in order, and no two share an issue objectId.
     */
    private final LinkedList<IssueDownloadRequest> downloads = new LinkedList<>();
    private final CatalogItem catalog = new CatalogItem();
    /**
     * Holds the source URLs whose carousel fetch is in flight. add and remove are atomic, so two
     * threads can't both start the same fetch.
     */
    private final Set<String> carouselFetches = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Created lazily under the client's lock; read it only through getPurchaseManager.
     */
    private BillingManager purchaseManager;
    /**
     * Set by enableDebug so that a second call adds no second RequestLogger.
     */
    private boolean debugEnabled;

    public AppClient(Context context) {
        // Only the application context is kept, since the client holds it for its whole life and
        // an Activity's context would keep that screen alive.
        this.context = context.getApplicationContext();
        workerThread = new HandlerThread("kiosk_worker");
        // The thread must be started before getLooper, which returns null for a thread that isn't
        // alive, and the Handler needs a looper.
        workerThread.start();
        backgroundHandler = new Handler(workerThread.getLooper());
        // Only catalogId, offlineMode and wifiOnly survive restarts, defaulting to null, false and
        // false. Every other setting starts at its Java default until set again.
        SharedPreferences state = getState();
        settings.setCatalogId(state.getString("catalogId", null));
        settings.setOfflineMode(state.getBoolean("offlineMode", false));
        settings.setWifiOnly(state.getBoolean("wifiOnly", false));
    }

    private SharedPreferences getState() {
        return context.getSharedPreferences("kiosk_client", Context.MODE_PRIVATE);
    }

    /** Keeps the settings for the next start. */
    public void saveState() {
        // Writes back the same three keys the constructor reads, with offlineMode taken from
        // isDownloadDisabled, which returns that flag. apply writes asynchronously, so the call
        // doesn't wait on disk.
        getState().edit()
                .putString("catalogId", settings.getCatalogId())
                .putBoolean("offlineMode", settings.isDownloadDisabled())
                .putBoolean("wifiOnly", settings.isWifiOnly())
                .apply();
    }

    public Context getContext() {
        return context;
    }

    public ClientSettings getSettings() {
        return settings;
    }

    /** The main-thread handler. */
    public Handler getHandler() {
        return handler;
    }

    public Handler getBackgroundHandler() {
        return backgroundHandler;
    }

    public HandlerThread getWorkerThread() {
        return workerThread;
    }

    public Iterable<AppListener> getListeners() {
        return listeners;
    }

    public void addListener(AppListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AppListener listener) {
        listeners.remove(listener);
    }

    public Iterable<AppListener> getSessionListeners() {
        return sessionListeners;
    }

    /** Adds a listener of the member's sign-in and sign-out. */
    public void addSessionListener(AppListener listener) {
        if (!sessionListeners.contains(listener)) {
            sessionListeners.add(listener);
        }
    }

    public void removeSessionListener(AppListener listener) {
        sessionListeners.remove(listener);
    }

    /** The session of the last member signed in, kept for the next start; null when none. */
    public String getSessionToken() {
        // Read from preferences on every call, so a token stored by setSessionToken is seen at
        // once. setSessionToken(null) removes the key, and this then returns null.
        return getState().getString("session", null);
    }

    public void setSessionToken(String token) {
        getState().edit().putString("session", token).apply();
    }

    /** Asks the sign-in screen to show. */
    public void showLogin() {
        // Only listeners that implement LoginPresenter are asked. With none registered the call
        // does nothing.
        for (AppListener listener : listeners) {
            if (listener instanceof LoginPresenter) {
                ((LoginPresenter) listener).presentLogin();
            }
        }
    }

    /** Signs the last member in again. */
    public void restoreLogin() {
        String token = getSessionToken();
        // Without a stored token nothing is restored.
        if (token != null) {
            new GoogleAuthSession(this).restore(token);
        }
    }

    /** The store, created on first use. */
    public synchronized BillingManager getPurchaseManager() {
        // Synchronized so two threads can't each build a BillingManager and backend; the first
        // instance is kept for the client's life.
        if (purchaseManager == null) {
            purchaseManager = new BillingManager(this, new StoreBillingBackend(context));
        }
        return purchaseManager;
    }

    /**
     * Asks the store for the prices of the given products and keeps them on the catalog's
     * products; then runs done, whether the store answered or not (the catalog's prices stay).
     */
    public void syncPrices(Collection<String> productIds, final Runnable done) {
        // done is run from both branches, so the caller moves on whether or not prices came back.
        getPurchaseManager().fetchPrices(productIds, new BillingManager.PriceListener() {
            @Override
            public void onPricesRetrieved(Map<String, BillingBackend.ProductDetails> prices) {
                Realm realm = NetworkUtils.getRealm();
                // All prices are written in one transaction, so readers see all of them or none. A
                // product id the store answers for that isn't in Realm is skipped.
                realm.beginTransaction();
                for (BillingBackend.ProductDetails details : prices.values()) {
                    KCProduct product = realm.where(KCProduct.class).equalTo("identifier", details.productId).findFirst();
                    if (product != null) {
                        product.setLocalizedPrice(details.localizedPrice);
                        product.setPriceValue(details.priceValue);
                    }
                }
                realm.commitTransaction();
                // Runs after the commit, so done and anything it wakes read the new prices.
                done.run();
            }

            @Override
            public void onPriceError(Collection<String> productIds, BillingManager.BackendError errData) {
                done.run();
            }
        });
    }

    public CatalogItem getCatalog() {
        return catalog;
    }

    /** Logs the start and the end of every backend request. */
    public void enableDebug() {
        if (!debugEnabled) {
            debugEnabled = true;
            addListener(new RequestLogger());
        }
    }

    private static final class RequestLogger implements AppListener, ApiRequest.ApiRequestListener {
        @Override
        public void onStart(ApiRequest request) {
            // Logs at debug level with the service and method; a finished request without an error
            // is logged as "ok".
            Logger.debug("AppClient", "request " + request.getService() + "/" + request.getMethod() + " started");
        }

        @Override
        public void onFinish(ApiRequest request) {
            Logger.debug("AppClient", "request " + request.getService() + "/" + request.getMethod() + " finished: "
                    + (request.getError() != null ? request.getError() : "ok"));
        }
    }

    /** Fetches the catalog from the backend into Realm; the catalog's listeners hear of it. */
    public void syncCatalog() {
        // Everything after the catalog fetch runs only when it succeeds. A failed fetch is only
        // logged, and no prices or issues are asked for.
        FetchCatalogTask task = new FetchCatalogTask(this);
        task.setPrimaryCallback(new Task.TaskCallback<FetchCatalogTask, Integer>() {
            @Override
            public void onSuccess(FetchCatalogTask task, Integer titleCount) {
                // The first of several change notices: one now, one after the prices, and one per
                // version whose issues arrive. With three catalog versions, listeners can hear up
                // to five.
                catalog.notifyChanged();
                // the store's prices of the catalog's products, which the issues and terms show
                List<String> productIds = new ArrayList<>();
                // Takes the ids of every product in Realm, not only new ones, so all prices are
                // refreshed.
                for (KCProduct product : NetworkUtils.getRealm().where(KCProduct.class).findAll()) {
                    productIds.add(product.getIdentifier());
                }
                syncPrices(productIds, new Runnable() {
                    @Override
                    public void run() {
                        catalog.notifyChanged();
                    }
                });
                // then the issues of each version in the catalog, which the title screens list;
                // the catalog's listeners hear of each version's new issues
                for (KCVersion version : NetworkUtils.getRealm().where(KCVersion.class).equalTo("inCatalog", true).findAll()) {
                    // Issue fetches start for every version at once, without waiting for the price
                    // lookup. A version that fails is only logged and doesn't stop the others.
                    KCVersion.fetchIssues(AppClient.this, version, new Task.TaskCallback<FetchIssuesTask, FetchIssuesTask.Result>() {
                        @Override
                        public void onSuccess(FetchIssuesTask task, FetchIssuesTask.Result result) {
                            catalog.notifyChanged();
                        }

                        @Override
                        public void onFailure(FetchIssuesTask task, Task.TaskError error) {
                            Logger.warn("AppClient", "issues not synced: " + error);
                        }
                    });
                }
            }

            @Override
            public void onFailure(FetchCatalogTask task, Task.TaskError error) {
                Logger.warn("AppClient", "catalog not synced: " + error);
            }
        });
        // The callback is set before start, so no result can arrive without one.
        task.start();
    }

    /**
     * Fetches the carousel of a source URL ({"slides": [...]}) into Realm, then tells the
     * catalog's listeners, whose headers show it. A fetch already running for the URL is not
     * started again.
     */
    public void syncCarousel(final String sourceUrl) {
        // add returns false while the URL is already in the set, so a second call during a fetch
        // returns at once.
        if (!carouselFetches.add(sourceUrl)) {
            return;
        }
        HttpRequester http = new HttpRequester(context, HttpRequester.HttpMethod.GET, sourceUrl);
        http.setListener(new HttpRequester.ResponseListener() {
            @Override
            public void onSuccess(HttpRequester.Response response) {
                // The URL leaves the set before parsing, so even a body that can't be parsed
                // doesn't block a later fetch of it.
                carouselFetches.remove(sourceUrl);
                try {
                    // Parsing happens before beginTransaction, so a body that isn't JSON leaves no
                    // Realm transaction open.
                    Map<String, Object> source = JsonUtils.fromJson(response.body);
                    Realm realm = NetworkUtils.getRealm();
                    realm.beginTransaction();
                    // Carousels are keyed by source URL: an existing one is updated in place, and
                    // a new one is created with the URL as its primary key, so each URL has
                    // exactly one.
                    KCCarousel carousel = realm.where(KCCarousel.class).equalTo("mSourceUrl", sourceUrl).findFirst();
                    if (carousel == null) {
                        carousel = realm.createObject(KCCarousel.class, sourceUrl);
                        carousel.setSourceUrl(sourceUrl);
                    }
                    carousel.update(realm, source);
                    realm.commitTransaction();
                    catalog.notifyChanged();
                } catch (MalformedJsonException | JsonSyntaxException e) {
                    Logger.warn("AppClient", "carousel " + sourceUrl + " is not JSON");
                }
            }

            @Override
            public void onError(HttpRequester.RequestError error) {
                // Removed on error too, or the URL would stay in the set and every later call
                // would return early.
                carouselFetches.remove(sourceUrl);
                Logger.warn("AppClient", "carousel " + sourceUrl + " not fetched: " + error.statusCode);
            }
        });
        http.send();
    }

    /**
     * Queues an issue download; requests run one at a time, in order.
     */
    public void enqueue(IssueDownloadRequest request) {
        boolean start;
        // Example: with queue [A], enqueue(B) adds B, the size becomes 2 and B waits. A second
        // request for A's issue returns without queuing.
        synchronized (downloads) {
            for (IssueDownloadRequest queued : downloads) {
                // A request for an issue that is already queued or running is dropped, so one
                // issue is never downloaded twice at once.
                if (queued.getObjectId().equals(request.getObjectId())) {
                    return;
                }
            }
            downloads.add(request);
            // Only the request that made the queue non-empty starts here; the others are started
            // one by one by onRequestDone.
            start = downloads.size() == 1;
        }
        if (start) {
            // Run outside the lock, so other threads calling enqueue or findRequest aren't held up
            // while the request starts.
            request.run();
        }
    }

    /** The request queued for an issue, or null. */
    public IssueDownloadRequest findRequest(String issueObjectId) {
        synchronized (downloads) {
            for (IssueDownloadRequest queued : downloads) {
                // Also matches the running head, so callers can reach the active download.
                if (queued.getObjectId().equals(issueObjectId)) {
                    return queued;
                }
            }
        }
        return null;
    }

    /** Called by a request when it is done; the next one starts. */
    public void onRequestDone(IssueDownloadRequest request) {
        IssueDownloadRequest next;
        synchronized (downloads) {
            // With queue [A, B], onRequestDone(A) leaves [B] and runs B. When the queue becomes
            // empty, peek gives null and nothing runs.
            downloads.remove(request);
            next = downloads.peek();
        }
        if (next != null) {
            next.run();
        }
    }

    /** Tells the listeners that the status of an issue may have changed. */
    public void notifyIssueStatus(KCIssue issue) {
        // The status is computed once, and the same value goes to every KCIssue.ContextListener;
        // other listeners are skipped.
        KCIssue.Status status = KCIssue.getStatus(issue);
        for (AppListener listener : listeners) {
            if (listener instanceof KCIssue.ContextListener) {
                ((KCIssue.ContextListener) listener).contextDidChangeStatusOfIssue(issue, status);
            }
        }
    }

    /**
     * Forgets the rights the session has loaded, so that they are read again from the backend
     * (after purchases were restored).
     */
    public void clearSession() {
        Realm realm = NetworkUtils.getRealm();
        // Rights are deleted and every hasRight flag is cleared in one transaction, so no reader
        // sees an issue marked as having a right whose row is gone.
        realm.beginTransaction();
        realm.where(KCRight.class).findAll().deleteAllFromRealm();
        for (KCIssue issue : realm.where(KCIssue.class).equalTo("hasRight", true).findAll()) {
            issue.setHasRight(false);
        }
        realm.commitTransaction();
    }
}
