package app.db.upgrade;

import plans.Alert;
import plans.Plan;
import plans.UsageRule;

/**
 * Listener for plan events, alert results, progress values, rule steps and finish.
 */
public interface SurveyCallbacks {
    void onEvent(Plan plan);

    void onResult(Alert alert);

    void onProgressChanged(int progress);

    void onStepChanged(UsageRule path);

    void onFinish();
}
