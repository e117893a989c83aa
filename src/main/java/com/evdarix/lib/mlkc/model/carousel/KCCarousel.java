/*
 * Stores a carousel as a Realm object: an id key, a source URL and an ordered list of slides.
 * update rebuilds the slide list from a parsed JSON-like map, replacing every existing slide with
 * new KCCarouselSlide objects built from each entry under "slides". The other accessors read and
 * write the fields through the realmGet$/realmSet$ methods, where a Realm-managed proxy stores the
 * values.
 */
package com.evdarix.lib.mlkc.model.carousel;

import com.evdarix.lib.mlkc.utilities.helpers.JsonPath;
import com.evdarix.lib.mlkc.utilities.helpers.RealmObjectUtils;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;
import java.util.Map;

public class KCCarousel extends RealmObject {

    /**
     * Primary key; nothing in this class sets it except realmSet$mObjectId, so whoever creates the
     * object supplies it.
     */
    @PrimaryKey
    private String mObjectId;

    private String mSourceUrl;

    /**
     * Slides in display order; update appends them in the order they appear in the source list.
     */
    private RealmList<KCCarouselSlide> mSlides;

    public KCCarousel() {
    }

    /**
     * Deletes the old slides from the Realm and appends one new slide per map under "slides";
     * Realm requires this to run inside a write transaction on realm. When the slide list is null
     * the method does nothing, and when "slides" is absent the list is left empty.
     */
    public void update(Realm realm, Map<String, Object> source) {
        // update the carousel slides
        if (realmGet$mSlides() != null) {
            realmGet$mSlides().deleteAllFromRealm();
            List<Map<String, Object>> slidesMaps = JsonPath.getMapList(source, "slides");
            if (slidesMaps != null) {
                for (Map<String, Object> slideSource : slidesMaps) {
                    KCCarouselSlide carouselSlide = RealmObjectUtils.newObject(realm, KCCarouselSlide.class);
                    carouselSlide.setAction(JsonPath.getString(slideSource, "action"));
                    // Both screen-size maps below are read from the "images" map.
                    Map<String, Object> carouselSourceImagesMap = JsonPath.getMap(slideSource, "images");
                    Map<String, Object> smallScreenCarouselSourceImageMap = JsonPath.getMap(carouselSourceImagesMap, "small_screen");
                    Map<String, Object> largeScreenCarouselSourceMap = JsonPath.getMap(carouselSourceImagesMap, "large_screen");
                    // Example: images {small_screen: {background_url: a, foreground_url: b},
                    // large_screen: {...}} sets the small-screen background to a and the
                    // small-screen foreground to b.
                    carouselSlide.setSmallScreenBackgroundUrl(JsonPath.getUrlString(smallScreenCarouselSourceImageMap, "background_url"));
                    carouselSlide.setSmallScreenForegroundUrl(JsonPath.getUrlString(smallScreenCarouselSourceImageMap, "foreground_url"));
                    carouselSlide.setLargeScreenBackgroundUrl(JsonPath.getUrlString(largeScreenCarouselSourceMap, "background_url"));
                    carouselSlide.setLargeScreenForegroundUrl(JsonPath.getUrlString(largeScreenCarouselSourceMap, "foreground_url"));
                    // The old slides were already removed above, so after the loop the list holds
                    // only the slides built from this source.
                    realmGet$mSlides().add(carouselSlide);
                }
            }
        }
    }

    public String getObjectId() {
        return realmGet$mObjectId();
    }

    public String getSourceUrl() {
        return realmGet$mSourceUrl();
    }

    public void setSourceUrl(String mSourceUrl) {
        realmSet$mSourceUrl(mSourceUrl);
    }

    public RealmList<KCCarouselSlide> getSlides() {
        return realmGet$mSlides();
    }

    public void setSlides(RealmList<KCCarouselSlide> mSlides) {
        realmSet$mSlides(mSlides);
    }

    public String realmGet$mObjectId() {
        return mObjectId;
    }

    public RealmList realmGet$mSlides() {
        return mSlides;
    }

    public String realmGet$mSourceUrl() {
        return mSourceUrl;
    }

    public void realmSet$mObjectId(String mObjectId) {
        this.mObjectId = mObjectId;
    }

    public void realmSet$mSlides(RealmList mSlides) {
        this.mSlides = mSlides;
    }

    public void realmSet$mSourceUrl(String mSourceUrl) {
        this.mSourceUrl = mSourceUrl;
    }
}
