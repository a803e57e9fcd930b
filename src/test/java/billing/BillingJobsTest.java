/*
 * Robolectric tests of the purchase flow. Each test starts at the splash screen, follows its
 * redirect to a paywall, and checks plan lists, selection, labels and closing. Purchases handed to
 * the billing client before a paywall opens are matched to plans. Their effect is then read back
 * as subscription rows' remainingCredits in the database and as the premium flag of the user JSON
 * in preferences. The await helper drives the main looper until store answers and background work
 * have landed.
 */
package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.app.ai.art.generator.R;
import com.billing.activity.OneTimePurchaseActivity;
import com.billing.activity.SubscriptionActivity;
import com.lib.art.gen.main.activity.DashboardActivity;
import com.lib.art.gen.main.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import app.db.DatabaseClient;
import app.model.SubscriptionInfo;
import app.prefs.PreferenceStore;
import app.util.JsonUtils;
import model.PlanItem;

@RunWith(RobolectricTestRunner.class)
public class BillingJobsTest {

    @Before
    public void setUp() {
        // Sets the secure android_id before each test, so any code that reads it sees one fixed
        // value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "android_id", "device-1");
    }

    /** Runs the main looper (and its clock) until the store's answers and the background tasks give check. */
    private static void await(Callable<Boolean> check) throws Exception {
        // Gives up after 300 rounds. Each round advances the main looper's clock by 50 ms and
        // sleeps 10 ms of real time so worker threads can progress: at most 15 s of looper time.
        for (int i = 0; !check.call(); i++) {
            assertTrue("timed out", i < 300);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** The app's start: the splash's redirect. */
    private static Intent start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the first intent the splash started.
        await(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertTrue(splash.isFinishing());
        // Runs the clock three more seconds. A delayed redirect that fired a second time would
        // then show up in the next assert.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull("the next screen opened twice", shadowOf(splash).getNextStartedActivity());
        return next[0];
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setClass replaces whatever component the intent named, so a redirect intent can open any
        // screen and keep its extras.
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private static String text(RecyclerView list, int row, int id) {
        // Measures and lays out the list in a 1000 by 3000 box so rows get view holders; without a
        // layout, findViewHolderForAdapterPosition finds none.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    private static Purchase purchase(String orderId, String productId) throws Exception {
        // Minimal purchase JSON with an empty signature. The token is built from the order id, so
        // GPA.7 gives token-GPA.7.
        return new Purchase("{\"orderId\":\"" + orderId + "\",\"productId\":\"" + productId
                + "\",\"purchaseToken\":\"token-" + orderId + "\",\"purchaseTime\":1}", "");
    }

    /** The credits of the plans recorded (read off the main thread's DAO check). */
    private static List<Integer> recordedCredits() {
        // Reads the subscriptions table directly and collects one remainingCredits value per row,
        // in cursor order.
        Cursor c = DatabaseClient.getInstance(RuntimeEnvironment.getApplication()).database
                .query("SELECT remainingCredits FROM subscriptions", null);
        List<Integer> credits = new ArrayList<>();
        while (c.moveToNext()) {
            credits.add(c.getInt(0));
        }
        c.close();
        return credits;
    }

    private static SubscriptionInfo user() {
        // Parses the user JSON saved in preferences, so premium reflects what the app stored last.
        return JsonUtils.fromJson(new PreferenceStore(RuntimeEnvironment.getApplication()).getUserJson(), SubscriptionInfo.class);
    }

    @Test
    public void splashRedirectsAFreeUserToTheOneTimePaywall() throws Exception {
        // With no purchase given, the user is free. The redirect goes to the one-time paywall with
        // openDashboard set, after 4 in-app and 3 subscription products have loaded.
        Intent next = start();
        assertEquals(OneTimePurchaseActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("openDashboard", false));
        assertEquals(4, BillingManager.getInstance().inAppProducts.size());
        assertEquals(3, BillingManager.getInstance().subscriptionProducts.size());
    }

    @Test
    public void oneTimePaywallListsSelectsBuysUnpaidAndClosesToTheDashboard() throws Exception {
        OneTimePurchaseActivity paywall = open(OneTimePurchaseActivity.class, start());
        RecyclerView list = paywall.plansList;
        // Three rows are listed although four in-app products were loaded.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("100 Credits", text(list, 1, R.id.txtPlanTitle));
        assertEquals("₹179.00", text(list, 1, R.id.txtPlanPrice));

        // Clicking row 1 selects its plan and starts a purchase; the idle second lets that flow
        // answer.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("100_plan", paywall.selectedPlan.productId);
        assertTrue(paywall.plans.get(1).isSelected && !paywall.plans.get(0).isSelected);
        // The flow ended unpaid: nothing recorded, no credits, the paywall stays.
        assertTrue(recordedCredits().isEmpty());
        assertFalse(user().premium || paywall.isFinishing());

        // This paywall came from the splash with openDashboard set; close starts the dashboard and
        // finishes the paywall.
        paywall.findViewById(R.id.imvClose).performClick();
        assertEquals(DashboardActivity.class.getName(), shadowOf(paywall).getNextStartedActivity().getComponent().getClassName());
        assertTrue(paywall.isFinishing());
    }

    @Test
    public void recordedPurchaseEndsAStartAsResultVisitWithOk() throws Exception {
        start();
        // The purchase is given before the paywall opens, so the paywall finds it while loading.
        BillingManager.getInstance().billingClient.givePurchase(purchase("GPA.7", "100_plan"));
        // Opened with startAsResult and without openDashboard, the paywall must end with RESULT_OK
        // and start nothing.
        OneTimePurchaseActivity visit = open(OneTimePurchaseActivity.class, new Intent().putExtra("startAsResult", true));
        await(visit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(visit).getResultCode());
        assertNull(shadowOf(visit).getNextStartedActivity());
        // Recording runs after the paywall closes, so both checks wait. The 100_plan purchase
        // yields one row of 100 credits.
        await(() -> user().premium);
        assertEquals(Arrays.asList(100), recordedCredits());

        // Opened again from the dashboard: the recorded plan is the current one, the visit goes on,
        // and closing returns.
        OneTimePurchaseActivity again = open(OneTimePurchaseActivity.class, new Intent());
        // Row 1 holds the 100_plan bought above. It turns current once loading finishes and shows
        // Current Plan in its badge.
        await(() -> again.plans.get(1).isCurrentPlan);
        assertEquals("Current Plan", text(again.plansList, 1, R.id.txtMostPopular));
        assertFalse(again.isFinishing());
        again.findViewById(R.id.imvClose).performClick();
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());

        // The restart through the splash now leads a premium user to the dashboard.
        assertEquals(DashboardActivity.class.getName(), start().getComponent().getClassName());
    }

    @Test
    public void launcherStartRecordsAStoredPurchaseWhileTheQueueIsBusy() throws Exception {
        // Collects any exception that escapes a thread, so a task failing while the queue is held
        // is caught by the final assert.
        Throwable[] uncaught = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught[0] = e);
        Intent next = start();
        BillingManager.getInstance().billingClient.givePurchase(purchase("GPA.11", "200_plan"));
        // Another screen's task holds AsyncTask's serial queue while the paywall opens and the store answers.
        CountDownLatch busy = new CountDownLatch(1);
        // AsyncTask.execute uses the serial executor, so this blocked job holds back every later
        // task on it until busy is counted down.
        AsyncTask.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        // The paywall opens and gets a second of looper time while the queue is held; the queue is
        // freed only after that.
        OneTimePurchaseActivity paywall = open(OneTimePurchaseActivity.class, next);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        busy.countDown();

        await(paywall::isFinishing);
        assertEquals(DashboardActivity.class.getName(), shadowOf(paywall).getNextStartedActivity().getComponent().getClassName());
        await(() -> user().premium);
        // A 200_plan purchase records one row of 200 credits.
        assertEquals(Arrays.asList(200), recordedCredits());
        // Restores the previous handler, then requires that nothing escaped during the flow.
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertNull(uncaught[0]);
    }

    @Test
    public void subscriptionPaywallListsFeaturesAndSortedPlans() throws Exception {
        start();
        SubscriptionActivity paywall = open(SubscriptionActivity.class, new Intent().putExtra("openDashboard", true));
        // Four feature rows, with the art-styles feature first.
        assertEquals(4, paywall.featuresList.getAdapter().getItemCount());
        assertEquals("Ready-to-use art styles", text(paywall.featuresList, 0, R.id.txtFeatureTitle));

        // Highest plan type first, no monthly plan; lifetime (the best price) is selected.
        List<String> ids = new ArrayList<>();
        for (PlanItem plan : paywall.plans) {
            ids.add(plan.productId);
        }
        assertEquals(Arrays.asList("lifetime_subscription", "weekly_subscription", "annual_subscription"), ids);
        // The lifetime row is the same object as selectedPlan, and the other rows are not
        // selected; its row shows the Save 60% badge.
        assertSame(paywall.plans.get(0), paywall.selectedPlan);
        assertFalse(paywall.plans.get(1).isSelected || paywall.plans.get(2).isSelected);
        assertEquals("Save 60%", text(paywall.plansList, 0, R.id.txtSavePercentage));

        // Two offers: a free trial, priced from the second (paid) offer.
        PlanItem annual = paywall.plans.get(2);
        // The title comes from the free-trial offer and the description from the paid offer's
        // yearly price.
        assertEquals("3 Days Free Trial", annual.title);
        assertEquals("Yearly - ₹2,499.00/year", annual.description);

        paywall.findViewById(R.id.imvClose).performClick();
        assertEquals(DashboardActivity.class.getName(), shadowOf(paywall).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void subscriptionPaywallMatchesAGivenPurchaseToItsPlan() throws Exception {
        start();
        // A one-time purchase that is not listed here sends the search on to the subscriptions.
        BillingManager.getInstance().billingClient.givePurchase(purchase("GPA.8", "50_plan"));
        BillingManager.getInstance().billingClient.givePurchase(purchase("GPA.9", "annual_subscription"));
        SubscriptionActivity paywall = open(SubscriptionActivity.class, new Intent());
        // Waits until the purchase query marks the annual plan, index 2 in the sorted list.
        await(() -> paywall.plans.get(2).isPurchased);

        PlanItem annual = paywall.plans.get(2);
        assertEquals("annual_subscription", annual.productId);
        assertSame(annual, paywall.selectedPlan);
        // The weekly plan at index 1 stays unpurchased.
        assertFalse(paywall.plans.get(1).isPurchased);
        // The plan holds its credits: selected, not expired.
        assertTrue(annual.isSelected && !annual.isExpired);
        assertEquals("3 Days Free Trial", text(paywall.plansList, 2, R.id.txtSubPlanTitle));
        // Row 2 shows the trial text as its title while its popular badge is hidden.
        assertEquals(View.GONE, paywall.plansList.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.txtSubMostPopular).getVisibility());
    }

    @Test
    public void subscriptionPaywallMatchesALifetimePurchaseAsActive() throws Exception {
        start();
        BillingManager.getInstance().billingClient.givePurchase(purchase("GPA.10", "lifetime_subscription"));
        SubscriptionActivity paywall = open(SubscriptionActivity.class, new Intent());
        // A lifetime purchase is matched too, and its plan is selected and held active. Its row
        // keeps the Limited Time Offer badge.
        await(() -> paywall.plans.get(0).isPurchased);
        assertSame(paywall.plans.get(0), paywall.selectedPlan);
        assertTrue(paywall.plans.get(0).isSelected && !paywall.plans.get(0).isExpired);
        assertEquals("Limited Time Offer", text(paywall.plansList, 0, R.id.txtSubMostPopular));
    }
}
