package listeners;

import android.net.Uri;

/** Told by tasks.ShareImageTask when the picture to share is stored, at path and uri. */
public interface ImageVariationListener {

    void onImageReady(String path, Uri uri);

    default void onLoadStarted() {
    }

    default void onLoadFailed() {
    }
}
