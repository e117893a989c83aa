/*
 * Stores a term row and works out its status: owned when a KCRight row carries its mid, otherwise
 * purchasable when a KCProduct matches its productIdentifier. KCIssue.getStatus uses
 * getTermsForScopedIssue to mark an issue purchasable when its version has any term at all.
 */
package com.evdarix.lib.mlkc.model;

import com.evdarix.lib.mlkc.utilities.NetworkUtils;

import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

/**
 * Realm-persisted term: a subscription offer, sold by a product, that gives the issues of a
 * title version.
 */
public class KCTerm extends RealmObject {

    /**
     * Unlike KCIssue.Status, there is no PURCHASING state for a term.
     */
    public enum Status {
        NONE,
        PURCHASABLE,
        OWNED
    }

    @PrimaryKey
    private String objectId;
    private String mid;
    private String name;
    private String productIdentifier;
    private KCVersion version;

    /** The terms that give the issue: those of its version. */
    public static RealmResults<KCTerm> getTermsForScopedIssue(KCIssue issue) {
        // An issue without a parent version still runs the query, with a null version id, rather
        // than skipping it.
        String versionId = issue.getParentVersion() != null ? issue.getParentVersion().getObjectId() : null;
        return NetworkUtils.getRealm().where(KCTerm.class).equalTo("version.objectId", versionId).findAll();
    }

    public static KCProduct getProduct(KCTerm term) {
        // No query runs without an identifier; getStatus then gives NONE unless a right exists.
        if (term.productIdentifier == null) {
            return null;
        }
        return NetworkUtils.getRealm().where(KCProduct.class).equalTo("identifier", term.productIdentifier).findFirst();
    }

    /** Owned when the member has a right to it, purchasable when a product sells it. */
    public static Status getStatus(KCTerm term) {
        // The right is checked before the product, so a term that is both owned and on sale
        // reports OWNED.
        if (NetworkUtils.getRealm().where(KCRight.class).equalTo("mid", term.mid).findFirst() != null) {
            return Status.OWNED;
        }
        return getProduct(term) != null ? Status.PURCHASABLE : Status.NONE;
    }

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

    public String getProductIdentifier() {
        return productIdentifier;
    }

    public void setProductIdentifier(String productIdentifier) {
        this.productIdentifier = productIdentifier;
    }

    public KCVersion getVersion() {
        return version;
    }

    public void setVersion(KCVersion version) {
        this.version = version;
    }
}
