package com.velnovel.android.mdm.service.engine;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.Locale;

/**
 * WatchDog implemented as an IntentService that reschedules itself through the AlarmManager.
 */
public class PhoenixWatchDog extends IntentService {
    /**
     * Constructor required by the IntentService
     */
    @SuppressWarnings("unused")
    public PhoenixWatchDog() {
        super("PhoenixWatchDog");
    }

    /**
     * @param name Used to name the worker thread, important only for debugging.
     */
    @SuppressWarnings("WeakerAccess")
    public PhoenixWatchDog(String name) {
        super(name);
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     * When all requests have been handled, the IntentService stops itself,
     * so you should not call {@link #stopSelf}.
     *
     * @param intent The value passed to {@link
     *               Context#startService(Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String.format(Locale.CANADA, "--> onHandleIntent(%s)", intent == null ? "null" : intent.toString());
        // Each run schedules the next one, so the watchdog keeps recurring only as long as every
        // run reaches this call.
        scheduleWatchDog(getBaseContext());
    }

    /**
     * Sets the next watcher event to go off in 12 hours
     * @param context App Context
     */
    public static void scheduleWatchDog(Context context)
    {
        // A null context schedules nothing and ends the chain.
        if (context != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent monitorServiceIntent = new Intent(context, PhoenixWatchDog.class);
            // Request code 1337 with FLAG_CANCEL_CURRENT cancels any earlier matching
            // PendingIntent. A cancelled PendingIntent no longer fires, so at most one watchdog
            // alarm stays live.
            PendingIntent monitorServicePendingIntent = PendingIntent.getService(context, 1337, monitorServiceIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the
            // device. INTERVAL_HALF_DAY is 12 hours. Alarms set this way do not survive a reboot.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_DAY, monitorServicePendingIntent);
        }
    }
}
