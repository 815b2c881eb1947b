/*
 * Wraps one Play BillingClient whose purchase updates come back to onPurchasesUpdated. init builds
 * a fresh client and starts connecting; the connected flag follows the setup result and any
 * disconnect, and isPayAvailable reads it. The query and acknowledge methods hand straight to the
 * client's async calls and answer through the caller's listener. launchPurchaseFlow starts a
 * subscription purchase; its outcome arrives later in onPurchasesUpdated, which either marks the
 * app subscribed and posts the success events or posts the failure result.
 */
package pixel.art.paint.color.by.number.draw.billing;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pixel.art.paint.color.by.number.draw.App;

/**
 * The Play billing client: connected at init(), it answers the screens' queries and turns a
 * purchase flow's end into events: PurchaseSuccessEvent and SubscriptionChangedEvent when a
 * subscription was bought, else PurchaseResultEvent(TYPE_PURCHASE, 0).
 */
public class BillingManager implements PurchasesUpdatedListener {
    public static final int TYPE_PURCHASE = 1;
    private static BillingManager instance;
    private final BillingClient billingClient;
    /**
     * False until setup finishes with OK, and false again after a disconnect; nothing in this
     * class reconnects.
     */
    private boolean connected = false;

    private BillingManager() {
        // This object is the client's purchases listener, so purchase updates reach
        // onPurchasesUpdated of the instance that built the client.
        billingClient = BillingClient.newBuilder(App.getAppContext())
                .setListener(this)
                .enablePendingPurchases()
                .build();
    }

    /**
     * If init has not run, this builds a client that never connects, so isPayAvailable stays
     * false.
     */
    public static synchronized BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    /**
     * At the app's start: a new client, connecting.
     */
    public static synchronized void init() {
        // Replaces any existing instance, so later getInstance calls return the client being
        // connected here; the listener writes to this manager through the captured local.
        final BillingManager manager = instance = new BillingManager();
        manager.billingClient.startConnection(new BillingClientStateListener() {
            @Override public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // Only an OK setup counts as connected; any other response code leaves the flag
                // false.
                manager.connected =
                        billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
            }

            @Override public void onBillingServiceDisconnected() {
                manager.connected = false;
            }
        });
    }

    /**
     * True once the billing client is connected.
     */
    public static boolean isPayAvailable() {
        return getInstance().connected;
    }

    public boolean isFeatureSupported(String feature) {
        // True only when the client answers OK for the feature.
        return billingClient.isFeatureSupported(feature).getResponseCode()
                == BillingClient.BillingResponseCode.OK;
    }

    public void queryPurchases(QueryPurchasesParams params, PurchasesResponseListener listener) {
        billingClient.queryPurchasesAsync(params, listener);
    }

    public void queryPurchaseHistory(String productType, PurchaseHistoryResponseListener listener) {
        billingClient.queryPurchaseHistoryAsync(productType, listener);
    }

    public void acknowledgePurchase(Purchase purchase, AcknowledgePurchaseResponseListener listener) {
        billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken()).build(), listener);
    }

    public void querySkuDetails(String productType, ProductDetailsResponseListener listener,
                                String... productIds) {
        // One product entry per id, all of the same productType.
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String id : productIds) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(id).setProductType(productType).build());
        }
        billingClient.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(products).build(), listener);
    }

    public void launchPurchaseFlow(Activity activity, ProductDetails details) {
        // Takes the first subscription offer's token, so details must describe a subscription
        // product with at least one offer.
        BillingFlowParams.ProductDetailsParams params =
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(details)
                        .setOfferToken(details.getSubscriptionOfferDetails().get(0).getOfferToken())
                        .build();
        BillingResult result = billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(params)).build());
        // A launch that fails at once posts the failure result right away; after an OK launch the
        // outcome comes through onPurchasesUpdated.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            EventBus.getDefault().post(new PurchaseResultEvent(TYPE_PURCHASE, 0));
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult,
                                   @Nullable List<Purchase> purchases) {
        boolean bought = false;
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                // Pending purchases are skipped, so a result holding only a pending purchase ends
                // in the failure event.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
                bought = true;
                if (!purchase.isAcknowledged()) {
                    // Unacknowledged purchases are acknowledged here; the empty listener ignores
                    // the outcome.
                    acknowledgePurchase(purchase, result -> { });
                }
            }
        }
        if (bought) {
            // One purchased item is enough to mark the app subscribed; its product id is not
            // checked. A cancelled flow, an error code or a null list all post
            // PurchaseResultEvent(TYPE_PURCHASE, 0) instead.
            App.getInstance().setSubscribed(true);
            EventBus.getDefault().post(new PurchaseSuccessEvent());
            EventBus.getDefault().post(new SubscriptionChangedEvent());
        } else {
            EventBus.getDefault().post(new PurchaseResultEvent(TYPE_PURCHASE, 0));
        }
    }
}
