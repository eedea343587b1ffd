package com.velnovel.android.mdm.engine.monitor;

import com.velnovel.android.mdm.StartedServices;
import com.velnovel.android.mdm.engine.database.Database;
import com.velnovel.android.mdm.engine.database.MbmContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTrafficStats;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TrafficCounterTest {

    /**
     * The traffic between an engine stop and its next start is counted, and after a reboot or a
     * normal shutdown (reset) the traffic since boot.
     */
    @Test
    public void countsAcrossRestartsAndReboots() throws Exception {
        StartedServices.run();
        MbmContentProvider.getInstance().openDatabase();
        TrafficCounter counter = TrafficCounter.getInstance(RuntimeEnvironment.getApplication());
        ShadowTrafficStats.setMobileRxBytes(1000);
        ShadowTrafficStats.setTotalRxBytes(1000);
        counter.update(null, false, 0, false);
        counter.stop();

        ShadowTrafficStats.setMobileRxBytes(3000);
        ShadowTrafficStats.setTotalRxBytes(3000);
        counter.update(null, false, 0, false);
        counter.stop();

        ShadowTrafficStats.setMobileRxBytes(500);
        ShadowTrafficStats.setTotalRxBytes(500);
        counter.update(null, false, 0, false);
        long hour = System.currentTimeMillis() / 3600000L * 3600000L;
        assertEquals(2500, Database.getUsage(0, hour - 3600000L, hour + 3600000L));

        counter.reset(RuntimeEnvironment.getApplication());
        counter.stop();
        ShadowTrafficStats.setMobileRxBytes(2000000);
        ShadowTrafficStats.setTotalRxBytes(2000000);
        counter.update(null, false, 0, false);
        assertEquals(2002500, Database.getUsage(0, hour - 3600000L, hour + 3600000L));
    }
}
