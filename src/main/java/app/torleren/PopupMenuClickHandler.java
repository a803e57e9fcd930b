/*
 * Handles the popup shown for one result image. Preview opens the full viewer on the URL stored in
 * fragment.imageUrl, and share starts ShareImageTask with that URL once write access to storage is
 * held.
 */
package app.torleren;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.app.ai.art.generator.R;
import com.lib.art.gen.main.activity.ImageFullViewerActivity;

import app.analytics.Analytics;
import tasks.ShareImageTask;

public class PopupMenuClickHandler implements PopupMenu.OnMenuItemClickListener {
  public final ImageVariationFragment fragment;
  public PopupMenuClickHandler(ImageVariationFragment fragment) {
    this.fragment = fragment;
  }
  @Override
  public boolean onMenuItemClick(MenuItem item) {
    if (item.getItemId() == R.id.menuPreview) {
      Analytics.logEvent(0L,
          "",
          "",
          "event_app_image_variation_preview_image_pressed");
      Intent intent = new Intent(fragment.getActivity(), ImageFullViewerActivity.class);
      // The URL is read at click time, so it is whichever image was tapped last.
      intent.putExtra("url", fragment.imageUrl);
      Analytics.launchActivity(fragment.getActivity(), intent, false, false);
    } else if (item.getItemId() == R.id.menuShare) {
      Analytics.logEvent(0L,
          "",
          "",
          "event_app_image_variation_share_image_pressed");
      boolean isPermissionEnabled = true;
      // On API 23 and later, if WRITE_EXTERNAL_STORAGE is missing, this tap only requests it and
      // shares nothing; whatever follows a grant is left to the launcher's callback.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
          && fragment.getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
              != PackageManager.PERMISSION_GRANTED) {
        isPermissionEnabled = false;
        Log.v(ImageVariationFragment.LOG_TAG,"Permission is revoked");
        fragment.requestPermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE, null);

      } else { //permission is automatically granted on sdk<23 upon installation
        Log.v(ImageVariationFragment.LOG_TAG,"Permission is granted");
      }
      if (isPermissionEnabled) {
        new ShareImageTask(fragment.getActivity(), fragment).execute(new String[]{fragment.imageUrl});
      }
    }
    // Returns true for every item, marking the click as handled even for ids it does not match.
    return true;
  }
}
