/*
 * Text watcher that copies the trimmed plan-name text into planState.planKey on every change and
 * re-runs planState.isEditAllowed so the edit state follows the input.
 */
package app.planconfig;

import android.text.Editable;

import app.ui.planner.SimpleTextWatcher;

public final class PlanNameWatcher extends SimpleTextWatcher {
    public final SharedJoinPlanFragment owner;

    @Override
    public final void afterTextChanged(Editable s) {
        this.owner.planState.planKey = s.toString().trim();
        this.owner.planState.isEditAllowed();
    }

    public PlanNameWatcher(SharedJoinPlanFragment fragment) {
        this.owner = fragment;
    }
}
