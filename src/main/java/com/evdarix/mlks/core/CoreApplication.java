/*
 * Creates the app-wide configuration and client once per process and keeps them for
 * BaseKioskActivity to read. onCreate initialises Realm, loads the AppConfig class the manifest
 * names, creates the KCClient and applies the stored and configured settings. It then listens to
 * the catalog and starts a sync, and each catalog change runs autoDownload, which queues downloads
 * for owned issues of followed titles.
 */
package com.evdarix.mlks.core;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.evdarix.lib.mlkc.KCClient;
import com.evdarix.lib.mlkc.catalog.items.CatalogItem;
import com.evdarix.lib.mlkc.client.AppClient;
import com.evdarix.lib.mlkc.client.IssueSource;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCIssueRelease;
import com.evdarix.lib.mlkc.model.KCTitle;
import com.evdarix.lib.mlkc.session.operations.IssueDownloadRequest;
import com.evdarix.lib.mlkc.utilities.NetworkUtils;
import com.evdarix.mlks.auth.SettingsApplier;
import com.evdarix.mlks.config.AppConfig;
import com.evdarix.mlks.core.catalog.IssueFinder;
import com.evdarix.mlks.core.catalog.VersionFinder;
import com.evdarix.mlks.core.storage.preferences.Preferences;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The kiosk app: its configuration (the class the manifest's meta-data
 * "com.evdarix.mlks.config" names), its client, with the configuration's settings applied, the
 * Realm the client keeps the catalog in, and the auto-download of followed titles as the catalog
 * syncs.
 */
public class CoreApplication extends Application {

    /**
     * Manifest meta-data key whose value is the fully qualified AppConfig class name.
     */
    public static final String CONFIG_META_DATA = "com.evdarix.mlks.config";

    private AppConfig config;
    private KCClient kcClient;

    @Override
    public void onCreate() {
        super.onCreate();
        // Realm must be initialised before any Realm is opened, so this comes before the client is
        // created and before autoDownload queries titles.
        Realm.init(this);
        // The configuration is loaded before the client so its settings can be applied right
        // after.
        config = createConfig();
        kcClient = new KCClient(this);
        AppClient client = kcClient.getCore();
        // The tag set holds the configured default tag, or stays empty when there is none.
        Set<String> tags = new HashSet<>();
        if (config.getDefaultTag() != null) {
            tags.add(config.getDefaultTag());
        }
        // Offline mode is read from the default shared preferences and Wi-Fi-only from the
        // client's preferences; both default to false when never stored.
        SettingsApplier.applySettings(client, config, tags,
                PreferenceManager.getDefaultSharedPreferences(this).getBoolean("SP_OFFLINE_MODE_ENABLED", false),
                Preferences.readBoolean(client, "WIFI_ONLY", false), config.getExtraSettings(), config.getBaseSettings());
        client.getCatalog().addListener(new CatalogItem.CatalogListener() {
            @Override
            public void onCatalogItemAdded(CatalogItem catalogItem) {
            }

            @Override
            public void onCatalogItemRemoved(CatalogItem catalogItem) {
            }

            @Override
            public void onCatalogItemChanged(CatalogItem catalogItem) {
                // Only changes trigger a check; additions and removals are ignored.
                autoDownload();
            }
        });
        // The sync starts after the listener is added, so changes from the first sync are seen.
        client.syncCatalog();
    }

    /**
     * Downloads the latest issue of each title followed for auto-download (VersionFinder), and its
     * add-ins when that setting is on, once the member owns it and it is neither installed nor
     * queued.
     */
    private void autoDownload() {
        AppClient client = kcClient.getCore();
        // Does nothing when auto-download is off or no title is stored in Realm yet.
        if (!config.isAutoDownloadEnabled() || NetworkUtils.getRealm().where(KCTitle.class).findAll().isEmpty()) {
            return;
        }
        for (KCTitle title : VersionFinder.getAutoDownloadTitles(client, config)) {
            KCIssue latest = IssueFinder.findLatestIssue(this, title);
            List<KCIssue> issues = new ArrayList<>();
            if (latest != null) {
                issues.add(latest);
                // Add-ins are included only when the configuration enables the setting and the
                // stored preference is also on.
                if (config.isAutoDownloadAddinsSettingEnabled() && Preferences.readBoolean(client, "AUTO_DOWNLOAD_ADDINS_TITLE", false)) {
                    issues.addAll(KCIssue.getAddIns(latest));
                }
            }
            for (KCIssue issue : issues) {
                KCIssueRelease release = KCIssue.getDefaultRelease(client, issue);
                // An issue is queued only when it is owned, has a default release in the
                // DOWNLOADABLE state, and no request is already held for its object id. For
                // example, a second catalog change while the download is queued finds the request
                // and skips the issue.
                if (KCIssue.getStatus(issue) == KCIssue.Status.OWNED && release != null
                        && KCIssueRelease.getStatus(release) == KCIssueRelease.Status.DOWNLOADABLE && client.findRequest(issue.getObjectId()) == null) {
                    IssueDownloadRequest request = new IssueDownloadRequest(client);
                    request.setObjectId(issue.getObjectId());
                    request.setSource(IssueSource.getDefault());
                    client.enqueue(request);
                }
            }
        }
    }

    protected AppConfig createConfig() {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // Missing meta-data or a missing key ends in a NullPointerException. A missing class,
            // or one that cannot be built through a no-argument constructor, ends in a reflective
            // exception. All of these become the IllegalStateException below, which stops
            // start-up.
            return (AppConfig) Class.forName(info.metaData.getString(CONFIG_META_DATA)).newInstance();
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException | NullPointerException e) {
            throw new IllegalStateException("The manifest names no app configuration (" + CONFIG_META_DATA + ")", e);
        }
    }

    public AppConfig getConfig() {
        return config;
    }

    public KCClient getKcClient() {
        return kcClient;
    }
}
