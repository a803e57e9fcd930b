/*
 * Shows the home rows in a RecyclerView. Each row is inflated from one layout and filled with an
 * item's image resource, title and description on a fixed card color. Each bound row stores its
 * adapter position as the view tag and gets a HomeClickListener. That listener reads the tag back,
 * together with this adapter's public items and listener fields, to decide what the tap does.
 */
package ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.app.ai.art.generator.R;

import models.HomeItem;
import util.AppUtils;

import java.util.ArrayList;

public class HomeAdapter extends RecyclerView.Adapter {

    /**
     * Read directly by HomeClickListener, so the order of entries must match the fixed
     * position-to-action mapping there.
     */
    public ArrayList<HomeItem> items;
    /**
     * Must be a HomeFragment.ItemListener by the time a row is tapped, because HomeClickListener
     * casts it to that type to reach the fragment.
     */
    public HomeItemListener listener;
    public Activity activity;

    public HomeAdapter(Activity activity, ArrayList<HomeItem> items, HomeItemListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    public class HomeViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public ImageView image;
        public AppCompatTextView title, description;

        public HomeViewHolder(View v) {
            super(v);
            cardView = v.findViewById(R.id.cvRowMain);
            image = (ImageView) v.findViewById(R.id.imvImage);
            title = (AppCompatTextView) v.findViewById(R.id.txtTitle);
            description = (AppCompatTextView) v.findViewById(R.id.txtDesc);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.frag_home_linear_item_row, parent, false);
        return new HomeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final HomeViewHolder landingViewHolder = (HomeViewHolder) holder;
        if (items.get(position) != null) {
            final HomeItem adpItem = items.get(position);
            landingViewHolder.cardView.setCardBackgroundColor(activity.getResources().getColor(R.color.home_row_color));
            landingViewHolder.image.setImageResource(adpItem.imageRes);
            landingViewHolder.title.setText(AppUtils.newBuilder("").append(adpItem.title).toString());
            landingViewHolder.description.setText(AppUtils.newBuilder("").append(adpItem.description).toString());

            // The tag is the position at bind time. HomeClickListener unboxes it with an int cast,
            // so it must stay an Integer.
            landingViewHolder.itemView.setTag(position);
            landingViewHolder.itemView.setOnClickListener(new HomeClickListener(HomeAdapter.this));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Declares no methods; it only types the listener field so HomeClickListener can cast it.
     */
    public interface HomeItemListener {
    }
}
