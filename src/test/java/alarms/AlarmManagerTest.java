package alarms;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkTemplate;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velnovel.android.mdm.StartedServices;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.context2.ServiceLocator;
import app.db.upgrade.PersistentStoreManager;
import data.usage.DataUsageCollector;
import data.usage.DataUsageCollectorTest;
import data.usage.FakeNetworkStats;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmManagerTest {

    private static final long MB = 1024L * 1024L;

    /**
     * With a 100 MB mobile plan set, 150 MB of mobile traffic passes the plan's automatic limit
     * alarm: the engine's refresh raises it, an alert notification is posted on the alarm channel
     * and the persistent notification shows the usage.
     */
    @Test
    public void usageOverThePlanLimitPostsAnAlarmNotification() throws Exception {
        FakeNetworkStats netstats = FakeNetworkStats.install();
        FakeNetworkStats.homeMobileNetwork();
        Context app = RuntimeEnvironment.getApplication();
        StartedServices.run();
        DataUsageCollectorTest.acceptTerms();
        for (int i = 0; i < 100 && !DataUsageCollector.getInstance().initialUpdateDone; i++) {
            Thread.sleep(100);
        }

        ServiceLocator engine = ServiceLocator.getInstance();
        PlanConfig plan = engine.getPlanConfig(PlanModeTypeEnum.Mobile, false);
        plan.setUsageLimit(100 * MB);
        plan.setIsConfigured(true);
        PersistentStoreManager.getInstance().updatePlanConfig(plan);

        netstats.add(NetworkTemplate.MATCH_MOBILE, app.getApplicationInfo().uid, 150 * MB, 0);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification alarm = null;
        for (int i = 0; i < 100 && alarm == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            if (i % 10 == 0) {
                // what the hourly refresh timer sends
                engine.dispatcher.dispatch(ServiceLocator.EVENT_REFRESH, null);
            }
            for (Notification notification : shadowOf(notifications).getAllNotifications()) {
                if ("alarm.notification.channel".equals(notification.getChannelId())) {
                    alarm = notification;
                }
            }
        }
        assertNotNull("no alarm notification was posted", alarm);

        // the persistent notification shows the period's usage
        String shown = "";
        for (int i = 0; i < 50 && !shown.contains("150"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            Notification persistent = shadowOf(notifications).getNotification(1);
            if (persistent != null && persistent.contentView != null) {
                shown = texts(persistent.contentView.apply(app, new FrameLayout(app)));
            }
        }
        assertTrue(shown, shown.contains("150"));
    }

    public static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
