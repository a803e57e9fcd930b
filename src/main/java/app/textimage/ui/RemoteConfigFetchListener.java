/*
 * Handles the end of the remote config fetch. On success it copies the activated use_of_params
 * value into the fragment's apiKey, which is used later as the image API Bearer token. On failure
 * it shows a long connection toast and leaves apiKey unchanged, empty by default.
 */
package app.textimage.ui;

import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class RemoteConfigFetchListener implements OnCompleteListener<Boolean> {

	public final TextToImageFragment fragment;
	public final FirebaseRemoteConfig remoteConfig;

	public RemoteConfigFetchListener(TextToImageFragment textToImageFragment, FirebaseRemoteConfig remoteConfig) {
		this.fragment = textToImageFragment;
		this.remoteConfig = remoteConfig;
	}

	@Override // com.google.android.gms.tasks.OnCompleteListener
	public void onComplete(Task<Boolean> task) {
		if (task.isSuccessful()) {
			TextToImageFragment textToImageFragment = this.fragment;
			// Reads "use_of_params" from the activated values first, then from the defaults.
			String value = this.remoteConfig.getString("use_of_params");
			textToImageFragment.apiKey = value;
			return;
		}
		Toast.makeText(this.fragment.getActivity(), "Connection error. Please check your internet connection!", Toast.LENGTH_LONG).show();
	}
}
