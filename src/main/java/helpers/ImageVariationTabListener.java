/*
 * Builds a new fragment each time a tab is selected and hands it to the activity's showFragment.
 */
package helpers;

import com.google.android.material.tabs.TabLayout;
import com.lib.art.gen.main.activity.TorleRenActivity;

import app.textimage.ui.TextToImageHistoryFragment;
import app.torleren.ImageVariationFragment;

/** Tab 0 shows the image variation screen, tab 1 the history. */
public class ImageVariationTabListener implements TabLayout.OnTabSelectedListener {
    public final TorleRenActivity activity;

    public ImageVariationTabListener(TorleRenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Positions other than 0 and 1 show nothing new.
        if (tab.getPosition() == 0) {
            activity.showFragment(new ImageVariationFragment());
        } else if (tab.getPosition() == 1) {
            activity.showFragment(new TextToImageHistoryFragment());
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    /**
     * Reselecting a tab does nothing, so the fragment already shown stays and keeps its state.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
