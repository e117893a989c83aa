/*
 * Drives BillingManager with a fake store. Price requests made before the store is initialised are
 * held. When the listener reports success they are sent, one per caller. A price answer reaches
 * only the caller that asked for exactly the same set of product ids. The manager registers a
 * listener on the store, and the test calls that listener to play the store's side.
 */
package com.evdarix.lib.mlkc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evdarix.lib.mlkc.client.AppClient;
import com.evdarix.lib.mlkc.utilities.billing.BillingManager;
import com.evdarix.lib.mlkc.utilities.billing.backend.BillingBackend;
import com.evdarix.lib.mlkc.utilities.billing.backend.BillingBackendListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The store calls of BillingManager: held until the store is ready, prices matched by their set of ids. */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    /** A store that records the price requests and answers when the test says. */
    private static final class Store implements BillingBackend {
        BillingBackendListener listener;
        /**
         * One entry per fetchPrices call, in call order, so each caller's ids stay a separate
         * collection.
         */
        final List<Collection<String>> priceRequests = new ArrayList<>();

        public void setListener(BillingBackendListener listener) {
            this.listener = listener;
        }

        /**
         * Does nothing, so the store only becomes ready when the test itself calls
         * onInitSucceeded.
         */
        public void initialize() {
        }

        public void purchase(String payload, String productId) {
        }

        public void confirmPurchase(String payload, String productId) {
        }

        public void fetchPrices(Collection<String> productIds) {
            priceRequests.add(productIds);
        }

        public void restore() {
        }
    }

    /**
     * Collects each price map it is given and ignores errors, so a wrong routing shows up as an
     * empty list rather than a failure.
     */
    private static BillingManager.PriceListener into(final List<Map<String, BillingBackend.ProductDetails>> answers) {
        return new BillingManager.PriceListener() {
            public void onPricesRetrieved(Map<String, BillingBackend.ProductDetails> prices) {
                answers.add(prices);
            }

            public void onPriceError(Collection<String> productIds, BillingManager.BackendError errData) {
            }
        };
    }

    @Test
    public void pricesWaitForTheStoreAndGoToTheCallersOfTheSameIds() {
        Store store = new Store();
        BillingManager manager = new BillingManager(new AppClient(RuntimeEnvironment.getApplication()), store);
        List<Map<String, BillingBackend.ProductDetails>> both = new ArrayList<>();
        List<Map<String, BillingBackend.ProductDetails>> single = new ArrayList<>();
        manager.fetchPrices(Arrays.asList("term.month", "issue.single"), into(both));
        manager.fetchPrices(Collections.singletonList("issue.single"), into(single));
        // Running the looper first shows that the held calls were not merely posted for later.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(store.priceRequests.isEmpty());

        store.listener.onInitSucceeded(Collections.<String, Object>emptyMap());
        assertEquals(2, store.priceRequests.size());

        Map<String, BillingBackend.ProductDetails> prices = new HashMap<>();
        prices.put("issue.single", new BillingBackend.ProductDetails("issue.single", "1,99 €", 1.99));
        prices.put("term.month", new BillingBackend.ProductDetails("term.month", "9,99 €", 9.99));
        // The answer's ids, issue.single and term.month, equal the first caller's set, so only
        // that caller gets it. The second caller asked for issue.single alone and receives
        // nothing.
        store.listener.onPricesRetrieved(prices);
        assertEquals(1, both.size());
        assertTrue(single.isEmpty());
    }
}
