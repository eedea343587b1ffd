/*
 * Shows a data-consent notification as a job: onStartJob keeps the parameters and builds a
 * ConsentNotifier from three values read through b_2, then starts it with this job as its
 * listener. The work runs past onStartJob, so the job stays open until onConsentNotificationDone
 * releases the wake lock, resets the consent state and calls jobFinished.
 */
package com.velnovel.android.mdm.client.common.notification;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.lorsatia.tbird.core.common.entities.DataConsentState;
import com.lorsatia.tbird.sdk.b_2;
import com.velnovel.android.mdm.client.common.utils.ConsentUtils;
import com.velnovel.android.mdm.client.common.utils.WakeLockHelper;

/**
 * Job to show notification to accept data collection
 */
public class ConsentNotificationJob extends JobService implements ConsentUtils.ConsentListener {

    private ConsentNotifier notifier;
    protected JobParameters jobParameters;

    @Override
    public boolean onStartJob(JobParameters params) {
        // Stored before the notifier starts, because onConsentNotificationDone needs them later
        // for jobFinished.
        jobParameters = params;
        startNotifier();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        WakeLockHelper.release(this);
        //Called when system stops job;
        return false;
    }

    @Override
    public final void onConsentNotificationDone() {
        WakeLockHelper.release(this);
        ConsentUtils.finishNotification();
        ConsentUtils.resetState();
        jobFinished(jobParameters, false);
    }

    private void startNotifier() {
        String pkg = b_2.c(getApplicationContext());
        DataConsentState currentDataConsentState = b_2.d(this);
        String consent = b_2.e(this);
        int showMessageCounter = 0;
        if (consent != null) {
            // A null value keeps the counter at 0, while a value such as "3" gives 3.
            showMessageCounter = Integer.parseInt(consent);
        }
        notifier = new ConsentNotifier(getApplicationContext(), pkg, currentDataConsentState, showMessageCounter);
        notifier.start(this);
    }
}
