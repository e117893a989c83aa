/*
 * Stores a store product row. Issues and terms find it by matching their productIdentifier string
 * against identifier, not through a Realm link.
 */
package com.evdarix.lib.mlkc.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm-persisted store product with its price, as the store gives it.
 */
public class KCProduct extends RealmObject {

    @PrimaryKey
    private String objectId;
    /**
     * KCIssue and KCTerm look this field up with findFirst, so when identifiers are duplicated
     * only one of the rows is ever used.
     */
    private String identifier;
    private String localizedPrice;
    private Double priceValue;

    public String getObjectId() {
        return objectId;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getLocalizedPrice() {
        return localizedPrice;
    }

    public void setLocalizedPrice(String localizedPrice) {
        this.localizedPrice = localizedPrice;
    }

    public Double getPriceValue() {
        return priceValue;
    }

    public void setPriceValue(Double priceValue) {
        this.priceValue = priceValue;
    }
}
