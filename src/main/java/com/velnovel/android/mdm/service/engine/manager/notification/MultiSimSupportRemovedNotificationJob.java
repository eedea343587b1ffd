/*
 * Runs after an upgrade and reads a persisted string flag through the ServiceLocator's store. Only
 * if the flag holds "true" does it post a low-priority, auto-cancelling notification, whose tap
 * sends a broadcast to a receiver named as a component. Whether or not it notified, it cancels job
 * id 8, the id MdmBroadcastReceiver schedules it with. It then returns false so the system treats
 * the work as finished. All texts and icons are looked up by resource name at run time through
 * ResourceUtil.
 */
package com.velnovel.android.mdm.service.engine.manager.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.hibernation.Logger;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.velnovel.android.mdm.service.utils.ResourceUtil;

import app.context2.ServiceLocator;

import app.notification.PersistentNotificationService;

import app.status.PendingIntentFlags;

public class MultiSimSupportRemovedNotificationJob extends JobService
{
    // Not a compile-time constant, so reading it makes sure this class is initialized
    public static final int INIT_MARKER;

    static
    {
        INIT_MARKER = 0;
    }

    @Override
    public final boolean onStartJob(JobParameters params)
    {
        // A missing key defaults to "false", which skips the notification. The check below
        // compares exactly with the string "true".
        String status = ServiceLocator.getInstance().persistentStoreManager.getStringContext("is.multi.sim.support.removed", String.valueOf(false));
        if (status.equals(String.valueOf(true)))
        {
            NotificationManagerCompat notificationHelper = NotificationManagerCompat.from(this);
            // Channels are set up before the builder below refers to its channel id.
            PersistentNotificationService.createNotificationChannels(this);
            String description = getString(ResourceUtil.getResourceId(this, "Notficiation_MultiSim_Removed_Description", "string"));
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "default.notification.channel");
            builder.setSmallIcon(ResourceUtil.getResourceId(this, "ic_notification_statusbar", "drawable"));
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                    ResourceUtil.getResourceId(this, "ic_launcher_round", "mipmap"));
            builder.setLargeIcon(bitmap);
            builder.setContentTitle(getString(ResourceUtil.getResourceId(this, "UsagePermissionPersistentNotifTitle", "string")));
            builder.setContentText(description);
            // The big-text style shows the full description when expanded, while the content text
            // is the collapsed version.
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(description);
            builder.setStyle(bigTextStyle);

            // This priority only affects devices below Android 8. On newer ones the channel's
            // importance decides.
            builder.setPriority(Notification.PRIORITY_LOW);

            // The target receiver is named by a class-name string rather than a class reference,
            // so the broadcast goes only to that component.
            Intent intent =
                    new Intent("action.multi.sim.removed.notification.tapped");
            ComponentName comp =
                    new ComponentName(this.getApplicationContext(),
                            "com.velnovel.android.mdm.client.common.events.MultiSimRemovePlanDialogReceiver");
            intent.setComponent(comp);

            // The request code is always 0 with the same intent, so later notifications reuse a
            // matching PendingIntent. The flags come from PendingIntentFlags.
            builder.setContentIntent(PendingIntent.getBroadcast(this, 0, intent, PendingIntentFlags.pendingIntentFlags));

            Notification notification = builder.build();

            // Auto-cancel removes the notification once the user taps it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // The fixed id 125 means posting again replaces the earlier notification instead of
            // adding another.
            notificationHelper.notify(125, notification);
        }

        Logger.trace("MultiSimSupportJob", "--> unscheduleJob()");
        JobScheduler jobScheduler = (JobScheduler)
                getSystemService(Context.JOB_SCHEDULER_SERVICE);
        Logger.trace("MultiSimSupportJob", "getSystemService() -> JOB_SCHEDULER_SERVICE");
        // Cancelling id 8 removes the persisted job, so it does not run again until the receiver
        // schedules it on the next upgrade.
        if (jobScheduler != null)
            jobScheduler.cancel(8);

        // Returning false tells the system no work continues on another thread, so the job ends
        // here.
        return false;
    }

    @Override
    public final boolean onStopJob(JobParameters params)
    {
        // Returning false means the job is not rescheduled if the system stops it early.
        return false;
    }
}
