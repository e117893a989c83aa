/*
 * Declares a store-facing contract whose calls return nothing. Every outcome arrives later through
 * the one listener passed to setListener, as a success or failure callback.
 */
package com.evdarix.lib.mlkc.utilities.billing.backend;

import java.util.Collection;

/**
 * A store that sells the app's products, driven by BillingManager. Each call answers through the
 * listener given to setListener.
 */
public interface BillingBackend {

    /** A product as the store sells it. */
    class ProductDetails {
        public final String productId;
        public final String localizedPrice;
        /**
         * Only productId and localizedPrice go into toString, so priceValue never appears when a
         * ProductDetails is printed.
         */
        public final double priceValue;

        public ProductDetails(String productId, String localizedPrice, double priceValue) {
            this.productId = productId;
            this.localizedPrice = localizedPrice;
            this.priceValue = priceValue;
        }

        @Override
        public String toString() {
            return productId + " " + localizedPrice;
        }
    }

    void setListener(BillingBackendListener listener);

    void initialize();

    /**
     * payload is passed along with productId because the purchase callbacks echo both back, which
     * lets each result be matched to the call that caused it.
     */
    void purchase(String payload, String productId);

    void confirmPurchase(String payload, String productId);

    void fetchPrices(Collection<String> productIds);

    void restore();
}
