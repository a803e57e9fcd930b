/*
 * Lists one-time purchase plans as selectable rows and reports taps back through the listener.
 * Binding styles each row from the PlanItem flags: isSelected picks the check icon, tint,
 * background and text colours, while isCurrentPlan, isMostPopular and isExpired decide the badge.
 * Each bound row carries its position as its view tag and gets a new OneTimePlanClickListener,
 * which reads the tag and forwards the plan to the activity's handler. The activity is also used
 * to resolve colours and strings.
 */
package app.billing.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.ai.art.generator.R;

import java.util.ArrayList;

import androidx.core.content.ContextCompat;
import model.PlanItem;
import util.AppUtils;

public class OneTimePlanAdapter extends RecyclerView.Adapter {

    public Activity activity;
    public ArrayList<PlanItem> plans;
    /**
     * Declared as the empty PlanSelectListener, but the click listener casts it to
     * OneTimePurchaseActivity.PlanClickHandler, so the object passed in must implement that type
     * or a tap throws ClassCastException.
     */
    public PlanSelectListener listener;

    public OneTimePlanAdapter(Activity activity, ArrayList<PlanItem> planItems, PlanSelectListener planSelectListener) {
        this.activity = activity;
        this.plans = planItems;
        this.listener = planSelectListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_one_time_purchase_plans, parent, false);
        return new OneTimePlanViewHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        OneTimePlanViewHolder viewHolder = (OneTimePlanViewHolder) holder;
        // A null plan is skipped, so its recycled row keeps its previous content and click
        // handling.
        if (plans.get(position) != null) {

            Log.e("query_available_products", "inside adapter list not null");
            final PlanItem planItem = plans.get(position);
            viewHolder.titleText.setText(AppUtils.newBuilder("").append(planItem.title).toString());
            viewHolder.descText.setText(AppUtils.newBuilder("").append(planItem.description).toString());
            viewHolder.priceText.setText(AppUtils.newBuilder("").append(planItem.price).toString());

            // Both branches set the icon, tint, background and all three text colours, because a
            // recycled row would otherwise keep the styling of the plan it showed before.
            if (planItem.isSelected) {
                viewHolder.planSelectIcon.setImageResource(R.mipmap.ic_checked);
                viewHolder.planSelectIcon.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                viewHolder.rowLayout.setBackgroundResource(R.drawable.one_time_plan_selected_bg);
                viewHolder.titleText.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                viewHolder.descText.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                viewHolder.priceText.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
            } else {
                viewHolder.planSelectIcon.setImageResource(R.mipmap.ic_unchecked);
                viewHolder.planSelectIcon.setColorFilter(Color.parseColor("#aaaaaa"), PorterDuff.Mode.SRC_IN);
                viewHolder.rowLayout.setBackgroundResource(R.drawable.one_time_plan_non_selected_bg);
                viewHolder.titleText.setTextColor(activity.getResources().getColor(R.color.one_time_plan_not_selected_text_color));
                viewHolder.descText.setTextColor(activity.getResources().getColor(R.color.one_time_plan_not_selected_text_color));
                viewHolder.priceText.setTextColor(activity.getResources().getColor(R.color.one_time_plan_not_selected_text_color));
            }

            // The badge checks the current plan first, then most popular. The most-popular branch
            // only makes the badge visible and keeps whatever text the view already holds.
            if (planItem.isCurrentPlan) {
                viewHolder.mostPopularText.setVisibility(View.VISIBLE);
                viewHolder.mostPopularText.setText(AppUtils.newBuilder("").append(activity.getResources().getString(R.string.label_current_plan)).toString());
            } else if (planItem.isMostPopular) {
                viewHolder.mostPopularText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mostPopularText.setVisibility(View.GONE);
            }

            // Checked after the other badges, so expired wins: a plan that is both current and
            // expired shows the expired label.
            if (planItem.isExpired) {
                viewHolder.mostPopularText.setVisibility(View.VISIBLE);
                viewHolder.mostPopularText.setText(AppUtils.newBuilder("").append(activity.getResources().getString(R.string.label_expired)).toString());
            }

            // The position is stored on every bind because recycled rows move between positions;
            // OneTimePlanClickListener reads this tag back to find the plan.
            viewHolder.itemView.setTag(position);
            viewHolder.itemView.setOnClickListener(new OneTimePlanClickListener(this));

        }
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    /**
     * Has no methods; callers reach the handler only through the cast in OneTimePlanClickListener.
     */
    public interface PlanSelectListener {

    }

    public class OneTimePlanViewHolder extends RecyclerView.ViewHolder {

        public LinearLayoutCompat rowLayout = null;
        public AppCompatImageView planSelectIcon = null;
        public AppCompatTextView titleText = null;
        public AppCompatTextView descText = null;
        public AppCompatTextView priceText = null;
        public AppCompatTextView mostPopularText = null;

        public OneTimePlanViewHolder(View v) {
            super(v);

            rowLayout = v.findViewById(R.id.llOneTimeRowMainLayout);
            planSelectIcon = v.findViewById(R.id.imvPlanSelectIcon);
            titleText = v.findViewById(R.id.txtPlanTitle);
            descText = v.findViewById(R.id.txtPlanDesc);
            priceText = v.findViewById(R.id.txtPlanPrice);
            mostPopularText = v.findViewById(R.id.txtMostPopular);
        }
    }
}
