package app.textimage.ui;

import androidx.activity.result.ActivityResultCallback;

import java.util.Objects;

public final class ShareLaunchCallback implements ActivityResultCallback<Boolean> {

	public final TextToImageFragment fragment;

	@Override // androidx.activity.result.ActivityResultCallback
	public final void onActivityResult(Boolean obj) {
		TextToImageFragment textToImageFragment = this.fragment;
		Boolean bool = (Boolean) obj;
		Objects.requireNonNull(textToImageFragment);
		if (bool.booleanValue()) {
			new tasks.ShareImageTask(textToImageFragment.getActivity(), textToImageFragment).execute(new String[]{textToImageFragment.selectedUrl});
		}
	}

	public ShareLaunchCallback(TextToImageFragment textToImageFragment) {
		this.fragment = textToImageFragment;
	}
}
