package com.android.billingclient.api;

import java.util.List;

/** Stand-in for the Play Billing client's listener of billing flow results. */
public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
