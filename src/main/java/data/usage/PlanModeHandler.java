/*
 * Abstract usage-event listener whose subclasses handle an active-plan change, a refresh request
 * and a clear request.
 */
package data.usage;

import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;

import events.UsageEventListener;

public abstract class PlanModeHandler implements UsageEventListener {
    public abstract void onPlanModeChanged(PlanModeTypeEnum activePlan);

    public abstract void onRefresh();

    public abstract void onClear();
}
