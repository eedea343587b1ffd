package com.lorsatia.appsupport.jobs;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.background.systemjob.SystemJobService;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.ScheduledJobs;
import com.velnovel.android.mdm.StartedServices;
import com.velnovel.android.mdm.client.common.activity.ConsentActivity;
import com.velnovel.android.mdm.client.common.activity.LauncherActivity;

import app.status.PendingIntentFlags;
import consent.ConsentFlowTest;
import consent.IntelligenceConsentFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReconsiderConsentWorkerTest {

    /**
     * Declining the intelligence consent on the first start schedules the reconsider work, with no
     * notice yet; when its
     * job runs 30 days on, WorkManager creates the worker through the app's factory and it posts the
     * reconsider notification (id 1223), the work staying scheduled.
     */
    @Test
    public void declinedConsentSchedulesReconsiderReminder() throws Exception {
        StartedServices.run();
        Application app = RuntimeEnvironment.getApplication();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertNotNull(intent);
        ConsentActivity consent = Robolectric.buildActivity(ConsentActivity.class, intent).setup().get();
        assertTrue("consent page not shown", ConsentFlowTest.waitFor(() -> {
            Fragment host = consent.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            return host != null && host.getView() != null
                    && host.getChildFragmentManager().findFragmentById(R.id.container) instanceof IntelligenceConsentFragment;
        }));
        consent.findViewById(R.id.deny_button).performClick();
        WorkManager workManager = WorkManager.getInstance(app);
        assertTrue("reconsider work not scheduled", ConsentFlowTest.waitFor(() ->
                workManager.getWorkInfosForUniqueWork("ReconsiderConsentWork").get().size() == 1));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(notifications).getNotification(1223));
        // Nor was it posted and cancelled: no notice's tap intent was made.
        assertNull(PendingIntent.getActivity(app, 1223, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()),
                PendingIntentFlags.pendingIntentFlags | PendingIntent.FLAG_NO_CREATE));

        // 31 days on: the consent was shown that long ago and JobScheduler starts the work's job.
        app.getSharedPreferences("as_consent", Context.MODE_PRIVATE).edit()
                .putLong("consent_reconsider_last_shown", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(31)).commit();
        for (JobInfo job : ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            if (job.getService().getClassName().equals(SystemJobService.class.getName())) {
                ScheduledJobs.run(job.getId());
            }
        }
        assertTrue("worker did not post the reminder", ConsentFlowTest.waitFor(() ->
                shadowOf(notifications).getNotification(1223) != null));
        assertEquals(WorkInfo.State.ENQUEUED, workManager.getWorkInfosForUniqueWork("ReconsiderConsentWork").get().get(0).getState());
    }
}
