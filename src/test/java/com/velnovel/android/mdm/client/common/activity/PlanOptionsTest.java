package com.velnovel.android.mdm.client.common.activity;

import android.widget.ListView;
import android.widget.NumberPicker;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.ZeroRatedAppRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Calendar;

import app.db.upgrade.PersistentStoreManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The plan options reached from a plan card's "Options" menu on My plans. */
@RunWith(RobolectricTestRunner.class)
public class PlanOptionsTest {

    private static PlanConfig storedMobilePlan(PlanActivity plans) {
        return plans.controller.syncFetchPlanByType(PlanModeTypeEnum.Mobile).get(0);
    }

    /** Set start hour: turning the hour picker to 6 saves a 6 o'clock plan start. */
    @Test
    public void startHourIsSaved() throws Exception {
        PlanActivity plans = PlanFlow.withMobilePlan("5");
        SetHourActivity setHour = PlanFlow.openOption(plans, 0, SetHourActivity.class);
        NumberPicker picker = setHour.findViewById(R.id.number_picker);
        int old = picker.getValue();
        picker.setValue(6);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, 6);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        PlanFlow.idle();

        Calendar start = Calendar.getInstance();
        start.setTime(storedMobilePlan(plans).getStartDate());
        assertEquals(6, start.get(Calendar.HOUR_OF_DAY));
    }

    /** Data rollover: tapping the row turns rollover on for the plan. */
    @Test
    public void rolloverIsTurnedOn() throws Exception {
        PlanActivity plans = PlanFlow.withMobilePlan("5");
        DataRolloverActivity rollover = PlanFlow.openOption(plans, 3, DataRolloverActivity.class);
        ((android.view.View) rollover.findViewById(R.id.checkbox).getParent()).performClick();
        PlanFlow.idle();

        assertTrue(storedMobilePlan(plans).getIsRollover());
    }

    /** Free apps: ticking an app stores a zero-rating rule for it. */
    @Test
    public void tickedAppIsZeroRated() throws Exception {
        PlanActivity plans = PlanFlow.withMobilePlan("5");
        ZeroRateAppActivity apps = PlanFlow.openOption(plans, 1, ZeroRateAppActivity.class);
        long before = PersistentStoreManager.getInstance().helper.getZeroRatedAppRuleDao().countOf();
        ListView list = apps.findViewById(R.id.list_view);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        PlanFlow.idle();

        assertEquals(before + 1, PersistentStoreManager.getInstance().helper.getZeroRatedAppRuleDao().countOf());
    }

    /** Free apps: a rule whose app is not set yet still describes itself. */
    @Test
    public void ruleWithoutAppDescribesItself() {
        assertTrue(new ZeroRatedAppRule().toString().contains("mApp [null]"));
    }
}
