/*
 * Static helpers for Gson parsing, the app version and device description, current date and time
 * strings, and a single shared progress dialog. Parsing turns empty or malformed JSON into null
 * instead of throwing. The dialog lives in one static field, so showing a new one first closes the
 * old one, and dismissProgress must run to close the last.
 */
package app.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** JSON, version, date and progress helpers shared by the screens and the sync tasks. */
public class JsonUtils {

    /**
     * Holds at most one dialog at a time for the whole app; showProgress replaces it and
     * dismissProgress clears it.
     */
    private static ProgressDialog progressDialog;

    /** Parses json into type, or gives null for empty or bad JSON. */
    public static <T> T fromJson(String json, Class<T> type) {
        // Gives null before Gson is called, so null or "" never reaches the parser.
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return new Gson().fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static String versionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives an empty version, so getClientInfo still builds its text.
            return "";
        }
    }

    /** Describes the device and app version the user record was made on. */
    public static String getClientInfo(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + ", app " + versionName(context);
    }

    public static String currentDate() {
        // Locale.ENGLISH keeps ASCII digits whatever the device language is.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
    }

    public static String currentTime() {
        return new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    public static void showProgress(Context context, String message) {
        // Closes any earlier dialog first, so it is not left on screen once this field points at
        // the new one.
        dismissProgress();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the next call starts fresh.
        progressDialog = null;
    }
}
