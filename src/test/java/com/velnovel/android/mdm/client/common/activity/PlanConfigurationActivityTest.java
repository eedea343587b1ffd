package com.velnovel.android.mdm.client.common.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.StartedServices;
import com.velnovel.android.mdm.client.common.dialog.ClearPlanConfirmationDialog;
import com.velnovel.android.mdm.client.common.dialog.IntervalPickerDialog;
import com.velnovel.android.mdm.client.common.dialog.PlanDateDialog;
import com.velnovel.android.mdm.client.common.dialog.PlanDatePickerDialog;
import com.velnovel.android.mdm.client.common.dialog.PlanExitDialog;
import com.velnovel.android.mdm.client.common.dialog.PlanValidationDialog;
import com.velnovel.android.mdm.service.entities.IntervalTypeEnum;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

import app.db.upgrade.PersistentStoreManager;
import app.phoenix.PhoenixController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlanConfigurationActivityTest {

    private static ActivityController<PlanConfigurationActivity> open() throws Exception {
        StartedServices.run();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlanConfigurationActivity.class);
        intent.putExtra("planType", (Parcelable) PlanModeTypeEnum.Mobile);
        ActivityController<PlanConfigurationActivity> controller = Robolectric.buildActivity(PlanConfigurationActivity.class, intent).setup();
        for (int i = 0; i < 50 && text(controller.get(), R.id.plan_config_interval).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return controller;
    }

    private static String text(PlanConfigurationActivity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends DialogFragment> T shown(PlanConfigurationActivity activity, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static PlanConfig storedMobilePlan() {
        return PhoenixController.getInstance().syncFetchPlanByType(PlanModeTypeEnum.Mobile).get(0);
    }

    /** A limit, a weekly period and a start day set on the screen are the mobile plan the engine holds once the user leaves. */
    @Test
    public void setPlanIsSavedOnLeaving() throws Exception {
        ActivityController<PlanConfigurationActivity> controller = open();
        PlanConfigurationActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.plan_config_limit)).setText("2048");

        activity.findViewById(R.id.plan_config_interval).performClick();
        ListView periods = ((AlertDialog) shown(activity, IntervalPickerDialog.class).getDialog()).getListView();
        periods.performItemClick(null, 1, 1);
        assertEquals("Every week", text(activity, R.id.plan_config_interval));

        activity.findViewById(R.id.plan_config_start_date).performClick();
        ((AlertDialog) shown(activity, PlanDateDialog.class).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DatePickerDialog picker = (DatePickerDialog) shown(activity, PlanDatePickerDialog.class).getDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -3);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controller.pause();

        PlanConfig plan = storedMobilePlan();
        assertEquals(2048L * 1024 * 1024, plan.getUsageLimit());
        assertEquals(IntervalTypeEnum.Weekly, plan.getIntervalType());
        assertTrue(plan.getIsConfigured());
        Calendar start = Calendar.getInstance();
        start.setTime(plan.getStartDate());
        assertEquals(day.get(Calendar.DAY_OF_YEAR), start.get(Calendar.DAY_OF_YEAR));
    }

    /** With a zero limit the validation dialog shows; leaving asks first and keeps nothing, not even the period picked. */
    @Test
    public void invalidEditsAreNotSavedAndLeavingAsks() throws Exception {
        ActivityController<PlanConfigurationActivity> controller = open();
        PlanConfigurationActivity activity = controller.get();
        IntervalTypeEnum storedInterval = storedMobilePlan().getIntervalType();
        activity.findViewById(R.id.plan_config_interval).performClick();
        // A period other than the stored one: a day, or a month when the plan runs daily.
        int other = storedInterval == IntervalTypeEnum.Daily ? 3 : 0;
        ((AlertDialog) shown(activity, IntervalPickerDialog.class).getDialog()).getListView().performItemClick(null, other, other);
        EditText limit = activity.findViewById(R.id.plan_config_limit);
        limit.setText("0");
        limit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shown(activity, PlanValidationDialog.class);

        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        shown(activity, PlanExitDialog.class).button2.performClick();
        assertTrue(activity.isFinishing());
        controller.pause();

        assertEquals(storedInterval, storedMobilePlan().getIntervalType());
    }

    /** Clearing a set plan, once confirmed, leaves the engine's plan unset and closes the screen. */
    @Test
    public void clearConfirmedResetsThePlan() throws Exception {
        StartedServices.run();
        PlanConfig plan = storedMobilePlan();
        plan.setUsageLimit(5L * 1024 * 1024 * 1024);
        plan.setIsConfigured(true);
        PersistentStoreManager.getInstance().updatePlanConfig(plan);
        ActivityController<PlanConfigurationActivity> controller = open();
        PlanConfigurationActivity activity = controller.get();

        activity.findViewById(R.id.plan_config_clear).performClick();
        shown(activity, ClearPlanConfirmationDialog.class).rightButton.performClick();
        assertTrue(activity.isFinishing());
        controller.pause();

        assertEquals(0L, storedMobilePlan().getUsageLimit());
        assertFalse(storedMobilePlan().getIsConfigured());
    }
}
