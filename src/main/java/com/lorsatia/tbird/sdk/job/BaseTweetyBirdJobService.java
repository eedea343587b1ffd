package com.lorsatia.tbird.sdk.job;

import android.Manifest;
import android.app.job.JobService;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.PowerManager;

/**
 * Base of the tracking library's jobs, with the scheduling conditions they share.
 */
public abstract class BaseTweetyBirdJobService extends JobService {

    /**
     * A job may outlive a reboot only when the app may receive BOOT_COMPLETED; JobScheduler
     * refuses a persisted job otherwise.
     */
    public static boolean shouldPersist(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.RECEIVE_BOOT_COMPLETED) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * While the device saves power, the library's network work waits for the charger.
     */
    public static boolean requiresCharging(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isPowerSaveMode();
    }
}
