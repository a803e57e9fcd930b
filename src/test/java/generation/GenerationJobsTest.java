package generation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.app.ai.art.generator.R;
import com.lib.art.gen.main.activity.DashboardActivity;
import com.lib.art.gen.main.activity.SplashActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import app.prefs.PreferenceStore;
import app.textimage.ui.TextToImageFragment;
import imageapi.ImageApiServer;

@RunWith(RobolectricTestRunner.class)
public class GenerationJobsTest {

    private static ImageApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ImageApiServer(0);
        server.start();
        System.setProperty("image.api.url", server.getUrl());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("image.api.url");
        server.stop();
    }

    @Before
    public void setUp() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "android_id", "device-1");
    }

    private static void await(Callable<Boolean> check) throws Exception {
        for (int i = 0; i < 500 && !check.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", check.call());
    }

    /** From the splash screen (which stores the user) through the dashboard's home row to a screen's fragment. */
    private static <T> T open(int homeRow, Class<T> type) throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        PreferenceStore prefs = new PreferenceStore(RuntimeEnvironment.getApplication());
        await(() -> prefs.getUserJson().contains("device-1"));
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView home = dashboard.findViewById(R.id.rvHome);
        home.measure(0, 0);
        home.layout(0, 0, 1000, 3000);
        home.findViewHolderForAdapterPosition(homeRow).itemView.performClick();
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        FragmentActivity screen = (FragmentActivity) Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(FragmentActivity.class), next).setup().get();
        await(() -> screen.getSupportFragmentManager().findFragmentById(R.id.fmTTIContainer) != null);
        return type.cast(screen.getSupportFragmentManager().findFragmentById(R.id.fmTTIContainer));
    }

    @Test
    public void textToImageFillsTheGridAndTakesTwoCredits() throws Exception {
        TextToImageFragment f = open(0, TextToImageFragment.class);
        await(() -> f.totalCountText.getText().length() > 0);
        assertEquals("You have 5 credits left", f.totalCountText.getText().toString());
        f.promptInput.setText("a red fox in snow");
        f.variationInput.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("SHOWING " + f.variationInput.isPopupShowing());
        f.variationInput.setListSelection(1);
        f.variationInput.performCompletion();
        assertEquals("2", f.variationInput.getText().toString());
        f.generateButton.performClick();
        await(() -> f.artList.getAdapter() != null);
        assertEquals(2, f.artList.getAdapter().getItemCount());
        assertEquals("You have 3 credits left", f.totalCountText.getText().toString());
        assertEquals("params_value", f.apiKey);
    }
}
