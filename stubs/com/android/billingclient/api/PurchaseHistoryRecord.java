// Stand-in for Google Play Billing's PurchaseHistoryRecord (com.android.billingclient.api): read from
// the same JSON as a Purchase, with Purchase's readers.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class PurchaseHistoryRecord {
    private final JSONObject json;

    public PurchaseHistoryRecord(String jsonPurchaseInfo, String signature) throws JSONException {
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public List<String> getProducts() {
        return Purchase.productsOf(json);
    }

    public String getPurchaseToken() {
        return Purchase.tokenOf(json);
    }
}
