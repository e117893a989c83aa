/*
 * Stores one ticket row holding a mid; its objectId has no setter, so it is fixed when the row is
 * created.
 */
package com.evdarix.lib.mlkc.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm-persisted ticket of the signed-in member for an issue.
 */
public class KCTicket extends RealmObject {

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
