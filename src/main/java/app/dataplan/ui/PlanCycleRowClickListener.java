/*
 * Click handler that selects the plan-cycle radio of a WifiAlignmentFragment, clearing its
 * calendar radio, then tells the fragment's host to refresh.
 */
package app.dataplan.ui;

import android.view.View;

public final class PlanCycleRowClickListener implements View.OnClickListener {
    public final WifiAlignmentFragment holder;

    public PlanCycleRowClickListener(WifiAlignmentFragment wifiAlignmentFragment) {
        this.holder = wifiAlignmentFragment;
    }

    @Override
    public final void onClick(View view) {
        if (!this.holder.planCycleRadio.isChecked()) {
            this.holder.planCycleRadio.setChecked(true);
            this.holder.calendarRadio.setChecked(false);
        }
        // Runs on every click, even when the radio was already checked.
        this.holder.wifiHost.setRefreshing(this.holder.planCycleRadio.isChecked());
    }
}
