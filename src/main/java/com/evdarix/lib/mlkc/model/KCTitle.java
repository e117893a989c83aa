/*
 * Stores a title row with its categories as a live RealmList. KCCategory keeps its own titles
 * list, and the two are separate lists that callers must keep in step.
 */
package com.evdarix.lib.mlkc.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm-persisted title of the catalog. mIsFavorite is stored under that name (schema version 2).
 */
public class KCTitle extends RealmObject {

    @PrimaryKey
    private String objectId;
    private String mid;
    private String name;
    private Integer position;
    /**
     * Boxed with no default, so it can be null, unlike KCIssue's inCatalog, which starts false.
     */
    private Boolean inCatalog;
    private RealmList<KCCategory> categories;
    /**
     * A primitive boolean, unlike the other flags, so a new row reads false rather than null.
     */
    private boolean mIsFavorite;

    public String getObjectId() {
        return objectId;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public Boolean getInCatalog() {
        return inCatalog;
    }

    public void setInCatalog(Boolean inCatalog) {
        this.inCatalog = inCatalog;
    }

    public RealmList<KCCategory> getCategories() {
        return categories;
    }

    public boolean isFavorite() {
        return mIsFavorite;
    }

    public void setIsFavorite(boolean mIsFavorite) {
        this.mIsFavorite = mIsFavorite;
    }
}
