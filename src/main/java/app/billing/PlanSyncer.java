/*
 * Records a daily plan row for an order in the local database and reports the stored row through
 * PlanSyncListener. PlanCheckTask builds a fresh DailyPlan on the UI thread. It inserts that plan,
 * or, when a row already exists for the same order and today's date, updates it only if premium is
 * set. It then starts PlanStoreTask, which reloads the row by order id and calls the listener. All
 * tasks pass data through the outer fields plan, result and api, so tasks running at the same time
 * overwrite each other's values. PlanFetchTask stamps and updates a given plan without calling any
 * listener.
 */
package app.billing;

import android.app.Activity;
import android.os.AsyncTask;

import com.app.ai.art.generator.R;

import app.db.DatabaseClient;
import app.model.DailyPlan;
import app.repository.DailyPlanRepository;
import app.util.JsonUtils;

public class PlanSyncer {

    public DailyPlanRepository api;
    /**
     * Set by PlanCheckTask and PlanFetchTask from the DAO write. PlanStoreTask reports it to the
     * listener as the status.
     */
    public long result = 0;
    public Activity activity;
    public PlanSyncListener listener;
    public DailyPlan plan;

    public PlanSyncer(Activity activity, PlanSyncListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public class PlanCheckTask extends AsyncTask<Void, Void, Void> {
        public String planId;
        public boolean premium;

        public PlanCheckTask(String planId, boolean premium) {
            this.planId = planId;
            this.premium = premium;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // onPreExecute runs on the UI thread before doInBackground, so the plan is fully built
            // before the database step reads it. The created and updated stamps start out equal.
            PlanSyncer.this.plan = new DailyPlan();
            PlanSyncer.this.plan.orderId = planId;
            // The daily limit comes from an integer resource, so each new plan starts with the
            // configured limit and with limitReached false.
            PlanSyncer.this.plan.dailyLimit = PlanSyncer.this.activity.getResources().getInteger(R.integer.daily_count_limit);

            PlanSyncer.this.plan.limitReached = false;
            PlanSyncer.this.plan.createdDate = JsonUtils.currentDate();
            PlanSyncer.this.plan.createdTime = JsonUtils.currentTime();

            PlanSyncer.this.plan.updatedDate = JsonUtils.currentDate();
            PlanSyncer.this.plan.updatedTime = JsonUtils.currentTime();
        }

        @Override
        public Void doInBackground(Void... params) {

            if (PlanSyncer.this.plan != null) {

                PlanSyncer.this.api = new DailyPlanRepository(PlanSyncer.this.activity);

                // Existence is checked by order id together with today's date, so a row from an
                // earlier day does not count and leads to an insert. Example: with premium false
                // and a row already present for today, result becomes 0 and nothing is written,
                // but the chain still reloads and reports the stored row.
                if (DatabaseClient.getInstance(PlanSyncer.this.api.context).database.dailyPlanDao().exists(
                        PlanSyncer.this.plan.orderId,
                        JsonUtils.currentDate())) {

                    if (premium)
                        PlanSyncer.this.result = DatabaseClient.getInstance(PlanSyncer.this.api.context).database.dailyPlanDao().update(
                                PlanSyncer.this.plan);
                    else
                        PlanSyncer.this.result = 0;
                } else {

                    PlanSyncer.this.result = DatabaseClient.getInstance(PlanSyncer.this.api.context).database.dailyPlanDao().insert(
                            PlanSyncer.this.plan);
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The reload starts only while an activity is held, and it looks up the order id of
            // the plan built in onPreExecute.
            if (PlanSyncer.this.activity != null)
                new PlanStoreTask(PlanSyncer.this.plan.orderId).execute();
        }
    }

    public class PlanStoreTask extends AsyncTask<Void, Void, Void> {
        public String planId;

        public PlanStoreTask(String planId) {
            this.planId = planId;
        }

        @Override
        public Void doInBackground(Void... params) {

            PlanSyncer.this.api = new DailyPlanRepository(PlanSyncer.this.activity);

            // Replaces the outer plan with the stored row, so the listener sees database values
            // instead of the object built in PlanCheckTask. A missing row leaves plan null.
            PlanSyncer.this.plan = DatabaseClient.getInstance(PlanSyncer.this.activity).database.dailyPlanDao().getByOrderId(
                    planId);

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);

            // No callback happens when the lookup found nothing.
            if (PlanSyncer.this.plan != null) {
                PlanSyncer.this.listener.onPlanSynced(PlanSyncer.this.result, PlanSyncer.this.plan);
            }
        }
    }

    public class PlanFetchTask extends AsyncTask<Void, Void, Void> {
        public DailyPlan plan;

        public PlanFetchTask(DailyPlan plan) {
            this.plan = plan;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Both update stamps are set on the caller's own object before the update is written.
            plan.updatedDate = JsonUtils.currentDate();
            plan.updatedTime = JsonUtils.currentTime();
        }

        @Override
        public Void doInBackground(Void... params) {

            PlanSyncer.this.api = new DailyPlanRepository(PlanSyncer.this.activity);

            // The update result goes into the shared result field. This task reports to no
            // listener.
            PlanSyncer.this.result = DatabaseClient.getInstance(PlanSyncer.this.activity).database.dailyPlanDao().update(
                    plan);

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    public interface PlanSyncListener {
        void onPlanSynced(long status, DailyPlan plan);
    }
}
