package com.velnovel.android.mdm.client.common.activity;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetPlanActivityTest {

    /** My plans, add a regular plan of 5 GB: the screen shows its title; the plan is saved and listed. */
    @Test
    public void mobilePlanIsSavedAndListed() throws Exception {
        SetPlanActivity setPlan = PlanFlow.addMobilePlan(PlanFlow.openMyPlans());
        PlanFlow.enterPlan(setPlan, "5");
        TextView title = setPlan.findViewById(R.id.toolbar_title);
        assertEquals(setPlan.getString(R.string.Title_SetMobilePlan), title.getText().toString());
        assertTrue(title.getWidth() > 0);
        shadowOf(setPlan).clickMenuItem(R.id.save_plan);
        PlanFlow.idle();

        List<PlanConfig> stored = setPlan.controller.syncFetchPlanByType(PlanModeTypeEnum.Mobile);
        assertTrue(stored.get(0).getIsConfigured());
        assertEquals(5L << 30, stored.get(0).getUsageLimit());
        PlanActivity plans = PlanFlow.showMyPlans();
        assertTrue(PlanFlow.firstCard(plans).planTitle.getText().toString().contains("5 GB"));
    }

    /** A plan typed in, then Back: the leave dialog's "No" stays on Set plan, its "Yes" leaves. */
    @Test
    public void leaveDialogLeavesOnYes() throws Exception {
        SetPlanActivity setPlan = PlanFlow.addMobilePlan(PlanFlow.openMyPlans());
        PlanFlow.enterPlan(setPlan, "5");
        setPlan.onBackPressed();
        PlanFlow.answer(setPlan, R.string.No_TitleCase);
        assertFalse(setPlan.isFinishing());
        setPlan.onBackPressed();
        PlanFlow.answer(setPlan, R.string.Yes_TitleCase);
        assertTrue(setPlan.isFinishing());
    }

    /** A zero limit cannot be saved; an unlimited plan can. */
    @Test
    public void saveNeedsAPositiveOrUnlimitedLimit() throws Exception {
        SetPlanActivity setPlan = PlanFlow.addMobilePlan(PlanFlow.openMyPlans());
        PlanFlow.enterPlan(setPlan, "0");
        assertFalse("zero limit", setPlan.planState.isEditAllowed());
        assertFalse(setPlan.optionsMenu.findItem(R.id.save_plan).isEnabled());

        setPlan.findViewById(R.id.row_data_unlimited).findViewById(R.id.checkbox).performClick();
        PlanFlow.idle();
        assertEquals(-1L, setPlan.planState.planConfig.getUsageLimit());
        assertTrue(setPlan.optionsMenu.findItem(R.id.save_plan).isEnabled());
    }

    /** My plans, the saved 2.5 GB plan's card, its limit typed as 12 and saved: 12 GB is stored. */
    @Test
    public void savedPlanLimitIsChanged() throws Exception {
        PlanActivity plans = PlanFlow.withMobilePlan("2.5");
        PlanFlow.firstCard(plans).root.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        SetPlanActivity setPlan = PlanFlow.next(plans, SetPlanActivity.class);
        EditText limit = setPlan.findViewById(R.id.row_data_limit).findViewById(R.id.edit_text);
        limit.requestFocus();
        limit.setText("12");
        shadowOf(setPlan).clickMenuItem(R.id.save_plan);
        PlanFlow.idle();

        assertEquals(12L << 30, setPlan.controller.syncFetchPlanByType(PlanModeTypeEnum.Mobile).get(0).getUsageLimit());
    }
}
