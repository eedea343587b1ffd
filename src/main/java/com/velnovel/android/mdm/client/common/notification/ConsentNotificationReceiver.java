/*
 * Schedules the consent job after a reboot or an app update, unless a flag stored in
 * mdm_preferences turns it off. The job uses id 1001, needs any network, repeats every 57600000 ms
 * (16 hours) and is persisted across reboots. cancelJob removes it by the same id.
 */
package com.velnovel.android.mdm.client.common.notification;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Receiver to schedule job for showing notification
 */
public class ConsentNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both checks are needed because switching on a null action string would throw a
        // NullPointerException.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            switch (action) {
                case Intent.ACTION_BOOT_COMPLETED:
                case Intent.ACTION_MY_PACKAGE_REPLACED:
                    SharedPreferences pref = context.getSharedPreferences("mdm_preferences", Context.MODE_PRIVATE);
                    // A missing key defaults to true, so a fresh install schedules the job.
                    final boolean shouldShowNotification = pref.getBoolean("should_display_consent_notification", true);
                    if (shouldShowNotification) {
                        scheduleJob(context);
                    }
                    break;
            }
        }
    }

    private static void scheduleJob(Context context) {
        ComponentName componentName = new ComponentName(context, ConsentNotificationJob.class);
        JobInfo info = new JobInfo.Builder(1001, componentName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(57600000L)
                .setPersisted(true)
                .build();

        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            scheduler.schedule(info);
        }
    }

    /**
     * Must use the same id as scheduleJob, 1001, or the periodic job stays scheduled.
     */
    public static void cancelJob(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            scheduler.cancel(1001);
        }
    }
}
