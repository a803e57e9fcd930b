package utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Network, image API and picked-file helpers of the generation screens. */
public class ImageFileUtils {

    /** When set, this system property replaces the base URL the screens pass (e.g. a local stand-in server). */
    public static final String BASE_URL_PROPERTY = "image.api.url";

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The image API service at baseUrl (or at the base-URL property when set). Its callbacks run on
     * the main thread: Retrofit's own default on a device, set here so that it holds on a JVM too.
     */
    public static ImageApiService getApi(Context context, String baseUrl) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(System.getProperty(BASE_URL_PROPERTY, baseUrl))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build()
                .create(ImageApiService.class);
    }

    /** The mime type of a content or file Uri; empty when it is unknown. */
    public static String getMimeType(Context context, Uri uri) {
        String mimeType;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            mimeType = context.getContentResolver().getType(uri);
        } else {
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }
        return mimeType == null ? "" : mimeType;
    }

    /** The last segment of a file path. */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
