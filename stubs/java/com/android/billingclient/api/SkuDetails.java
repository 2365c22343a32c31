// Stand-in for Play Billing's SkuDetails: only the SKU id; the stand-in BillingClient makes one per asked SKU.
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
