/*
 * Declares access to historical usage intervals and the view state around them: saving or updating
 * an interval with a recurrence string, finding one and getting the one after it, checking
 * plan-mode support, and setting plan-mode enablement, visibility, busy and refreshing flags,
 * alongside loading, data and empty checks.
 */
package app.plan.view;

import com.velnovel.android.mdm.service.entities.HistoricalUsageInterval;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;

public interface HistoricalUsageView {
    void saveInterval(HistoricalUsageInterval interval, String recurrenceString);
    boolean isHistoricalEnabled();
    HistoricalUsageInterval getHistoricalInterval();
    void updateInterval(HistoricalUsageInterval interval, String recurrenceString);
    boolean supportsPlanMode(PlanModeTypeEnum planModeType);
    boolean isLoading();
    void setPlanModeEnabled(PlanModeTypeEnum planMode, boolean enabled);
    void setVisible(boolean visible);
    void setBusy(boolean busy);
    void setRefreshing(boolean refreshing);
    HistoricalUsageInterval findInterval(HistoricalUsageInterval interval);
    boolean hasData();
    boolean isEmpty();

    HistoricalUsageInterval nextInterval(HistoricalUsageInterval interval);
}
