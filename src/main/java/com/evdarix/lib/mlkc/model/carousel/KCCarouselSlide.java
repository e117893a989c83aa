/*
 * Holds one carousel slide as a Realm object: an id key, an action string, and four image URLs, a
 * background and a foreground for small and for large screens. KCCarousel.update fills the action
 * and URLs from each slide map. The public getters and setters pass through the
 * realmGet$/realmSet$ accessors, which a Realm-managed proxy uses for the stored values.
 */
package com.evdarix.lib.mlkc.model.carousel;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class KCCarouselSlide extends RealmObject {

    /**
     * Primary key; only realmSet$mObjectId writes it and the public API offers just a getter, so
     * the id is fixed by whoever creates the slide.
     */
    @PrimaryKey
    private String mObjectId;

    /**
     * Copied verbatim from the slide map's "action" entry by KCCarousel.update.
     */
    private String mAction;

    /**
     * The four URL fields come from "images", then "large_screen" or "small_screen", then
     * "background_url" or "foreground_url", each read with JsonPath.getUrlString.
     */
    private String mLargeScreenBackgroundUrl;

    private String mLargeScreenForegroundUrl;

    private String mSmallScreenBackgroundUrl;

    private String mSmallScreenForegroundUrl;

    public KCCarouselSlide() {
    }

    /**
     * Getters read through realmGet$ so that a managed object returns the value stored in the
     * Realm rather than the plain field.
     */
    public String getLargeScreenBackgroundUrl() {
        return realmGet$mLargeScreenBackgroundUrl();
    }

    public void setLargeScreenBackgroundUrl(String mLargeScreenBackgroundUrl) {
        realmSet$mLargeScreenBackgroundUrl(mLargeScreenBackgroundUrl);
    }

    public String getSmallScreenBackgroundUrl() {
        return realmGet$mSmallScreenBackgroundUrl();
    }

    public void setSmallScreenBackgroundUrl(String mSmallScreenBackgroundUrl) {
        realmSet$mSmallScreenBackgroundUrl(mSmallScreenBackgroundUrl);
    }

    public String getLargeScreenForegroundUrl() {
        return realmGet$mLargeScreenForegroundUrl();
    }

    public void setLargeScreenForegroundUrl(String mLargeScreenForegroundUrl) {
        realmSet$mLargeScreenForegroundUrl(mLargeScreenForegroundUrl);
    }

    public String getSmallScreenForegroundUrl() {
        return realmGet$mSmallScreenForegroundUrl();
    }

    public void setSmallScreenForegroundUrl(String mSmallScreenForegroundUrl) {
        realmSet$mSmallScreenForegroundUrl(mSmallScreenForegroundUrl);
    }

    public String getAction() {
        return realmGet$mAction();
    }

    public void setAction(String mAction) {
        realmSet$mAction(mAction);
    }

    public String getObjectId() {
        return realmGet$mObjectId();
    }

    /**
     * Raw field accessors; on an unmanaged instance they read and write the fields directly.
     */
    public String realmGet$mAction() {
        return mAction;
    }

    public String realmGet$mLargeScreenBackgroundUrl() {
        return mLargeScreenBackgroundUrl;
    }

    public String realmGet$mLargeScreenForegroundUrl() {
        return mLargeScreenForegroundUrl;
    }

    public String realmGet$mObjectId() {
        return mObjectId;
    }

    public String realmGet$mSmallScreenBackgroundUrl() {
        return mSmallScreenBackgroundUrl;
    }

    public String realmGet$mSmallScreenForegroundUrl() {
        return mSmallScreenForegroundUrl;
    }

    public void realmSet$mAction(String mAction) {
        this.mAction = mAction;
    }

    public void realmSet$mLargeScreenBackgroundUrl(String mLargeScreenBackgroundUrl) {
        this.mLargeScreenBackgroundUrl = mLargeScreenBackgroundUrl;
    }

    public void realmSet$mLargeScreenForegroundUrl(String mLargeScreenForegroundUrl) {
        this.mLargeScreenForegroundUrl = mLargeScreenForegroundUrl;
    }

    public void realmSet$mObjectId(String mObjectId) {
        this.mObjectId = mObjectId;
    }

    public void realmSet$mSmallScreenBackgroundUrl(String mSmallScreenBackgroundUrl) {
        this.mSmallScreenBackgroundUrl = mSmallScreenBackgroundUrl;
    }

    public void realmSet$mSmallScreenForegroundUrl(String mSmallScreenForegroundUrl) {
        this.mSmallScreenForegroundUrl = mSmallScreenForegroundUrl;
    }
}
