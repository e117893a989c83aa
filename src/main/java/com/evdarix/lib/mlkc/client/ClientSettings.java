/*
 * Holds the client's configuration as plain fields with accessors. AppClient loads and saves
 * catalogId, offlineMode and wifiOnly through preferences; the other fields keep whatever the app
 * sets for the current run.
 */
package com.evdarix.lib.mlkc.client;

import com.evdarix.lib.mlkc.api.ApiCredentials;

import java.util.Set;

/**
 * The client's settings: the catalog it sells from, the API credentials and the download rules.
 */
public class ClientSettings {

    /**
     * One credentials object for the settings' life, with both fields null at first. It has no
     * setter, so callers fill its public fields in place.
     */
    private final ApiCredentials credentials = new ApiCredentials(null, null);
    /**
     * Null until it is set here or loaded by AppClient from preferences.
     */
    private String catalogId;
    private boolean offlineMode;
    private boolean wifiOnly;
    private boolean useExternalStorage;
    private String environment;
    private String deviceCode;
    private String articlesUrl;
    private String applicationId;
    private String language;
    private String country;
    /**
     * Kept as passed, not copied, so later changes the caller makes to the set show here.
     */
    private Set<String> newsMids;
    private String userAgent;
    private boolean libraryVisibleOnCatalog;
    private String storagePath;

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

    /**
     * Writes the flag that isDownloadDisabled reads; the two names refer to one field.
     */
    public void setOfflineMode(boolean offlineMode) {
        this.offlineMode = offlineMode;
    }

    public boolean isWifiOnly() {
        return wifiOnly;
    }

    /**
     * Read back by isWifiOnly and persisted by AppClient.saveState.
     */
    public void setWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
    }

    /** Downloads go to a removable volume (SD card) when one is writable. */
    public boolean useExternalStorage() {
        return useExternalStorage;
    }

    public void setUseExternalStorage(boolean useExternalStorage) {
        this.useExternalStorage = useExternalStorage;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setArticlesUrl(String articlesUrl) {
        this.articlesUrl = articlesUrl;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setNewsMids(Set<String> newsMids) {
        this.newsMids = newsMids;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setLibraryVisibleOnCatalog(boolean libraryVisibleOnCatalog) {
        this.libraryVisibleOnCatalog = libraryVisibleOnCatalog;
    }

    public void setStoragePath(String storagePath) {
        this.storagePath = storagePath;
    }
}
