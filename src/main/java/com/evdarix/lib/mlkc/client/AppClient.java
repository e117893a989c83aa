package com.evdarix.lib.mlkc.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.evdarix.lib.mlkc.app.AppListener;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCRight;
import com.evdarix.lib.mlkc.utilities.NetworkUtils;

import io.realm.Realm;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The kiosk client: its settings, the main-thread handler that callbacks and Realm writes are
 * posted to, a worker thread for background tasks, and the listeners that follow its requests.
 */
public class AppClient {

    private final Context context;
    private final ClientSettings settings = new ClientSettings();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HandlerThread workerThread;
    private final Handler backgroundHandler;
    private final List<AppListener> listeners = new CopyOnWriteArrayList<>();

    public AppClient(Context context) {
        this.context = context.getApplicationContext();
        workerThread = new HandlerThread("kiosk_worker");
        workerThread.start();
        backgroundHandler = new Handler(workerThread.getLooper());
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

    /**
     * Forgets the rights the session has loaded, so that they are read again from the backend
     * (after purchases were restored).
     */
    public void clearSession() {
        Realm realm = NetworkUtils.getRealm();
        realm.beginTransaction();
        realm.where(KCRight.class).findAll().deleteAllFromRealm();
        for (KCIssue issue : realm.where(KCIssue.class).equalTo("hasRight", true).findAll()) {
            issue.setHasRight(false);
        }
        realm.commitTransaction();
    }
}
