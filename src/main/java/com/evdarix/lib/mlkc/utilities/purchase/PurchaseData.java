/*
 * Immutable holder for a purchase's kind, token and product id. The SerializedName annotations fix
 * the JSON keys Gson uses, so renaming a field leaves the serialised form unchanged.
 */
package com.evdarix.lib.mlkc.utilities.purchase;

import com.google.gson.annotations.SerializedName;

public final class PurchaseData {
    @SerializedName("purchaseKind")
    private final String purchaseKind;
    @SerializedName("purchaseToken")
    private final String purchaseToken;
    @SerializedName("productId")
    private final String productId;

    public PurchaseData(final String purchaseKind,
                        final String purchaseToken,
                        final String productId) {
        this.purchaseKind = purchaseKind;
        this.purchaseToken = purchaseToken;
        this.productId = productId;
    }
}
