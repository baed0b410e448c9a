package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the callback of queryPurchasesAsync: the owned purchases of the asked type.
 */
public interface PurchasesResponseListener {

    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
