/*
 * Forwards a click in a plan card's additional options popup to the plan list's host fragment. The
 * menu item id, 0 to 4, is passed unchanged as the action number to openPlanAction, together with
 * the plan bound to the holder at click time. Other ids do nothing. The adapter's listener must be
 * a MyPlansFragment, or the cast throws.
 */
package app.ui.planner;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import app.dataplan.ui.MyPlansFragment;
import plans.Plan;

/**
 * Handles clicks in the additional options popup menu of a plan card.
 */
public final class PlanAdditionalOptionsListener implements PopupMenu.OnMenuItemClickListener {
    public final PlanListAdapter.PlanViewHolder holder;

    public PlanAdditionalOptionsListener(PlanListAdapter.PlanViewHolder holder) {
        this.holder = holder;
    }
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int itemIndex = item.getItemId();
        Plan selectedPlan = this.holder.plan.plan;
        // These ids are the ones PlanListAdapter.onBindViewHolder gives the additional options
        // items, so an id only arrives here if that item was added for this plan.
        switch (itemIndex) {
            case 0:
                ((MyPlansFragment) this.holder.adapter.listener).openPlanAction(selectedPlan,0);
                break;
            case 1:
                ((MyPlansFragment) this.holder.adapter.listener).openPlanAction(selectedPlan,1);
                break;
            case 2:
                ((MyPlansFragment) this.holder.adapter.listener).openPlanAction(selectedPlan,2);
                break;
            case 3:
                ((MyPlansFragment) this.holder.adapter.listener).openPlanAction(selectedPlan,3);
                break;
            case 4:
                ((MyPlansFragment) this.holder.adapter.listener).openPlanAction(selectedPlan,4);
                break;
            default:
                break;
        }
        // Returns false, so the click is reported as not consumed.
        return false;
    }
}
