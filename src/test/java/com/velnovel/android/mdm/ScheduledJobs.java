package com.velnovel.android.mdm;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.os.Looper;
import android.os.PersistableBundle;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does on Robolectric what JobScheduler does with a pending job: creates its service, starts the
 * job with the job's extras and, when the service keeps working, waits up to ten seconds for it to
 * call jobFinished.
 */
public final class ScheduledJobs {

    private ScheduledJobs() {
    }

    public static <T extends JobService> T run(int jobId) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JobInfo job = ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(jobId);
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) Class.forName(job.getService().getClassName());
        T service = Robolectric.buildService(type).create().get();
        JobParameters parameters = ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(android.os.IBinder.class, null),
                ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, job.getId()),
                ClassParameter.from(PersistableBundle.class, job.getExtras()),
                ClassParameter.from(android.os.Bundle.class, job.getTransientExtras()),
                ClassParameter.from(android.content.ClipData.class, null),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(android.net.Uri[].class, null),
                ClassParameter.from(String[].class, null),
                ClassParameter.from(android.net.Network.class, null));
        if (service.onStartJob(parameters)) {
            for (int i = 0; i < 100 && !shadowOf(service).getIsJobFinished(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
        }
        return service;
    }
}
