package com.velnovel.android.mdm.client.common.activity;

import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.dialog.VelraNexServerErrorDialog;
import com.velnovel.android.mdm.service.engine.manager.velraNex.Entities.GroupRequest;
import com.velnovel.android.mdm.service.engine.manager.velraNex.Entities.GroupResponse;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexPlanConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.velranex.handler.VelraNexHelper;
import restclient.NarwhalApiFactory;
import servers.NarwhalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SharedJoinPlanTest {

    /**
     * Another device made a 3 GB shared plan. A wrong PIN is refused; with its PIN this device
     * finds the plan, joins it as Anna and saves it.
     */
    @Test
    public void planIsJoinedWithItsPinOnly() throws Exception {
        NarwhalServer server = NarwhalServer.start(RuntimeEnvironment.getApplication());
        SetPlanActivity setPlan = SharedPlanTest.openSharedPlan();
        GroupResponse group = othersPlan(setPlan, 3L << 30);

        setPlan.findViewById(R.id.join_shared_plan_button).performClick();
        SharedPlanTest.wait(setPlan);
        EditText pin = setPlan.findViewById(R.id.row_enter_pin).findViewById(R.id.edit_text);
        pin.setText(group.getGroupPin().equals("000000") ? "000001" : "000000");
        setPlan.findViewById(R.id.verify_pin_button).performClick();
        SharedPlanTest.wait(setPlan);
        assertTrue(setPlan.currentDialog instanceof VelraNexServerErrorDialog);
        assertEquals(0, ((app.listener.ChannelHandler) setPlan.planState.stateHolder.state).getType());

        setPlan.currentDialog.dismiss();
        pin.setText(group.getGroupPin());
        setPlan.findViewById(R.id.verify_pin_button).performClick();
        SharedPlanTest.wait(setPlan);
        assertEquals(1, ((app.listener.ChannelHandler) setPlan.planState.stateHolder.state).getType());
        joinAndSave(setPlan, "Anna");
        assertEquals(2, server.deviceCount(group.getGroupId()));
        assertTrue(setPlan.isFinishing());
        VelraNexPlanConfig stored = setPlan.controller.syncFetchVelraNexConfigForPlanModeType(PlanModeTypeEnum.Mobile);
        assertTrue(stored.getIsConfigured());
        assertEquals(group.getGroupId(), stored.getVelraNexGroup().getServerGroupId());
        assertEquals(3L << 30, stored.getUsageLimit());
    }

    /** Another device's shared plan with this limit, made on the server as that device's app does. */
    static GroupResponse othersPlan(SetPlanActivity setPlan, long limit) throws Exception {
        VelraNexPlanConfig plan = setPlan.controller.syncFetchVelraNexConfigForPlanModeType(PlanModeTypeEnum.Mobile);
        plan.setUsageLimit(limit);
        GroupRequest other = new GroupRequest();
        other.setDeviceId("0f1e2d3c4b5a69788796a5b4c3d2e1f0");
        other.setAdminPassword("fedcba98765432100000017a2b3c4d5e");
        other.setUserDisplayName("Ben");
        other.setDeviceDisplayName("Ben's phone");
        other.setPlanConfig(new Gson().toJson(VelraNexHelper.buildPlanConfigEntry(plan)));
        return NarwhalApiFactory.create().createGroup(other).execute().body();
    }

    /** Another device's shared plan with this limit, joined with its PIN as Anna and saved. */
    static GroupResponse joinOthersPlan(SetPlanActivity setPlan, long limit) throws Exception {
        GroupResponse group = othersPlan(setPlan, limit);
        setPlan.findViewById(R.id.join_shared_plan_button).performClick();
        SharedPlanTest.wait(setPlan);
        EditText pin = setPlan.findViewById(R.id.row_enter_pin).findViewById(R.id.edit_text);
        pin.setText(group.getGroupPin());
        setPlan.findViewById(R.id.verify_pin_button).performClick();
        SharedPlanTest.wait(setPlan);
        joinAndSave(setPlan, "Anna");
        return group;
    }

    /** On the found plan: the device name, Join, the name confirmed, then Save. */
    static void joinAndSave(SetPlanActivity setPlan, String deviceName) throws Exception {
        EditText name = setPlan.findViewById(R.id.row_device_name).findViewById(R.id.edit_text);
        name.setText(deviceName);
        setPlan.findViewById(R.id.join_shared_plan_button).performClick();
        PlanFlow.idle();
        ((DialogFragment) setPlan.currentDialog).getDialog().findViewById(R.id.right_button).performClick();
        SharedPlanTest.wait(setPlan);
        shadowOf(setPlan).clickMenuItem(R.id.save_plan);
        SharedPlanTest.wait(setPlan);
    }
}
