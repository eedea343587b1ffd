package data.usage;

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

import app.db.upgrade.PersistentStoreManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataUsageCollectorTest {

    /**
     * The engine takes the device's counters as its baseline when it starts; traffic counted after
     * that is stored as the app's usage under the mobile plan once the network changes.
     */
    @Test
    public void mobileTrafficAfterStartIsStoredUnderTheMobilePlan() throws Exception {
        FakeNetworkStats netstats = FakeNetworkStats.install();
        FakeNetworkStats.homeMobileNetwork();
        Context app = RuntimeEnvironment.getApplication();
        int uid = app.getApplicationInfo().uid;
        netstats.add(NetworkTemplate.MATCH_MOBILE, uid, 1000, 500);

        StartedServices.run();
        acceptTerms();
        for (int i = 0; i < 100 && !DataUsageCollector.getInstance().initialUpdateDone; i++) {
            Thread.sleep(100);
        }
        netstats.add(NetworkTemplate.MATCH_MOBILE, uid, 2000, 700);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        long rx = 0;
        long tx = 0;
        for (int i = 0; i < 100 && rx < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            rx = 0;
            tx = 0;
            for (Usage usage : PersistentStoreManager.getInstance().helper.getUsageDao().queryForAll()) {
                if (app.getPackageName().equals(usage.getAppVersion().getApp().getPackageName())) {
                    assertEquals(PlanModeTypeEnum.Mobile, usage.getPlanConfig().getPlanModeType());
                    rx += usage.getIngressUsage();
                    tx += usage.getEgressUsage();
                }
            }
        }
        assertEquals(2000, rx);
        assertEquals(700, tx);
    }

    /** What the consent screen stores when the user accepts the terms: usage is stored only then. */
    public static void acceptTerms() {
        PersistentStoreManager store = PersistentStoreManager.getInstance();
        store.updatePersistentContext("terms_of_use_accepted", "1");
        store.termsAccepted = true;
    }
}
