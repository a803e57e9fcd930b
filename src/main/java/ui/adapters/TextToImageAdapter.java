/*
 * Shows generated images in a RecyclerView grid and loads each item's url into its cell with
 * Glide. Each cell is sized from half the screen width. ImageLoadListener hides a row's progress
 * bar when its load ends. Each bound row stores its position as the view tag and gets an
 * ImageClickListener, which reads that tag and this adapter's items and listener fields to report
 * the tap.
 */
package ui.adapters;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.app.ai.art.generator.R;
import com.lib.art.gen.main.model.textToImage.ImageArtCmnData;

import java.util.ArrayList;
import java.util.Objects;

import com.bumptech.glide.RequestManager;

public class TextToImageAdapter extends RecyclerView.Adapter {

    public ArrayList<ImageArtCmnData> items;
    /**
     * Read by ImageClickListener on every tap, so it must be non-null before any row is clicked.
     */
    public OnImageClickListener listener;
    public Activity activity;

    public TextToImageAdapter(Activity activity, ArrayList<ImageArtCmnData> items,
                              OnImageClickListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public ImageView image;
        public ProgressBar progressBar;

        public ImageViewHolder(View v) {
            super(v);
            cardView = v.findViewById(R.id.cvRowMain);
            image = (ImageView) v.findViewById(R.id.imvLogo);
            ImageView premiumIcon = (ImageView) v.findViewById(R.id.imvPremium);
            progressBar = (ProgressBar) v.findViewById(R.id.pBarImage);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_text_to_image, parent, false);
        return new ImageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Integer division; a screen 1080 pixels wide gives 540.
        int width = displayMetrics.widthPixels/2;

        // each cell is sized from half the screen width
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // With width 540 the cell is 505 pixels tall and 495 wide, with 15-pixel side margins and
        // a 20-pixel top margin, all in raw pixels rather than dp.
        p.height = width-35;
        p.width = width-45;
        p.setMargins((int) 15, (int) 20, (int) 15, (int) 0);
        // The params are rebuilt on every bind, so a recycled row always gets the current screen
        // size.
        imageViewHolder.itemView.setLayoutParams(p);

        if (items.get(position) != null) {
            final ImageArtCmnData adpItem = items.get(position);
            imageViewHolder.cardView.setCardBackgroundColor(activity.getResources().getColor(R.color.home_row_color));

            Activity glideContext = activity;
            // Fails fast with a NullPointerException and this message if the adapter was built
            // without an activity.
            Objects.requireNonNull(glideContext,
                    "You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).");
            RequestManager requestManager = Glide.with(glideContext);
            String url = adpItem.url;

            requestManager.as(Drawable.class)
                    .load(url)
                    .thumbnail(0.1f)
                    .placeholder(R.mipmap.ic_loading_image)
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new ImageLoadListener(TextToImageAdapter.this, imageViewHolder))
                    .into(imageViewHolder.image);

            // ImageClickListener reads this tag back with an int cast to find the tapped item.
            imageViewHolder.itemView.setTag(position);
            imageViewHolder.itemView.setOnClickListener(new ImageClickListener(TextToImageAdapter.this));

        } else {
            // A recycled row drops the earlier item's picture and click listener.
            Glide.with(activity).clear(imageViewHolder.image);
            imageViewHolder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnImageClickListener {
        /**
         * Receives the tapped item, its adapter position and the row view.
         */
        void onItemClick(ImageArtCmnData imageArtCmnData, int position, View imageView);
    }
}
