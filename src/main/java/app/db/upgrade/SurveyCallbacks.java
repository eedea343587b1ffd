package app.db.upgrade;

import plans.Alert;
import plans.Plan;
import plans.UsageRule;

/**
 * Listener for plan config, alert rule and triggered alert changes, and for the persistent store's
 * migration progress and readiness.
 */
public interface SurveyCallbacks {
    void onPlanConfigChanged(Plan plan);

    void onTriggeredAlertChanged(Alert alert);

    void onPersistentStoreMigrationProgress(int progress);

    void onAlertRuleChanged(UsageRule path);

    void onPersistentStoreReady();
}
