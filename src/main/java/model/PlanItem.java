package model;

import com.android.billingclient.api.ProductDetails;

/** One plan row of a paywall, built from a store product. */
public class PlanItem {
    public String productId;
    public ProductDetails productDetails;
    public String price = "";
    public long priceMicros;
    public boolean hasFreeTrial;
    public int planType;
    public boolean isBestPrice;
    public boolean isSelected;
    public boolean isPurchased;
    public boolean isExpired;
    public boolean isCurrentPlan;
    public boolean isMostPopular;
    public String title;
    public String description;
}
