package com.lorsatia.appsupport.jobs;

import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.background.systemjob.SystemJobService;

import com.velnovel.android.mdm.ScheduledJobs;

import consent.ConsentFlowTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReconsentReminderWorkerTest {

    /**
     * A fresh start where no SIM or locale names a country, so consent isn't required, with no
     * consent given, schedules the daily review reminder; its job posts the review notice (1222)
     * and the work stays scheduled.
     */
    @Test
    @Config(qualifiers = "en")
    public void freshStartWithoutConsentSchedulesReviewReminder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WorkManager workManager = WorkManager.getInstance(app);
        assertTrue("review work not scheduled", ConsentFlowTest.waitFor(() ->
                workManager.getWorkInfosForUniqueWork("ReconsentWork").get().size() == 1));
        for (JobInfo job : ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            if (job.getService().getClassName().equals(SystemJobService.class.getName())) {
                ScheduledJobs.run(job.getId());
            }
        }
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue("worker did not post the reminder", ConsentFlowTest.waitFor(() ->
                shadowOf(notifications).getNotification(1222) != null));
        assertEquals(WorkInfo.State.ENQUEUED, workManager.getWorkInfosForUniqueWork("ReconsentWork").get().get(0).getState());
    }
}
