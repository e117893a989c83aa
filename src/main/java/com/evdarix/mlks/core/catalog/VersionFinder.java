/*
 * Picks catalog versions and titles from the local Realm database. findCurrentVersion chooses a
 * title's current version from a saved preference. When that preference is missing or no longer
 * matches, it falls back to catalog queries. getAutoDownloadTitles uses the app config to decide
 * which preference keys mark titles for automatic download. It then resolves those keys against
 * the stored titles.
 */
package com.evdarix.mlks.core.catalog;

import android.content.Context;
import android.preference.PreferenceManager;

import com.evdarix.lib.mlkc.client.AppClient;
import com.evdarix.lib.mlkc.model.KCTitle;
import com.evdarix.lib.mlkc.model.KCVersion;
import com.evdarix.lib.mlkc.utilities.NetworkUtils;
import com.evdarix.mlks.config.AppConfig;
import com.evdarix.mlks.core.storage.preferences.Preferences;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class VersionFinder {

    /**
     * Tries three sources in order: the version mid saved under "version_" plus the title's mid,
     * then the title's main version, then its version with the lowest position. Each candidate
     * must still be in the catalog. Returns null only if all three fail.
     */
    public static KCVersion findCurrentVersion(Context context, KCTitle title) {
        KCVersion currentVersion = null;
        String savedCurrentVersionMid = PreferenceManager.getDefaultSharedPreferences(context).getString("version_" + title.getMid(), null);
        Realm realm = NetworkUtils.getRealm();
        if (savedCurrentVersionMid != null) {
            // A saved mid that matches no version, or a version that has left the catalog, is
            // ignored, and the fallback queries run instead.
            currentVersion = realm.where(KCVersion.class).equalTo("mid", savedCurrentVersionMid).equalTo("inCatalog", true).findFirst();
            if (currentVersion != null) {
                return currentVersion;
            }
        }
        currentVersion = realm.where(KCVersion.class)
                .equalTo("parentTitle.objectId", title.getObjectId())
                .equalTo("inCatalog", true)
                .equalTo("isMainVersion", true)
                .findFirst();
        if (currentVersion == null) {
            // A title with catalog versions but none marked as main still resolves, to its
            // lowest-position version.
            RealmResults<KCVersion> versions = realm.where(KCVersion.class)
                    .equalTo("parentTitle.objectId", title.getObjectId())
                    .equalTo("inCatalog", true)
                    .findAllSorted("position");
            if (!versions.isEmpty()) {
                currentVersion = versions.first();
            }
        }
        return currentVersion;
    }


    /**
     * Two paths exist. With notifications enabled, each in-catalog title has its own flag. Without
     * them, one global flag selects a single title.
     */
    public static List<KCTitle> getAutoDownloadTitles(AppClient appClient, AppConfig config) {

        List<KCTitle> autoDownloadTitles;

        if (config.isNotificationsEnabled()) {
            RealmResults<KCTitle> filteredTitles = NetworkUtils.getRealm().where(KCTitle.class).equalTo("inCatalog", true).findAll();
            autoDownloadTitles = new ArrayList<>();
            for (KCTitle title : filteredTitles) {
                // A null Locale means the key is built without localization. For example, a title
                // with mid "42" gives "auto_download_title_42".
                String autoDownloadKey = String.format((Locale) null, "%s%s", "auto_download_title_", title.getMid());
                if (Preferences.readBoolean(appClient, autoDownloadKey, false)) {
                    autoDownloadTitles.add(title);
                }
            }
        } else {
            if (Preferences.readBoolean(appClient, "AUTO_DOWNLOAD_TITLE", false)) {
                // This query applies no inCatalog filter. It takes the lowest-position title among
                // all stored titles.
                KCTitle title = NetworkUtils.getRealm()
                        .where(KCTitle.class)
                        .findAll()
                        .sort("position")
                        .first();
                // Both singletonList and emptyList return immutable lists, so callers cannot add
                // to the result on this path.
                autoDownloadTitles = Collections.singletonList(title);
            } else {
                autoDownloadTitles = Collections.emptyList();
            }
        }
        return autoDownloadTitles;
    }
}
