package com.android.billingclient.api;

/**
 * Stand-in for the callback of queryProductDetailsAsync.
 */
public interface ProductDetailsResponseListener {

    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result);
}
