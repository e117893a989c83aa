package com.evdarix.lib.mlkc.client;

import com.evdarix.lib.mlkc.api.ApiCredentials;

/**
 * The client's settings: the catalog it sells from, the API credentials and the download rules.
 */
public class ClientSettings {

    private final ApiCredentials credentials = new ApiCredentials(null, null);
    private String catalogId;
    private boolean offlineMode;
    private boolean wifiOnly;

    public ApiCredentials getCredentials() {
        return credentials;
    }

    /** The catalog is the point of sale named in every request. */
    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    /** In offline mode nothing is downloaded. */
    public boolean isDownloadDisabled() {
        return offlineMode;
    }

    public void setOfflineMode(boolean offlineMode) {
        this.offlineMode = offlineMode;
    }

    public boolean isWifiOnly() {
        return wifiOnly;
    }

    public void setWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
    }
}
