package app.analytics;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

/**
 * Event log and screen navigation. The analytics service is not part of this build: events are
 * written to the log under the tag "Analytics".
 */
public class Analytics {

    public static void logEvent(long value, String param, String detail, String eventName) {
        Log.i("Analytics", eventName + " value=" + value + " param=" + param + " detail=" + detail);
    }

    /**
     * Shows an app-open ad before going on to next. The ad network is a stand-in that never has an
     * ad (ads.AdManager), so this goes straight on: next opens and the calling screen finishes.
     */
    public static void showAppOpenAd(Activity activity, Intent next) {
        if (next != null) {
            launchActivity(activity, next, false, true);
        }
    }

    /**
     * Opens intent from activity unless the screen was started for a result (then it only
     * returns), and finishes activity when finish is set. A null intent opens nothing.
     */
    public static void launchActivity(Activity activity, Intent intent, boolean startedForResult, boolean finish) {
        if (intent != null && !startedForResult) {
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, "No app found to open this", Toast.LENGTH_SHORT).show();
            }
        }
        if (finish) {
            activity.finish();
        }
    }
}
