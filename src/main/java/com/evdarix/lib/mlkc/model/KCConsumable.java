/*
 * Stores one credit row in Realm. Sign-in creates or updates it with the credit's mid as its
 * objectId, and sign-out deletes every such row.
 */
package com.evdarix.lib.mlkc.model;

import java.util.Date;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm-persisted credit of the signed-in member: it unlocks one issue until it expires.
 */
public class KCConsumable extends RealmObject {

    @PrimaryKey
    private String objectId;
    private String mid;
    /**
     * Boxed, so it is null until set; sign-in always stores true or false here.
     */
    private Boolean isUsed;
    private Date expiresDate;

    public String getObjectId() {
        return objectId;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public Boolean getIsUsed() {
        return isUsed;
    }

    public void setIsUsed(Boolean isUsed) {
        this.isUsed = isUsed;
    }

    public Date getExpiresDate() {
        return expiresDate;
    }

    public void setExpiresDate(Date expiresDate) {
        this.expiresDate = expiresDate;
    }
}
