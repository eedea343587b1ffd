package com.velnovel.android.mdm.client.common.activity;

import androidx.fragment.app.Fragment;

import com.velnovel.android.mdm.client.common.dialog.ClearPlanConfirmationDialog;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class PlanActivityTest {

    /** My plans lists the saved plan; its menu's "clear", confirmed with OK, resets it. */
    @Test
    public void clearingAListedPlanResetsIt() throws Exception {
        PlanActivity plans = PlanFlow.withMobilePlan("5");
        app.ui.planner.PlanListAdapter.PlanViewHolder card = PlanFlow.firstCard(plans);
        card.editIcon.performClick();
        card.overflowMenu.getMenu().performIdentifierAction(1, 0);
        PlanFlow.idle();

        ClearPlanConfirmationDialog confirm = null;
        for (Fragment f : plans.getSupportFragmentManager().getFragments()) {
            if (f instanceof ClearPlanConfirmationDialog) {
                confirm = (ClearPlanConfirmationDialog) f;
            }
        }
        assertNotNull("no confirmation asked", confirm);
        confirm.rightButton.performClick();
        PlanFlow.idle();

        assertFalse(plans.controller.syncFetchPlanByType(PlanModeTypeEnum.Mobile).get(0).getIsConfigured());
    }
}
