package com.velnovel.android.mdm.client.common.activity;

import androidx.fragment.app.Fragment;

import com.velnovel.android.mdm.client.common.activity.summary.SummaryActivity;
import com.velnovel.android.mdm.client.common.dialog.ClearPlanConfirmationDialog;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.dataplan.ui.SummaryMobileFragment;
import app.dataplan.ui.SummaryUsageStatsFragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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

    /** Home's mobile page shows no stats rows with no plan; once a plan is saved it shows today's usage, the daily budget and the forecast. */
    @Test
    public void homeShowsStatsRowsOnlyWithAPlan() throws Exception {
        PlanFlow.openMyPlans();
        assertFalse(homeStats().todaysUsage.isShown());

        PlanFlow.withMobilePlan("5");
        SummaryUsageStatsFragment stats = homeStats();
        assertTrue(stats.todaysUsage.isShown() && stats.dailyBudget.isShown() && stats.forecastUsage.isShown());
    }

    private static SummaryUsageStatsFragment homeStats() throws Exception {
        SummaryActivity home = Robolectric.buildActivity(SummaryActivity.class).setup().get();
        SummaryMobileFragment mobile = null;
        for (int i = 0; i < 40 && (mobile == null || mobile.summarySeries == null || !mobile.summaryStatsFragment.isResumed()); i++) {
            PlanFlow.idle();
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof SummaryMobileFragment && ((SummaryMobileFragment) f).planMode == PlanModeTypeEnum.Mobile) {
                    mobile = (SummaryMobileFragment) f;
                }
            }
        }
        PlanFlow.idle();
        return mobile.summaryStatsFragment;
    }
}
