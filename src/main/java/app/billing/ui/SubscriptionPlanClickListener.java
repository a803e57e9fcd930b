package app.billing.ui;

import android.view.View;

import com.billing.activity.SubscriptionActivity;

public class SubscriptionPlanClickListener implements View.OnClickListener {
    public final SubscriptionPlanAdapter adapter;

    public SubscriptionPlanClickListener(SubscriptionPlanAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // The tag is the adapter position stored at bind time. The listener must be a
        // SubscriptionActivity.PlanClickHandler or the cast throws.
        int position = (Integer) v.getTag();
        ((SubscriptionActivity.PlanClickHandler) adapter.listener).onPlanClick(adapter.plans.get(position), position);
    }
}
