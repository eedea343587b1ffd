/*
 * Handles a click on the calendar row of a WifiAlignmentFragment: it checks the calendar radio and
 * clears the plan-cycle radio if calendar was not already checked, then sets wifiHost's refreshing
 * state from the plan-cycle radio.
 */
package app.dataplan.ui;

import android.view.View;

public final class CalendarRowClickListener implements View.OnClickListener {

    public final WifiAlignmentFragment holder;

    // ---------------------------------------------------------------------------

    public CalendarRowClickListener(WifiAlignmentFragment holder) {
        this.holder = holder;
    }


    // ---------------------------------------------------------------------------
    // Implements android.view.View.OnClickListener:
    // ---------------------------------------------------------------------------

    @Override
    public final void onClick(View v) {
        if (!holder.calendarRadio.isChecked()) {
            holder.calendarRadio.setChecked(true);
            holder.planCycleRadio.setChecked(false);
        }

        // If calendar was just selected this passes false; if it was already checked, the
        // plan-cycle radio's current state is passed unchanged.
        holder.wifiHost.setRefreshing(holder.planCycleRadio.isChecked());
    }

}
