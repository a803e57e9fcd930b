/*
 * Turns a tap on a home row into an action chosen by the row's position, which HomeAdapter stored
 * as the view's tag when binding. It reaches the hosting fragment through the adapter's listener
 * field. From that fragment or its activity it starts activities, a purchase screen for result, a
 * share chooser or a browser view. Most actions log an analytics event first.
 */
package ui.adapters;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.app.ai.art.generator.R;
import com.billing.activity.OneTimePurchaseActivity;
import com.lib.art.gen.main.activity.TextToImageActivity;
import com.lib.art.gen.main.activity.TorleRenActivity;

import app.analytics.Analytics;
import home.HomeFragment;
import models.HomeItem;

/**
 * Handles taps on home rows by fixed position: 0 opens text-to-image, 1 opens the purchase screen,
 * 2 shares the app, 3 opens the privacy policy and 4 opens image variation. Any other position
 * does nothing.
 */
public class HomeClickListener implements View.OnClickListener {
    public final HomeAdapter adapter;

    public HomeClickListener(HomeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Throws if the tag is missing, because a null tag cannot be unboxed to int.
        int position = (int) v.getTag();
        HomeAdapter.HomeItemListener listener = adapter.listener;
        HomeItem adp = adapter.items.get(position);

        // The listener is the home fragment's inner class; its outer instance is the fragment itself
        HomeFragment homeFrag = ((HomeFragment.ItemListener) listener).this$0;

        if (position == 0) {
            Analytics.logEvent(0, "", "", "event_app_text_to_image_pressed");
            Intent in = new Intent(homeFrag.getActivity(), TextToImageActivity.class);
            Analytics.launchActivity(homeFrag.getActivity(), in, false, false);

        } else if (position == 1) {
            Fragment fragment = homeFrag;
            // The purchase screen opens only when the premium_available resource flag is true;
            // otherwise the tap does nothing and logs nothing.
            if (fragment.getResources().getBoolean(R.bool.premium_available)) {
                Analytics.logEvent(0, "", "", "event_app_home_frag_premium_pressed");
                Intent in = new Intent(fragment.getActivity(), OneTimePurchaseActivity.class);
                // Started from the fragment rather than its activity, so the result comes back to
                // the fragment under PREMIUM_ACTIVITY_CODE.
                fragment.startActivityForResult(in, HomeFragment.PREMIUM_ACTIVITY_CODE);
            }

        } else if (position == 2) {
            Analytics.logEvent(0, "", "", "event_app_home_frag_share_app_pressed");
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, homeFrag.getResources().getString(R.string.app_name));
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Try this awesome Business Logo Maker app");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + homeFrag.getActivity().getPackageName());
            // setFlags replaces any existing flags and addFlags then adds write permission on top,
            // so both grant flags end up set.
            sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sendIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Wrapping the intent in a chooser makes the system ask which app to share with,
            // titled with the app name.
            homeFrag.startActivity(Intent.createChooser(sendIntent, homeFrag.getResources().getString(R.string.app_name)));

        } else if (position == 3) {
            Analytics.logEvent(0, "", "", "event_app_home_frag_privacy_policy_pressed");
            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(homeFrag.getResources().getString(R.string.privacy_policy_url)));
            // Limiting the intent to one package means startActivity throws
            // ActivityNotFoundException when that package is not installed; nothing here catches
            // it.
            in.setPackage("com.android.chrome");
            homeFrag.startActivity(in);
        } else if (position == 4) {
            Intent in = new Intent(homeFrag.getActivity(), TorleRenActivity.class);
            Analytics.launchActivity(homeFrag.getActivity(), in, false, false);
        }

    }
}
