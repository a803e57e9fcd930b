/*
 * Handles a tap on a one-time plan row by reading the row's position from its view tag and passing
 * that plan and position to the adapter's listener, cast to
 * OneTimePurchaseActivity.PlanClickHandler.
 */
package app.billing.ui;

import android.view.View;

import com.billing.activity.OneTimePurchaseActivity;

public class OneTimePlanClickListener implements View.OnClickListener {
    public final OneTimePlanAdapter adapter;

    public OneTimePlanClickListener(OneTimePlanAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        ((OneTimePurchaseActivity.PlanClickHandler) adapter.listener).onPlanClick(adapter.plans.get(position), position);
    }
}
