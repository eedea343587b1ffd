/*
 * Flips the given checkbox on each click and reports its new checked state for this plan mode to
 * the owner fragment's callback. The callback is read at click time, not when the listener is
 * built.
 */
package app.dataplan.ui;

import android.view.View;
import android.widget.CheckBox;

import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;

public final class PlanModeClickListener implements View.OnClickListener {
    public final PlanModeCheckboxFragment owner;

    public final CheckBox checkBox;

    public final PlanModeTypeEnum planMode;

    public PlanModeClickListener(PlanModeCheckboxFragment fragment, CheckBox checkBox, PlanModeTypeEnum planModeTypeEnum) {
        this.owner = fragment;
        this.checkBox = checkBox;
        this.planMode = planModeTypeEnum;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.checkBox.setChecked(!this.checkBox.isChecked());
        this.owner.callback.setPlanModeEnabled(this.planMode, this.checkBox.isChecked());
    }
}
