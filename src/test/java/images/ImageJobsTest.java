/*
 * Checks what is done with pictures once they exist. The grid's popup menu either previews a
 * picture in ImageFullViewerActivity or shares it through a chooser, with and without the storage
 * permission, and the viewer picks between a url and a path extra. Tests reach each screen through
 * the splash screen and dashboard, generating a picture against a local ImageApiServer whose URL
 * goes out through the image.api.url property. awaitGrid waits until a cell's progress bar is
 * gone, and tearDown resets Glide after every test.
 */
package images;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.app.ai.art.generator.R;
import com.bumptech.glide.Glide;
import com.lib.art.gen.main.activity.DashboardActivity;
import com.lib.art.gen.main.activity.ImageFullViewerActivity;
import com.lib.art.gen.main.activity.SplashActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import app.prefs.PreferenceStore;
import app.textimage.ui.TextToImageFragment;
import app.torleren.ImageVariationFragment;
import imageapi.ImageApiServer;
import ui.adapters.TextToImageAdapter;

// A tall screen gives the grid below the generation options room for its rows.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class ImageJobsTest {

    /**
     * Sharing needs write access; tests grant or deny it on the application's shadow.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static ImageApiServer server;
    private final Application app = RuntimeEnvironment.getApplication();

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
        Settings.Secure.putString(app.getContentResolver(), "android_id", "device-1");
    }

    @After
    public void tearDown() {
        // Glide keeps one process-wide instance, so tearing it down keeps loads and caches from
        // one test out of the next.
        Glide.tearDown();
    }

    private static void await(Callable<Boolean> check) throws Exception {
        // Tries up to 500 times, 10 ms apart, which is about five seconds plus looper work.
        for (int i = 0; i < 500 && !check.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", check.call());
    }

    /** From the splash screen through the dashboard's home row to that screen's fragment. */
    private static <T> T open(int homeRow, Class<T> type) throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The stored user is not removed first, so on a second open() in the same test this wait
        // passes at once.
        await(() -> new PreferenceStore(RuntimeEnvironment.getApplication()).getUserJson().contains("device-1"));
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView home = dashboard.findViewById(R.id.rvHome);
        home.measure(0, 0);
        // Laying out the list binds its rows, so the holder for homeRow exists to be clicked.
        home.layout(0, 0, 1000, 3000);
        home.findViewHolderForAdapterPosition(homeRow).itemView.performClick();
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        FragmentActivity screen = (FragmentActivity) Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(FragmentActivity.class), next).setup().get();
        await(() -> screen.getSupportFragmentManager().findFragmentById(R.id.fmTTIContainer) != null);
        return type.cast(screen.getSupportFragmentManager().findFragmentById(R.id.fmTTIContainer));
    }

    private static void awaitGrid(RecyclerView grid) throws Exception {
        // The first cell hides pBarImage once its picture has finished loading; only then is the
        // grid ready to tap.
        await(() -> grid.getChildCount() > 0 && grid.getChildAt(0).findViewById(R.id.pBarImage).getVisibility() == View.GONE);
    }

    /** Generates a picture on the text-to-image screen. */
    private static TextToImageFragment generate() throws Exception {
        TextToImageFragment f = open(0, TextToImageFragment.class);
        await(() -> f.totalCountText.getText().length() > 0);
        f.promptInput.setText("a red fox in snow");
        // Passing false sets the text without filtering, so no dropdown opens; "1" asks for a
        // single picture.
        f.variationInput.setText("1", false);
        f.generateButton.performClick();
        awaitGrid(f.artList);
        return f;
    }

    /** The image variation screen with the given pictures in its grid. */
    private static ImageVariationFragment variationScreen(TextToImageFragment generated) throws Exception {
        ImageVariationFragment f = open(4, ImageVariationFragment.class);
        // Reuses the generated items with the variation fragment's own imageClickListener, so taps
        // on this grid go through that screen's menu and share handling without another API call.
        f.rvTorleRen.setAdapter(new TextToImageAdapter(f.getActivity(), generated.imageItems, f.imageClickListener));
        awaitGrid(f.rvTorleRen);
        return f;
    }

    /** Taps the grid's first picture, which shows the popup menu, then its item (0 preview, 1 share). */
    private static void tapMenu(RecyclerView grid, int item) {
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The tap opens a popup, which Robolectric records as the latest popup window; its content
        // is the menu list.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView();
        // performItemClick needs a view, so the adapter builds one for that position; the position
        // also serves as the id.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
    }

    /** Waits for the share chooser, which must hold the stored picture. */
    private void assertSharesStoredPicture(Activity activity) throws Exception {
        // peek leaves the intent in place, so the get that follows returns the same one.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose stream must be a content uri that opens to a
        // non-empty file.
        android.net.Uri stream = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue(app.getContentResolver().openInputStream(stream).readAllBytes().length > 0);
    }

    private Intent viewerIntent(String url, String path) {
        return new Intent(app, ImageFullViewerActivity.class).putExtra("url", url).putExtra("path", path);
    }

    /** Opens the viewer with a screen's intent and waits until the load has ended. */
    private static ImageFullViewerActivity viewer(Intent intent) throws Exception {
        ImageFullViewerActivity viewer = Robolectric.buildActivity(ImageFullViewerActivity.class, intent).setup().get();
        // A hidden progress bar marks the end of the load, whether or not the picture loaded.
        await(() -> viewer.progressBar.getVisibility() == View.GONE);
        // Only a loaded picture is put on a software layer.
        assertEquals(View.LAYER_TYPE_SOFTWARE, viewer.imagePreview.getLayerType());
        return viewer;
    }

    private String pictureFile() throws Exception {
        File file = new File(app.getFilesDir(), "chosen.png");
        // Copies the app's launcher PNG into the files directory so the path points at a real
        // picture.
        Files.copy(Paths.get("src/main/res/mipmap/ic_launcher.png"), file.toPath());
        return file.getPath();
    }

    @Test
    public void previewOpensTheViewerWithThePictureAndCloseGoesBack() throws Exception {
        TextToImageFragment f = generate();
        tapMenu(f.artList, 0);
        Intent intent = shadowOf(f.getActivity()).getNextStartedActivity();
        // The preview intent carries the picture's url under "url".
        assertEquals(f.imageItems.get(0).url, intent.getStringExtra("url"));
        ImageFullViewerActivity viewer = viewer(intent);
        viewer.closeView.performClick();
        // Close finishes the viewer rather than opening anything.
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void shareWithThePermissionOpensTheChooserOnBothScreens() throws Exception {
        // With the permission granted up front, share goes straight to the chooser on both grids.
        shadowOf(app).grantPermissions(STORAGE);
        TextToImageFragment f = generate();
        tapMenu(f.artList, 1);
        assertSharesStoredPicture(f.getActivity());
        ImageVariationFragment v = variationScreen(f);
        tapMenu(v.rvTorleRen, 1);
        assertSharesStoredPicture(v.getActivity());
    }

    @Test
    public void shareWithoutThePermissionAsksAndSharesOnceGranted() throws Exception {
        TextToImageFragment f = generate();
        ImageVariationFragment v = variationScreen(f);
        for (Activity screen : new Activity[]{f.getActivity(), v.getActivity()}) {
            // Denied again on each pass because the previous pass granted it.
            shadowOf(app).denyPermissions(STORAGE);
            tapMenu(screen == f.getActivity() ? f.artList : v.rvTorleRen, 1);
            ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
            assertEquals(STORAGE, request.requestedPermissions[0]);
            // The request is all that was started: nothing is shared yet.
            shadowOf(screen).getNextStartedActivity();
            assertNull(shadowOf(screen).peekNextStartedActivity());
            shadowOf(app).grantPermissions(STORAGE);
            // The result is delivered by hand with the request's own code, and sharing continues
            // from that callback.
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
            assertSharesStoredPicture(screen);
        }
    }

    @Test
    public void viewerShowsTheVariationScreensChosenFile() throws Exception {
        ImageVariationFragment f = open(4, ImageVariationFragment.class);
        // Sets the path directly instead of picking, so tapping the selected image opens the
        // viewer with it as "path".
        f.imagePath = pictureFile();
        f.imvSelectedImage.performClick();
        Intent intent = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(f.imagePath, intent.getStringExtra("path"));
        viewer(intent);
    }

    @Test
    public void viewerTakesUrlBeforePathAndStaysEmptyWithoutAUsableOne() throws Exception {
        String picture = pictureFile();
        // Given both extras, the viewer loads the url's picture and leaves imagePath empty, so the
        // missing path was never used.
        assertEquals("", viewer(viewerIntent(picture, "/missing.png")).imagePath);
        // An empty "url" still keeps "path" from being read.
        ImageFullViewerActivity empty = Robolectric.buildActivity(ImageFullViewerActivity.class, viewerIntent("", picture)).setup().get();
        // With an empty url and the path not read, nothing loads: there is no drawable, the
        // progress bar stays visible and the viewer stays open.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(empty.imagePreview.getDrawable());
        assertEquals(View.VISIBLE, empty.progressBar.getVisibility());
        assertFalse(empty.isFinishing());
    }
}
