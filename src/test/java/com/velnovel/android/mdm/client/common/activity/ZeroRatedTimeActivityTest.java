package com.velnovel.android.mdm.client.common.activity;

import android.os.Looper;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.dialog.TimeSlotPickerDialog;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.ZeroRatedTimeSlot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Free time slots, reached from a plan card's "Options" menu on My plans. */
@RunWith(RobolectricTestRunner.class)
public class ZeroRatedTimeActivityTest {

    /**
     * A slot added, set to every day and to start at 08:00 in the time picker is stored for the
     * plan when the screen is left; opened again, the screen lists it, a tap on the row body in
     * edit mode keeps it, and its delete button removes it from the store.
     */
    @Test
    public void addedSlotIsStoredForThePlanAndDeleted() throws Exception {
        PlanActivity plans = PlanFlow.withMobilePlan("5");
        ZeroRatedTimeActivity times = PlanFlow.openOption(plans, 2, ZeroRatedTimeActivity.class);
        times.findViewById(R.id.button_add).performClick();
        PlanFlow.idle();
        RecyclerView list = times.findViewById(R.id.time_slots_container);
        ((CheckBox) list.getChildAt(0).findViewById(R.id.checkbox_daily)).setChecked(true);
        list.getChildAt(0).findViewById(R.id.button_start_time).performClick();
        PlanFlow.idle();
        TimeSlotPickerDialog picker = (TimeSlotPickerDialog) times.getSupportFragmentManager().findFragmentByTag("pickerDialog");
        picker.numberPicker.setValue(16);
        picker.setButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        times.onBackPressed();
        PlanFlow.idle();

        PlanConfig plan = plans.controller.syncFetchPlanByType(PlanModeTypeEnum.Mobile).get(0);
        List<ZeroRatedTimeSlot> stored = plans.controller.syncFetchZeroRatedTimeSlotsForPlanConfig(plan);
        assertEquals(1, stored.size());
        assertEquals(127, stored.get(0).getDays());
        assertEquals(16 * 1800, stored.get(0).getStartTime());

        times = PlanFlow.openOption(PlanFlow.showMyPlans(), 2, ZeroRatedTimeActivity.class);
        list = times.findViewById(R.id.time_slots_container);
        assertEquals(1, list.getAdapter().getItemCount());
        times.findViewById(R.id.button_delete).performClick();
        PlanFlow.idle();
        list.getChildAt(0).findViewById(R.id.root).performClick();
        PlanFlow.idle();
        assertEquals(1, plans.controller.syncFetchZeroRatedTimeSlotsForPlanConfig(plan).size());
        list.getChildAt(0).findViewById(R.id.button_delete).performClick();
        PlanFlow.idle();
        assertEquals(0, plans.controller.syncFetchZeroRatedTimeSlotsForPlanConfig(plan).size());
    }
}
