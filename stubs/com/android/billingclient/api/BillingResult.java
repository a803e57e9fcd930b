package com.android.billingclient.api;

/** Stand-in for the Play Billing client's result of a call: its response code. */
public final class BillingResult {

    final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
