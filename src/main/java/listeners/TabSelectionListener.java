package listeners;

import com.google.android.material.tabs.TabLayout;
import com.velnovel.android.mdm.client.common.activity.AlarmsOnlyActivity;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;

/**
 * The plan-mode tabs of the alarms screen: each tab carries its mode as tag, and choosing a tab
 * shows that mode's alarms.
 */
public final class TabSelectionListener implements TabLayout.OnTabSelectedListener {
    public final AlarmsOnlyActivity activity;

    public TabSelectionListener(AlarmsOnlyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        activity.selectedMode = (PlanModeTypeEnum) tab.getTag();
        activity.refreshAlarmList();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
