package com.velnovel.android.mdm.client.common.battery;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.velnovel.android.mdm.ScheduledJobs;
import com.velnovel.android.mdm.StartedServices;
import com.velnovel.android.mdm.client.common.activity.BatteryWhitelistActivity;
import com.velnovel.android.mdm.client.common.activity.summary.SummaryActivity;
import com.velnovel.android.mdm.client.common.activity.summary.SummaryStartupDialogsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BatteryNotificationJobTest {

    static NotificationManager notifications(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * First day on home with battery optimisation on: job 7 is set for the 24-hour mark; when it
     * runs it posts the dismissible battery notice, whose tap opens the whitelist screen.
     */
    @Test
    public void homeSchedulesNoticeForFirstDayMark() throws Exception {
        StartedServices.run();
        Context context = RuntimeEnvironment.getApplication();
        SummaryStartupDialogsTest.markFirstBatteryDialogShown();
        Robolectric.buildActivity(SummaryActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        JobInfo job = ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(7);
        assertNotNull("job 7 not scheduled", job);
        assertTrue(job.getMinLatencyMillis() > TimeUnit.HOURS.toMillis(23));
        assertNull(shadowOf(notifications(context)).getNotification(124));

        ScheduledJobs.run(7);
        Notification notice = shadowOf(notifications(context)).getNotification(124);
        assertNotNull("no battery notice", notice);
        assertEquals(0, notice.flags & Notification.FLAG_ONGOING_EVENT);
        notice.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BatteryWhitelistActivity.class.getName(), started.getComponent().getClassName());
    }

    /**
     * Past the first day no job is set and a stale notice is cleared; with power saving on the
     * ongoing notice shows at once.
     */
    @Test
    public void noticeRulesAfterFirstDayAndInPowerSave() throws Exception {
        StartedServices.run();
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("mdm_preferences", Context.MODE_PRIVATE).edit()
                .putLong("first_8_2_1_launch_time", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(25)).commit();
        notifications(context).notify(124, new Notification());
        Robolectric.buildActivity(SummaryActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNull(scheduler.getPendingJob(7));
        assertNull(shadowOf(notifications(context)).getNotification(124));
        assertFalse(context.getSharedPreferences("mdm_preferences", Context.MODE_PRIVATE)
                .getBoolean("battery_nonpersistent_notification_shown", false));

        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(true);
        Robolectric.buildActivity(SummaryActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Notification notice = shadowOf(notifications(context)).getNotification(124);
        assertNotNull("no ongoing battery notice in power save", notice);
        assertTrue((notice.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertNull(scheduler.getPendingJob(7));
    }
}
