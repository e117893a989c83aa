/*
 * Stores one right row. Sign-in creates it with objectId "right:" plus the mid, and
 * KCTerm.getStatus counts a term as owned when a row with its mid exists.
 */
package com.evdarix.lib.mlkc.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm-persisted right of the signed-in member to an issue or a term, by its mid.
 */
public class KCRight extends RealmObject {

    @PrimaryKey
    private String objectId;
    private String mid;

    public String getObjectId() {
        return objectId;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }
}
