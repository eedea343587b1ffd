/*
 * Receives system and app broadcasts and hands each one to MdmService through its enqueueIntent
 * queue, doing no work on the intent itself. A broadcast that arrives while no service reference
 * is cached, and the service is missing or not running, instead calls
 * MdmService.sendRegisterService and is then dropped. Only broadcasts arriving after a reference
 * has been cached get queued. On a shutdown broadcast that comes in while the service is not
 * running, the receiver closes the Database singleton itself, but only if the content provider
 * reports it is ready.
 */
package com.velnovel.android.mdm.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velnovel.android.mdm.engine.database.MbmContentProvider;
import com.velnovel.android.mdm.engine.database.Database;
import com.velnovel.android.mdm.util.Logger;

/**
 * Each call of onReceive either queues the intent on the service or takes the registration path
 * and returns. onReceive never consults the action list below, so every action delivered to this
 * receiver goes down the same path.
 */
public class EngineBroadcastReceiver extends BroadcastReceiver {

    // Intent actions known to the receiver
    public static final String          intentActions[]                      =
                                                                             {
                                                                                     "android.intent.action.BOOT_COMPLETED",
                                                                                     "android.intent.action.PACKAGE_REPLACED",
                                                                                     "android.intent.action.ACTION_SHUTDOWN",
                                                                                     "android.intent.action.SCREEN_ON",
                                                                                     "android.intent.action.SCREEN_OFF",
                                                                                     "android.net.conn.CONNECTIVITY_CHANGE",
                                                                                     "com.velnovel.android.mdm.WAKE_SERVICE",
                                                                                     "com.velnovel.android.mdm.START_SERVICE",
                                                                                     "com.velnovel.android.mdm.LICENSING_CHANGE",
                                                                                     "android.intent.action.PACKAGE_ADDED",
                                                                                     "android.intent.action.PACKAGE_REMOVED",
                                                                                     "com.velnovel.android.mdm.REQUEST_WIDGET_UPDATE",
                                                                                     "com.velnovel.android.mdm.THRESHOLD_CLEAR",
                                                                                     "com.velnovel.android.mdm.PROCESS_PLANS",
                                                                                     "com.velnovel.android.mdm.PROCESS_PLAN_RULES",
                                                                                     "com.velnovel.android.mdm.PROCESS_APP_RULES",
                                                                                     "android.intent.action.TIME_SET",
                                                                                     "android.intent.action.TIMEZONE_CHANGED",
                                                                                     "com.velnovel.android.mdm.HOME_PLAN_INSERT",
                                                                                     "com.velnovel.android.mdm.ROAM_PLAN_INSERT",
                                                                                     "com.velnovel.android.mdm.PLAN_CHANGE",
                                                                                     "com.velnovel.android.mdm.REQUEST_DUMP",
                                                                                     "com.velnovel.android.mdm.REPORT_RESULT",
                                                                                     "com.velnovel.android.mdm.GUI_OPEN",
                                                                                     "com.velnovel.android.mdm.REPORTER_CHECK_IN",
                                                                                     "com.velnovel.android.mdm.ENABLE_REPORTER",
                                                                                     "com.velnovel.android.mdm.DISABLE_REPORTER",
                                                                                     "com.velnovel.android.mdm.REQUEST_BACKUP",
                                                                                     "com.velnovel.android.mdm.REQUEST_IMPORT",
                                                                                     "com.velnovel.android.mdm.REGISTER",
                                                                                     "com.velnovel.android.mdm.DUMP_READY",
                                                                                     "com.velnovel.android.mdm.DUMP_FAILED",
                                                                                     "com.velnovel.android.mdm.RATE_RESPONSE",
                                                                                     "com.velnovel.android.mdm.SURVEY_RESPONSE",
                                                                                     "com.velnovel.android.mdm.UPGRADE_RESPONSE",
                                                                                     "com.velnovel.android.mdm.CLEAR_PERSISTENT_NOTIF_INTENT",
                                                                                     "android.net.conn.TETHER_STATE_CHANGED",
                                                                                     "com.velnovel.android.mdm.ROAMING_FUDGE_CHANGE",
                                                                                     "com.velnovel.android.mdm.ACTIVITY_TRACK_FLUSH",
                                                                                     "com.velnovel.android.mdm.CHECK_ALARMS",
                                                                                     "com.velnovel.android.mdm.TOGGLE_BUTTON",
                                                                                     "com.velnovel.android.mdm.internal_media_player_user_change",
                                                                                     "android.intent.action.ACTION_POWER_CONNECTED",
                                                                                     "android.intent.action.ACTION_POWER_DISCONNECTED",
                                                                                     "android.intent.action.BATTERY_CHANGED",

                                                                                     "MBM_INTENT_INVALID",
                                                                             };

    /**
     * Fetched once, when the receiver object is built. Only isReady is read from it, to decide
     * whether the database may be shut down on ACTION_SHUTDOWN.
     */
    private MbmContentProvider          contentProvider                      = MbmContentProvider.getInstance();

    /**
     * Cached MdmService reference with package-private access. Once it is non-null it is kept for
     * the life of this receiver object. From then on onReceive no longer checks isServiceRunning,
     * and later broadcasts go straight to enqueueIntent.
     */
    MdmService                         service                              = null;

    /**
     * Does only a lookup and a queue call; the handling of the intent itself happens in
     * MdmService.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The action is logged before any check, so every broadcast shows up in the log, including
        // ones that are later dropped on the registration path.
        Logger.debug("EngineBroadcastReceiver", "Received action " + intent.getAction());

        // Entered only while no reference is cached. For example, if the first broadcast is
        // BOOT_COMPLETED and the service is stopped, getInstance returns null, sendRegisterService
        // runs, and BOOT_COMPLETED itself is never queued.
        if (service == null)
        {
            // Get a reference to MdmService instance
            service = MdmService.getInstance();

            // If MdmService instance is not available, then start the service
            if ((null == service) || (!MdmService.isServiceRunning()))
            {
                // Reached both when the instance is null and when an instance exists but its
                // service is not running.
                MdmService.sendRegisterService(context);
                // Fetched again right after registering. Whatever it returns, possibly still null,
                // is stored, so a non-null result lets the next broadcast skip this block.
                service = MdmService.getInstance();

                // On shutdown, close the database connection of the provider
                if (intent.getAction().equals("android.intent.action.ACTION_SHUTDOWN") && contentProvider.isReady())
                {
                    // Reached only when the service is not running, so the receiver closes the
                    // database itself. With a running service, ACTION_SHUTDOWN is queued like any
                    // other action and this call is not made here.
                    Database.getInstance().shutdown();
                }

                // Returns without queueing, so the intent that triggered registration is dropped,
                // including a shutdown intent.
                return;
            }
        }

        if (service != null)
        {
            // The intent is passed on exactly as received; its action is not checked against
            // intentActions.
            service.enqueueIntent(intent);
        }
        else
        {
            Log.i("EngineBroadcastReceiver",
                    "Unable to process action " + intent.getAction() + ", because service or content provider is not ready yet.");
        }
    }
}
