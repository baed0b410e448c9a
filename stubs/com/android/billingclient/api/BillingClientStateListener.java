package com.android.billingclient.api;

/**
 * Stand-in for the billing connection callback: told the outcome of startConnection.
 */
public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
