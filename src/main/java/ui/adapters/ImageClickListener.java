/*
 * Forwards a tap on a text-to-image row to the adapter's OnImageClickListener, passing the item at
 * the position stored in the view's tag and the tapped view.
 */
package ui.adapters;

import android.view.View;

public class ImageClickListener implements View.OnClickListener {

    public final TextToImageAdapter adapter;

    public ImageClickListener(TextToImageAdapter textToImageAdapter) {
        this.adapter = textToImageAdapter;
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        TextToImageAdapter.OnImageClickListener listener = adapter.listener;
        listener.onItemClick(adapter.items.get(position), position, v);
    }
}
