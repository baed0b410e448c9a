package com.android.billingclient.api;

/**
 * Stand-in for the pending-purchases setting a BillingClient must be built with. The stand-in
 * makes no pending purchases; it only checks that one-time products were enabled.
 */
public final class PendingPurchasesParams {

    private final boolean oneTimeProductsEnabled;

    private PendingPurchasesParams(boolean oneTimeProductsEnabled) {
        this.oneTimeProductsEnabled = oneTimeProductsEnabled;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    boolean isOneTimeProductsEnabled() {
        return oneTimeProductsEnabled;
    }

    public static final class Builder {

        private boolean oneTimeProductsEnabled;

        private Builder() {
        }

        public Builder enableOneTimeProducts() {
            oneTimeProductsEnabled = true;
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams(oneTimeProductsEnabled);
        }
    }
}
