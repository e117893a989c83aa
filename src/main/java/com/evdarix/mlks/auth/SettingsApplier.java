/*
 * Copies the kiosk configuration and the caller's runtime options into the settings object held by
 * the client. The settings are changed in place, so later reads from the client see these values.
 */
package com.evdarix.mlks.auth;

import android.preference.PreferenceManager;

import com.evdarix.lib.mlkc.client.AppClient;
import com.evdarix.lib.mlkc.client.ClientSettings;
import com.evdarix.mlks.config.AppConfig;

import java.util.Set;

public final class SettingsApplier {

  /**
   * Applies the configuration parameters and the given options to the client settings.
   *
   * @param client Client instance
   * @param config Configuration parameters
   */
  public static void applySettings(
      AppClient client,
      AppConfig config,
      Set<String> splittedNewsMidSettings,
      boolean isOfflineMode,
      boolean isWifiOnly,
      boolean isLibraryVisibleOnCatalog,
      String storagePath) {
    ClientSettings settings = client.getSettings();

    // A value the user has saved under "SP_USE_EXTERNAL_STORAGE" overrides the configured default,
    // which applies only when nothing is stored.
    settings.setUseExternalStorage(
        PreferenceManager.getDefaultSharedPreferences(client.getContext()).getBoolean(
            "SP_USE_EXTERNAL_STORAGE",
            config.useExternalStorageByDefault()));
    settings.setEnvironment(config.getEnvironment());

    String deviceCode = config.getDeviceCode();

    // A null device code or articles URL leaves the client's current value untouched instead of
    // clearing it.
    if (deviceCode != null) {
      settings.setDeviceCode(deviceCode);
    } // end if

    // Credentials are set on the mutable object returned by getCredentials, not replaced.
    settings.getCredentials().basicAuth = config.getApiSecret();
    settings.getCredentials().business = config.getApiKey();

    String articlesUrl = config.getArticlesUrl();

    if (articlesUrl != null) {
      settings.setArticlesUrl(articlesUrl);
    } // end if

    settings.setCatalogId(config.getCatalogId());
    settings.setApplicationId(config.getApplicationId());
    settings.setLanguage(config.getLanguage());
    settings.setCountry(config.getCountry());
    settings.setNewsMids(splittedNewsMidSettings);
    settings.setUserAgent(config.getUserAgent());
    settings.setOfflineMode(isOfflineMode);
    settings.setWifiOnly(isWifiOnly);
    settings.setLibraryVisibleOnCatalog(isLibraryVisibleOnCatalog);
    settings.setStoragePath(storagePath);

    // Debug is only ever switched on here. A configuration with debug disabled does not turn off
    // debug that is already enabled.
    if (config.isDebugEnabled()) {
      client.enableDebug();
    } // end if
  } // end applySettings()
}
