package com.android.billingclient.api;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Play Billing client's store product: a subscription with its offers and their
 * pricing phases, or a one-time product with its price.
 */
public final class ProductDetails {

    final String productId;
    final String productType;
    final List<SubscriptionOfferDetails> subscriptionOfferDetails;
    final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;

    /**
     * Built straight from fields, whereas the library parses ProductDetails from the store's JSON;
     * this stub also lacks the name, title and description getters.
     */
    ProductDetails(String productId, String productType, List<SubscriptionOfferDetails> offers, OneTimePurchaseOfferDetails oneTime) {
        this.productId = productId;
        this.productType = productType;
        this.subscriptionOfferDetails = offers;
        this.oneTimePurchaseOfferDetails = oneTime;
    }

    static ProductDetails subs(String productId, SubscriptionOfferDetails... offers) {
        return new ProductDetails(productId, BillingClient.ProductType.SUBS, Arrays.asList(offers), null);
    }

    static ProductDetails inapp(String productId, String formattedPrice, long priceAmountMicros) {
        return new ProductDetails(productId, BillingClient.ProductType.INAPP, null, new OneTimePurchaseOfferDetails(formattedPrice, priceAmountMicros));
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    /** Null for one-time products. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    /** Null for subscriptions. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    public static final class SubscriptionOfferDetails {
        final String offerToken;
        final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhase... phases) {
            this.offerToken = offerToken;
            this.pricingPhases = new PricingPhases(Arrays.asList(phases));
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class PricingPhases {
        final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> list) {
            this.pricingPhaseList = list;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    /**
     * Keeps only the price and micros; the library's pricing phase also reports the billing
     * period, currency code, cycle count and recurrence mode.
     */
    public static final class PricingPhase {
        final String formattedPrice;
        final long priceAmountMicros;

        PricingPhase(String formattedPrice, long priceAmountMicros) {
            this.formattedPrice = formattedPrice;
            this.priceAmountMicros = priceAmountMicros;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }
    }

    public static final class OneTimePurchaseOfferDetails {
        final String formattedPrice;
        final long priceAmountMicros;

        OneTimePurchaseOfferDetails(String formattedPrice, long priceAmountMicros) {
            this.formattedPrice = formattedPrice;
            this.priceAmountMicros = priceAmountMicros;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }
    }
}
