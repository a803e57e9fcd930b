/*
 * Shows the credit plans built from the store's one-time products and lets a tap start the
 * purchase. At creation it marks the stored plan as current and asks BillingManager for the
 * "inapp" purchases. Those purchases, or the ones from the billing flow, come back through
 * onPurchasesSynced. They are recorded newest first, and onPlanResult then refreshes the list.
 * Once a purchase is recorded, the screen closes with RESULT_OK.
 */
package com.billing.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.app.ai.art.generator.R;
import com.lib.art.gen.main.activity.DashboardActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.analytics.Analytics;
import app.billing.PurchaseHandler;
import app.billing.ui.OneTimePlanAdapter;
import app.model.ActiveSubscription;
import app.model.SubscriptionInfo;
import app.prefs.PreferenceStore;
import app.util.JsonUtils;
import base.BaseActivity;
import billing.BillingManager;
import helpers.PurchaseComparator;
import model.PlanItem;
import util.AppUtils;

/**
 * Paywall for the one-time credit plans (50_plan, 100_plan, 200_plan): a tap selects a plan and
 * launches its billing flow, purchases found are recorded through PurchaseHandler, and the extras
 * openDashboard and startAsResult decide where closing goes.
 */
public class OneTimePurchaseActivity extends BaseActivity implements View.OnClickListener, PurchaseHandler.PlanResultListener {
    public RecyclerView plansList;
    /**
     * Shows the plans list itself, so each change to an item's flags needs notifyDataSetChanged.
     */
    public OneTimePlanAdapter plansAdapter;
    public Activity activity;
    public PreferenceStore prefs;
    public SubscriptionInfo user;
    /**
     * Records synced purchases with PlanInsertTask and reports back through onPlanResult.
     */
    public PurchaseHandler restoreHelper;
    public ArrayList<PlanItem> plans = new ArrayList<>();
    /**
     * Null until a plan is tapped; purchaseSelectedPlan refuses to start a flow without it.
     */
    public PlanItem selectedPlan;

    // Close flags
    public boolean openDashboard = false;
    public boolean startAsResult = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_time_purchase);
        activity = this;
        Analytics.logEvent(0, "", "", "event_app_one_time_shown");

        prefs = new PreferenceStore(activity);
        // Null when the stored JSON is empty or unreadable. In that case no plan is looked up and
        // no purchase is recorded.
        user = JsonUtils.fromJson(prefs.getUserJson(), SubscriptionInfo.class);
        restoreHelper = new PurchaseHandler(activity, this);

        findViewById(R.id.imvClose).setOnClickListener(this);
        findViewById(R.id.btnBuy).setOnClickListener(this);
        findViewById(R.id.txtInfo).setOnClickListener(this);
        plansList = findViewById(R.id.rvOneTimePlans);
        plansList.setLayoutManager(new LinearLayoutManager(activity));

        // Started without extras, both flags keep their false defaults.
        if (getIntent().getExtras() != null) {
            openDashboard = getIntent().getExtras().getBoolean("openDashboard", false);
            startAsResult = getIntent().getExtras().getBoolean("startAsResult", false);
        }

        // The credit plans among the store's one-time products; "50_plan" gives "50 Credits".
        if (BillingManager.getInstance().inAppProducts != null) {
            for (ProductDetails product : BillingManager.getInstance().inAppProducts) {
                // matches needs the whole id to fit, so "lifetime_subscription" is skipped.
                // "100_plan" splits to "100" and becomes "100 " plus the credits label.
                if (product.getProductId().matches("(50|100|200)_plan")) {
                    PlanItem plan = new PlanItem();
                    plan.productId = product.getProductId();
                    plan.productDetails = product;
                    plan.price = product.getOneTimePurchaseOfferDetails().getFormattedPrice();
                    plan.priceMicros = product.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                    plan.title = AppUtils.newBuilder(plan.productId.split("_")[0]).append(" ").append(getString(R.string.label_credits)).toString();
                    plan.description = getString(R.string.label_purchase_lifetime);
                    plans.add(plan);
                }
            }
        }
        plansAdapter = new OneTimePlanAdapter(activity, plans, planClickHandler);
        plansList.setAdapter(plansAdapter);

        // The stored plan marks the current plan; then the store's purchases are looked for. The
        // lookup has its own handler, so it cannot overwrite the plan being recorded.
        if (user != null) {
            new PurchaseHandler(activity, this).new PlanGrantTask(user.id, false).execute();
        }
        // The callback is null, so only this screen's onPurchasesSynced gets the store's answer.
        BillingManager.getInstance().queryPurchases(activity, "inapp", null, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imvClose) {
            Analytics.logEvent(0, "", "", "event_app_one_time_close_button_pressed");
            close();
        } else if (v.getId() == R.id.btnBuy) {
            purchaseSelectedPlan();
        } else if (v.getId() == R.id.txtInfo) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.privacy_policy_url)));
            // Restricts the policy link to the Chrome package rather than letting the user choose
            // a browser.
            intent.setPackage("com.android.chrome");
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Routes back through close instead of super, so the extras decide where the user lands.
        close();
    }

    /** Opened from the splash (openDashboard) this goes on to the dashboard; otherwise it returns. */
    public final void close() {
        // The intent stays null unless openDashboard was set.
        Intent i = openDashboard ? new Intent(activity, DashboardActivity.class) : null;
        Analytics.launchActivity(activity, i, startAsResult, true);
    }

    public final void purchaseSelectedPlan() {
        // Reached from the buy button before any tap; warns and stops the flow.
        if (selectedPlan == null) {
            Toast.makeText(activity, "Please check at least one plan to buy", Toast.LENGTH_SHORT).show();
            return;
        }
        Analytics.logEvent(0, selectedPlan.productId, "", "event_app_one_time_buy_pressed");
        // Passing this makes BillingManager hand the flow's purchases back to this screen.
        BillingManager.getInstance().launchBillingFlow(this, selectedPlan.productDetails);
    }

    @Override
    public void onPurchasesSynced(List<Purchase> purchases, String type) {
        super.onPurchasesSynced(purchases, type);
        Analytics.logEvent(purchases.size(), type, "", "event_app_one_time_purchase_result");
        // An empty list or an unknown user records nothing and leaves the screen open.
        if (purchases.size() > 0 && user != null) {
            // Newest first, so the latest purchase is the first one recorded.
            Collections.sort(purchases, new PurchaseComparator(this));
            restoreHelper.new PlanInsertTask(purchases, type, user.id, false).execute();
        }
    }

    /** status is at least 1 when PlanInsertTask has just recorded a purchase (and made the user premium). */
    @Override
    public void onPlanResult(long status, ActiveSubscription purchase) {
        // Every plan is recomputed, so a null purchase clears all marks. For a purchase of
        // "100_plan" with creditsExhausted true, only that plan is current and expired.
        for (PlanItem plan : plans) {
            plan.isCurrentPlan = purchase != null && plan.productId.equals(purchase.productId);
            plan.isExpired = plan.isCurrentPlan && purchase.creditsExhausted;
        }
        plansAdapter.notifyDataSetChanged();

        if (status >= 1) {
            Analytics.logEvent(status, purchase.productId, "", "event_app_one_time_purchase_recorded");
            // The result is set before closing, so a caller that started this for a result sees
            // RESULT_OK.
            setResult(RESULT_OK);
            close();
        }
    }

    public PlanClickHandler planClickHandler = new PlanClickHandler() {
        @Override
        public void onPlanClick(PlanItem plan, int position) {
            // Clears every plan first, so only one stays selected.
            for (PlanItem p : plans) {
                p.isSelected = false;
            }
            plan.isSelected = true;
            selectedPlan = plan;
            plansAdapter.notifyDataSetChanged();
            // A tap buys at once; the buy button repeats this for the selected plan.
            purchaseSelectedPlan();
        }
    };

    /** What OneTimePlanClickListener calls on a tap. */
    public interface PlanClickHandler extends OneTimePlanAdapter.PlanSelectListener {
        void onPlanClick(PlanItem plan, int position);
    }
}
