/*
 * Robolectric tests of the dashboard. launch walks from the splash to DashboardActivity, going
 * through the one-time paywall's close button for a free user. The tests then use home rows,
 * drawer and bottom-bar items, tabs, back presses and activity results, and check which screen or
 * intent each one starts. started() reads those starts oldest first and turns a chooser, share or
 * view intent into one action, text-or-link and package line, so each expectation compares as a
 * single string. The shared ForegroundMonitor listener list is checked across a rotation.
 */
package dashboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.app.ai.art.generator.R;
import com.billing.activity.OneTimePurchaseActivity;
import com.google.android.material.tabs.TabLayout;
import com.lib.art.gen.main.activity.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import app.db.DatabaseClient;
import app.model.SubscriptionInfo;
import app.textimage.ui.TextToImageFragment;
import app.textimage.ui.TextToImageHistoryFragment;
import app.torleren.ImageVariationFragment;
import foreground.ForegroundMonitor;
import home.HomeFragment;

@RunWith(RobolectricTestRunner.class)
public class DashboardJobsTest {

    private static final String PAYWALL = OneTimePurchaseActivity.class.getName();
    /**
     * Expected share and privacy starts in started()'s form: action, then the link or shared text,
     * then the target package.
     */
    private static final String SHARE = "android.intent.action.SEND https://play.google.com/store/apps/details?id=com.app.ai.art.generator null";
    private static final String PRIVACY = "android.intent.action.VIEW https://www.example.com/privacy-policy com.android.chrome";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Sets the secure android_id before each test; the premium user record below carries the
        // same value.
        Settings.Secure.putString(app.getContentResolver(), "android_id", "device-1");
    }

    private static void await(Callable<Boolean> check) throws Exception {
        // Polls up to 300 rounds, each running 50 ms of looper time and 10 ms of real sleep, so
        // worker threads can finish.
        for (int i = 0; !check.call(); i++) {
            assertTrue("timed out", i < 300);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /**
     * From the splash: a premium user goes to the dashboard, another through the paywall's close button. Each
     * screen that finished is stopped and destroyed once the next one is up, as Android does.
     */
    private ActivityController<DashboardActivity> launch(boolean premium) throws Exception {
        // The insert runs on its own thread and is joined before the splash starts, so the record
        // exists when the splash checks.
        if (premium) {
            SubscriptionInfo user = new SubscriptionInfo();
            user.deviceId = "device-1";
            user.premium = true;
            Thread t = new Thread(() -> DatabaseClient.getInstance(app).database.userDao().insert(user));
            t.start();
            t.join();
        }
        ActivityController<? extends Activity> previous = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent[] next = new Intent[1];
        // The start is read off the application's shadow, where starts from any activity are
        // recorded.
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        if (!premium) {
            assertEquals(PAYWALL, next[0].getComponent().getClassName());
            ActivityController<OneTimePurchaseActivity> paywall = Robolectric.buildActivity(OneTimePurchaseActivity.class, next[0]).setup();
            previous.pause().stop().destroy();
            previous = paywall;
            paywall.get().findViewById(R.id.imvClose).performClick();
            // Close on a paywall opened by the splash starts the dashboard; that intent replaces
            // the splash's.
            next[0] = shadowOf(paywall.get()).getNextStartedActivity();
        }
        assertEquals(DashboardActivity.class.getName(), next[0].getComponent().getClassName());
        // Lets the splash screen's clock run past its redirect delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Drops the starts recorded so far, so later reads see only what the dashboard starts.
        shadowOf(app).clearNextStartedActivities();
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class, next[0]).setup();
        previous.pause().stop().destroy();
        return dashboard;
    }

    private DashboardActivity start(boolean premium) throws Exception {
        return launch(premium).get();
    }

    /** The oldest start not yet read: its screen, or its action, link and package (inside a chooser). */
    private static String started(Activity activity) {
        // Gives null when no start is left. A chooser is unwrapped to its inner intent. An intent
        // with a component gives its class name; otherwise its data string is used, or EXTRA_TEXT
        // when there is no data, as for a share.
        Intent i = shadowOf(activity).getNextStartedActivity();
        if (i == null) return null;
        if (Intent.ACTION_CHOOSER.equals(i.getAction())) i = i.getParcelableExtra(Intent.EXTRA_INTENT);
        if (i.getComponent() != null) return i.getComponent().getClassName();
        return i.getAction() + " " + (i.getData() != null ? i.getDataString() : i.getStringExtra(Intent.EXTRA_TEXT)) + " " + i.getPackage();
    }

    private static View row(DashboardActivity dashboard, int position) {
        RecyclerView list = dashboard.findViewById(R.id.rvHome);
        // Lays the list out so rows have view holders, and requires all five home rows on every
        // call.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        assertEquals(5, list.getAdapter().getItemCount());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Fragment shown(FragmentActivity activity, int container) {
        // Idles first so pending fragment transactions have committed before the container is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    /** Lets the drawer's slide run to its end: it moves each time the window is drawn. */
    private static boolean drawerOpen(DashboardActivity dashboard) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View decor = dashboard.getWindow().getDecorView();
        // Drawing the whole decor once advances the slide; the idle after it lets the drawer's end
        // callbacks run.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
        return dashboard.drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    @Test
    public void dashboardOpensWithTheHomeList() throws Exception {
        DashboardActivity dashboard = start(false);
        // A free user gets the ad area, and the dashboard registers itself with the shared
        // foreground monitor.
        assertTrue(shown(dashboard, R.id.fmContainer) instanceof HomeFragment);
        assertEquals("Image Variation", ((TextView) row(dashboard, 4).findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.llAdSection).getVisibility());
        assertTrue(ForegroundMonitor.instance.listeners.contains(dashboard));
    }

    @Test
    public void rotatedDashboardAloneHearsTheTripToTheBackground() throws Exception {
        ActivityController<DashboardActivity> dashboard = launch(false);
        DashboardActivity before = dashboard.get();
        // The configuration change rebuilds the activity. Only the new instance may remain a
        // listener, so the old one must have removed itself.
        Configuration landscape = new Configuration(app.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        dashboard.configurationChange(landscape);
        assertNotSame(before, dashboard.get());
        assertEquals(Collections.singletonList(dashboard.get()), ForegroundMonitor.instance.listeners);
        // Home: the dashboard, the one screen left, stops.
        ShadowLog.clear();
        dashboard.pause().stop();
        // Exactly one Foreground log line, from the single remaining listener.
        assertEquals(1, ShadowLog.getLogsForTag("Foreground").size());
    }

    @Test
    public void premiumUserHasNoAdArea() throws Exception {
        assertEquals(View.GONE, start(true).findViewById(R.id.llAdSection).getVisibility());
    }

    @Test
    public void homeRowsDoTheirActions() throws Exception {
        DashboardActivity dashboard = start(false);
        // Clicks follow the row order HomeFragment builds, and started() returns one start per
        // click, oldest first.
        String[] actions = {TextToImageActivity.class.getName(), PAYWALL, SHARE, PRIVACY, TorleRenActivity.class.getName()};
        for (int i = 0; i < actions.length; i++) {
            row(dashboard, i).performClick();
            assertEquals(actions[i], started(dashboard));
        }
        // A purchase made from the premium row restarts the app as well.
        shadowOf(dashboard).receiveResult(new Intent(dashboard, OneTimePurchaseActivity.class), Activity.RESULT_OK, null);
        assertEquals(SplashActivity.class.getName(), started(dashboard));
    }

    @Test
    public void drawerAndBottomBarItemsDoTheirActions() throws Exception {
        DashboardActivity dashboard = start(false);
        Menu drawer = dashboard.navigationView.getMenu();
        Menu bottom = dashboard.bottomNavigationView.getMenu();
        // Rate gives a market-scheme link with no package, unlike privacy.
        String[] actions = {PAYWALL, SHARE, "android.intent.action.VIEW market://details?id=com.app.ai.art.generator null", PRIVACY};
        int[] drawerIds = {R.id.nav_buy_premium, R.id.nav_share, R.id.nav_rate, R.id.nav_privacy};
        for (int i = 0; i < drawerIds.length; i++) {
            // Opens the drawer without animation before each item; after the item acts, the drawer
            // must have closed.
            dashboard.drawerLayout.openDrawer(GravityCompat.START, false);
            drawer.performIdentifierAction(drawerIds[i], 0);
            assertEquals(actions[i], started(dashboard));
            assertFalse(drawerOpen(dashboard));
        }
        bottom.performIdentifierAction(R.id.nav_bottom_buy_premium, 0);
        assertEquals(PAYWALL, started(dashboard));
        bottom.performIdentifierAction(R.id.nav_bottom_share, 0);
        assertEquals(SHARE, started(dashboard));
        // Home from the drawer and then from the bottom bar each put a new HomeFragment in place,
        // so the three reads are different objects.
        Fragment first = shown(dashboard, R.id.fmContainer);
        drawer.performIdentifierAction(R.id.nav_home, 0);
        Fragment second = shown(dashboard, R.id.fmContainer);
        bottom.performIdentifierAction(R.id.nav_bottom_home, 0);
        Fragment third = shown(dashboard, R.id.fmContainer);
        assertTrue(second instanceof HomeFragment && third instanceof HomeFragment && first != second && second != third);
    }

    @Test
    public void backClosesTheDrawerThenAsksThenExits() throws Exception {
        DashboardActivity dashboard = start(false);
        // The first back only closes the open drawer and leaves exit unarmed. The second back arms
        // exitPending, and the third finishes.
        dashboard.drawerLayout.openDrawer(GravityCompat.START, false);
        dashboard.onBackPressed();
        assertFalse(drawerOpen(dashboard));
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
        // Two seconds after the first press exitPending has reset, so the next press arms again
        // instead of finishing.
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
        assertEquals(PAYWALL, started(dashboard));
        Intent paywall = new Intent(dashboard, OneTimePurchaseActivity.class);
        // A cancelled result starts nothing; only RESULT_OK restarts.
        shadowOf(dashboard).receiveResult(paywall, Activity.RESULT_CANCELED, null);
        assertNull(started(dashboard));
        shadowOf(dashboard).receiveResult(paywall, Activity.RESULT_OK, null);
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // The restart intent carries exactly CLEAR_TOP and NEW_TASK, and the dashboard finishes.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void tabsSwitchTheFragmentOnBothScreens() throws Exception {
        DashboardActivity dashboard = start(false);
        // Rows 0 and 4 open screens with the same two-tab layout and container. Tab 1 shows
        // history on both; tab 0 shows each screen's own fragment.
        Class<?>[] own = {TextToImageFragment.class, ImageVariationFragment.class};
        int[] rows = {0, 4};
        for (int i = 0; i < 2; i++) {
            row(dashboard, rows[i]).performClick();
            Intent next = shadowOf(dashboard).getNextStartedActivity();
            FragmentActivity screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(FragmentActivity.class), next).setup().get();
            TabLayout tabs = screen.findViewById(R.id.tabLayout);
            assertEquals(2, tabs.getTabCount());
            tabs.getTabAt(1).select();
            assertTrue(shown(screen, R.id.fmTTIContainer) instanceof TextToImageHistoryFragment);
            tabs.getTabAt(0).select();
            assertTrue(own[i].isInstance(shown(screen, R.id.fmTTIContainer)));
        }
    }
}
