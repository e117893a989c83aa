/*
 * Realm record keyed by its own mid that refers to a title by mid and holds a numeo string.
 */
package com.evdarix.lib.mlkc.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Tag extends RealmObject {

    @PrimaryKey
    private String mMid;

    private String mTitleMid;
    private String mNumeo;

    /**
     * All three strings start empty, so a new Tag has no null field until a setter passes null.
     */
    public Tag() {
        mMid = "";
        mTitleMid = "";
        mNumeo = "";
    }

    public void setMid(String mid) {
        mMid = mid;
    }

    public String getMid() {
        return mMid;
    }

    public void setTitleMid(String titleMid) {
        mTitleMid = titleMid;
    }

    public String getTitleMid() {
        return mTitleMid;
    }

    public void setNumeo(String numeo) {
        mNumeo = numeo;
    }

    public String getNumeo() {
        return mNumeo;
    }
}
