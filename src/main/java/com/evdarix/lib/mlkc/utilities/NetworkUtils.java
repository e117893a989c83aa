/*
 * Answers network questions for downloads and holds the app's single Realm configuration.
 * canDownload combines connectivity, the client's settings and the Wi-Fi check, while
 * isSessionActive looks for running issue tasks. getRealm opens the configured Realm file and, on
 * a migration error, deletes it and opens it again.
 */
package com.evdarix.lib.mlkc.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evdarix.lib.mlkc.client.AppClient;
import com.evdarix.lib.mlkc.core.tasks.IssueDownloadListener;
import com.evdarix.lib.mlkc.core.tasks.IssueReleaseListener;
import com.evdarix.lib.mlkc.task.Task;
import com.evdarix.lib.mlkc.model.module.KCRealmModule;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.exceptions.RealmMigrationNeededException;

public final class NetworkUtils {

    /**
     * Shared by getRealmConfig and getRealm; schema version 2 is the last step AppRealmMigration
     * handles, so raising it needs a matching migration step.
     */
    private static final RealmConfiguration realmConfig = new RealmConfiguration.Builder()
            .name("mlkc.realm") // file name
            .schemaVersion(2) // version
            .modules(new KCRealmModule()) // module
            .migration(new AppRealmMigration()) // migration
            .build();

    /**
     * Returns true only when a network is connected, downloads are not disabled in the settings,
     * and, if the settings ask for Wi-Fi only, the active network is Wi-Fi.
     */
    public static boolean canDownload(AppClient client) {
        if (!isOnline(client.getContext()))
            return false;

        if (client.getSettings().isDownloadDisabled())
            return false;

        if (client.getSettings().isWifiOnly() && !isOnWifi(client.getContext()))
            return false;

        return true;
    }

    /**
     * A missing connectivity service or no active network both give false.
     */
    public static boolean isOnline(Context context) {
        boolean onLine = false;

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            // test for connection
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isConnected()) {
                onLine = true;
            }
        }

        return onLine;
    }

    /**
     * Like isOnline, but also requires the active network's type to be TYPE_WIFI; any other type
     * gives false.
     */
    public static boolean isOnWifi(Context context) {
        boolean onWifi = false;

        final ConnectivityManager conn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (conn != null) {
            // test for connection
            NetworkInfo networkInfo = conn.getActiveNetworkInfo();

            // check on WiFi
            if (networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                onWifi = true;
            }
        }

        return onWifi;
    }

    /**
     * True while Task.findTask finds a task for either the issue-download or the issue-release
     * listener class.
     */
    public static boolean isSessionActive() {
        return Task.findTask(IssueDownloadListener.class) != null
                || Task.findTask(IssueReleaseListener.class) != null;
    }

    public static RealmConfiguration getRealmConfig() {
        return realmConfig;

    }

    /**
     * On a migration error, deletes the Realm file of the config and opens again. A second
     * RealmMigrationNeededException is not caught here.
     */
    public static Realm getRealm() {
        Realm realm = null;
        try {
            realm = Realm.getInstance(realmConfig);
        } catch (RealmMigrationNeededException e) {
            // open again after the migration error
            Realm.deleteRealm(realmConfig);
            // Deleting the file discards all stored objects, so the reopened Realm starts empty
            // with the current schema.
            realm = Realm.getInstance(realmConfig);
        }
        return realm;
    }

}
