package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Play Billing client (com.android.billingclient:billing is not served). It holds
 * a small store catalogue, answers on the main looper as the real client does, holds no purchases
 * unless a test gives one (givePurchase), and ends every billing flow unpaid (USER_CANCELED).
 */
public class BillingClient {

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
    }

    /**
     * The store's catalogue: three subscriptions (annual with two offers: a 3-day free trial and
     * the paid yearly plan) and four one-time products.
     */
    static final List<ProductDetails> CATALOGUE = Arrays.asList(
            ProductDetails.subs("annual_subscription",
                    new ProductDetails.SubscriptionOfferDetails("annual-trial",
                            new ProductDetails.PricingPhase("Free", 0L)),
                    new ProductDetails.SubscriptionOfferDetails("annual-base",
                            new ProductDetails.PricingPhase("₹2,499.00", 2499000000L))),
            ProductDetails.subs("monthly_subscription",
                    new ProductDetails.SubscriptionOfferDetails("monthly-base",
                            new ProductDetails.PricingPhase("₹499.00", 499000000L))),
            ProductDetails.subs("weekly_subscription",
                    new ProductDetails.SubscriptionOfferDetails("weekly-base",
                            new ProductDetails.PricingPhase("₹199.00", 199000000L))),
            ProductDetails.inapp("lifetime_subscription", "₹2,999.00", 2999000000L),
            ProductDetails.inapp("50_plan", "₹99.00", 99000000L),
            ProductDetails.inapp("100_plan", "₹179.00", 179000000L),
            ProductDetails.inapp("200_plan", "₹299.00", 299000000L));

    final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The purchases the store holds for this user: none, unless a test gives one. */
    final List<Purchase> purchases = new ArrayList<>();
    final PurchasesUpdatedListener purchasesUpdatedListener;
    boolean ready;

    BillingClient(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Stand-in only, called by tests: the store now holds this purchase. */
    public void givePurchase(Purchase purchase) {
        purchases.add(purchase);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        mainHandler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (ProductDetails details : CATALOGUE) {
            for (QueryProductDetailsParams.Product asked : params.productList) {
                if (ready && asked.productId.equals(details.getProductId()) && asked.productType.equals(details.getProductType())) {
                    found.add(details);
                }
            }
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(result(), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : purchases) {
            for (ProductDetails details : CATALOGUE) {
                if (ready && purchase.getProducts().contains(details.getProductId()) && details.getProductType().equals(params.productType)) {
                    found.add(purchase);
                }
            }
        }
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result(), found));
    }

    /** Opens the flow; the user leaves it without paying. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result();
        }
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        return result();
    }

    BillingResult result() {
        return new BillingResult(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    public static class Builder {
        PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
