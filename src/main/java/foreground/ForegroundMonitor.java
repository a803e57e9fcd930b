package foreground;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts the app's started activities: when the last one stops the app has gone to the
 * background, and when one starts again it has come back. Listeners are told of both.
 */
public class ForegroundMonitor implements Application.ActivityLifecycleCallbacks {

    public static ForegroundMonitor instance;

    public final List<ForegroundListener> listeners = new ArrayList<>();
    public int startedCount = 0;
    public boolean inBackground = false;

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        if (startedCount == 1 && inBackground) {
            inBackground = false;
            for (ForegroundListener listener : new ArrayList<>(listeners)) {
                listener.onForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        // A screen rebuilt for a configuration change starts again at once: not a trip to the background.
        if (startedCount == 0 && !activity.isChangingConfigurations()) {
            inBackground = true;
            for (ForegroundListener listener : new ArrayList<>(listeners)) {
                listener.onBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    /** A destroyed screen hears no more; the one that replaces it registers itself. */
    @Override
    public void onActivityDestroyed(Activity activity) {
        listeners.remove(activity);
    }

    public interface ForegroundListener {
        void onForeground();

        void onBackground();
    }
}
