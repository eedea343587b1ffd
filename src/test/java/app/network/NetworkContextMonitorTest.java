package app.network;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkTemplate;
import android.os.Looper;

import com.velnovel.android.mdm.StartedServices;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.Usage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.context2.ServiceLocator;
import app.db.upgrade.PersistentStoreManager;
import app.screen.monitor.ScreenStateMonitor;
import data.usage.DataUsageCollector;
import data.usage.DataUsageCollectorTest;
import data.usage.FakeNetworkStats;
import events.MonitorType;
import events.TriState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkContextMonitorTest {

    /**
     * On a roaming mobile network the monitor reports roaming and the collector files the traffic
     * under the roaming plan; a screen-off broadcast reaches the screen monitor.
     */
    @Test
    public void roamingTrafficIsFiledUnderTheRoamingPlanAndScreenOffIsFollowed() throws Exception {
        FakeNetworkStats netstats = FakeNetworkStats.install();
        FakeNetworkStats.mobileNetwork(true);
        Context app = RuntimeEnvironment.getApplication();
        StartedServices.run();
        DataUsageCollectorTest.acceptTerms();
        for (int i = 0; i < 100 && !DataUsageCollector.getInstance().initialUpdateDone; i++) {
            Thread.sleep(100);
        }
        ServiceLocator engine = ServiceLocator.getInstance();
        assertTrue(engine.subscriberContext.isRoaming());

        netstats.add(NetworkTemplate.MATCH_MOBILE, app.getApplicationInfo().uid, 4000, 100);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));

        long rx = 0;
        ScreenStateMonitor screen = (ScreenStateMonitor) engine.getMonitor(MonitorType.ScreenStateMonitor);
        for (int i = 0; i < 100 && (rx < 4000 || screen.screenState != TriState.Off); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            rx = 0;
            for (Usage usage : PersistentStoreManager.getInstance().helper.getUsageDao().queryForAll()) {
                assertEquals(PlanModeTypeEnum.Roaming, usage.getPlanConfig().getPlanModeType());
                rx += usage.getIngressUsage();
            }
        }
        assertEquals(4000, rx);
        assertEquals(TriState.Off, screen.screenState);
    }
}
