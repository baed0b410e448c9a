package com.android.billingclient.api;

/**
 * Stand-in for a billing answer: a response code (see BillingClient.BillingResponseCode) and a
 * debug message, made by BillingClient.
 */
public final class BillingResult {

    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
