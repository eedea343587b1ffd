package com.velnovel.android.mdm.service.engine.manager.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.velnovel.android.mdm.ScheduledJobs;
import com.velnovel.android.mdm.StartedServices;
import com.velnovel.android.mdm.client.common.activity.summary.SummaryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.context2.ServiceLocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MultiSimSupportRemovedNotificationJobTest {

    /**
     * After an upgrade that dropped a multi-SIM setup, the scheduled job posts the notice; tapping
     * it opens the summary screen.
     */
    @Test
    public void upgradeWithMultiSimRemovedShowsNotice() throws Exception {
        StartedServices.run();
        ServiceLocator.getInstance().persistentStoreManager.updatePersistentContext("is.multi.sim.support.removed", "true");
        Context context = RuntimeEnvironment.getApplication();

        context.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        ScheduledJobs.run(8);

        Notification notice = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(125);
        assertNotNull("no multi-SIM notice", notice);
        assertEquals("Multi-SIM support removed", notice.extras.getString(Notification.EXTRA_TEXT));
        assertNull(((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(8));

        notice.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SummaryActivity.class.getName(), started.getComponent().getClassName());
    }

    /** Without the flag the job posts nothing and still removes itself. */
    @Test
    public void upgradeWithoutMultiSimPostsNothing() throws Exception {
        StartedServices.run();
        Context context = RuntimeEnvironment.getApplication();

        context.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        ScheduledJobs.run(8);

        assertNull(shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(125));
        assertNull(((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(8));
    }
}
