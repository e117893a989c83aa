package com.evdarix.mlks.core;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.evdarix.lib.mlkc.KCClient;
import com.evdarix.lib.mlkc.client.AppClient;
import com.evdarix.mlks.auth.SettingsApplier;
import com.evdarix.mlks.config.AppConfig;
import com.evdarix.mlks.core.storage.preferences.Preferences;

import io.realm.Realm;

import java.util.HashSet;
import java.util.Set;

/**
 * The kiosk app: its configuration (the class the manifest's meta-data
 * "com.evdarix.mlks.config" names), its client, with the configuration's settings applied, and
 * the Realm the client keeps the catalog in.
 */
public class CoreApplication extends Application {

    public static final String CONFIG_META_DATA = "com.evdarix.mlks.config";

    private AppConfig config;
    private KCClient kcClient;

    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
        config = createConfig();
        kcClient = new KCClient(this);
        AppClient client = kcClient.getCore();
        Set<String> tags = new HashSet<>();
        if (config.getDefaultTag() != null) {
            tags.add(config.getDefaultTag());
        }
        SettingsApplier.applySettings(client, config, tags,
                PreferenceManager.getDefaultSharedPreferences(this).getBoolean("SP_OFFLINE_MODE_ENABLED", false),
                Preferences.readBoolean(client, "WIFI_ONLY", false), config.getExtraSettings(), config.getBaseSettings());
        client.syncCatalog();
    }

    protected AppConfig createConfig() {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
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
