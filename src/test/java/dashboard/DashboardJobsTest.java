package dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.app.ai.art.generator.R;
import com.billing.activity.OneTimePurchaseActivity;
import com.lib.art.gen.main.activity.DashboardActivity;
import com.lib.art.gen.main.activity.SplashActivity;
import com.lib.art.gen.main.activity.TextToImageActivity;
import com.lib.art.gen.main.activity.TorleRenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import app.db.DatabaseClient;
import app.model.SubscriptionInfo;
import app.textimage.ui.TextToImageFragment;
import app.textimage.ui.TextToImageHistoryFragment;
import app.torleren.TorleRenFragment;
import foreground.ForegroundMonitor;
import home.HomeFragment;

@RunWith(RobolectricTestRunner.class)
public class DashboardJobsTest {

    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=com.app.ai.art.generator";
    private static final String PRIVACY = "android.intent.action.VIEW https://www.example.com/privacy-policy com.android.chrome";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Settings.Secure.putString(app.getContentResolver(), "android_id", "device-1");
    }

    private static void await(Callable<Boolean> check) throws Exception {
        for (int i = 0; i < 300 && !check.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("timed out", check.call());
    }

    /** From the splash: a premium user goes to the dashboard, another through the paywall's close button. */
    private DashboardActivity start(boolean premium) throws Exception {
        if (premium) {
            SubscriptionInfo user = new SubscriptionInfo();
            user.deviceId = "device-1";
            user.premium = true;
            Thread t = new Thread(() -> DatabaseClient.getInstance(app).database.userDao().insert(user));
            t.start();
            t.join();
        }
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        if (!premium) {
            assertEquals(OneTimePurchaseActivity.class.getName(), next[0].getComponent().getClassName());
            Activity paywall = Robolectric.buildActivity(OneTimePurchaseActivity.class, next[0]).setup().get();
            paywall.findViewById(R.id.imvClose).performClick();
            next[0] = shadowOf(paywall).getNextStartedActivity();
        }
        assertEquals(DashboardActivity.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(DashboardActivity.class, next[0]).setup().get();
    }

    /** The screen or the action, link and package of what activity started last (a chooser's own intent). */
    private static String started(Activity activity) {
        Intent i = shadowOf(activity).getNextStartedActivity();
        if (i == null) return null;
        if (Intent.ACTION_CHOOSER.equals(i.getAction())) i = i.getParcelableExtra(Intent.EXTRA_INTENT);
        if (i.getComponent() != null) return i.getComponent().getClassName();
        return i.getAction() + " " + (i.getData() != null ? i.getDataString() : i.getStringExtra(Intent.EXTRA_TEXT)) + " " + i.getPackage();
    }

    private static RecyclerView home(DashboardActivity dashboard) {
        RecyclerView list = dashboard.findViewById(R.id.rvHome);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    private static void clickRow(DashboardActivity dashboard, int row) {
        home(dashboard).findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    private static Fragment shown(FragmentActivity activity, int container) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    @Test
    public void dashboardOpensWithTheHomeListAndAds() throws Exception {
        DashboardActivity dashboard = start(false);
        assertTrue(shown(dashboard, R.id.fmContainer) instanceof HomeFragment);
        RecyclerView list = home(dashboard);
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Image Variation", ((android.widget.TextView) list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.llAdSection).getVisibility());
        assertTrue(ForegroundMonitor.instance.listeners.contains(dashboard));
    }

    @Test
    public void premiumUserHasNoAdArea() throws Exception {
        DashboardActivity dashboard = start(true);
        assertEquals(View.GONE, dashboard.findViewById(R.id.llAdSection).getVisibility());
        clickRow(dashboard, 0);
        Intent next = shadowOf(dashboard).peekNextStartedActivity();
        Activity screen = Robolectric.buildActivity(TextToImageActivity.class, next).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.llAdSection).getVisibility());
    }

    @Test
    public void homeRowsDoTheirActions() throws Exception {
        DashboardActivity dashboard = start(false);
        clickRow(dashboard, 0);
        assertEquals(TextToImageActivity.class.getName(), started(dashboard));
        clickRow(dashboard, 1);
        assertEquals(OneTimePurchaseActivity.class.getName(), started(dashboard));
        ShadowActivity.IntentForResult paywall = shadowOf(dashboard).getNextStartedActivityForResult();
        clickRow(dashboard, 2);
        assertEquals("android.intent.action.SEND " + STORE_LINK + " null", started(dashboard));
        clickRow(dashboard, 3);
        assertEquals(PRIVACY, started(dashboard));
        clickRow(dashboard, 4);
        assertEquals(TorleRenActivity.class.getName(), started(dashboard));
        // A purchase made from the premium row restarts the app too.
        shadowOf(dashboard).receiveResult(paywall.intent, Activity.RESULT_OK, null);
        assertEquals(SplashActivity.class.getName(), started(dashboard));
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void drawerAndBottomBarItemsDoTheirActions() throws Exception {
        DashboardActivity dashboard = start(false);
        Menu drawer = dashboard.navigationView.getMenu();
        Menu bottom = dashboard.bottomNavigationView.getMenu();
        String[] actions = {OneTimePurchaseActivity.class.getName(), "android.intent.action.SEND " + STORE_LINK + " null",
                "android.intent.action.VIEW market://details?id=com.app.ai.art.generator null", PRIVACY};
        int[] drawerIds = {R.id.nav_buy_premium, R.id.nav_share, R.id.nav_rate, R.id.nav_privacy};
        for (int i = 0; i < drawerIds.length; i++) {
            dashboard.drawerLayout.openDrawer(GravityCompat.START, false);
            drawer.performIdentifierAction(drawerIds[i], 0);
            assertEquals(actions[i], started(dashboard));
            assertFalse(dashboard.drawerLayout.isDrawerOpen(GravityCompat.START) && !isClosing(dashboard));
        }
        bottom.performIdentifierAction(R.id.nav_bottom_buy_premium, 0);
        assertEquals(actions[0], started(dashboard));
        bottom.performIdentifierAction(R.id.nav_bottom_share, 0);
        assertEquals(actions[1], started(dashboard));
        Fragment first = shown(dashboard, R.id.fmContainer);
        drawer.performIdentifierAction(R.id.nav_home, 0);
        Fragment second = shown(dashboard, R.id.fmContainer);
        bottom.performIdentifierAction(R.id.nav_bottom_home, 0);
        assertTrue(second instanceof HomeFragment && shown(dashboard, R.id.fmContainer) instanceof HomeFragment);
        assertNotSame(first, second);
        assertNotSame(second, shown(dashboard, R.id.fmContainer));
    }

    private static boolean isClosing(DashboardActivity dashboard) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return !dashboard.drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    @Test
    public void backClosesTheDrawerThenAsksThenExits() throws Exception {
        DashboardActivity dashboard = start(false);
        dashboard.drawerLayout.openDrawer(GravityCompat.START, false);
        dashboard.onBackPressed();
        assertFalse(dashboard.exitPending);
        dashboard.onBackPressed();
        assertTrue(dashboard.exitPending);
        assertFalse(dashboard.isFinishing());
        dashboard.onBackPressed();
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void secondBackPressExpiresAfterTwoSeconds() throws Exception {
        DashboardActivity dashboard = start(false);
        dashboard.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(dashboard.exitPending);
        dashboard.onBackPressed();
        assertFalse(dashboard.isFinishing());
    }

    @Test
    public void purchaseResultOkRestartsThroughTheSplash() throws Exception {
        DashboardActivity dashboard = start(false);
        dashboard.bottomNavigationView.getMenu().performIdentifierAction(R.id.nav_bottom_buy_premium, 0);
        ShadowActivity.IntentForResult paywall = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(100, paywall.requestCode);
        shadowOf(dashboard).receiveResult(paywall.intent, Activity.RESULT_CANCELED, null);
        shadowOf(dashboard).getNextStartedActivity();
        assertNull(started(dashboard));
        shadowOf(dashboard).receiveResult(paywall.intent, Activity.RESULT_OK, null);
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void tabsSwitchTheFragmentOnBothScreens() throws Exception {
        DashboardActivity dashboard = start(false);
        Class<?>[] own = {TextToImageFragment.class, TorleRenFragment.class};
        int[] rows = {0, 4};
        for (int i = 0; i < 2; i++) {
            clickRow(dashboard, rows[i]);
            Intent next = shadowOf(dashboard).getNextStartedActivity();
            FragmentActivity screen = (FragmentActivity) Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(FragmentActivity.class), next).setup().get();
            com.google.android.material.tabs.TabLayout tabs = screen.findViewById(R.id.tabLayout);
            assertEquals(2, tabs.getTabCount());
            tabs.getTabAt(1).select();
            assertTrue(shown(screen, R.id.fmTTIContainer) instanceof TextToImageHistoryFragment);
            tabs.getTabAt(0).select();
            assertTrue(own[i].isInstance(shown(screen, R.id.fmTTIContainer)));
        }
    }
}
