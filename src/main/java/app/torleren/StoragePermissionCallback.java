package app.torleren;

import androidx.activity.result.ActivityResultCallback;

import tasks.ShareImageTask;

/** Shares the tapped image once the storage permission asked for by the popup menu is granted. */
public final class StoragePermissionCallback implements ActivityResultCallback<Boolean> {

  public final ImageVariationFragment fragment;

  public StoragePermissionCallback(ImageVariationFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onActivityResult(Boolean granted) {
    if (granted) {
      new ShareImageTask(fragment.getActivity(), fragment).execute(new String[]{fragment.imageUrl});
    }
  }
}
