/*
 * Click handler for the plan-name control: it locks the owning SharedJoinPlanFragment against
 * edits, then has its host show the name-entry dialog seeded with the current plan key.
 */
package app.planconfig;

import android.view.View;

import com.velnovel.android.mdm.client.common.dialog.VelraNexEnterNameDialog;

public final class NameEditClickListener implements View.OnClickListener {
    public final SharedJoinPlanFragment owner;

    @Override
    public final void onClick(View view) {
        SharedJoinPlanFragment fragment = this.owner;
        fragment.setEditable(false);
        fragment.host.showDialog(VelraNexEnterNameDialog.newInstance(fragment.planState.planKey));
    }

    public NameEditClickListener(SharedJoinPlanFragment fragment) {
        super();
        this.owner = fragment;

    }
}
