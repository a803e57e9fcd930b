/*
 * Handles clicks in the text-to-image popup menu. Preview opens a full-screen viewer on the owning
 * fragment's selected URL. Share starts a share task on that URL once write-storage permission is
 * held. Both actions log an analytics event first.
 */
package app.textimage.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.MenuItem;

import com.app.ai.art.generator.R;
import com.lib.art.gen.main.activity.ImageFullViewerActivity;

import app.analytics.Analytics;
import androidx.appcompat.widget.PopupMenu;
import tasks.ShareImageTask;

public class ImageMenuListener implements PopupMenu.OnMenuItemClickListener {

    /**
     * Holds the selected image URL, the host activity and the permission launcher that both
     * actions read; the listener keeps no state of its own.
     */
    public final TextToImageFragment fragment;

    public ImageMenuListener(TextToImageFragment textToImage) {
        this.fragment=textToImage;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId()==R.id.menuPreview){
            Analytics.logEvent(0,"","","event_app_text_to_image_preview_image_pressed");
            Intent intent=new Intent(fragment.getActivity(), ImageFullViewerActivity.class);
            intent.putExtra("url",fragment.selectedUrl );
            Analytics.launchActivity(fragment.getActivity(),intent,false,false);
        }
        else if (item.getItemId()==R.id.menuShare){
            Analytics.logEvent(0,"","","event_app_text_to_image_share_image_pressed");
            boolean providedPermission=false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if ( fragment.getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    Log.v(TextToImageFragment.TAG, "Permission is revoked");
                    // Only requests the permission here; providedPermission stays false, so the
                    // share task does not start during this click.
                    fragment.contentLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE, null);
                } else {
                    Log.v(TextToImageFragment.TAG, "Permission is granted");
                    providedPermission=true;
                }
            } else { //permission is automatically granted on sdk<23 upon installation
                Log.v(TextToImageFragment.TAG, "Permission is granted");
                providedPermission=true;
            }
            if (providedPermission) {
                new ShareImageTask(fragment.getActivity(),fragment).execute(fragment.selectedUrl);
            }
        }
        // Returns true for every item, including ones matching neither id, so the click always
        // counts as handled.
        return true;
    }
}
