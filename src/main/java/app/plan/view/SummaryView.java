/*
 * Declares loading summary usage data, checking for a needed usage permission, building a
 * SummarySeries per plan mode and usage category with optional icons, reading and setting
 * MissingData for a Plan date range, reading the series list, and selecting a plan mode.
 */
package app.plan.view;

import com.velnovel.android.mdm.client.common.data.MissingData;
import com.velnovel.android.mdm.client.common.data.SummarySeries;
import com.velnovel.android.mdm.client.common.interfaces.IUsageSeries;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.UsageCategoryEnum;

import java.util.List;

import plans.Plan;

public interface SummaryView {
    void load();
    boolean isUsagePermissionNeeded();
    SummarySeries getSummarySeries(PlanModeTypeEnum planMode, UsageCategoryEnum usageCategory, boolean addIcons);
    MissingData getMissingData(Plan dateRange);
    void setMissingData(MissingData missingData);

    List<IUsageSeries> getSeries();
    boolean hasSeries();

    void selectPlanMode(PlanModeTypeEnum planMode);
}
