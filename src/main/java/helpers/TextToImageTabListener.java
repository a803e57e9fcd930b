/*
 * Swaps the fragment a TextToImageActivity shows as its tabs change, passing each new fragment to
 * the activity's showFragment. Only a selection does anything; unselect and reselect are left
 * empty.
 */
package helpers;

import com.google.android.material.tabs.TabLayout;
import com.lib.art.gen.main.activity.TextToImageActivity;

import app.textimage.ui.TextToImageFragment;
import app.textimage.ui.TextToImageHistoryFragment;

/** Tab 0 shows the generate screen, tab 1 the history. */
public class TextToImageTabListener implements TabLayout.OnTabSelectedListener {
    public final TextToImageActivity activity;

    public TextToImageTabListener(TextToImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Any position other than 0 or 1 shows nothing new, and each selection builds a fresh
        // fragment instead of reusing the last one.
        if (tab.getPosition() == 0) {
            activity.showFragment(new TextToImageFragment());
        } else if (tab.getPosition() == 1) {
            activity.showFragment(new TextToImageHistoryFragment());
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
