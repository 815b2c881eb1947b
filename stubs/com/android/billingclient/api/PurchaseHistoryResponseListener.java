// Stand-in for Google Play Billing's PurchaseHistoryResponseListener (com.android.billingclient.api).
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> records);
}
