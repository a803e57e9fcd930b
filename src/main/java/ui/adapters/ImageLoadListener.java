package ui.adapters;

import a3.r_2;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import r3.h_2;

// Hides the row's progress bar once the image has loaded or failed
public class ImageLoadListener implements q3.e_2 {
    public final TextToImageAdapter.ImageViewHolder holder;

    public ImageLoadListener(TextToImageAdapter textToImageAdapter, TextToImageAdapter.ImageViewHolder imageViewHolder) {
        this.holder = imageViewHolder;
    }

    /**
     * Runs on a successful load. The resource is cast to Drawable, so it must be one.
     */
    @Override
    public boolean a(Object resources, Object obj, h_2 t, x2.a_2 dataSource, boolean isFirstResource) {
        Drawable drawable = (Drawable) resources;
        ((ImageView) ((r3.e_2) t).a).setLayerType(1, null);
        holder.progressBar.setVisibility(View.GONE);
        return false;
    }

    /**
     * Runs on failure and hides the progress bar just as success does, so the bar never stays
     * visible once a load ends.
     */
    @Override
    public boolean b(r_2 exception, Object obj, h_2 target, boolean isFirstResource) {
        ((ImageView) ((r3.e_2) target).a).setLayerType(0, null);
        holder.progressBar.setVisibility(8);
        return false;
    }
}
