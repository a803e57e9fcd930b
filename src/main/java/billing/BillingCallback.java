package billing;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.List;

/** Receives the store's products and purchases of one type ("inapp" or "subs"). */
public interface BillingCallback {

    void onProductsFetched(List<ProductDetails> products, String type);

    void onPurchasesUpdated(List<Purchase> purchases, String type);
}
