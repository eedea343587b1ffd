package com.velnovel.android.mdm.client.common.activity;

import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.consent4.ConsentManagerHolder;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexPlanConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import servers.NarwhalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SharedPlanTest {

    /** My plans, add a shared plan, create it as Anna with 5 GB: the group is on the server, its PIN shown, the plan saved. */
    @Test
    public void sharedPlanIsCreatedOnTheServer() throws Exception {
        NarwhalServer server = NarwhalServer.start(RuntimeEnvironment.getApplication());
        // The user allows data roaming, so the save's report runs on Robolectric's roaming network.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.DATA_ROAMING, 1);
        SetPlanActivity setPlan = openSharedPlan();
        create(setPlan, "Anna", "5");

        // The engine sends the install's guid, the one the consent provider made on the first start.
        String guid = ConsentManagerHolder.readGuid(RuntimeEnvironment.getApplication());
        assertEquals(32, guid.length());
        assertEquals(guid, setPlan.controller.syncFetchVelraNexDevice().getDeviceId());
        assertEquals(1, server.groupIds().size());
        String groupId = server.groupIds().get(0);
        assertEquals(1, server.deviceCount(groupId));
        VelraNexPlanConfig stored = setPlan.controller.syncFetchVelraNexConfigForPlanModeType(PlanModeTypeEnum.Mobile);
        assertEquals(groupId, stored.getVelraNexGroup().getServerGroupId());
        TextView pin = setPlan.findViewById(R.id.plan_pin).findViewById(R.id.text_pin);
        assertEquals(stored.getVelraNexGroup().getGroupPin(), pin.getText().toString());

        shadowOf(setPlan).clickMenuItem(R.id.save_plan);
        wait(setPlan);
        assertTrue(setPlan.isFinishing());
        stored = setPlan.controller.syncFetchVelraNexConfigForPlanModeType(PlanModeTypeEnum.Mobile);
        assertTrue(stored.getIsConfigured());
        assertEquals(5L << 30, stored.getUsageLimit());
        // The server names this device as the app does: it is registered, the plan active.
        assertTrue(setPlan.controller.syncFetchVelraNexDevice().getIsRegistered());
        assertTrue(setPlan.controller.syncGetIsVelraNexActive());
    }

    /** On Set plan: Create, the device name, the start day and limit, Create, the name confirmed. */
    static void create(SetPlanActivity setPlan, String deviceName, String limitGb) throws Exception {
        setPlan.findViewById(R.id.create_shared_plan_button).performClick();
        wait(setPlan);
        EditText name = setPlan.findViewById(R.id.row_device_name).findViewById(R.id.edit_text);
        name.setText(deviceName);
        PlanFlow.enterPlan(setPlan, limitGb);
        setPlan.findViewById(R.id.btn_create_plan).performClick();
        PlanFlow.idle();
        DialogFragment confirmName = (DialogFragment) setPlan.getSupportFragmentManager().findFragmentByTag("name");
        confirmName.getDialog().findViewById(R.id.right_button).performClick();
        wait(setPlan);
    }

    /** With data roaming allowed (My plans then asks nothing about roaming), Anna's 4 GB shared plan made and saved. */
    static SetPlanActivity createOwnedPlan() throws Exception {
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.DATA_ROAMING, 1);
        SetPlanActivity setPlan = openSharedPlan();
        create(setPlan, "Anna", "4");
        shadowOf(setPlan).clickMenuItem(R.id.save_plan);
        wait(setPlan);
        return setPlan;
    }

    /** From My plans: the add button's "Shared plan" item; the roaming warning is accepted. */
    static SetPlanActivity openSharedPlan() throws Exception {
        PlanActivity plans = PlanFlow.openMyPlans();
        if (!plans.fabFragment.fabMenuOpen) {
            plans.fabFragment.fab.performClick();
            PlanFlow.idle();
        }
        plans.fabFragment.popupMenu.performItemClick(1);
        PlanFlow.idle();
        // Robolectric's network is roaming: the roaming warning comes first.
        DialogFragment warning = (DialogFragment) plans.getSupportFragmentManager().findFragmentByTag("dialog");
        if (warning != null) {
            warning.getDialog().findViewById(R.id.btn1).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        PlanFlow.idle();
        SetPlanActivity setPlan = PlanFlow.next(plans, SetPlanActivity.class);
        return setPlan;
    }

    /** Runs the main looper until the screen's request is answered (bounded). */
    static void wait(SetPlanActivity setPlan) throws Exception {
        for (int i = 0; i < 3 || (setPlan.planState.isLoading && i < 40); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            PlanFlow.idle();
        }
    }
}
