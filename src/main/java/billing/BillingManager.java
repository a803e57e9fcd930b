package billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.analytics.Analytics;
import base.BaseActivity;
import events.PurchaseEvent;

/**
 * The app's one Play Billing connection: the store's products and purchases of a type ("inapp" or
 * "subs"), the billing flow, and the gate before generating.
 */
public class BillingManager implements PurchasesUpdatedListener {

    public static BillingManager instance;

    public BillingClient billingClient;
    public List<ProductDetails> inAppProducts;
    public List<ProductDetails> subscriptionProducts;
    // The screen that launched the billing flow and the type bought: its purchases go back to it.
    public Activity flowActivity;
    public String flowType;
    // Requests made before the connection is up; they run once it is.
    public List<Runnable> pendingRequests;

    public static BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    public void startConnection(Context context) {
        pendingRequests = new ArrayList<>();
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Analytics.logEvent(billingResult.getResponseCode(), "", "", "event_app_billing_setup_finished");
                for (Runnable request : pendingRequests) {
                    request.run();
                }
                pendingRequests.clear();
            }

            @Override
            public void onBillingServiceDisconnected() {
                Analytics.logEvent(0L, "", "", "event_app_billing_disconnected");
            }
        });
    }

    /** True once the app's start has begun connecting: requests made before the connection is up wait for it. */
    public boolean isReady() {
        return billingClient != null;
    }

    public void whenConnected(Runnable request) {
        if (billingClient.isReady()) {
            request.run();
        } else {
            pendingRequests.add(request);
        }
    }

    /** Asks the store for the app's products of type; they are kept and handed to callback on the main thread. */
    public void queryProducts(Activity activity, BillingCallback callback, String type) {
        List<String> ids = type.equals(BillingClient.ProductType.INAPP)
                ? Arrays.asList("lifetime_subscription", "50_plan", "100_plan", "200_plan")
                : Arrays.asList("annual_subscription", "monthly_subscription", "weekly_subscription");
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String id : ids) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(type).build());
        }
        whenConnected(() -> billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(), (result, list) -> {
            if (type.equals(BillingClient.ProductType.INAPP)) {
                inAppProducts = list;
            } else {
                subscriptionProducts = list;
            }
            activity.runOnUiThread(() -> callback.onProductsFetched(list, type));
        }));
    }

    /** Hands the store's purchases of type to callback (when given) and to host, on the main thread. */
    public void queryPurchases(Activity activity, String type, BillingCallback callback, BaseActivity host) {
        whenConnected(() -> billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build(), (result, purchases) ->
                activity.runOnUiThread(() -> {
                    if (callback != null) {
                        callback.onPurchasesUpdated(new ArrayList<>(purchases), type);
                    }
                    host.onPurchasesSynced(new ArrayList<>(purchases), type);
                })));
    }

    /** Opens the store's billing flow for product; a subscription is bought with its first offer. */
    public void launchBillingFlow(Activity activity, ProductDetails product) {
        flowActivity = activity;
        flowType = product.getProductType();
        BillingFlowParams.ProductDetailsParams.Builder params = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(product);
        if (product.getSubscriptionOfferDetails() != null) {
            params.setOfferToken(product.getSubscriptionOfferDetails().get(0).getOfferToken());
        }
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(params.build())).build());
    }

    /** The billing flow's end: purchases go to the paywall that launched it, which records them. */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Analytics.logEvent(billingResult.getResponseCode(), flowType, "", "event_app_billing_flow_finished");
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && flowActivity instanceof BaseActivity) {
            BaseActivity host = (BaseActivity) flowActivity;
            host.runOnUiThread(() -> host.onPurchasesSynced(new ArrayList<>(purchases), flowType));
        }
    }

    /**
     * The gate before text-to-image generation. It would show an ad first; the ad service holds
     * none (ads.AdManager), so the purchase event follows at once.
     */
    public void show(Activity activity, Callback callback) {
        callback.onPurchaseEvent(new PurchaseEvent());
    }

    /** The same gate for image variation. */
    public void start(Activity activity, BillingListener listener) {
        listener.onPurchaseRequested(new PurchaseEvent());
    }

    public interface Callback {
        void onShown();

        void onCompleted();

        void onPurchaseEvent(PurchaseEvent event);
    }

    public interface BillingListener {
        void onAdDismissed();

        void onBillingReady();

        void onBillingUnavailable();

        void onPurchaseRequested(PurchaseEvent event);

        void onRetryRequested();
    }
}
