package records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
    private ActiveSubscription planResult;
    private DailyPlan usageResult;

    @Before
    public void setUp() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "android_id", "device-1");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static AppDatabase db() {
        return DatabaseClient.getInstance(RuntimeEnvironment.getApplication()).database;
    }

    /** Runs the main looper until the background tasks have delivered what check waits for. */
    private static void await(Callable<Boolean> check) throws Exception {
        for (int i = 0; i < 500 && !check.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", check.call());
    }

    private static Purchase purchase(String orderId, String productId) throws Exception {
        return new Purchase("{\"orderId\":\"" + orderId + "\",\"productId\":\"" + productId
                + "\",\"purchaseToken\":\"token-" + orderId + "\",\"purchaseTime\":1}", "");
    }

    private PurchaseHandler handler() {
        return new PurchaseHandler(activity, (status, plan) -> planResult = plan);
    }

    private void insert(String orderId, String productId, boolean premium) throws Exception {
        planResult = null;
        handler().new PlanInsertTask(Collections.singletonList(purchase(orderId, productId)), "inapp", 7L, premium).execute();
        await(() -> planResult != null);
    }

    @Test
    public void splashStoresTheUserOnceAndItsJson() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        await(() -> new PreferenceStore(activity).getUserJson().contains("device-1"));
        Robolectric.buildActivity(SplashActivity.class).setup();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        android.database.Cursor c = db().query("SELECT COUNT(*) FROM users", null);
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
    }

    @Test
    public void purchaseIsRecordedUserMadePremiumAndDailyRowMade() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        await(() -> db().userDao().exists("device-1"));
        insert("GPA.1", "100_plan", false);
        assertEquals(100, planResult.remainingCredits);
        assertEquals("inapp", planResult.email);
        await(() -> db().userDao().getByDeviceId("device-1").premium
                && db().dailyPlanDao().getByOrderId("GPA.1") != null);
        DailyPlan day = db().dailyPlanDao().getByOrderId("GPA.1");
        assertEquals(activity.getResources().getInteger(com.app.ai.art.generator.R.integer.daily_count_limit), day.dailyLimit);
        assertEquals(JsonUtils.currentDate(), day.createdDate);
    }

    @Test
    public void generationReadsAndWritesCreditsAndUsage() throws Exception {
        insert("GPA.2", "50_plan", false);
        planResult = null;
        handler().new PlanGrantTask(7L, true).execute();
        await(() -> planResult != null);
        assertEquals(50, planResult.remainingCredits);

        handler().new PlanCreditTask(true, 0, 7L).execute();
        await(() -> db().subscriptionDao().getByTime(7L).creditsExhausted);
        assertEquals(0, db().subscriptionDao().getByTime(7L).remainingCredits);

        PlanSyncer syncer = new PlanSyncer(activity, (status, plan) -> usageResult = plan);
        syncer.new PlanCheckTask("GPA.2", false).execute();
        await(() -> usageResult != null);
        usageResult.dailyLimit = 3;
        usageResult.limitReached = false;
        syncer.new PlanFetchTask(usageResult).execute();
        await(() -> db().dailyPlanDao().getByOrderId("GPA.2").dailyLimit == 3);
    }

    @Test
    public void creditsFollowTheProductId() throws Exception {
        String[] products = {"50_plan", "100_plan", "200_plan", "weekly_subscription", "annual_subscription", "lifetime_subscription"};
        int[] credits = {50, 100, 200, 125, 250, 700};
        for (int i = 0; i < products.length; i++) {
            insert("order-" + i, products[i], false);
            assertEquals(products[i], credits[i], db().subscriptionDao().getByTimeAndProduct(7L, products[i]).totalCredits);
        }
    }

    @Test
    public void duplicateOrderIsOnlyUpdatedForPremium() throws Exception {
        insert("GPA.3", "50_plan", false);
        handler().new PlanCreditTask(false, 10, 7L).execute();
        await(() -> db().subscriptionDao().getByTime(7L).remainingCredits == 10);
        insert("GPA.3", "50_plan", false);
        assertEquals(10, db().subscriptionDao().getByTime(7L).remainingCredits);
        insert("GPA.3", "50_plan", true);
        assertEquals(50, db().subscriptionDao().getByTime(7L).remainingCredits);
    }

    @Test
    public void storedPremiumFlagDecidesCredits() throws Exception {
        PreferenceStore prefs = new PreferenceStore(activity);
        prefs.editor.putBoolean("is_premium", true).putString("premium_product_id", "100_plan")
                .putInt("premium_credit_count", 42).commit();
        insert("GPA.4", "100_plan", false);
        assertEquals(42, planResult.remainingCredits);
        assertFalse(planResult.creditsExhausted);

        prefs.editor.putString("premium_product_id", "").putInt("premium_credit_count", 0).commit();
        insert("GPA.5", "200_plan", false);
        assertTrue(db().subscriptionDao().getByTimeAndProduct(7L, "200_plan").creditsExhausted);
    }

    @Test
    public void oneDailyRowPerOrderAndDate() throws Exception {
        PlanSyncer syncer = new PlanSyncer(activity, (status, plan) -> usageResult = plan);
        for (String order : new String[]{"A", "A", "B"}) {
            usageResult = null;
            syncer.new PlanCheckTask(order, false).execute();
            await(() -> usageResult != null);
        }
        android.database.Cursor c = db().query("SELECT orderId, COUNT(*) FROM daily_plans GROUP BY orderId ORDER BY orderId", null);
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(1));
        assertTrue(c.moveToNext());
        assertEquals("B", c.getString(0));
        assertEquals(1, c.getInt(1));
        assertNotNull(syncer.plan);
    }
}
