/*
 * Handles every broadcast this receiver gets. It first asks the data manager service to start,
 * then treats the package-replaced (app upgrade) action specially, and finally passes the intent
 * to the ServiceLocator if the service reports it is running. On an upgrade it may show a one-time
 * battery notification, remembered through a flag in the "mdm_preferences" shared preferences. It
 * also schedules a persisted job that runs MultiSimSupportRemovedNotificationJob after at least
 * five minutes. The job id 8 used here must match the id that job cancels when it finishes.
 */
package com.velnovel.android.mdm.service.engine;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import app.hibernation.Logger;

import com.velnovel.android.mdm.service.MyDataManagerService;
import com.velnovel.android.mdm.service.engine.manager.notification.MultiSimSupportRemovedNotificationJob;
import com.velnovel.android.mdm.service.utils.BatteryOptimizer;

import notifications.BatteryNotifications;

import app.context2.ServiceLocator;

public class MdmBroadcastReceiver extends BroadcastReceiver
{
    /**
     * Filled lazily with the ServiceLocator singleton on the first intent that arrives while the
     * service is running, then reused.
     */
    public ServiceLocator engine = null;

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        Logger.d("MdmBroadcastReceiver", "Received intent: " + intent.getAction());
        String action = intent.getAction();
        // Called for every intent, whatever its action, before the upgrade handling and forwarding
        // below.
        MyDataManagerService.startIfNotRunning(context);

        // The action is tested for null before equals, so an intent without an action skips the
        // upgrade block and goes straight to forwarding.
        if ((action != null) && (action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)))
        {
            SharedPreferences sharedPref = context.getSharedPreferences("mdm_preferences", Context.MODE_PRIVATE);
            // contains() only checks that the key is present, so the notification is shown at most
            // once. After the flag is stored, its value no longer matters.
            if (BatteryOptimizer.getWhitelistState(context) == 2 &&
                    !sharedPref.contains("battery_on_upgrade_notification_shown"))
            {
                BatteryNotifications.showPersistentNotification(context, true);
                // apply() writes asynchronously. This flag is what stops the notification from
                // repeating on later upgrades.
                sharedPref.edit().putBoolean("battery_on_upgrade_notification_shown", true).apply();
            }

            int initMarker = MultiSimSupportRemovedNotificationJob.INIT_MARKER;
            Logger.trace("MultiSimSupportJob", "--> scheduleJob()");
            JobScheduler jobScheduler = (JobScheduler)
                    context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            Logger.trace("MultiSimSupportJob", "getSystemService() -> JOB_SCHEDULER_SERVICE");
            // getSystemService can return null, and scheduling is then skipped without any error.
            if (jobScheduler != null)
            {
                ComponentName serviceName =
                        new ComponentName(
                                context, MultiSimSupportRemovedNotificationJob.class);
                // Scheduling an id that already exists replaces the pending job, so repeated
                // upgrades keep a single job. The minimum latency is 5 × 60000 = 300000 ms.
                JobInfo job = new JobInfo.Builder(8, serviceName)
                        .setPersisted(true)
                        .setMinimumLatency(5 * DateUtils.MINUTE_IN_MILLIS)
                        .build();
                Logger.trace("MultiSimSupportJob", "<-- scheduleJob(New job scheduled)");
                jobScheduler.schedule(job);
            }
        }

        // Forwarding depends on the shared running flag, not on the start call above. If that flag
        // is still false, the intent is not forwarded.
        if (MyDataManagerService.running.get())
        {
            if (engine == null)
                engine = ServiceLocator.getInstance();

            engine.handleIntent(intent);
        }
    }
}
