// Stand-in for Play Billing's PurchaseHistoryRecord: a past purchase; the caller only counts them.
package com.android.billingclient.api;

public class PurchaseHistoryRecord {

    PurchaseHistoryRecord() {
    }
}
