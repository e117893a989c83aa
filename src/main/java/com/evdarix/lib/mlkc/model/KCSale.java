/*
 * Stores one sale row, which ties the member to a store product through productIdentifier, a plain
 * string compared with KCProduct.identifier rather than a Realm link.
 */
package com.evdarix.lib.mlkc.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm-persisted sale of a product to the signed-in member.
 */
public class KCSale extends RealmObject {

    @PrimaryKey
    private String objectId;
    private String productIdentifier;

    public String getObjectId() {
        return objectId;
    }

    public String getProductIdentifier() {
        return productIdentifier;
    }

    public void setProductIdentifier(String productIdentifier) {
        this.productIdentifier = productIdentifier;
    }
}
