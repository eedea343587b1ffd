package com.velnovel.android.mdm.client.common.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.service.entities.VelraNexDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import servers.NarwhalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataAllocationTest {

    /** The owner's 4 GB shared plan: Options, Data allocation, the device's bar moved to half, Back answered "No", Save: the server holds the quota. */
    @Test
    public void ownerAllocatesDataToADevice() throws Exception {
        NarwhalServer server = NarwhalServer.start(RuntimeEnvironment.getApplication());
        SetPlanActivity setPlan = SharedPlanTest.createOwnedPlan();
        String groupId = server.groupIds().get(0);

        PlanActivity plans = PlanFlow.showMyPlans();
        for (int i = 0; i < 10 && PlanFlow.firstCard(plans) == null; i++) {
            PlanFlow.idle();
        }
        DataAllocationActivity allocation = PlanFlow.openOption(plans, 4, DataAllocationActivity.class);
        ViewGroup devices = allocation.findViewById(R.id.devices_container);
        SeekBar bar = devices.getChildAt(0).findViewById(R.id.device_allocation_seek_bar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(bar.getMax() / 2);
        listener.onStopTrackingTouch(bar);
        // Back asks before dropping the change; "No" stays.
        allocation.onBackPressed();
        PlanFlow.answer(allocation, R.string.No_TitleCase);
        assertFalse(allocation.isFinishing());
        // The phone's network reaches the internet.
        ConnectivityManager connectivity = (ConnectivityManager) allocation.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        shadowOf(allocation).clickMenuItem(R.id.btn_save);
        for (int i = 0; i < 20 && !allocation.isFinishing(); i++) {
            PlanFlow.idle();
        }

        assertTrue(allocation.isFinishing());
        VelraNexDevice device = allocation.controller.syncFetchAllVelraNexDevices().get(0);
        assertEquals(2L << 30, server.quota(groupId, device.getServerDeviceId()));
    }
}
