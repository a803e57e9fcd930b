package ads;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the ad network, which is not part of this build: it never has an ad, so nothing
 * is preloaded and no banner is put into the given container.
 */
public class AdManager {

    private static AdManager instance;

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void preload(Activity activity) {
    }

    public void loadBanner(Activity activity, View container, String adUnit) {
    }
}
