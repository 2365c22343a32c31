// Stand-in for Play Billing's BillingClient: no Play Store here. It connects at once, gives SKU details
// for the asked SKUs and answers unpaid: empty purchase history and purchases, and a billing flow that
// ends USER_CANCELED. Only a test, through setPurchasedSkusForTest, can make it report a purchase.
// Callbacks run synchronously on the caller's thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    private static final String TAG = "BillingClient";
    private static List<String> purchasedSkusForTest = new ArrayList<>();

    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * Test hook, called by tests only: from then on purchase history and purchases report one
     * PURCHASED, acknowledged purchase of these SKUs (null or empty: unpaid again).
     */
    public static void setPurchasedSkusForTest(List<String> skus) {
        purchasedSkusForTest = skus == null ? new ArrayList<>() : new ArrayList<>(skus);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> skuDetailsList = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            skuDetailsList.add(new SkuDetails(sku));
        }
        listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), skuDetailsList);
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        if (!purchasedSkusForTest.isEmpty()) {
            records.add(new PurchaseHistoryRecord());
        }
        listener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK), records);
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>();
        if (!purchasedSkusForTest.isEmpty()) {
            purchases.add(new Purchase(purchasedSkusForTest, "test-purchase-token", Purchase.PurchaseState.PURCHASED, true));
        }
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.i(TAG, "launchBillingFlow " + params.getSkuDetails().getSku());
        BillingResult billingResult = new BillingResult(BillingResponseCode.USER_CANCELED);
        purchasesUpdatedListener.onPurchasesUpdated(billingResult, null);
        return billingResult;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
    }

    public static class Builder {

        private PurchasesUpdatedListener purchasesUpdatedListener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener purchasesUpdatedListener) {
            this.purchasesUpdatedListener = purchasesUpdatedListener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(purchasesUpdatedListener);
        }
    }

    public static final class BillingResponseCode {

        public static final int OK = 0;
        public static final int USER_CANCELED = 1;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {

        public static final String SUBS = "subs";

        private SkuType() {
        }
    }
}
