/*
 * Drives the app's Room-backed record jobs under Robolectric. It covers the splash screen's user
 * row and the PurchaseHandler and PlanSyncer tasks that write subscriptions, credits and daily
 * usage rows. Each task runs off the main thread and reports through a callback on the main
 * looper. A test therefore starts a task, then calls await, which pumps the looper until a
 * callback field or a database read shows the result. Database reads go through bg because Room
 * refuses the main thread. setUp fixes the Android ID to device-1, which the user rows are looked
 * up by, and builds a plain Activity that serves as every task's context.
 */
package records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import com.android.billingclient.api.Purchase;
import com.lib.art.gen.main.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import app.billing.PlanSyncer;
import app.billing.PurchaseHandler;
import app.db.AppDatabase;
import app.db.DatabaseClient;
import app.model.ActiveSubscription;
import app.model.DailyPlan;
import app.prefs.PreferenceStore;
import app.util.JsonUtils;

@RunWith(RobolectricTestRunner.class)
public class RecordsJobsTest {

    private Activity activity;
    /**
     * Set by the PurchaseHandler callback; insert clears it first, so await can tell a fresh
     * result from a stale one.
     */
    private ActiveSubscription planResult;
    /**
     * Set by the PlanSyncer callback in the tests that build one; cleared by hand before each
     * wait.
     */
    private DailyPlan usageResult;

    @Before
    public void setUp() {
        // Must be set before any activity is built, so the splash reads this id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "android_id", "device-1");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static AppDatabase db() {
        // The tests read through this instance the same database that the tasks write to.
        return DatabaseClient.getInstance(RuntimeEnvironment.getApplication()).database;
    }

    /** Room refuses the main thread: reads run on a thread of their own. */
    private static <T> T bg(Callable<T> read) throws Exception {
        // get blocks until the read finishes and rethrows any failure wrapped in an
        // ExecutionException.
        return Executors.newSingleThreadExecutor().submit(read).get();
    }

    private static int count(String sql) throws Exception {
        return bg(() -> {
            // Assumes a one-row, one-column result such as COUNT(*); moveToFirst's result is not
            // checked.
            android.database.Cursor c = db().query(sql, null);
            c.moveToFirst();
            return c.getInt(0);
        });
    }

    /** Runs the main looper until the background tasks have delivered what check waits for. */
    private static void await(Callable<Boolean> check) throws Exception {
        // Runs at most 500 rounds of a looper idle plus a 10 ms sleep, about five seconds, before
        // failing. The sleep lets background threads post, and idle runs what they posted.
        for (int i = 0; i < 500 && !check.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", check.call());
    }

    private static Purchase purchase(String orderId, String productId) throws Exception {
        // Builds the purchase JSON with a token derived from the order id (for example, GPA.1
        // gives token-GPA.1) and a purchaseTime of 1; the signature is empty.
        return new Purchase("{\"orderId\":\"" + orderId + "\",\"productId\":\"" + productId
                + "\",\"purchaseToken\":\"token-" + orderId + "\",\"purchaseTime\":1}", "");
    }

    private PurchaseHandler handler() {
        // The callback keeps only the plan; the status is ignored.
        return new PurchaseHandler(activity, (status, plan) -> planResult = plan);
    }

    private void insert(String orderId, String productId, boolean premium) throws Exception {
        planResult = null;
        // PlanInsertTask is an inner class, so it needs a handler instance. It takes the one
        // purchase, the type inapp, the value 7L that later reads look rows up by with getByTime,
        // and the premium flag.
        handler().new PlanInsertTask(Collections.singletonList(purchase(orderId, productId)), "inapp", 7L, premium).execute();
        await(() -> planResult != null);
    }

    @Test
    public void splashStoresTheUserOnceAndItsJson() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        await(() -> new PreferenceStore(activity).getUserJson().contains("device-1"));
        // A second launch of the splash must add no second user row for device-1.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // A launch that must do nothing gives no result to await, so a fixed wait plus one idle
        // gives its tasks a chance to run.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count("SELECT COUNT(*) FROM users"));
    }

    @Test
    public void purchaseIsRecordedUserMadePremiumAndDailyRowMade() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Waits for the splash to store the user, so the later premium check has a row to read.
        await(() -> bg(() -> db().userDao().exists("device-1")));
        insert("GPA.1", "100_plan", false);
        // 100_plan is expected to grant 100 credits, and the plan's email field to carry the
        // purchase type inapp.
        assertEquals(100, planResult.remainingCredits);
        assertEquals("inapp", planResult.email);
        await(() -> bg(() -> db().userDao().getByDeviceId("device-1")).premium
                && bg(() -> db().dailyPlanDao().getByOrderId("GPA.1")) != null);
        DailyPlan day = bg(() -> db().dailyPlanDao().getByOrderId("GPA.1"));
        // The new daily row takes its limit from the daily_count_limit integer resource and its
        // date from JsonUtils.currentDate.
        assertEquals(activity.getResources().getInteger(com.app.ai.art.generator.R.integer.daily_count_limit), day.dailyLimit);
        assertEquals(JsonUtils.currentDate(), day.createdDate);
    }

    @Test
    public void generationReadsAndWritesCreditsAndUsage() throws Exception {
        insert("GPA.2", "50_plan", false);
        planResult = null;
        // PlanGrantTask for 7L is expected to hand back the plan inserted above, with its 50
        // credits.
        handler().new PlanGrantTask(7L, true).execute();
        await(() -> planResult != null);
        assertEquals(50, planResult.remainingCredits);

        // PlanCreditTask with true and 0 is expected to set remaining credits to 0 and mark the
        // credits as exhausted.
        handler().new PlanCreditTask(true, 0, 7L).execute();
        await(() -> bg(() -> db().subscriptionDao().getByTime(7L)).creditsExhausted);
        assertEquals(0, bg(() -> db().subscriptionDao().getByTime(7L)).remainingCredits);

        PlanSyncer syncer = new PlanSyncer(activity, (status, plan) -> usageResult = plan);
        syncer.new PlanCheckTask("GPA.2", false).execute();
        await(() -> usageResult != null);
        // Edits the returned row in memory; PlanFetchTask must then persist the new dailyLimit of
        // 3.
        usageResult.dailyLimit = 3;
        usageResult.limitReached = false;
        syncer.new PlanFetchTask(usageResult).execute();
        await(() -> bg(() -> db().dailyPlanDao().getByOrderId("GPA.2")).dailyLimit == 3);
    }

    @Test
    public void creditsFollowTheProductId() throws Exception {
        String[] products = {"50_plan", "100_plan", "200_plan", "weekly_subscription", "annual_subscription", "lifetime_subscription"};
        // The expected credits, matched index for index with products: for example,
        // weekly_subscription gives 125 and lifetime_subscription gives 700.
        int[] credits = {50, 100, 200, 125, 250, 700};
        for (int i = 0; i < products.length; i++) {
            String product = products[i];
            // A distinct order id per product keeps each insert a new row, found again by 7L and
            // the product id.
            insert("order-" + i, product, false);
            assertEquals(product, credits[i], bg(() -> db().subscriptionDao().getByTimeAndProduct(7L, product)).totalCredits);
        }
    }

    @Test
    public void duplicateOrderIsOnlyUpdatedForPremium() throws Exception {
        insert("GPA.3", "50_plan", false);
        // Sets remaining credits to 10, so any later overwrite would show.
        handler().new PlanCreditTask(false, 10, 7L).execute();
        await(() -> bg(() -> db().subscriptionDao().getByTime(7L)).remainingCredits == 10);
        // The same order again without premium leaves the existing row at 10 credits.
        insert("GPA.3", "50_plan", false);
        assertEquals(10, bg(() -> db().subscriptionDao().getByTime(7L)).remainingCredits);
        // With premium true, the row is rewritten and the product's 50 credits come back.
        insert("GPA.3", "50_plan", true);
        assertEquals(50, bg(() -> db().subscriptionDao().getByTime(7L)).remainingCredits);
    }

    @Test
    public void storedPremiumFlagDecidesCredits() throws Exception {
        PreferenceStore prefs = new PreferenceStore(activity);
        // Stored premium prefs override product credits: with is_premium true and 100_plan, the
        // insert reports the stored 42, not 100.
        prefs.editor.putBoolean("is_premium", true).putString("premium_product_id", "100_plan")
                .putInt("premium_credit_count", 42).commit();
        insert("GPA.4", "100_plan", false);
        assertEquals(42, planResult.remainingCredits);
        assertFalse(planResult.creditsExhausted);

        // Clearing the product id and count while is_premium stays true makes a 200_plan insert
        // come out exhausted instead of getting 200 credits.
        prefs.editor.putString("premium_product_id", "").putInt("premium_credit_count", 0).commit();
        insert("GPA.5", "200_plan", false);
        assertTrue(bg(() -> db().subscriptionDao().getByTimeAndProduct(7L, "200_plan")).creditsExhausted);
    }

    @Test
    public void oneDailyRowPerOrderAndDate() throws Exception {
        PlanSyncer syncer = new PlanSyncer(activity, (status, plan) -> usageResult = plan);
        // Checking order A twice and then B must leave one daily row for each, so a repeated check
        // on the same date reuses the row.
        for (String order : new String[]{"A", "A", "B"}) {
            usageResult = null;
            syncer.new PlanCheckTask(order, false).execute();
            await(() -> usageResult != null);
        }
        assertEquals(1, count("SELECT COUNT(*) FROM daily_plans WHERE orderId = 'A'"));
        assertEquals(1, count("SELECT COUNT(*) FROM daily_plans WHERE orderId = 'B'"));
    }
}
