/*
 * Shows a list of feature rows, each with a title and one of two icons. onCreateViewHolder
 * inflates a row, and FeatureViewHolder looks up its three views once. onBindViewHolder then fills
 * the title from the FeatureItem at that position and picks the icon from the app name resource,
 * so every row in a given build shows the same icon.
 */
package app.billing.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.app.ai.art.generator.R;

import java.util.ArrayList;

import model.FeatureItem;
import util.AppUtils;

public class FeatureAdapter extends RecyclerView.Adapter {

    public Context context;
    public ArrayList<FeatureItem> features;

    /**
     * Keeps the caller's list itself rather than a copy, so getItemCount and binding read whatever
     * that list holds at the time.
     */
    public FeatureAdapter(Context context, ArrayList<FeatureItem> features) {
        this.context = context;
        this.features = features;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_subscription_features, parent, false);
        return new FeatureViewHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FeatureViewHolder viewHolder = (FeatureViewHolder) holder;
        // A null entry is skipped, which leaves the recycled row with whatever title and icons it
        // last showed.
        if (features.get(position) != null) {

            final FeatureItem featureItem = features.get(position);
            viewHolder.titleText.setText(AppUtils.newBuilder("").append(featureItem.title).toString());

            // A case-sensitive substring test on the app name: a name containing "ART" or "Chat"
            // shows icon1, and any other name shows icon2. Each branch sets both icons, so a
            // recycled row never shows both.
            if (context.getResources().getString(R.string.app_name).contains("ART") || context.getResources().getString(R.string.app_name).contains("Chat")) {
                viewHolder.icon1.setVisibility(View.VISIBLE);
                viewHolder.icon2.setVisibility(View.GONE);
            } else {
                viewHolder.icon1.setVisibility(View.GONE);
                viewHolder.icon2.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public int getItemCount() {
        return features.size();
    }

    public class FeatureViewHolder extends RecyclerView.ViewHolder {

        public AppCompatTextView titleText = null;
        public AppCompatImageView icon1 = null;
        public AppCompatImageView icon2 = null;

        public FeatureViewHolder(View v) {
            super(v);

            titleText = v.findViewById(R.id.txtFeatureTitle);
            icon1 = v.findViewById(R.id.imvIcon1);
            icon2 = v.findViewById(R.id.imvIcon2);
        }
    }
}
