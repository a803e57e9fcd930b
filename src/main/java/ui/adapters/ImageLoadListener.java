/*
 * Reacts to the outcome of a Glide drawable load into the ImageView of a TextToImageAdapter row.
 */
package ui.adapters;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

// Hides the row's progress bar once the image has loaded or failed
public class ImageLoadListener implements RequestListener<Drawable> {
    public final TextToImageAdapter.ImageViewHolder holder;

    public ImageLoadListener(TextToImageAdapter textToImageAdapter, TextToImageAdapter.ImageViewHolder imageViewHolder) {
        this.holder = imageViewHolder;
    }

    @Override
    public boolean onResourceReady(Drawable resources, Object obj, Target<Drawable> t, DataSource dataSource, boolean isFirstResource) {
        Drawable drawable = (Drawable) resources;
        ((ImageView) ((ImageViewTarget<?>) t).getView()).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        holder.progressBar.setVisibility(View.GONE);
        // Returning false lets Glide still put the drawable into the ImageView itself.
        return false;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException exception, Object obj, Target<Drawable> target, boolean isFirstResource) {
        ((ImageView) ((ImageViewTarget<?>) target).getView()).setLayerType(View.LAYER_TYPE_NONE, null);
        holder.progressBar.setVisibility(View.GONE);
        // Returning false leaves Glide's usual failure handling on the target in place.
        return false;
    }
}
