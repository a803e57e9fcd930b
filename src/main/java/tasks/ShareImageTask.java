package tasks;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import listeners.ImageVariationListener;

/**
 * Fetches the picture at the given URL and stores it in the device's image collection, so that a
 * share can read it; the listener gets the stored content:// path and its Uri, or onLoadFailed().
 */
public class ShareImageTask extends AsyncTask<String, Void, String> {

    public final Activity activity;
    public final ImageVariationListener listener;

    public ShareImageTask(Activity activity, ImageVariationListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onLoadStarted();
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            Bitmap bitmap;
            try (InputStream in = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
            if (bitmap == null) {
                return null;
            }
            // Below API 29 this needs WRITE_EXTERNAL_STORAGE, which the menu listeners check
            // first. Returns null when the picture cannot be stored.
            return MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap,
                    "image_" + System.currentTimeMillis(), null);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String path) {
        if (path == null) {
            listener.onLoadFailed();
        } else {
            listener.onImageReady(path, Uri.parse(path));
        }
    }
}
