/*
 * Decides where the app goes after launch, while billing and user data load in parallel. onCreate
 * preloads ads and starts a user load; onStart, when billing is ready, queries in-app products and
 * purchases, and each in-app result chains a second query for subscriptions. Purchase results are
 * stored against the user's id through PurchaseHandler tasks. scheduleRedirect posts a 2-second
 * runnable that picks the paywall or the dashboard from the user's premium flag, and it is reached
 * when the subscription product round finishes, when a user sync lands after that round, or
 * straight from onCreate when premium is unavailable.
 */
package com.lib.art.gen.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.widget.AppCompatTextView;

import com.android.billingclient.api.Purchase;
import com.app.ai.art.generator.R;
import com.billing.activity.OneTimePurchaseActivity;

import ads.AdManager;

import app.analytics.Analytics;

import billing.BillingCallback;
import billing.BillingManager;

import base.BaseActivity;

import helpers.PurchaseComparator;

import app.util.JsonUtils;

import app.model.ActiveSubscription;
import app.model.SubscriptionInfo;

import app.prefs.PreferenceStore;

import com.android.billingclient.api.ProductDetails;

import app.billing.PurchaseHandler;
import app.billing.UserSyncer;

import util.AppUtils;

import java.util.Collections;
import java.util.List;

public class SplashActivity extends BaseActivity implements BillingCallback, UserSyncer.UserSyncListener, PurchaseHandler.PlanResultListener {

    public AppCompatTextView versionText ;
    /**
     * Holds the type of the last product query result; "subs" marks that the second round has
     * finished and that a redirect may be scheduled.
     */
    public String productType = "";
    public Activity activity ;
    public Handler handler ;
    public SubscriptionInfo premiumViewModel ;
    public PreferenceStore viewModelFactory ;
    /**
     * Cleared and then set by the redirect runnable once it picks a target; onUserSynced checks it
     * so that it does not schedule a second redirect.
     */
    public Intent pendingIntent = null;
    public UserSyncer productsFetcher ;
    public PurchaseHandler purchaseRepository ;

    @Override
    public void onBackPressed() {
        getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        activity = this ;
        pendingIntent = null;

        AdManager.getInstance().preload(activity);

        Analytics.logEvent(0L, "Premium Available :- "+getResources().getBoolean(R.bool.premium_available), "", "event_app_splash_shown");

        handler = new Handler() ;
        viewModelFactory = new PreferenceStore(activity);
        productsFetcher = new UserSyncer(activity, this);
        purchaseRepository = new PurchaseHandler(activity, this);

        versionText = findViewById(R.id.txtVersion);
        versionText.setText(AppUtils.newBuilder("Version :- ").append(JsonUtils.versionName(activity)).toString());


        // The user load runs alongside the billing queries that onStart begins.
        productsFetcher.new UserLoadTask(false, false).execute();

        if(!getResources().getBoolean(R.bool.premium_available)){
            // Without premium there is no product round to wait for, so the redirect is scheduled
            // at once.
            scheduleRedirect();
        }



    }

    @Override
    public void onProductsFetched(List<ProductDetails> products, String type) {
        Analytics.logEvent(products.size(), type, "", "event_app_splash_product_found");
        productType = type ;
        // An in-app result triggers the subscription query, so a normal start passes through here
        // with "inapp" and then "subs", and only the second schedules the redirect.
        if(type.equals("inapp")){
            BillingManager.getInstance().queryProducts(activity, this, "subs");
        }else{
            scheduleRedirect();
        }

    }

    public final void scheduleRedirect() {

        if(handler != null){

            Runnable openActivity = new Runnable() {
                public void run() {

                    pendingIntent = null ;

                    // The runnable goes on only when a user is already known or the subscription
                    // round has finished; otherwise it does nothing and no screen opens.
                    if(premiumViewModel != null || productType.equals("subs")){

                        if(premiumViewModel == null){
                            // Falls back to the stored user JSON when onUserSynced has not
                            // delivered a user yet.
                            premiumViewModel = JsonUtils.fromJson(viewModelFactory.getUserJson(), SubscriptionInfo.class);
                        }

                        if(getResources().getBoolean(R.bool.premium_available)){

                            if (premiumViewModel == null) {
                                // With premium enabled and still no user, the runnable stops
                                // without navigating; pendingIntent was cleared above, so a later
                                // onUserSynced can schedule again.
                                return;
                            } else if (!premiumViewModel.premium) {
                                Analytics.logEvent(0L, "", "", "event_app_splash_redirect_paywall");
                                pendingIntent = new Intent(activity, OneTimePurchaseActivity.class);
                                pendingIntent.putExtra("openDashboard", true);
                            } else {
                                Analytics.logEvent(0L, "", "", "event_app_splash_redirect_dashboard");
                                pendingIntent = new Intent(activity, DashboardActivity.class);
                            }

                        }else{
                            Analytics.logEvent(0L, "", "", "event_app_splash_redirect_dashboard");
                            pendingIntent = new Intent(activity, DashboardActivity.class);
                        }

                        // The next screen is not started here; the chosen intent is passed to
                        // Analytics.showAppOpenAd.
                        Analytics.showAppOpenAd(activity, pendingIntent);

                    }



                }
            };

            // A redirect scheduled earlier (by the "subs" round or onUserSynced) and not yet run
            // is replaced, so the next screen opens once.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(openActivity, 2000);
        }

    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases, String type) {

        Analytics.logEvent(purchases.size(), type, "", "event_app_splash_syncing_purchase_result");

        // The work runs on the main thread, where the fields are read and set and the tasks are
        // started.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(premiumViewModel == null){
                    premiumViewModel = JsonUtils.fromJson(viewModelFactory.getUserJson(), SubscriptionInfo.class);

                }
                // On the first start the store can answer before the user is stored: with no id to
                // record under, the purchases wait for a later start.
                if (premiumViewModel == null) {
                    return;
                }

                if (purchases.size() == 0) {
                    // An empty result still starts PlanRenewTask with 0 for this type, and an
                    // empty in-app result then queries subscription purchases, so a user with
                    // nothing bought is checked for both types.
                    purchaseRepository.new PlanRenewTask(true, 0, premiumViewModel.id, type).execute();

                    if (type.equals("inapp")) {
                        Analytics.logEvent(0L, "subs", "", "event_app_splash_syncing_purchase_start");
                        BillingManager.getInstance().queryPurchases(activity, "subs", SplashActivity.this, SplashActivity.this);
                    }

                } else {
                    // Purchases are ordered by PurchaseComparator before they are stored under the
                    // user's id.
                    Collections.sort(purchases, new PurchaseComparator(SplashActivity.this));

                    purchaseRepository.new PlanInsertTask(purchases, type, premiumViewModel.id, false).execute();
                }

            }
        });



    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the handler makes scheduleRedirect's null check skip any new redirect after
        // destruction.
        handler = null ;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Both queries run on each start, but only when the billing client reports ready.
        if(BillingManager.getInstance().isReady()){
            Analytics.logEvent(0L, "inapp", "", "event_app_splash_fetching_products");
            BillingManager.getInstance().queryProducts(activity, this, "inapp");

            Analytics.logEvent(0L, "inapp", "", "event_app_splash_syncing_purchase_start");
            BillingManager.getInstance().queryPurchases(activity, "inapp", this, this);

        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen cancels any pending redirect; coming back runs onStart again, and its
        // queries can schedule a new one.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onUserSynced(long planId, SubscriptionInfo user) {

        // The synced user replaces any earlier value and is the one the redirect runnable reads.
        premiumViewModel = user ;
        if(productType.equals("subs")){
            // A redirect is scheduled here only after the subscription round, and only while no
            // redirect target is set.
            if(pendingIntent == null){
                scheduleRedirect();
            }
        }

    }

    @Override
    public void onPlanResult(long planId, ActiveSubscription subscription) {

    }
}
