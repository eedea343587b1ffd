package com.velnovel.android.mdm.engine;

import android.app.Application;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.StartedServices;
import com.velnovel.android.mdm.gui.storage.NotifThresholdDao;
import com.velnovel.android.mdm.util.NetworkTypes.NetworkType;
import com.velnovel.android.mdm.util.types.UsageColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MdmServiceWifiAlertTest {

    /** A Wi-Fi alert of 50 MB, saved as its page saves it (mobile data not turned off), fires on 60 MB of Wi-Fi usage. */
    @Test
    public void wifiAlertFires() throws Exception {
        StartedServices.run();
        Application app = RuntimeEnvironment.getApplication();
        MdmServiceAlertTest.homePlanWithUsage(app.getContentResolver(), NetworkType.WIFI.ordinal());
        NotifThresholdDao.NotifThreshold alert = new NotifThresholdDao.NotifThreshold();
        alert.bytes = 50L << 20;
        alert.label = "50 MB";
        NotifThresholdDao.save(app, NetworkType.WIFI, Arrays.asList(alert, null, null), UsageColumns.QUANTITY);
        MdmServiceAlertTest.set(app.getContentResolver(), "notif_check_box_state", "1");

        ServiceController<MdmService> service = EngineRunner.start(new ArrayList<>());
        assertTrue("no threshold notification", EngineRunner.await(() -> MdmServiceAlertTest.icon(service) == R.drawable.ic_notif_threshold));
    }
}
