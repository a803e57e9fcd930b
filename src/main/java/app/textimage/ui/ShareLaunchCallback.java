package app.textimage.ui;

import java.util.Objects;

public final class ShareLaunchCallback implements d.b_2 {

	public final TextToImageFragment fragment;

	@Override // d.b_2
	public final void a(Object obj) {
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
