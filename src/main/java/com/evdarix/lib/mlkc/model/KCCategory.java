/*
 * Holds one catalog category as a Realm row: an id fixed at creation, a mid, a name, a position
 * and a list of linked titles that callers read and edit through the live list the getter returns.
 */
package com.evdarix.lib.mlkc.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm-persisted category of the catalog, with its titles in kiosk order.
 */
public class KCCategory extends RealmObject {

    /**
     * Primary key with no setter, so its value is set only when the row is created.
     */
    @PrimaryKey
    private String objectId;
    private String mid;
    private String name;
    private Integer position;
    private RealmList<KCTitle> titles;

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

    public RealmList<KCTitle> getTitles() {
        return titles;
    }
}
