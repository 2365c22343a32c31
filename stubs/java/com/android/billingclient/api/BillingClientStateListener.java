// Stand-in for Play Billing's BillingClientStateListener: told when startConnection is set up or the connection drops.
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
