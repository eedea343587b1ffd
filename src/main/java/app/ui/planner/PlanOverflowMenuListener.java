/*
 * Handles a click in a plan card's overflow popup. Item 0 either queues a roaming warning, storing
 * the plan and action 2 on the fragment so the action can resume later, or shows the VelraNex
 * warning for the plan. Item 1 asks to leave a shared plan, or to confirm clearing any other plan.
 * Both items reach the activity through the static MyPlansFragment.host, which must be a
 * PlanActivity. Item 0 also needs the adapter's listener to be a MyPlansFragment.
 */
package app.ui.planner;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.velnovel.android.mdm.client.common.activity.BaseActivity;
import com.velnovel.android.mdm.client.common.activity.PlanActivity;
import com.velnovel.android.mdm.client.common.dialog.AppDialog;
import com.velnovel.android.mdm.client.common.dialog.DialogType;
import com.velnovel.android.mdm.service.entities.PlanConfig;

import app.dataplan.ui.MyPlansFragment;
import app.plan.view.PlanHost;
import plans.Plan;

/**
 * Handles clicks in the overflow popup menu of a plan card.
 */
public final class PlanOverflowMenuListener implements PopupMenu.OnMenuItemClickListener {

    public final PlanListAdapter.PlanViewHolder holder;

    public PlanOverflowMenuListener(PlanListAdapter.PlanViewHolder holder) {
        super();
        this.holder = holder;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int itemIndex = item.getItemId();
        // The plan is read at click time, so it is the plan the recycled holder is bound to now,
        // not the one bound when this listener was made.
        Plan selectedPlan = this.holder.plan.plan;

        // PlanListAdapter only adds item 0 for plans that are neither shared nor roaming.
        if (itemIndex == 0) {
            MyPlansFragment host = (MyPlansFragment) this.holder.adapter.listener;
            if (((PlanActivity) MyPlansFragment.host).shouldShowRoamingWarning()) {
                // Warn about roaming first; the action resumes afterwards
                host.pendingAction = 2;
                host.pausedPlan = selectedPlan;
                BaseActivity activity = (PlanActivity) MyPlansFragment.host;
                activity.enqueueDialog(AppDialog.newInstance(DialogType.MyPlansRoamingWarningDialog, null), false);
            } else {
                PlanHost planHost = MyPlansFragment.host;
                // The cast throws unless the selected plan is a PlanConfig.
                PlanConfig config = (PlanConfig) selectedPlan;
                ((PlanActivity) planHost).showVelraNexWarning(config);
            }
        }
        else if (itemIndex == 1) {
            // Item 1 is added for every plan. Shared plans get the leave dialog; for any other
            // plan, pendingClearPlan is set before the confirmation dialog is shown.
            PlanActivity activity = (PlanActivity) MyPlansFragment.host;
            if (selectedPlan.getIsShared()) {
                activity.showDialogOfType(DialogType.AbandonSharePlan);
            } else {
                activity.pendingClearPlan = selectedPlan;
                activity.showDialogOfType(DialogType.ClearPlanConfirmationDialog);
            }
        }

        // Returns false, so the click is reported as not consumed.
        return false;
    }
}
