package com.velnovel.android.mdm.client.common.activity;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.velnovel.android.mdm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import servers.NarwhalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SharedRemoveMemberTest {

    /** Ben's phone joined the owner's plan; the owner opens the plan from My plans, sees it as a member, removes it and confirms: the server drops it. */
    @Test
    public void ownerRemovesAMembersDevice() throws Exception {
        NarwhalServer server = NarwhalServer.start(RuntimeEnvironment.getApplication());
        SetPlanActivity setPlan = SharedPlanTest.createOwnedPlan();
        String groupId = server.groupIds().get(0);
        String ben = SharedGroupRefreshTest.joinOnServer(groupId, "Ben");
        SharedGroupRefreshTest.refreshADayLater(setPlan);

        PlanActivity plans = PlanFlow.showMyPlans();
        for (int i = 0; i < 10 && PlanFlow.firstCard(plans) == null; i++) {
            PlanFlow.idle();
        }
        PlanFlow.firstCard(plans).root.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        SetPlanActivity plan = PlanFlow.next(plans, SetPlanActivity.class);
        SharedPlanTest.wait(plan);
        ViewGroup devices = plan.findViewById(R.id.devices_container);
        View row = devices.findViewWithTag(ben);
        assertEquals(plan.getString(R.string.PlanConfigScreen_Shared_Member), ((TextView) row.findViewById(R.id.text_this_device)).getText().toString());
        row.findViewById(R.id.remove_member_container).performClick();
        PlanFlow.idle();
        ((DialogFragment) plan.currentDialog).getDialog().findViewById(R.id.btn1).performClick();
        SharedPlanTest.wait(plan);

        assertEquals(1, server.deviceCount(groupId));
        assertNull(devices.findViewWithTag(ben));
    }
}
