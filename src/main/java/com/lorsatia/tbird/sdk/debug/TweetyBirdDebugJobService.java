package com.lorsatia.tbird.sdk.debug;

import android.app.job.JobParameters;
import android.app.job.JobService;

import app.hibernation.Logger;

/**
 * Job that receives a debug command (extra debug_cmd_id) scheduled from the debug broadcast.
 */
public class TweetyBirdDebugJobService extends JobService {
    public static final int DEFAULT_JOB_ID = 13371337;
    private static final String TAG = "TweetyBirdDebugJobService";

    @Override
    public boolean onStartJob(JobParameters params) {
        int commandId = params.getExtras().getInt("debug_cmd_id", -1);
        Logger.d(TAG, Logger.format("--> onStartJob(cmdId: %d)", commandId));
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
