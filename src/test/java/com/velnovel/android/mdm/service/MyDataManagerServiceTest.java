package com.velnovel.android.mdm.service;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.velnovel.android.mdm.StartedServices;
import com.velnovel.android.mdm.service.engine.PhoenixWatchDog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import app.context2.ServiceLocator;
import events.MonitorType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyDataManagerServiceTest {

    /**
     * The service the Application starts runs in the foreground with the persistent notification
     * (id 1), starts the engine's components and arms the watchdog, which re-arms itself when it
     * runs.
     */
    @Test
    public void serviceRunsTheEngineInTheForegroundAndArmsTheWatchdog() throws Exception {
        StartedServices.run();

        ServiceLocator engine = ServiceLocator.getInstance();
        assertTrue(engine.componentsStarted);
        assertNotNull(engine.getMonitor(MonitorType.NetworkContextMonitor));
        assertNotNull(engine.getMonitor(MonitorType.ScreenStateMonitor));
        assertTrue(engine.usageCollector.isHandlerReady());
        assertTrue(engine.alarmManager.isHandlerReady());
        assertEquals(1, shadowOf((MyDataManagerService) engine.serviceHost).getLastForegroundNotificationId());

        Context app = RuntimeEnvironment.getApplication();
        ScheduledAlarm alarm = watchdogAlarm(app);
        assertNotNull("the watchdog is not armed", alarm);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        assertTrue(alarm.triggerAtTime > SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_DAY - 60000);

        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        Robolectric.buildIntentService(PhoenixWatchDog.class, fired).create().handleIntent();
        assertNotNull("the watchdog did not re-arm", watchdogAlarm(app));
    }

    /** Takes the next watchdog alarm off the alarm manager's list, or null when none is set. */
    static ScheduledAlarm watchdogAlarm(Context context) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (alarm.operation != null && shadowOf(alarm.operation).getSavedIntent().getComponent() != null
                    && PhoenixWatchDog.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                alarms.cancel(alarm.operation);
                return alarm;
            }
        }
        return null;
    }
}
