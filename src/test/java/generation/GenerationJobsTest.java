/*
 * Drives the two generation screens end to end under Robolectric. Each test goes from the splash
 * screen, which stores the device's user, through a dashboard row to the text-to-image or
 * image-variation fragment. It then types a prompt or picks an image, taps generate, and checks
 * toasts, the grid and the credit count. One ImageApiServer serves the whole class, and its URL
 * goes out through the image.api.url system property. Database reads and writes go through db() on
 * a separate thread, every wait polls through await(), and buyPlan() records a 50-credit purchase
 * to set up premium users, daily limits and plan credits.
 */
package generation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.app.ai.art.generator.R;
import com.billing.activity.OneTimePurchaseActivity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

import javax.imageio.ImageIO;

import app.billing.PurchaseHandler;
import app.db.AppDatabase;
import app.db.DatabaseClient;
import app.model.DailyPlan;
import app.prefs.PreferenceStore;
import app.textimage.ui.TextToImageFragment;
import app.torleren.ImageVariationFragment;
import imageapi.ImageApiServer;

/** Generating pictures from a prompt and variations of a chosen PNG, against the image API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GenerationJobsTest {

    /**
     * The toast expected when the requested variation count exceeds the credits available; both
     * the free-credit and the plan-credit checks produce it.
     */
    private static final String OVER_CREDITS = "Selected number of variation is more than available credit, please select proper value.";
    /**
     * Shared by every test of the class; built with port 0, and its URL is read back only after
     * start().
     */
    private static ImageApiServer server;

    /** Stands in for the MediaStore provider the picker's result points at. */
    public static class Media extends ContentProvider {
        /**
         * Static because Android builds the provider itself; pick() sets both fields before each
         * picker answer, so the last pick decides what the provider returns.
         */
        static String type;
        static File file;

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return type; }
        /**
         * Ignores the uri and selection and returns one row whose DATA column holds the temp
         * file's path, so a screen reading DATA for the picked uri gets that file.
         */
        @Override public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{file.getPath()});
            return cursor;
        }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ImageApiServer(0);
        server.start();
        // Set before any screen is built, so the app's API calls can be pointed at this server for
        // every test.
        System.setProperty("image.api.url", server.getUrl());
    }

    @AfterClass
    public static void stopServer() {
        // Cleared before stopping so the property does not carry over into other test classes run
        // in the same JVM.
        System.clearProperty("image.api.url");
        server.stop();
    }

    @Before
    public void setUp() {
        // Fixes the device id to device-1; the stored user JSON and the userDao lookups below are
        // matched on that value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "android_id", "device-1");
        Robolectric.setupContentProvider(Media.class, "media");
    }

    /**
     * Tries up to 1000 times, 10 ms apart (about ten seconds plus looper work), idling the main
     * looper each round so posted callbacks run; the final assert checks once more so a timeout
     * fails with "timed out".
     */
    private static void await(Callable<Boolean> check) throws Exception {
        for (int i = 0; i < 1000 && !check.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", check.call());
    }

    /** Waits until a premium screen has its daily usage. */
    private static TextToImageFragment await(TextToImageFragment f) throws Exception {
        await(() -> f.dailyUsage != null);
        // Returns the same fragment so calls can be chained, as in generate(await(f), ...).
        return f;
    }

    /** Runs a database call off the main thread, as Room asks. */
    private static <T> T db(Function<AppDatabase, T> call) throws Exception {
        // The call runs on a fresh thread while the test thread blocks in get(); an exception
        // inside the call comes back wrapped in an ExecutionException.
        FutureTask<T> task = new FutureTask<>(() -> call.apply(DatabaseClient.getInstance(RuntimeEnvironment.getApplication()).database));
        new Thread(task).start();
        return task.get();
    }

    private static PreferenceStore prefs() {
        return new PreferenceStore(RuntimeEnvironment.getApplication());
    }

    /** The splash screen stores the user; the dashboard's home row opens a screen, whose fragment is returned. */
    private static <T extends Fragment> T open(int homeRow, Class<T> type) throws Exception {
        // Removing user_details first makes the later wait see a value written by this splash run,
        // not one left by an earlier open() in the same test.
        prefs().editor.remove("user_details").commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The stored JSON containing device-1 shows that the splash screen has finished storing
        // the user.
        await(() -> prefs().getUserJson().contains("device-1"));
        return show(homeRow, type);
    }

    /** The dashboard's home row opens a screen, whose fragment is returned once it shows the credits. */
    private static <T extends Fragment> T show(int homeRow, Class<T> type) throws Exception {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView home = dashboard.findViewById(R.id.rvHome);
        // An explicit measure and a 1000x3000 layout make the RecyclerView bind its rows; without
        // them findViewHolderForAdapterPosition finds no holder and the click throws.
        home.measure(0, 0);
        home.layout(0, 0, 1000, 3000);
        home.findViewHolderForAdapterPosition(homeRow).itemView.performClick();
        // Under Robolectric the row's click only records the intent, so the screen is built here
        // from that intent's component class, with the intent passed in so its extras arrive.
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        FragmentActivity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(FragmentActivity.class), next).setup().get();
        // Both screens host their fragment in fmTTIContainer, and it can be attached after setup,
        // hence the wait.
        await(() -> screen.getSupportFragmentManager().findFragmentById(R.id.fmTTIContainer) != null);
        T fragment = type.cast(screen.getSupportFragmentManager().findFragmentById(R.id.fmTTIContainer));
        TextView count = fragment.getView().findViewById(R.id.txtTotalCount);
        // A non-empty credit text shows that the screen has loaded the count the tests assert on
        // next.
        await(() -> count.getText().length() > 0);
        return fragment;
    }

    /** Records a purchase of the 50-credit plan for the stored user, which makes the user premium with a daily row. */
    private static long buyPlan() throws Exception {
        // Runs the splash screen again so the user row exists in the database before its id is
        // read.
        Robolectric.buildActivity(SplashActivity.class).setup();
        await(() -> db(d -> d.userDao().exists("device-1")));
        long userId = db(d -> d.userDao().getByDeviceId("device-1").id);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The orderId GPA.1 is the key later tests pass to dailyPlanDao().getByOrderId.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"50_plan\",\"purchaseToken\":\"t\",\"purchaseTime\":1}", "");
        // PlanInsertTask is an inner class, so it is created through a PurchaseHandler whose
        // listener ignores its callbacks.
        new PurchaseHandler(activity, (s, p) -> { }).new PlanInsertTask(Collections.singletonList(purchase), "inapp", userId, false).execute();
        // Waits for both the premium flag in the stored JSON and the daily row in the database,
        // since later steps read both.
        await(() -> prefs().getUserJson().contains("\"premium\":true") && db(d -> d.dailyPlanDao().getByOrderId("GPA.1")) != null);
        return userId;
    }

    /** Picks the dropdown's item at index as a tap would. */
    private static void choose(AutoCompleteTextView view, int index) {
        // Showing the dropdown and idling let its list fill before setListSelection;
        // performCompletion then applies that entry as a tap would.
        view.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        view.setListSelection(index);
        view.performCompletion();
    }

    /**
     * A negative variationIndex leaves the variation field empty; index n picks n+1 variations, so
     * index 1 asks for the two pictures that cost two credits.
     */
    private static void generate(TextToImageFragment f, String prompt, int variationIndex) {
        f.promptInput.setText(prompt);
        if (variationIndex >= 0) {
            choose(f.variationInput, variationIndex);
        }
        f.generateButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen opened for a result (plain starts, such as the splash screen's, are passed over). */
    private static String startedForResult(Activity activity) {
        ShadowActivity.IntentForResult next;
        // Entries with a negative request code come from plain startActivity calls and are passed
        // over; the loop condition itself takes each entry, so the body stays empty.
        while ((next = shadowOf(activity).getNextStartedActivityForResult()).requestCode < 0) {
        }
        return next.intent.getComponent().getClassName();
    }

    /** With the storage permission held, answers the image picker with a MediaStore uri of file typed as type. */
    private static void pick(ImageVariationFragment f, String type, File file) {
        // Set before the click because the provider is read only when the picker's result is
        // handled.
        Media.type = type;
        Media.file = file;
        // With the permission already held, the click goes straight to the picker, so the picker
        // is the next activity started for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        f.btnSelectImage.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity screen = shadowOf(f.getActivity());
        Intent picker = screen.getNextStartedActivityForResult().intent;
        // Media ignores the uri it is given, so any uri under the media authority yields the file
        // set above.
        screen.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Draws a filled circle on a 64x64 RGB image and writes it with ImageIO, so "png" gives a real
     * PNG and "jpg" a JPEG whose bytes do not match an image/png label.
     */
    private static File image(String format) throws Exception {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillOval(16, 16, 32, 32);
        File file = File.createTempFile("picked", "." + format);
        file.deleteOnExit();
        ImageIO.write(image, format, file);
        return file;
    }

    @Test
    public void textToImageFillsTheGridAndTakesTwoCredits() throws Exception {
        TextToImageFragment f = open(0, TextToImageFragment.class);
        // A new user starts with 5 free credits; two variations leave 3, on screen and in prefs
        // alike.
        assertEquals("You have 5 credits left", f.totalCountText.getText().toString());
        generate(f, "a red fox in snow", 1);
        await(() -> f.artList.getAdapter() != null);
        assertEquals(2, f.artList.getAdapter().getItemCount());
        // The URL under the server's files/ path shows that the picture came from the server.
        assertTrue(f.imageItems.get(0).url.startsWith(server.getUrl() + "files/"));
        assertEquals("You have 3 credits left", f.totalCountText.getText().toString());
        assertEquals(3, prefs().getCreditCount());
    }

    @Test
    public void textToImageMessagesForBadInputApiErrorAndNoNetwork() throws Exception {
        // One credit lets a one-variation request through but makes a two-variation request exceed
        // the credits.
        prefs().editor.putInt("default_credit_count", 1).commit();
        TextToImageFragment f = open(0, TextToImageFragment.class);
        // A blank prompt is refused before the variation count is checked.
        generate(f, " ", -1);
        assertEquals("Please enter text of which you want to generate art.", ShadowToast.getTextOfLatestToast());
        generate(f, "a boat", -1);
        assertEquals("Please select at least one variation", ShadowToast.getTextOfLatestToast());
        generate(f, "a boat", 1);
        assertEquals(OVER_CREDITS, ShadowToast.getTextOfLatestToast());

        // the API answers 400 with its error body to a prompt over 1000 characters
        generate(f, new String(new char[1001]).replace('\0', 'a'), 0);
        // parsedError is filled from the 400 body, so waiting on it shows that the request has
        // returned before the toast is read.
        await(() -> f.parsedError != null);
        assertEquals("Error, Please try again", ShadowToast.getTextOfLatestToast());
        assertEquals("invalid_request_error", f.parsedError.error.type);
        assertEquals("prompt", f.parsedError.error.param);

        ConnectivityManager network = (ConnectivityManager) f.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, generation stops at the connectivity check; the count stays at 1
        // because none of the refused or failed calls took a credit.
        shadowOf(network).setActiveNetworkInfo(null);
        generate(f, "a boat", 0);
        assertEquals("You are not connected to Internet.", ShadowToast.getTextOfLatestToast());
        assertEquals("You have 1 credits left", f.totalCountText.getText().toString());
    }

    @Test
    public void variationOfAPickedPngFillsTheGridAndTakesOneCredit() throws Exception {
        // Row 4 of the dashboard opens the variation screen; index 0 in each dropdown means one
        // variation at the first size, taking one of the 5 credits.
        ImageVariationFragment f = open(4, ImageVariationFragment.class);
        pick(f, "image/png", image("png"));
        // After the accepted PNG, the selected-image frame is shown.
        assertEquals(View.VISIBLE, f.fmSelectedImage.getVisibility());
        choose(f.sizeInput, 0);
        choose(f.variationCountInput, 0);
        f.btnGenerate.performClick();
        await(() -> f.rvTorleRen.getAdapter() != null);
        assertEquals(1, f.rvTorleRen.getAdapter().getItemCount());
        assertEquals("You have 4 credits left", f.txtTotalCount.getText().toString());
        assertEquals(4, prefs().getCreditCount());
    }

    @Test
    public void variationAsksForACountAndForAnImageAfterItsRemoval() throws Exception {
        ImageVariationFragment f = open(4, ImageVariationFragment.class);
        pick(f, "image/png", image("png"));
        choose(f.sizeInput, 0);
        // A missing variation count is reported before the image; after the image is removed, the
        // image check is the one that fails, and no credit is taken.
        f.btnGenerate.performClick();
        assertEquals("Please select at least one variation", ShadowToast.getTextOfLatestToast());
        f.imvRemoveImage.performClick();
        choose(f.variationCountInput, 0);
        f.btnGenerate.performClick();
        assertEquals("Please select image to generate variation.", ShadowToast.getTextOfLatestToast());
        assertEquals(5, prefs().getCreditCount());
    }

    @Test
    public void variationRejectsANonPngALargeFileAndWhatTheApiRefuses() throws Exception {
        ImageVariationFragment f = open(4, ImageVariationFragment.class);
        // Media reports image/jpeg, so the type check refuses the file.
        pick(f, "image/jpeg", image("jpg"));
        assertEquals("please select only png images/photos", ShadowToast.getTextOfLatestToast());
        File large = File.createTempFile("large", ".png");
        large.deleteOnExit();
        // 5 MB of zeros labelled image/png passes the type check but exceeds the 4 MB limit, so no
        // image is kept and generate asks for one.
        Files.write(large.toPath(), new byte[5 * 1024 * 1024]);
        pick(f, "image/png", large);
        assertEquals("File size should not be more than 4 MB", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, f.fmSelectedImage.getVisibility());
        choose(f.sizeInput, 0);
        choose(f.variationCountInput, 0);
        f.btnGenerate.performClick();
        assertEquals("Please select image to generate variation.", ShadowToast.getTextOfLatestToast());

        // a JPEG that the picker calls PNG: the API answers 400
        pick(f, "image/png", image("jpg"));
        choose(f.sizeInput, 0);
        choose(f.variationCountInput, 0);
        f.btnGenerate.performClick();
        // errorResponse is filled from the API's 400 body; its param names image, and the credits
        // stay at 5.
        await(() -> f.errorResponse != null);
        assertEquals("Error, Please try again", ShadowToast.getTextOfLatestToast());
        assertEquals("image", f.errorResponse.error.param);
        assertEquals(5, prefs().getCreditCount());
    }

    @Test
    public void collapsiblePanelClosesAndOpensOnBothScreens() throws Exception {
        TextToImageFragment t = open(0, TextToImageFragment.class);
        // The text-to-image screen toggles with a single icon, while on the variation screen the
        // row closes the panel and the arrow opens it again.
        t.collapseIcon.performClick();
        assertEquals(View.GONE, t.optionsLayout.getVisibility());
        t.collapseIcon.performClick();
        assertEquals(View.VISIBLE, t.optionsLayout.getVisibility());
        ImageVariationFragment v = open(4, ImageVariationFragment.class);
        v.llCollapsible.performClick();
        assertEquals(View.GONE, v.llMain.getVisibility());
        v.imvCollapsibleArrow.performClick();
        assertEquals(View.VISIBLE, v.llMain.getVisibility());
    }

    @Test
    public void generateChecksCreditsPlanAndDailyLimit() throws Exception {
        // With zero free credits and no plan, generating opens OneTimePurchaseActivity for a
        // result instead of calling the API.
        prefs().editor.putInt("default_credit_count", 0).commit();
        TextToImageFragment f = open(0, TextToImageFragment.class);
        generate(f, "a boat", 0);
        assertEquals(OneTimePurchaseActivity.class.getName(), startedForResult(f.getActivity()));

        long userId = buyPlan();
        DailyPlan day = db(d -> d.dailyPlanDao().getByOrderId("GPA.1"));
        // A daily row marked as limit reached blocks generation even though plan credits remain;
        // the screen is reopened so it loads the changed row.
        day.limitReached = true;
        db(d -> d.dailyPlanDao().update(day));
        f = open(0, TextToImageFragment.class);
        generate(await(f), "a boat", 0);
        assertEquals("You already have used today's limit", ShadowToast.getTextOfLatestToast());
        day.limitReached = false;
        // A daily limit of 1 against two requested variations (index 1) trips the daily check
        // instead.
        day.dailyLimit = 1;
        db(d -> d.dailyPlanDao().update(day));
        generate(await(open(0, TextToImageFragment.class)), "a boat", 1);
        assertEquals("Selected variation is more than daily available limit, please select proper values.", ShadowToast.getTextOfLatestToast());

        // With the plan's credits set to 1, the same two-variation request fails the credit check.
        db(d -> d.subscriptionDao().updateCredits(false, 1, userId));
        generate(await(open(0, TextToImageFragment.class)), "a boat", 1);
        assertEquals(OVER_CREDITS, ShadowToast.getTextOfLatestToast());

        // plan credits used up, user no longer premium
        db(d -> d.subscriptionDao().updateCredits(true, 0, userId));
        db(d -> d.userDao().updatePremium("device-1", false));
        f = open(0, TextToImageFragment.class);
        generate(f, "a boat", 0);
        // A non-premium user with no plan credits gets the re-subscribe toast and is then sent to
        // the purchase screen.
        assertEquals("Plan credit completed, please re-subscribe", ShadowToast.getTextOfLatestToast());
        assertEquals(OneTimePurchaseActivity.class.getName(), startedForResult(f.getActivity()));
    }

    @Test
    public void screensFetchAMissingUserAndGiveAPremiumUserWithoutAPlanTheFreeCredits() throws Exception {
        // The first open stores the user; each pass then removes it from prefs, so each screen
        // must fetch it again, and both still show the 5 free credits.
        open(0, TextToImageFragment.class);
        for (int row : new int[]{0, 4}) {
            prefs().editor.remove("user_details").commit();
            TextView count = show(row, Fragment.class).getView().findViewById(R.id.txtTotalCount);
            assertEquals("You have 5 credits left", count.getText().toString());
        }
        // A premium user with no purchased plan still sees the 5 free credits, but generating
        // reports the daily limit because there is no daily row.
        db(d -> d.userDao().updatePremium("device-1", true));
        assertEquals("You have 5 credits left", open(4, ImageVariationFragment.class).txtTotalCount.getText().toString());
        generate(open(0, TextToImageFragment.class), "a boat", 0);
        assertEquals("Selected variation is more than daily available limit, please select proper values.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userNoLongerPremiumGeneratesFromThePlansCredits() throws Exception {
        // After losing premium the user pays from the plan: one variation takes it from 50 to 49,
        // and two more take it from 49 to 47.
        long userId = buyPlan();
        db(d -> d.userDao().updatePremium("device-1", false));
        ImageVariationFragment v = open(4, ImageVariationFragment.class);
        pick(v, "image/png", image("png"));
        choose(v.sizeInput, 0);
        choose(v.variationCountInput, 0);
        v.btnGenerate.performClick();
        await(() -> db(d -> d.subscriptionDao().getByTime(userId).remainingCredits) == 49);
        generate(await(open(0, TextToImageFragment.class)), "a boat", 1);
        await(() -> db(d -> d.subscriptionDao().getByTime(userId).remainingCredits) == 47);
    }

    @Test
    public void creditsAndDailyUsageAreWrittenToThePlan() throws Exception {
        long userId = buyPlan();
        // A premium user sees the plan's 50 credits; two variations leave 48 in the subscription
        // and 48 as the daily row's limit, while the free count in prefs stays at 5.
        TextToImageFragment f = await(open(0, TextToImageFragment.class));
        assertEquals("You have 50 credits left", f.totalCountText.getText().toString());
        generate(f, "a lighthouse at dusk", 1);
        await(() -> db(d -> d.subscriptionDao().getByTime(userId).remainingCredits) == 48
                && db(d -> d.dailyPlanDao().getByOrderId("GPA.1").dailyLimit) == 48);
        assertEquals("You have 48 credits left", f.totalCountText.getText().toString());
        assertEquals(2, f.artList.getAdapter().getItemCount());
        assertEquals(5, prefs().getCreditCount());
    }
}
