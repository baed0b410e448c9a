package com.android.billingclient.api;

/**
 * Stand-in for the callback of consumeAsync: the result and the purchase token asked about.
 */
public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
