// Stand-in for Google Play Billing's Purchase (com.android.billingclient.api): a purchase read from
// its JSON (productId or productIds, purchaseState 0 = purchased, purchaseToken, acknowledged). Only a test's BillingClient.testAddPurchase puts one in the store.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public List<String> getProducts() {
        return productsOf(json);
    }

    public String getPurchaseToken() {
        return tokenOf(json);
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState", 0) == 0 ? PurchaseState.PURCHASED : PurchaseState.PENDING;
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged", false);
    }

    /** The purchase token of a purchase's JSON (purchaseToken, else token); shared with PurchaseHistoryRecord. */
    static String tokenOf(JSONObject json) {
        return json.optString("purchaseToken", json.optString("token", null));
    }

    /** The product ids of a purchase's JSON (productIds, else productId); shared with PurchaseHistoryRecord. */
    static List<String> productsOf(JSONObject json) {
        List<String> products = new ArrayList<>();
        JSONArray ids = json.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) products.add(ids.optString(i));
        } else if (json.has("productId")) {
            products.add(json.optString("productId"));
        }
        return products;
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }
}
