package com.android.billingclient.api;

import java.util.List;

/** Stand-in for the Play Billing client's listener of product queries. */
public interface ProductDetailsResponseListener {

    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
