/*
 * Lists subscription plans as selectable rows and reports taps through SubscriptionPlanListener.
 * Binding colours each row by isSelected and shows one badge chosen from current plan, lifetime
 * product, most popular or expired. For the product id "lifetime_subscription" it also shows an
 * extra block with a save percentage computed from priceMicros. Each row stores its position as
 * its view tag, and a new SubscriptionPlanClickListener per bind reads that tag to hand the tapped
 * PlanItem and index to the listener.
 */
package app.billing.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.ai.art.generator.R;

import java.util.ArrayList;

import model.PlanItem;
import util.AppUtils;

public class SubscriptionPlanAdapter extends RecyclerView.Adapter {

    public Activity activity;
    public ArrayList<PlanItem> plans;
    public SubscriptionPlanListener listener;

    public SubscriptionPlanAdapter(Activity activity, ArrayList<PlanItem> planItems, SubscriptionPlanListener planSelectListener) {
        this.activity = activity;
        this.plans = planItems;
        this.listener = planSelectListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_subscription_plans, parent, false);
        return new SubscriptionPlanViewHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SubscriptionPlanViewHolder viewHolder = (SubscriptionPlanViewHolder) holder;
        // A null plan is skipped, which leaves the recycled row as it was last bound.
        if (plans.get(position) != null) {

            final PlanItem planItem = plans.get(position);
            viewHolder.titleText.setText(AppUtils.newBuilder("").append(planItem.title).toString());
            viewHolder.priceText.setText(AppUtils.newBuilder("").append(planItem.price).toString());

            // Hidden first on every bind so that a recycled row that last showed the lifetime plan
            // does not keep the extra block. It is shown again further down only for the lifetime
            // product.
            viewHolder.lifetimeLayout.setVisibility(View.GONE);

            // Both branches set the background and all three text colours, so no styling carries
            // over from a recycled row.
            if (planItem.isSelected) {
                viewHolder.rowLayout.setBackgroundResource(R.drawable.sub_plan_selected_bg);
                viewHolder.titleText.setTextColor(activity.getResources().getColor(R.color.sub_plan_selected_title_text_color));
                viewHolder.priceText.setTextColor(activity.getResources().getColor(R.color.sub_plan_selected_title_text_color));
                viewHolder.offerPriceText.setTextColor(activity.getResources().getColor(R.color.sub_plan_selected_title_text_color));
            } else {
                viewHolder.rowLayout.setBackgroundResource(R.drawable.sub_plan_non_selected_bg);
                viewHolder.titleText.setTextColor(activity.getResources().getColor(R.color.sub_plan_non_selected_title_text_color));
                viewHolder.priceText.setTextColor(activity.getResources().getColor(R.color.sub_plan_non_selected_title_text_color));
                viewHolder.offerPriceText.setTextColor(activity.getResources().getColor(R.color.sub_plan_non_selected_title_text_color));
            }

            // The badge checks current plan first, then the lifetime product, then most popular.
            // Once the plan is not current, productId must be non-null here, since equals is
            // called on it.
            if (planItem.isCurrentPlan) {
                viewHolder.popularText.setVisibility(View.VISIBLE);
                viewHolder.popularText.setText(AppUtils.newBuilder("").append(activity.getResources().getString(R.string.label_current_plan)).toString());
            } else if (planItem.productId.equals("lifetime_subscription")) {
                viewHolder.popularText.setVisibility(View.VISIBLE);
                viewHolder.popularText.setText(AppUtils.newBuilder("").append(activity.getResources().getString(R.string.label_limited_time_offer)).toString());
            } else if (planItem.isMostPopular) {
                viewHolder.popularText.setVisibility(View.VISIBLE);
                viewHolder.popularText.setText(AppUtils.newBuilder("").append(activity.getResources().getString(R.string.label_most_popular)).toString());
            } else {
                viewHolder.popularText.setVisibility(View.GONE);
            }

            // Applied after the chain above, so an expired plan always shows the expired label
            // whatever else it is.
            if (planItem.isExpired) {
                viewHolder.popularText.setVisibility(View.VISIBLE);
                viewHolder.popularText.setText(AppUtils.newBuilder("").append(activity.getResources().getString(R.string.label_expired)).toString());
            }

            if(planItem.productId.equals("lifetime_subscription")) {
                // Integer division by 1,000,000 turns micro-units into whole units and drops the
                // fraction: 2,999,990,000 micros gives 2999.
                double currentPrice = (double)(planItem.priceMicros/1000000L);
                // reference price the discount is measured against
                double oldPrice = 7500.0;
                // Example: a current price of 2500 gives (7500 - 2500) / 7500 * 100 = 66.67, and
                // the int cast below truncates it to "Save 66%". A price above 7500 would give a
                // negative value.
                double label = ((oldPrice-currentPrice)/oldPrice)*100;
                viewHolder.savePercentageText.setText("Save "+(int)label+"%");
                viewHolder.lifetimeLayout.setVisibility(View.VISIBLE);
            }

            // Recorded on each bind because rows are reused at other positions;
            // SubscriptionPlanClickListener turns this tag back into the list index.
            viewHolder.itemView.setTag(position);
            viewHolder.itemView.setOnClickListener(new SubscriptionPlanClickListener(this));

        }
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    /**
     * The click listener calls onPlanSelected with the tapped plan and its position.
     */
    public interface SubscriptionPlanListener {
        void onPlanSelected(PlanItem plan, int index);
    }

    public class SubscriptionPlanViewHolder extends RecyclerView.ViewHolder {

        public LinearLayoutCompat rowLayout = null;
        public AppCompatTextView titleText = null;
        public AppCompatTextView priceText = null;
        public AppCompatTextView popularText = null;

        public LinearLayoutCompat lifetimeLayout = null;
        public AppCompatTextView offerPriceText = null;
        public AppCompatTextView savePercentageText = null;

        public SubscriptionPlanViewHolder(View v) {
            super(v);

            rowLayout = v.findViewById(R.id.llSubRowMainLayout);
            titleText = v.findViewById(R.id.txtSubPlanTitle);
            priceText = v.findViewById(R.id.txtSubPlanPrice);
            popularText = v.findViewById(R.id.txtSubMostPopular);

            lifetimeLayout = v.findViewById(R.id.llForLifetime);
            offerPriceText = v.findViewById(R.id.txtOfferPrice);
            savePercentageText = v.findViewById(R.id.txtSavePercentage);
        }
    }
}
