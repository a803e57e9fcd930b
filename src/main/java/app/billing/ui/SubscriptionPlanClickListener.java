package app.billing.ui;

import android.view.View;

public class SubscriptionPlanClickListener implements View.OnClickListener {
    public final SubscriptionPlanAdapter adapter;

    public SubscriptionPlanClickListener(SubscriptionPlanAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // The tag is the adapter position stored at bind time.
        int position = (Integer) v.getTag();
        adapter.listener.onPlanSelected(adapter.plans.get(position), position);
    }
}
