package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the callback that hears the outcome of a purchase flow (purchases may be null).
 */
public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
