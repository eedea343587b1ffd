package com.velnovel.android.mdm.client.common.activity;

import android.content.Intent;

import com.velnovel.android.mdm.service.engine.manager.velraNex.Entities.DeviceRequest;
import com.velnovel.android.mdm.service.engine.manager.velraNex.Entities.UserRequest;
import com.velnovel.android.mdm.service.engine.manager.velraNex.Entities.UserResponse;
import com.velnovel.android.mdm.service.entities.VelraNexDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.db.upgrade.PersistentStoreManager;
import restclient.NarwhalApiFactory;
import servers.NarwhalServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SharedGroupRefreshTest {

    /**
     * The owner's shared plan, last fetched a day ago: Ben's phone has joined and reported 900 MB;
     * on screen-on the engine fetches the group and its usage, and home's shared page shows Ben's.
     */
    @Test
    public void dailyRefreshListsADeviceThatJoined() throws Exception {
        NarwhalServer server = NarwhalServer.start(RuntimeEnvironment.getApplication());
        SetPlanActivity setPlan = SharedPlanTest.createOwnedPlan();
        String groupId = server.groupIds().get(0);

        String ben = joinOnServer(groupId, "Ben");
        SharedMemberHomeTest.report(groupId, ben.substring(0, 32), ben.substring(32), 900L << 20);
        List<VelraNexDevice> devices = refreshADayLater(setPlan);
        assertEquals(2, devices.size());
        assertEquals("Ben's phone", devices.get(1).getDisplayName());
        assertEquals(900L << 20, SharedMemberHomeTest.homeSharedPage(900L << 20).summarySeries.deviceUsages.get(devices.get(1)));
    }

    /** A day after the last group fetch the screen turns on; returns the devices listed once the engine fetched the group (bounded wait). */
    static List<VelraNexDevice> refreshADayLater(SetPlanActivity setPlan) throws Exception {
        int before = setPlan.controller.syncFetchAllVelraNexDevices().size();
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        PersistentStoreManager.getInstance().updatePersistentContext("last_shared_plan_group_sync_time",
                utc.format(new Date(System.currentTimeMillis() - 25 * 60 * 60 * 1000)));

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        List<VelraNexDevice> devices = setPlan.controller.syncFetchAllVelraNexDevices();
        for (int i = 0; i < 40 && devices.size() <= before; i++) {
            PlanFlow.idle();
            devices = setPlan.controller.syncFetchAllVelraNexDevices();
        }
        return devices;
    }

    /** Another user's phone joins the group as that phone's app does: its user, then its device. Returns the device's full id. */
    static String joinOnServer(String groupId, String name) throws Exception {
        UserRequest user = new UserRequest();
        user.setGroupId(groupId);
        user.setUserDisplayName(name);
        UserResponse created = NarwhalApiFactory.create().createUser(user).execute().body();
        DeviceRequest device = new DeviceRequest();
        device.setGroupId(groupId);
        device.setUserId(created.getUserId());
        device.setDeviceId("0f1e2d3c4b5a69788796a5b4c3d2e1f0");
        device.setSimId("310/260/d41d8cd98f00b204e9800998ecf8427e");
        device.setDeviceDisplayName(name + "'s phone");
        NarwhalApiFactory.create().registerDevice(device).execute();
        return device.getDeviceId() + device.getSimId();
    }
}
