/*
 * Receives the permission request result. Only when it is granted does it start ShareImageTask on
 * the fragment's selectedUrl, passing the fragment as listener for the finished image.
 */
package app.textimage.ui;

import androidx.activity.result.ActivityResultCallback;

public final class ShareLaunchCallback implements ActivityResultCallback<Boolean> {

	public final TextToImageFragment fragment;

	@Override // androidx.activity.result.ActivityResultCallback
	public final void onActivityResult(Boolean granted) {
		if (granted) {
			new tasks.ShareImageTask(fragment.getActivity(), fragment).execute(fragment.selectedUrl);
		}
	}

	public ShareLaunchCallback(TextToImageFragment textToImageFragment) {
		this.fragment = textToImageFragment;
	}
}
