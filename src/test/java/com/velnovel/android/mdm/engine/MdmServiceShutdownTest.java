package com.velnovel.android.mdm.engine;

import android.app.Application;
import android.content.Intent;

import com.velnovel.android.mdm.StartedServices;
import com.velnovel.android.mdm.engine.database.Database;
import com.velnovel.android.mdm.engine.monitor.TrafficCounter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MdmServiceShutdownTest {

    /** MB counted this hour and the hour before on the network type (0 home, 2 Wi-Fi). */
    private static long used(int networkType) {
        long hour = System.currentTimeMillis() / 3600000L * 3600000L;
        return Database.getUsage(networkType, hour - 3600000L, hour + 3600000L) >> 20;
    }

    /** ACTION_SHUTDOWN in a cycle that also counts adds nothing, and the next boot counts its traffic once. */
    @Test
    public void shutdownCountsNothingMoreAndTheNextBootCountsItsTraffic() throws Exception {
        StartedServices.run();
        Application app = RuntimeEnvironment.getApplication();
        ShadowTrafficStats.setMobileRxBytes(35 << 20);
        ShadowTrafficStats.setTotalRxBytes(70 << 20);
        ServiceController<MdmService> engine = EngineRunner.start(new ArrayList<>());

        // Past the next minute slot, the cycle that handles the shutdown also counts.
        Thread.sleep(61000 - System.currentTimeMillis() % 60000);
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        boolean[] stopped = new boolean[1];
        assertTrue("the engine did not stop", EngineRunner.await(() -> stopped[0] |= shadowOf(app).getNextStoppedService() != null));
        engine.destroy();
        assertEquals(0, used(0));
        assertEquals(0, used(2));

        ShadowTrafficStats.setMobileRxBytes(2 << 20);
        ShadowTrafficStats.setTotalRxBytes(3 << 20);
        // The first count of the next boot.
        TrafficCounter.getInstance(app).update(null, false, 0, false);
        assertEquals(2, used(0));
        assertEquals(1, used(2));
    }
}
