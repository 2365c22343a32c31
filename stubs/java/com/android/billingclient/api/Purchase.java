// Stand-in for Play Billing's Purchase: the state, acknowledgement, token and SKUs of one purchase. The
// stand-in BillingClient makes one only after a test called BillingClient.setPurchasedSkusForTest.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class Purchase {

    private final List<String> skus;
    private final String purchaseToken;
    private final int purchaseState;
    private final boolean acknowledged;

    Purchase(List<String> skus, String purchaseToken, int purchaseState, boolean acknowledged) {
        this.skus = new ArrayList<>(skus);
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public List<String> getSkus() {
        return skus;
    }

    public static final class PurchaseState {

        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }
}
