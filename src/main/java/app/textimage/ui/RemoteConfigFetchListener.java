package app.textimage.ui;

import android.widget.Toast;

import p6.i_2;

import v8.k_2;

import w8.m_2;

public class RemoteConfigFetchListener implements p6.d_2<Boolean> {

	public final TextToImageFragment fragment;
	public final k_2 remoteConfig;

	public RemoteConfigFetchListener(TextToImageFragment textToImageFragment, k_2 remoteConfig) {
		this.fragment = textToImageFragment;
		this.remoteConfig = remoteConfig;
	}

	@Override // p6.d_2
	public void a(i_2<Boolean> task) {
		if (task.o()) {
			TextToImageFragment textToImageFragment = this.fragment;
			m_2 handler = this.remoteConfig.g;
			// Reads "use_of_params" from the activated values first, then from the defaults.
			String value = m_2.d(handler.e, "use_of_params");
			if (value != null) {
				handler.a("use_of_params", m_2.b(handler.e));
			} else {
				value = m_2.d(handler.f, "use_of_params");
				if (value == null) {
					m_2.e("use_of_params", "String");
					value = "";
				}
			}
			textToImageFragment.apiKey = value;
			return;
		}
		Toast.makeText(this.fragment.getActivity(), "Connection error. Please check your internet connection!", 1).show();
	}
}
