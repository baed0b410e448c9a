package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for a completed Play purchase, made by BillingClient when a paid flow finishes. Its
 * state is always PURCHASED (1): the stand-in makes no pending purchases. It is never acknowledged
 * (nothing here acknowledges) and carries an empty signature (nothing here signs).
 */
public final class Purchase {

    private static final int PURCHASED = 1;

    private final String productId;
    private final String purchaseToken;
    private final String orderId;
    private final String packageName;
    private final long purchaseTime;

    Purchase(String productId, String purchaseToken, String orderId, String packageName,
             long purchaseTime) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
        this.packageName = packageName;
        this.purchaseTime = purchaseTime;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getPurchaseState() {
        return PURCHASED;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getSignature() {
        return "";
    }

    public boolean isAcknowledged() {
        return false;
    }
}
