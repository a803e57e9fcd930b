/*
 * Shows a subscription paywall: onCreate builds a feature list chosen by the app_name string and a
 * plan list from the BillingManager singleton's subscription and in-app product details, then
 * starts a purchase sync for "inapp". Sync results arrive in onPurchasesSynced and
 * handlePurchaseResult, which may chain a "subs" query and hand purchases to PurchaseHandler
 * tasks. Plan results return through onPlanResult, which marks the matching plan purchased and
 * selected. Taps on a plan go through planListener, which selects that plan, re-sorts the list and
 * launches the billing flow via purchaseSelectedPlan. These callbacks share the plans list,
 * selectedPlan and user, and onCreate creates plans only when subscription products are available.
 */
package com.billing.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.app.ai.art.generator.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.model.ActiveSubscription;
import app.model.SubscriptionInfo;
import app.billing.ui.FeatureAdapter;
import app.billing.ui.SubscriptionPlanAdapter;
import app.analytics.Analytics;
import base.BaseActivity;
import helpers.PurchaseComparator;
import billing.BillingManager;
import app.util.JsonUtils;
import model.FeatureItem;
import model.PlanItem;
import com.android.billingclient.api.ProductDetails;
import app.prefs.PreferenceStore;
import app.billing.PurchaseHandler;
import app.billing.UserSyncer;
import util.AppUtils;

/**
 * Acts as its own click listener, user-sync listener and plan-result listener, so UserSyncer and
 * PurchaseHandler are built with this activity and report back to its callbacks.
 */
public class SubscriptionActivity extends BaseActivity implements View.OnClickListener, UserSyncer.UserSyncListener, PurchaseHandler.PlanResultListener {
    public AppCompatImageView closeButton;
    public AppCompatTextView headingText;
    public AppCompatTextView privacyInfoText;
    public RecyclerView plansList;
    public AppCompatButton subscribeButton;
    public SubscriptionPlanAdapter plansAdapter;
    public LinearLayoutManager plansLayoutManager;
    public RecyclerView featuresList;
    public LinearLayoutManager featuresLayoutManager;
    public FeatureAdapter featuresAdapter;
    public Activity activity;
    public PreferenceStore prefs;
    /**
     * Scratch plan filled by the subscription loop in onCreate; readPricingPhases writes into it,
     * so it has to be assigned before that call.
     */
    public PlanItem pendingPlan;
    /**
     * Plan the subscribe button buys; refreshPlanSelection sets it to the best-price plan, and
     * planListener and onPlanResult overwrite it.
     */
    public PlanItem selectedPlan;
    public UserSyncer purchaseSyncHelper;
    /**
     * Runs PlanRenewTask and PlanInsertTask for synced purchases; it is given this activity, which
     * implements its PlanResultListener.
     */
    public PurchaseHandler restoreHelper;

    // Init user data
    public SubscriptionInfo user = null;

    // Init purchases
    public ActiveSubscription activeSubscription;

    // Init features list
    public ArrayList<PlanItem> plans;
    public ArrayList<FeatureItem> features;
    /**
     * Reused holder while building features: each addFeature call returns the item whose title is
     * set next.
     */
    public FeatureItem currentFeature;


    // Dashboard flags
    public boolean openDashboard = false;
    /**
     * Both flags come from intent extras in onCreate and are used only by the close button:
     * openDashboard decides whether a dashboard intent is built, and startAsResult is passed on to
     * Analytics.launchActivity.
     */
    public boolean startAsResult = false;

    /**
     * Refuses to buy when nothing is selected or the selected plan has no ProductDetails, logging
     * a failure event and showing a toast in each case; otherwise it logs the lowercased product
     * id and starts the Play billing flow for that ProductDetails.
     */
    public final void purchaseSelectedPlan() {
        if (selectedPlan == null) {
            Analytics.logEvent(0, "", "null selected product data", "event_app_sub_subscribe_button_pressed_failed");
            Toast.makeText(activity, "Please check at least one plan to buy", Toast.LENGTH_SHORT).show();
            return;
        }

        if (selectedPlan.productDetails == null) {
            Analytics.logEvent(0, "", "null selected product data product details", "event_app_sub_subscribe_button_pressed_failed");
            Toast.makeText(activity, "Please check at least one plan to buy", Toast.LENGTH_SHORT).show();
            return;
        }

        Analytics.logEvent(0, selectedPlan.productDetails.getProductId().toLowerCase(), "", "event_app_sub_subscribe_button_pressed");

        BillingManager.getInstance().launchBillingFlow(this, selectedPlan.productDetails);
    }

    /**
     * Every pricing phase overwrites price and priceMicros, so the last phase's values are the ones
     * kept. Null pricing phases leave the plan's price untouched.
     */
    public final void readPricingPhases(ProductDetails.SubscriptionOfferDetails subscriptionOffer) {
        // Writes into pendingPlan, so callers set pendingPlan first; with a free-trial phase
        // followed by a 4.99 recurring phase, the plan keeps the 4.99 values.
        if (subscriptionOffer.getPricingPhases() != null) {
            List<ProductDetails.PricingPhase> l = subscriptionOffer.getPricingPhases().getPricingPhaseList();
            for (int i = 0; i < l.size(); i++) {
                pendingPlan.price = l.get(i).getFormattedPrice();
                pendingPlan.priceMicros = l.get(i).getPriceAmountMicros();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id among the close icon, subscribe button and privacy text; taps on
        // any other view do nothing.
        if (v.getId() == R.id.imvClose) {
            Analytics.logEvent(0, "", "", "event_app_sub_close_button_pressed");
            Intent i = null;

            // The intent stays null unless openDashboard is set and app_name matches one of the
            // two brand checks. Analytics.launchActivity receives that null as is.
            if (openDashboard) {
                try {
                    if (getResources().getString(R.string.app_name).contains("Chat") || getResources().getString(R.string.app_name).contains("GPT")) {
                        i = new Intent(activity, Class.forName("com.lib.chat.gpt.main.activity.DashboardActivity"));
                    } else if (getResources().getString(R.string.app_name).contains("ART") || getResources().getString(R.string.app_name).contains("Artify")) {
                        i = new Intent(activity, Class.forName("com.lib.art.gen.main.activity.DashboardActivity"));
                    }
                } catch (ClassNotFoundException e) {
                    // The dashboard classes are loaded by name at runtime, so a missing class
                    // surfaces here as a RuntimeException wrapping ClassNotFoundException.
                    throw new RuntimeException(e);
                }
            }

            Analytics.launchActivity(activity, i, startAsResult,true);
        } else if (v.getId() == R.id.btnSubscribe) {

            purchaseSelectedPlan();

        } else if (v.getId() == R.id.txtInfo) {
            Analytics.logEvent(0, "", "", "event_app_sub_privacy_policy_pressed");

            // Pinning the intent to the Chrome package means it resolves only when that app is
            // installed; otherwise startActivity throws ActivityNotFoundException.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.privacy_policy_url)));

            // Open the link in Chrome
            intent.setPackage("com.android.chrome");

            // Starting the activity with the intent
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);

        // Init activity
        activity = this;
        Analytics.logEvent(0, "", "", "event_app_sub_shown");

        // Fetch app prefs
        prefs = new PreferenceStore(activity);
        // If this yields null, the end of onCreate starts UserUploadTask, and onUserSynced fills
        // user when that finishes.
        user = JsonUtils.fromJson(prefs.getUserJson(), SubscriptionInfo.class);

        purchaseSyncHelper = new UserSyncer(activity, this);
        restoreHelper = new PurchaseHandler(activity, this);

        // Marks the paywall as shown at start-up as soon as the screen opens, whether or not a
        // purchase follows; the put takes effect once commit runs.
        prefs.editor.putBoolean("is_free_trial_shown_at_start_up", true);
        prefs.editor.commit();

        closeButton = findViewById(R.id.imvClose);
        headingText = findViewById(R.id.txtHeading);
        featuresList = findViewById(R.id.rvFeatures);
        plansList = findViewById(R.id.rvSubscriptionPlans);
        subscribeButton = findViewById(R.id.btnSubscribe);
        privacyInfoText = findViewById(R.id.txtInfo);
        closeButton.setOnClickListener(this);
        subscribeButton.setOnClickListener(this);
        privacyInfoText.setOnClickListener(this);

        // Each flag is read only when its key is present, so missing keys keep the false defaults.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("openDashboard"))
                openDashboard = getIntent().getExtras().getBoolean("openDashboard");

            if (getIntent().getExtras().containsKey("startAsResult"))
                startAsResult = getIntent().getExtras().getBoolean("startAsResult");
        }

        // Init features list
        featuresLayoutManager = new LinearLayoutManager(activity);
        featuresList.setLayoutManager(featuresLayoutManager);

        // Show features list
        if (getResources().getString(R.string.app_name).contains("Chat") || getResources().getString(R.string.app_name).contains("GPT")) {
            // Update heading text
            headingText.setVisibility(View.GONE);

            // Update list
            Analytics.logEvent(0, "", "", "event_app_sub_showing_features_list");
            // Features are chosen by app_name; a name matching neither brand leaves features null
            // and refreshFeaturesView is never called.
            features = new ArrayList<>();
            currentFeature = new FeatureItem();

            currentFeature.title = getResources().getString(R.string.label_unlimited_questions);
            // Each addFeature call receives the item with its title set and returns the holder for
            // the next title, while the final title is appended with features.add directly.
            currentFeature = AppUtils.addFeature(features, currentFeature);
            currentFeature.title = getResources().getString(R.string.label_powered_by_chat_gpt);
            currentFeature = AppUtils.addFeature(features, currentFeature);
            currentFeature.title = getResources().getString(R.string.label_dialogs_ai);
            currentFeature = AppUtils.addFeature(features, currentFeature);
            currentFeature.title = getResources().getString(R.string.label_higher_word_limit);
            currentFeature = AppUtils.addFeature(features, currentFeature);
            currentFeature.title = getResources().getString(R.string.label_no_annoying_ads);

            features.add(currentFeature);

            refreshFeaturesView();

        } else if (getResources().getString(R.string.app_name).contains("ART") || getResources().getString(R.string.app_name).contains("Artify")) {
            // Update heading text
            headingText.setVisibility(View.VISIBLE);

            // Update list
            Analytics.logEvent(0, "", "", "event_app_sub_showing_features_list");
            // Same pattern as the chat branch, with the heading shown and the art-related titles.
            features = new ArrayList<>();
            currentFeature = new FeatureItem();

            currentFeature.title = getResources().getString(R.string.label_ready_to_user);
            currentFeature = AppUtils.addFeature(features, currentFeature);
            currentFeature.title = getResources().getString(R.string.label_high_resolution);
            currentFeature = AppUtils.addFeature(features, currentFeature);
            currentFeature.title = getResources().getString(R.string.label_endless);
            currentFeature = AppUtils.addFeature(features, currentFeature);
            currentFeature.title = getResources().getString(R.string.label_no_ads);

            features.add(currentFeature);

            refreshFeaturesView();
        }

        // Init plans list
        if (BillingManager.getInstance().subscriptionProducts != null) {
            // Plans are built only when subscription products were loaded; otherwise the subscribe
            // button is hidden, plans stays null and no purchase sync starts.
            List<ProductDetails> l = BillingManager.getInstance().subscriptionProducts;

            // Init plans list
            Analytics.logEvent(BillingManager.getInstance().subscriptionProducts.size(), "", "", "event_app_sub_handling_sub_products");

            if (plans == null) {
                plans = new ArrayList<>();
            }

            for (int i = 0; i < l.size(); i++) {

                pendingPlan = new PlanItem();
                pendingPlan.productId = l.get(i).getProductId();
                pendingPlan.productDetails = l.get(i);

                List<ProductDetails.SubscriptionOfferDetails> subscriptionOffers = l.get(i).getSubscriptionOfferDetails();
                // Two offers are read as trial plus base offer, so pricing comes from index 1; one
                // offer means no trial and index 0; any other count leaves hasFreeTrial and the
                // price fields at their PlanItem defaults.
                if (subscriptionOffers.size() == 2) {
                    pendingPlan.hasFreeTrial = true;
                    readPricingPhases(l.get(i).getSubscriptionOfferDetails().get(1));
                } else if (l.get(i).getSubscriptionOfferDetails().size() == 1) {
                    pendingPlan.hasFreeTrial = false;
                    readPricingPhases(l.get(i).getSubscriptionOfferDetails().get(0));
                }

                // planType fixes display order, since refreshPlansView sorts highest first: annual
                // 1, monthly 2, weekly 3, lifetime 4. With a price string of 9.99, the yearly
                // description is the yearly label, then " - 9.99/", then the lowercased per-year
                // label.
                if (pendingPlan.productId.equals("annual_subscription")) {

                    pendingPlan.planType = 1;
                    pendingPlan.isBestPrice = false;
                    pendingPlan.title = pendingPlan.hasFreeTrial ? getResources().getString(R.string.label_3_days_free_trial) : getResources().getString(R.string.label_yearly);
                    pendingPlan.description = getResources().getString(R.string.label_yearly) + " - " + pendingPlan.price + "/" + getResources().getString(R.string.label_per_year).toLowerCase();
                } else if (pendingPlan.productId.equals("monthly_subscription")) {

                    pendingPlan.planType = 2;
                    pendingPlan.isSelected = false;
                    pendingPlan.title = pendingPlan.hasFreeTrial ? getResources().getString(R.string.label_3_days_free_trial) : getResources().getString(R.string.label_monthly);
                    pendingPlan.description = getResources().getString(R.string.label_monthly) + " - " + pendingPlan.price + "/" + getResources().getString(R.string.label_per_month).toLowerCase();
                } else if (pendingPlan.productId.equals("weekly_subscription")) {

                    pendingPlan.planType = 3;
                    pendingPlan.isSelected = false;
                    pendingPlan.isBestPrice = false;
                    pendingPlan.title = pendingPlan.hasFreeTrial ? getResources().getString(R.string.label_3_days_free_trial) : getResources().getString(R.string.label_weekly);
                    pendingPlan.description = getResources().getString(R.string.label_weekly) + " - " + pendingPlan.price + "/" + getResources().getString(R.string.label_per_week).toLowerCase();
                }

                // Monthly plans are built like the others but not added, so the list gets annual,
                // weekly and any other product id, the last with default fields.
                if (!pendingPlan.productId.equals("monthly_subscription")) {
                    plans.add(pendingPlan);
                }
            }


            // Initializing in app products plans list
            if (BillingManager.getInstance().inAppProducts != null) {
                List<ProductDetails> l1 = BillingManager.getInstance().inAppProducts;

                Analytics.logEvent(BillingManager.getInstance().inAppProducts.size(), "", "", "event_app_sub_handling_in_app_products");

                if (plans == null) {
                    plans = new ArrayList<>();
                }

                if (l1 != null && l1.size() > 0) {
                    for (int i = 0; i < l1.size(); i++) {
                        // Only the first product with this id becomes a plan; the break ends the
                        // scan.
                        if (l1.get(i).getProductId().equals("lifetime_subscription")) {

                            PlanItem pItem = new PlanItem();
                            pItem.productId = l1.get(i).getProductId();
                            pItem.productDetails = l1.get(i);

                            // With no one-time offer, price stays at its default, and that default is
                            // what appears in the description.
                            if (l1.get(i).getOneTimePurchaseOfferDetails() != null) {
                                pItem.price = l1.get(i).getOneTimePurchaseOfferDetails().getFormattedPrice();
                                pItem.priceMicros = l1.get(i).getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                            }

                            pItem.planType = 4;
                            pItem.title = getResources().getString(R.string.label_lifetime);
                            if (getResources().getString(R.string.app_name).contains("ART") || getResources().getString(R.string.app_name).contains("Artify")) {
                            }

                            pItem.description = getResources().getString(R.string.label_purchase_lifetime) + " - " + pItem.price;
                            // Annual and weekly set this flag false, so lifetime is the plan
                            // refreshPlanSelection(false) preselects unless an earlier entry also
                            // has it set.
                            pItem.isBestPrice = true;

                            plans.add(pItem);
                            break;
                        }
                    }
                }

                // Preselection and the list redraw run whether or not a lifetime plan was found.
                refreshPlanSelection(false);
            } else {
                Analytics.logEvent(0, "inapp", "", "event_app_sub_products_not_found");
                refreshPlanSelection(false);
            }

            Analytics.logEvent(0, "inapp", "", "event_app_sub_sync_purchase_start");
            // Starts the sync chain with in-app purchases; results reach onPurchasesSynced, and an
            // empty in-app result moves on to a "subs" query.
            BillingManager.getInstance().queryPurchases(activity, "inapp", this, this);

        } else {
            subscribeButton.setVisibility(View.GONE);
            Analytics.logEvent(0, "subs", "", "event_app_sub_products_not_found");

            Toast.makeText(activity, "Unable to fetch plans right now, please try again", Toast.LENGTH_SHORT).show();
        }

        if (user == null) {
            // Runs only when no stored user was found; onUserSynced later keeps the user it
            // returns.
            purchaseSyncHelper.new UserUploadTask().execute();
        }
    }

    @Override
    public void onPlanResult(long userId, ActiveSubscription activeSubscription) {
        this.activeSubscription = activeSubscription;

        if(activeSubscription != null) {
            String productId = activeSubscription.productId;
            String source = activeSubscription.email;
            int credits = activeSubscription.remainingCredits;

            boolean found = false;
            int i = 0;
            // Clears isPurchased on each plan before the first one whose productId matches and
            // stops there; with no match every plan is cleared and i ends at plans.size(). With
            // [lifetime, weekly, annual] and productId weekly, lifetime is cleared and i stops at
            // 1.
            while (!found && i < plans.size()) {
                if (plans.get(i).productId.equals(productId)) {
                    found = true;
                } else {
                    plans.get(i).isPurchased = false;
                    i++;
                }
            }

            if (found) {
                plans.get(i).isPurchased = true;
                plans.get(i).isSelected = true;

                // remainingCredits above zero counts as active; zero or a negative count marks the
                // plan expired.
                if (credits > 0) {
                    plans.get(i).isExpired = false;
                    Analytics.logEvent(0, plans.get(i).productId.toLowerCase(), "", "event_app_sub_plan_activated");
                } else {
                    plans.get(i).isExpired = true;
                    Analytics.logEvent(0, "", plans.get(i).productId.toLowerCase(), "event_app_sub_plan_expired");
                }

                selectedPlan = plans.get(i);
                // Passing true skips best-price preselection, so the purchased plan stays
                // selected.
                refreshPlanSelection(true);
                return;
            }

            // With no matching plan, the email field is compared with "inapp"; when it holds that
            // value, a "subs" purchase query follows, so in-app results fall through to
            // subscriptions.
            if (source.equals("inapp")) {
                Analytics.logEvent(0, "", "", "event_app_sub_sync_purchase_start");
                BillingManager.getInstance().queryPurchases(activity, "subs", this, this);
            }
        }
    }

    /**
     * With plansRefreshed false, the first plan flagged best price becomes selected; then every
     * selected plan with a free trial is passed to planListener, which re-sorts and launches the
     * billing flow for it, before the list is redrawn.
     */
    public final void refreshPlanSelection(boolean plansRefreshed) {
        if (!plansRefreshed) {
            for (int i = 0; i < plans.size(); i++) {
                if (plans.get(i).isBestPrice) {
                    plans.get(i).isSelected = true;
                    selectedPlan = plans.get(i);
                    break;
                }
            }
        }

        for (int i = 0; i < plans.size(); i++) {
            if (plans.get(i).hasFreeTrial && plans.get(i).isSelected) {
                planListener.onPlanSelected(plans.get(i), i);
            }
        }

        refreshPlansView();
    }

    public final void refreshPlansView() {
        if (plans != null && plans.size() > 0) {
            // Reorder data by plan type, highest first
            Collections.sort(plans, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    // Comparing o2 to o1 gives descending planType: [annual 1, weekly 3, lifetime
                    // 4] becomes [lifetime 4, weekly 3, annual 1].
                    return ((Integer) ((PlanItem) o2).planType).compareTo(((PlanItem) o1).planType);
                }
            });

            // Update list
            if (plansAdapter == null) {
                // The adapter is created on the first call only; later calls keep it and just
                // notify it of changes.
                plansAdapter = new SubscriptionPlanAdapter(activity, plans, planListener);
                plansList.setAdapter(plansAdapter);
            } else {
                plansList.invalidate();
                plansAdapter.notifyDataSetChanged();
            }
        }

        // A new LinearLayoutManager is set on every refresh, including when plans is null or
        // empty.
        plansLayoutManager = new LinearLayoutManager(activity);
        plansList.setLayoutManager(plansLayoutManager);
    }

    public final void refreshFeaturesView() {
        if (features != null && features.size() > 0) {
            // Mirrors the plans refresh: the adapter is created once, then only notified.
            if (featuresAdapter == null) {
                featuresAdapter = new FeatureAdapter(activity, features);
                featuresList.setAdapter(featuresAdapter);
            } else {
                featuresList.invalidate();
                featuresAdapter.notifyDataSetChanged();
            }
        } else {
            Analytics.logEvent(0, "", "", "event_app_sub_features_list_empty");
        }
    }

    @Override
    public void onPurchasesSynced(final List<Purchase> purchases, final String source) {
        super.onPurchasesSynced(purchases, source);

        try {
            // runOnUiThread runs the Runnable at once when already on the UI thread, so this catch
            // covers its body only in that case; when posted from another thread, exceptions in
            // run are not caught here.
            runOnUiThread(new Runnable() {
                public void run() {
                    Analytics.logEvent((purchases != null) ? purchases.size() : 0, source, "", "event_app_sub_sync_purchase_result");
                    handlePurchaseResult(purchases, source);
                }
            });
        } catch (Exception e) {
            Analytics.logEvent(0, "", e.getMessage(), "event_app_sub_sync_purchase_failed");
        }
    }

    public void handlePurchaseResult(List<Purchase> purchases, String source) {
        // Reloads user from prefs when it is still null but some JSON has since been stored.
        if (user == null && prefs.getUserJson().length() > 0) {
            user = JsonUtils.fromJson(prefs.getUserJson(), SubscriptionInfo.class);
        }

        // Empty data fetched. Try again.
        if (purchases.size() == 0) {
            // On an empty result, chat-named apps run PlanRenewTask with the user's id, and an
            // "inapp" source continues with a "subs" query; an empty "subs" result ends here.
            if (getResources().getString(R.string.app_name).contains("Chat")) {
                restoreHelper.new PlanRenewTask(true, 0, user.id, source).execute();
            }

            if (source.equals("inapp")) {
                Analytics.logEvent(0, "subs", "", "event_app_sub_sync_purchase_start");
                BillingManager.getInstance().queryPurchases(activity, "subs", null, this);
            }

            return;
        }

        // Fetched some data. Restore
        Collections.sort(purchases, new PurchaseComparator(this));
        // Purchases are ordered by PurchaseComparator before PlanInsertTask handles them with the
        // user's id, and its plan result returns through onPlanResult.
        restoreHelper.new PlanInsertTask(purchases, source, user.id,false).execute();
    }

    /**
     * Leaving out super keeps the activity open, so the close icon is the only way out through
     * this screen's controls.
     */
    @Override
    public void onBackPressed() {
        // Back press is ignored on this screen
    }

    @Override
    public void onUserSynced(long code, SubscriptionInfo user) {
        // Replaces whatever user was loaded from prefs with the one UserSyncer returns.
        this.user = user;
    }

    /**
     * Set by a field initializer, so it exists before onCreate and is ready when
     * refreshPlanSelection calls it.
     */
    public SubscriptionPlanAdapter.SubscriptionPlanListener planListener = new SubscriptionPlanAdapter.SubscriptionPlanListener() {
        @Override
        public void onPlanSelected(PlanItem plan, int index) {
            for (int i = 0; i < plans.size(); i++) {
                plans.get(i).isSelected = false;
            }
            // The loop above cleared every flag, so the tapped plan always ends up selected here.
            if (plans.get(index).isSelected) {
                plans.get(index).isSelected = false;
            } else {
                plans.get(index).isSelected = true;
            }
            selectedPlan = plans.get(index);

            StringBuilder sb = AppUtils.newBuilder("event_app_sub_")
                    .append(selectedPlan.productId.toLowerCase());
            String planName = sb.toString();
            // The event name is the lowercased product id followed by "_clicked", after the prefix
            // from newBuilder.
            planName += "_clicked";
            Analytics.logEvent(0, selectedPlan.productId, "", planName);

            // Re-sorting can move plans, but selectedPlan already holds the tapped object, so the
            // purchase that follows uses it; each tap goes straight to the billing flow.
            refreshPlansView();

            purchaseSelectedPlan();
        }
    };
}
