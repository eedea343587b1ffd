/*
 * Text watcher that stores the trimmed field text in planState.sharedKey after each change and
 * then re-runs planState.isEditAllowed, so surrounding spaces never reach the stored key.
 */
package app.planconfig;

import android.text.Editable;

import app.ui.planner.SimpleTextWatcher;

public final class PlanNoteWatcher extends SimpleTextWatcher {
    public final SharedJoinPlanFragment owner;

    @Override
    public final void afterTextChanged(Editable s) {
        this.owner.planState.sharedKey = s.toString().trim();
        this.owner.planState.isEditAllowed();
    }

    public PlanNoteWatcher(SharedJoinPlanFragment fragment) {
        super();
        this.owner = fragment;

    }
}
