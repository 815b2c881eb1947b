// Stand-in for Google Play Billing's BillingClient (com.android.billingclient.api), which cannot be
// had here. A plain store that answers unpaid: it connects, supports subscriptions, lists the two
// subscriptions tap_coloring_month and tap_coloring_year with their prices, holds no purchase and no
// history, and ends every purchase flow as USER_CANCELED. Only a test's own call to testAddPurchase
// puts a purchase in it. Every listener is called on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String SUBS = "subs";
    }

    public static final class ProductType {
        public static final String SUBS = "subs";
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    /** The store's catalogue: the app's two subscriptions. */
    private static final List<ProductDetails> CATALOGUE = Arrays.asList(
            new ProductDetails("tap_coloring_month", ProductType.SUBS, "offer-month",
                    "$4.49", 4_490_000L, "USD"),
            new ProductDetails("tap_coloring_year", ProductType.SUBS, "offer-year",
                    "$19.99", 19_990_000L, "USD"));

    /** Purchases added by tests only; empty otherwise. */
    private static final List<Purchase> PURCHASES = new ArrayList<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    /**
     * The context is ignored here, while the real builder needs a non-null context and its build
     * throws without one.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Test-only: puts a purchase (and its history record) in the store. */
    public static void testAddPurchase(Purchase purchase) {
        synchronized (PURCHASES) {
            PURCHASES.add(purchase);
        }
    }

    /** Test-only: empties the store again. */
    public static void testClearPurchases() {
        synchronized (PURCHASES) {
            PURCHASES.clear();
        }
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /** OK once connected, else SERVICE_DISCONNECTED: the code of every query. */
    private int connectionCode() {
        return ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
    }

    /**
     * Connection always succeeds on the next main-loop turn, and onBillingServiceDisconnected is
     * never called. The real client binds to the Play Store service and can fail or lose that
     * link.
     */
    public void startConnection(final BillingClientStateListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(result(BillingResponseCode.OK));
            }
        });
    }

    /**
     * Only subscriptions count as supported here, whereas the real client also reports support for
     * other feature types.
     */
    public BillingResult isFeatureSupported(String feature) {
        if (!ready) return result(BillingResponseCode.SERVICE_DISCONNECTED);
        return result(FeatureType.SUBSCRIPTIONS.equals(feature)
                ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.getProductList()) {
            for (ProductDetails d : CATALOGUE) {
                if (d.getProductId().equals(p.getProductId()) && d.getProductType().equals(p.getProductType())) found.add(d);
            }
        }
        final int code = connectionCode();
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(result(code), code == BillingResponseCode.OK ? found : new ArrayList<ProductDetails>());
            }
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        queryPurchasesAsync(params.getProductType(), listener);
    }

    public void queryPurchasesAsync(final String productType, final PurchasesResponseListener listener) {
        final List<Purchase> found = new ArrayList<>();
        if (ready && ProductType.SUBS.equals(productType)) {
            synchronized (PURCHASES) {
                found.addAll(PURCHASES);
            }
        }
        final int code = connectionCode();
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(result(code), found);
            }
        });
    }

    public void queryPurchaseHistoryAsync(String productType, final PurchaseHistoryResponseListener listener) {
        final List<PurchaseHistoryRecord> records = new ArrayList<>();
        if (ready && ProductType.SUBS.equals(productType)) {
            synchronized (PURCHASES) {
                for (Purchase p : PURCHASES) {
                    try {
                        records.add(new PurchaseHistoryRecord(p.getOriginalJson(), p.getSignature()));
                    } catch (JSONException ignored) {
                    }
                }
            }
        }
        final int code = connectionCode();
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseHistoryResponse(result(code), records);
            }
        });
    }

    /** Marks the stored purchase with that token acknowledged; ITEM_NOT_OWNED when there is none. */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        // Acknowledgement only rewrites the stored purchase's JSON in this process, in a static
        // list that every client shares; the real client sends it to the Play server.
        int code = ready ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.SERVICE_DISCONNECTED;
        if (ready) {
            synchronized (PURCHASES) {
                for (int i = 0; i < PURCHASES.size(); i++) {
                    Purchase p = PURCHASES.get(i);
                    if (params.getPurchaseToken() != null && params.getPurchaseToken().equals(p.getPurchaseToken())) {
                        try {
                            JSONObject json = new JSONObject(p.getOriginalJson());
                            json.put("acknowledged", true);
                            PURCHASES.set(i, new Purchase(json.toString(), p.getSignature()));
                            code = BillingResponseCode.OK;
                        } catch (JSONException e) {
                            code = BillingResponseCode.ERROR;
                        }
                    }
                }
            }
        }
        final int finalCode = code;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(result(finalCode));
            }
        });
    }

    /** There is no store screen here: the flow starts and then ends as cancelled by the user. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No purchase screen opens, and the activity and params are ignored. The real client shows
        // the Play purchase flow and reports its outcome, which can be a purchase, to the
        // listener.
        if (!ready) return result(BillingResponseCode.SERVICE_DISCONNECTED);
        if (purchasesUpdatedListener != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
                }
            });
        }
        return result(BillingResponseCode.OK);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This method has an empty body here. The real builder requires this call, and its build
         * throws without it or without a listener.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
