/*
 * Runs scheduled background work that needs the engine, but only while the app's own process is
 * not in the foreground. When it starts, it binds the engine service, registers itself as an
 * engine listener, and hands a new EngineConnector to AsyncHandler before asking that connector to
 * check its connection. The job then stays open until a subclass calls finishJob or the system
 * calls onStopJob. Both undo the listener registration. The JobParameters kept at start are the
 * ones finishJob later reports on.
 */
package com.velnovel.android.mdm.client.common.job;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;

import com.velnovel.android.mdm.client.common.application.MyDataManagerApplication;
import com.velnovel.android.mdm.client.common.controller.EngineConnector;
import com.velnovel.android.mdm.common.logging.Logger;
import com.velnovel.android.mdm.common.sdk.implementation.AsyncHandler;

import java.util.List;

@TargetApi(21)
public abstract class EngineConnectedJob extends JobService
        implements EngineConnector.EngineConnectorListener {
    /**
     * Returned from onStopJob; it defaults to true, so a job stopped by the system is rescheduled
     * unless a subclass clears it.
     */
    public boolean rescheduleOnStop;
    public EngineConnector engineConnector;
    protected JobParameters jobParameters;

    //--------------------------------------------------------------
    // Constructor
    //--------------------------------------------------------------

    public EngineConnectedJob() {
        rescheduleOnStop = true;
    }


    //--------------------------------------------------------------
    // Service Callback
    //--------------------------------------------------------------

    @Override
    public boolean onStartJob(JobParameters params) {
        // Kept so finishJob can report completion for this same job.
        this.jobParameters = params;
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = null;
        boolean isForeground = false;
        if (manager != null) {
            appProcesses = manager.getRunningAppProcesses();
            if (appProcesses != null) {
                for (ActivityManager.RunningAppProcessInfo updateServiceProcessInfo : appProcesses) {
                    // The first process named like the package decides; if none matches,
                    // isForeground stays false and the engine connection goes ahead.
                    if (updateServiceProcessInfo.processName.equals(getApplicationContext().getPackageName())) {
                        isForeground = updateServiceProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                        break;
                    }
                }
            }
        }
        // Only connect to the engine while the app is not in the foreground
        if (!isForeground) {
            engineConnector = new EngineConnector(this);
            try {
                MyDataManagerApplication.getInstance().bindEngineService();
                MyDataManagerApplication.getInstance().registerEngineListener(this);
                AsyncHandler.getInstance().setActivity(engineConnector);
                AsyncHandler.getInstance().setPaused(false);
                engineConnector.checkIsConnectedToEngine();
                // True tells the scheduler the work goes on asynchronously, so the job stays open
                // until finishJob or onStopJob.
                return true;
            } catch (SecurityException e) {
                Logger.warn("EngineConnectedJob", "Application does not have permission to access services");
            }
        }

        // Reached in the foreground or after a SecurityException; false means the job is treated
        // as already done.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        AsyncHandler.getInstance().setPaused(true);
        AsyncHandler.getInstance().setActivity(null);
        MyDataManagerApplication.getInstance().unregisterEngineListener(this);
        // Marks the connector inactive after the handler has been detached from it.
        engineConnector.active = false;
        return rescheduleOnStop;
    }

    //--------------------------------------------------------------
    // Utilities
    //--------------------------------------------------------------
    public final void finishJob() {
        // The listener is removed first, so no engine callbacks reach a job already reported as
        // finished.
        MyDataManagerApplication.getInstance().unregisterEngineListener(this);
        // False asks the scheduler not to retry, unlike a system stop, which uses
        // rescheduleOnStop.
        jobFinished(jobParameters, false);
    }
}
