/*
 * Declares a plan mode, a list of UsageRule items with per-item checked state, a refresh call, and
 * whether selection is enabled.
 */
package app.plan.view;

import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;

import java.util.List;

import plans.UsageRule;

public interface PlanController {
    PlanModeTypeEnum getPlanMode();

    void setItemChecked(UsageRule item, boolean checked);

    void refresh();

    List<UsageRule> getItems();

    boolean isSelectionEnabled();
}
