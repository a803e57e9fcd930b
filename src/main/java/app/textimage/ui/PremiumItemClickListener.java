/*
 * Item-click listener for the size dropdown. When an entry is picked, it reads the is_premium flag
 * from the fragment's preference store, which defaults to false.
 */
package app.textimage.ui;

import android.view.View;
import android.widget.AdapterView;

public class PremiumItemClickListener implements AdapterView.OnItemClickListener {

	public final TextToImageFragment fragment;

	@Override // android.widget.AdapterView.OnItemClickListener
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		this.fragment.prefs.sharedPreferences.getBoolean("is_premium", false);
	}

	public PremiumItemClickListener(TextToImageFragment textToImageFragment) {
		this.fragment = textToImageFragment;
	}
}
