/*
 * Stores a member row and finds the signed-in main member. Sign-in sets both flags to true and
 * sign-out clears isAuthenticated, so after sign-out the lookup gives null while the row and its
 * info stay. getInfo parses the stored JSON on each call and turns any failure into an empty map.
 */
package com.evdarix.lib.mlkc.model;

import com.evdarix.lib.mlkc.utilities.NetworkUtils;
import com.evdarix.lib.mlkc.utilities.helpers.JsonUtils;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Collections;
import java.util.Map;

/**
 * Realm-persisted member account. rawInfo keeps the member's info from the backend as JSON.
 */
public class KCMember extends RealmObject {

    @PrimaryKey
    private String objectId;
    private String login;
    /**
     * Both flags start false, and getMainAuthenticatedMember needs both to be true.
     */
    private Boolean isMainMember = false;
    private Boolean isAuthenticated = false;
    private String rawInfo;

    /** The signed-in main member, or null. */
    public static KCMember getMainAuthenticatedMember() {
        // If several rows match, findFirst gives whichever the query meets first.
        return NetworkUtils.getRealm().where(KCMember.class)
                .equalTo("isMainMember", true)
                .equalTo("isAuthenticated", true)
                .findFirst();
    }

    /** The member's info; an empty map when there is none or it can't be read. */
    public static Map<String, Object> getInfo(KCMember member) {
        Map<String, Object> info = null;
        if (member != null && member.rawInfo != null) {
            try {
                info = JsonUtils.fromJson(member.rawInfo);
            } catch (Exception e) {
                // Any parse error is swallowed, so a caller can't tell bad JSON from no info.
                info = null;
            }
        }
        // The empty map comes from Collections.emptyMap and can't be modified.
        return info != null ? info : Collections.<String, Object>emptyMap();
    }

    public String getObjectId() {
        return objectId;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setIsMainMember(Boolean isMainMember) {
        this.isMainMember = isMainMember;
    }

    public void setIsAuthenticated(Boolean isAuthenticated) {
        this.isAuthenticated = isAuthenticated;
    }

    public String getRawInfo() {
        return rawInfo;
    }

    public void setRawInfo(String rawInfo) {
        this.rawInfo = rawInfo;
    }
}
