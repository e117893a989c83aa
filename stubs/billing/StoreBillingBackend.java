/*
 * Stand-in for the app store's billing service (Play billing can't be had here), behind the
 * project's BillingBackend: it initialises, and answers unpaid. A purchase fails with code 7
 * ("not paid"), a confirmation fails likewise, a restore finds nothing (code 2), and prices come
 * from its own product table. Only a test's own call to setPaidForTest may make it answer paid.
 */
package billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evdarix.lib.mlkc.utilities.billing.backend.BillingBackend;
import com.evdarix.lib.mlkc.utilities.billing.backend.BillingBackendListener;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class StoreBillingBackend implements BillingBackend {
    /** Price of each product the store sells, in euros. */
    private static final Map<String, Double> PRICES = new HashMap<>();
    private static boolean paid;
    private static int purchaseId;

    static {
        PRICES.put("issue.single", 2.49);
        PRICES.put("issue.special", 5.49);
        PRICES.put("term.month", 10.99);
        PRICES.put("term.year", 109.99);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BillingBackendListener listener;

    public StoreBillingBackend(Context context) {
    }

    /** For tests only: make the store answer paid (true) or unpaid (false, the default). */
    public static void setPaidForTest(boolean paidForTest) {
        paid = paidForTest;
    }

    @Override
    public void setListener(BillingBackendListener listener) {
        this.listener = listener;
    }

    @Override
    public void initialize() {
        listener.onInitSucceeded(Collections.<String, Object>emptyMap());
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> error = new HashMap<>();
        error.put("code", code);
        error.put("message", message);
        return error;
    }

    @Override
    public void purchase(final String payload, final String productId) {
        final int id = ++purchaseId;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!PRICES.containsKey(productId)) {
                    listener.onPurchaseFailed(payload, productId, id, error(4, "Unknown product " + productId));
                } else if (paid) {
                    Map<String, Object> receipt = new HashMap<>();
                    receipt.put("order_id", "order-" + id);
                    receipt.put("product_id", productId);
                    listener.onPurchaseSucceeded(payload, productId, id, receipt);
                } else {
                    listener.onPurchaseFailed(payload, productId, id, error(7, "Payment declined: not paid"));
                }
            }
        });
    }

    @Override
    public void confirmPurchase(final String payload, final String productId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    listener.onConfirmSucceeded(payload, productId, Collections.singletonMap("product_id", productId));
                } else {
                    listener.onConfirmFailed(payload, productId, error(7, "Payment declined: not paid"));
                }
            }
        });
    }

    @Override
    public void fetchPrices(final Collection<String> productIds) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Map<String, ProductDetails> prices = new HashMap<>();
                for (String productId : productIds) {
                    Double price = PRICES.get(productId);
                    prices.put(productId, price == null ? new ProductDetails(productId, "?", 0)
                            : new ProductDetails(productId, String.format(Locale.FRANCE, "%.2f €", price), price));
                }
                listener.onPricesRetrieved(prices);
            }
        });
    }

    @Override
    public void restore() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRestoreResult(paid ? 0 : 2);
            }
        });
    }
}
