/*
 * Turns billing purchases into stored subscription rows with credit counts and notifies a
 * PlanResultListener. It also chains into UserSyncer and PlanSyncer to keep the device's user row
 * and daily plan row in step. The handler is the listener of both syncers it creates, so their
 * callbacks come back here. Inner tasks share the outer fields purchase, result and helper.
 * PlanInsertTask fills purchase, writes it, then starts PlanRefreshTask, which reads
 * purchase.productId and so must run after purchase is set. The other tasks grant, renew or adjust
 * credits for a row keyed by purchase time, and only some of them call the listener.
 */
package app.billing;

import android.app.Activity;
import android.os.AsyncTask;

import com.android.billingclient.api.Purchase;
import com.app.ai.art.generator.R;

import java.util.List;

import app.analytics.Analytics;
import app.db.DatabaseClient;
import app.model.ActiveSubscription;
import app.model.DailyPlan;
import app.model.SubscriptionInfo;
import app.prefs.PreferenceStore;
import app.repository.SubscriptionRepository;

/**
 * Implements both sync listeners with empty bodies, so the user and plan chains started from here
 * end without further action in this class.
 */
public class PurchaseHandler implements UserSyncer.UserSyncListener, PlanSyncer.PlanSyncListener {

    public SubscriptionRepository helper;
    public ActiveSubscription purchase;
    /**
     * Holds the DAO return value of the last write. Values of 1 or more count as success in
     * PlanInsertTask and PlanRenewTask.
     */
    public long result = 0;
    public Activity activity;
    public PlanResultListener listener;
    public UserSyncer userSyncer;
    public PlanSyncer planSyncer;
    public PreferenceStore preferences;

    /**
     * Constructor for class
     *
     * @param activity calling context/activity
     * @param l        callback listener
     */
    public PurchaseHandler(Activity activity, PlanResultListener l) {

        this.activity = activity;
        listener = l;

        preferences = new PreferenceStore(activity);

        // Both syncers receive this object as their listener, so their results are delivered to
        // the two callbacks below.
        userSyncer = new UserSyncer(activity, this);
        planSyncer = new PlanSyncer(activity, this);
    }

    @Override
    public void onUserSynced(long result, SubscriptionInfo user) {
    }

    @Override
    public void onPlanSynced(long status, DailyPlan plan) {
    }

    /**
     * Looks up the subscription stored under the purchase time passed as planId and reports it.
     */
    public class PlanGrantTask extends AsyncTask<Void, Void, Void> {
        public long planId;
        public boolean premium;

        public PlanGrantTask(long planId, boolean premium) {
            this.planId = planId;
            this.premium = premium;
        }

        @Override
        public Void doInBackground(Void... params) {

            helper = new SubscriptionRepository(activity);

            purchase = DatabaseClient.getInstance(activity).database
                    .subscriptionDao().getByTime(planId);

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Reports a found row. When premium is set it also reports if the lookup returned
            // null, so the listener must accept a null purchase in that case. The status is
            // whatever the last write left in result.
            if (purchase != null || premium)
                listener.onPlanResult(PurchaseHandler.this.result, purchase);
        }
    }

    public class PlanRefreshTask extends AsyncTask<Void, Void, Void> {
        public long time;

        public PlanRefreshTask(long time) {
            this.time = time;
        }


        @Override
        public Void doInBackground(Void... params) {

            helper = new SubscriptionRepository(activity);

            // Narrows the lookup to the product of the purchase currently held, so purchase must
            // already be set, as PlanInsertTask does. The found row, or null, replaces it.
            purchase = DatabaseClient.getInstance(activity).database.subscriptionDao()
                    .getByTimeAndProduct(time, purchase.productId);

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (purchase != null)
                listener.onPlanResult(PurchaseHandler.this.result, purchase);
        }
    }

    public class PlanRenewTask extends AsyncTask<Void, Void, Void> {
        public boolean premium;
        public int credits;
        public long time;
        public String planId;

        public PlanRenewTask(boolean premium, int credits, long time, String planId) {
            this.premium = premium;
            this.credits = credits;
            this.time = time;
            this.planId = planId;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... params) {

            helper = new SubscriptionRepository(activity);

            // Credits are renewed only for a row matching both purchase time and product.
            // Otherwise result is set to 0, so the check in onPostExecute does not fire.
            if (DatabaseClient.getInstance(activity).database.subscriptionDao().existsByTimeAndProduct(time, planId)) {
                result = DatabaseClient.getInstance(helper.context)
                        .database.subscriptionDao().renewCredits(premium, credits, time);
            } else {
                result = 0;
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The outer class name is needed because the parameter named result hides the field.
            // Example: renewCredits returning 1 with premium true passes 1 ≥ 1 and reloads the
            // user row with premium false and loadRemote true.
            if (PurchaseHandler.this.result >= 1 && premium) {
                userSyncer.new UserLoadTask(false, true).execute();
            }
        }
    }

    public class PlanCreditTask extends AsyncTask<Void, Void, Void> {
        public boolean premium;
        public int credits;
        public long time;

        public PlanCreditTask(boolean premium, int credits, long time) {
            this.premium = premium;
            this.credits = credits;
            this.time = time;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... params) {

            helper = new SubscriptionRepository(activity);

            // Only the purchase time is matched here, unlike PlanRenewTask, which also checks the
            // product. The outcome is only stored in result, and no follow-up task starts.
            if (DatabaseClient.getInstance(activity).database.subscriptionDao().existsByTime(time)) {
                result = DatabaseClient.getInstance(helper.context).database.subscriptionDao().updateCredits(premium, credits, time);
            } else {
                result = 0;
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    public class PlanInsertTask extends AsyncTask<Void, Void, Void> {
        public List<Purchase> purchases;
        public String email;
        public long time;
        public boolean premium;
        public String productId;
        public String orderId;
        public String purchaseToken;

        public PlanInsertTask(List<Purchase> purchases, String email, long time,
                              boolean premium) {
            this.purchases = purchases;
            this.email = email;
            this.time = time;
            this.premium = premium;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Only the first purchase and its first product are read, so the list must hold at
            // least one purchase with at least one product.
            Purchase purchase = purchases.get(0);
            productId = purchase.getProducts().get(0);
            orderId = purchase.getOrderId();
            purchaseToken = purchase.getPurchaseToken();

            PurchaseHandler.this.purchase = new ActiveSubscription();
            PurchaseHandler.this.purchase.orderId = orderId;
            PurchaseHandler.this.purchase.purchaseToken = purchaseToken;
            PurchaseHandler.this.purchase.purchaseTime = time;
            PurchaseHandler.this.purchase.productId = productId;
            PurchaseHandler.this.purchase.email = email;
            // Each listed product id sets total and remaining credits to the same starting value;
            // for example, 100_plan gives 100 of 100. An id not listed here leaves both credit
            // fields as ActiveSubscription sets them.
            if (productId.equals("50_plan")) {
                PurchaseHandler.this.purchase.totalCredits = 50;
                PurchaseHandler.this.purchase.remainingCredits = 50;
            } else if (productId.equals("100_plan")) {
                PurchaseHandler.this.purchase.totalCredits = 100;
                PurchaseHandler.this.purchase.remainingCredits = 100;
            } else if (productId.equals("200_plan")) {
                PurchaseHandler.this.purchase.totalCredits = 200;
                PurchaseHandler.this.purchase.remainingCredits = 200;
            } else if (productId.equals("weekly_subscription")) {
                PurchaseHandler.this.purchase.totalCredits = 125;
                PurchaseHandler.this.purchase.remainingCredits = 125;
            } else if (productId.equals("annual_subscription")) {
                PurchaseHandler.this.purchase.totalCredits = 250;
                PurchaseHandler.this.purchase.remainingCredits = 250;
            } else if (productId.equals("lifetime_subscription")) {
                // For the lifetime product the total depends on the app name resource: 700 when it
                // contains either of two strings, otherwise 500. Remaining credits then copy the
                // total.
                if (PurchaseHandler.this.activity.getResources().getString(
                        R.string.app_name).contains("ART") ||
                        PurchaseHandler.this.activity.getResources().getString(
                                R.string.app_name).contains("Artify")) {
                    PurchaseHandler.this.purchase.totalCredits = 700;
                } else {
                    PurchaseHandler.this.purchase.totalCredits = 500;
                }
                PurchaseHandler.this.purchase.remainingCredits = PurchaseHandler.this.purchase.totalCredits;
            }

            PurchaseHandler.this.purchase.cancelled = false;

            PurchaseHandler.this.purchase.creditsExhausted = false;
            // A stored premium flag overrides the starting balance. Example: is_premium true, a
            // stored product id and premium_credit_count 30 on 100_plan give totalCredits 100 and
            // remainingCredits 30. With no stored product id and a count of 0, remaining keeps 100
            // and creditsExhausted becomes true.
            if (preferences.sharedPreferences.getBoolean("is_premium", false)) {
                boolean premiumIdAvailable = preferences.sharedPreferences.getString("premium_product_id",
                        "").length() > 0;
                if (premiumIdAvailable) {
                    PurchaseHandler.this.purchase.remainingCredits = preferences.sharedPreferences.getInt(
                            "premium_credit_count", 0);
                } else if (preferences.sharedPreferences.getInt(
                        "premium_credit_count", 0) == 0) {
                    PurchaseHandler.this.purchase.creditsExhausted = true;
                }
            }
        }

        @Override
        public Void doInBackground(Void... params) {

            if (PurchaseHandler.this.purchase != null) {

                // A null order id is replaced with an empty string before the lookup, so the
                // existence check and the write both receive a non-null value.
                if (PurchaseHandler.this.purchase.orderId == null)
                    PurchaseHandler.this.purchase.orderId = "";

                helper = new SubscriptionRepository(activity);

                // Rows are matched by order id. A new order is inserted; a known one is rewritten
                // only when premium is set, otherwise result becomes 0 and counts as failure
                // below.
                if (DatabaseClient.getInstance(activity)
                        .database.subscriptionDao()
                        .existsByOrderId(PurchaseHandler.this.purchase.orderId)) {

                    if (premium)
                        result = DatabaseClient.getInstance(helper.context)
                                .database.subscriptionDao().update(PurchaseHandler.this.purchase);
                    else
                        result = 0;
                } else {

                    result = DatabaseClient.getInstance(helper.context)
                            .database.subscriptionDao().insert(PurchaseHandler.this.purchase);
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The status string carries the raw DAO result into whichever analytics event is
            // logged.
            String status = String.valueOf(PurchaseHandler.this.result);
            if (PurchaseHandler.this.result >= 1) {
                Analytics.logEvent(0L, status, "", "event_app_db_plan_inserted_success");
                // On success, the user row is reloaded with premium true and a daily plan row is
                // created for the order through PlanSyncer. The plan check passes premium false,
                // so an existing plan row for today stays unchanged.
                userSyncer.new UserLoadTask(true, true).execute();
                planSyncer.new PlanCheckTask(orderId, false).execute();
            } else {
                Analytics.logEvent(0L, status, "", "event_app_db_plan_insert_failed");
            }

            // The refresh runs on success and on failure alike, and it is the step that delivers
            // the row to the listener.
            if (PurchaseHandler.this.activity != null)
                new PlanRefreshTask(time).execute();
        }
    }

    public interface PlanResultListener {
        void onPlanResult(long status, ActiveSubscription purchase);
    }
}
