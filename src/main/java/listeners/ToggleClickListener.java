package listeners;

import android.view.View;

import com.velnovel.android.mdm.client.common.activity.AlarmsOnlyActivity;

/**
 * The master switch row of the alarms screen: turns all alarms on or off and redraws the list.
 */
public final class ToggleClickListener implements View.OnClickListener {
    public final AlarmsOnlyActivity activity;

    public ToggleClickListener(AlarmsOnlyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        boolean enabled = !activity.isSelectionEnabled();
        activity.alertsEnabled = enabled;
        activity.setIgnoreUsageInWidgets(enabled);
        activity.refreshAlarmList();
    }
}
