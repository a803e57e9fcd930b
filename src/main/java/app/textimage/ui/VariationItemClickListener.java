/*
 * Item-click listener attached to the variation dropdown, holding the fragment it serves. The
 * chosen count is read from the dropdown text in the fragment's click handler, not here.
 */
package app.textimage.ui;

import android.view.View;
import android.widget.AdapterView;

import java.util.Objects;

public class VariationItemClickListener implements AdapterView.OnItemClickListener {

	public final TextToImageFragment fragment;

	@Override // android.widget.AdapterView.OnItemClickListener
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		TextToImageFragment textToImageFragment = this.fragment;
		String str = TextToImageFragment.TAG;
		Objects.requireNonNull(textToImageFragment);
	}

	public VariationItemClickListener(TextToImageFragment textToImageFragment) {
		this.fragment = textToImageFragment;
	}
}
