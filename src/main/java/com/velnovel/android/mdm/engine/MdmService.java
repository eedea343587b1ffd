/*
 * Runs a started background service whose single loop thread drains a queue of intents posted
 * through enqueueIntent and the static helpers. It dispatches each intent by its position in
 * EngineBroadcastReceiver.intentActions, and on each scheduled slot it drains usage records into
 * the database, refreshes traffic and app usage, drives the data reporter and raises daily rate,
 * survey and upgrade prompts. Nearly all state is static and shared between the main thread, the
 * screen receivers and the loop thread. onStart must run first, while initialize is deferred until
 * a queued lifecycle intent finds the content provider's database usable. The loop sleeps on its
 * own monitor and wakes on notifyUpdate or on a wake alarm armed for the next slot.
 */
package com.velnovel.android.mdm.engine;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.widget.RemoteViews;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.config.AppConstants;
import com.velnovel.android.mdm.config.AskLimits;
import com.velnovel.android.mdm.config.LogSettings;
import com.velnovel.android.mdm.config.NotificationAlerts;
import com.velnovel.android.mdm.config.VersionInfo;
import com.velnovel.android.mdm.data.BillingPeriod;
import com.velnovel.android.mdm.usage.UsageNotifier;
import com.velnovel.android.mdm.engine.monitor.ActivityTracker;
import com.velnovel.android.mdm.engine.monitor.ConnectionWatcher;
import com.velnovel.android.mdm.engine.monitor.ContextHolder;
import com.velnovel.android.mdm.engine.monitor.PlanManager;
import com.velnovel.android.mdm.engine.monitor.TrafficCounter;
import com.velnovel.android.mdm.engine.monitor.Transactions;
import com.velnovel.android.mdm.engine.reporter.DataReporter;
import com.velnovel.android.mdm.engine.reporter.records.RecordFlusher;
import com.velnovel.android.mdm.engine.reporter.records.RecordManager;
import com.velnovel.android.mdm.engine.database.Database;
import com.velnovel.android.mdm.engine.database.MbmContentProvider;
import com.velnovel.android.mdm.engine.record.RecordEntry;
import com.velnovel.android.mdm.engine.record.UsageRecord;
import com.velnovel.android.mdm.util.DataFormatter;
import com.velnovel.android.mdm.util.Logger;
import com.velnovel.android.mdm.util.NetworkTypes;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class MdmService extends Service {
    
    private static final String TAG = "MdmService";

    /**
     * Set only at the end of a successful initialize and cleared by shutdown and by the import
     * action; while false, the first accepted lifecycle intent in runCycle opens the database and
     * calls initialize.
     */
    private static boolean initialized = false;
    /**
     * True only while the import action is closing, replacing and reinitialising the database;
     * cleared on both the success and the failure path.
     */
    private static boolean importing = false;
    /**
     * Allowed wall-clock drift in milliseconds: one sampling interval plus the margin. With a 60 s
     * interval and a 5 s margin this is 65000 ms. run uses the long limit when the screen is off,
     * sampling mode is 0, or a resync is pending with the screen on, and the short limit
     * otherwise.
     */
    private static final long driftLimitLong = (AskLimits.LONG_INTERVAL_SECONDS + AskLimits.INTERVAL_MARGIN_SECONDS) * 1000;
    private static final long driftLimitShort = (AskLimits.SHORT_INTERVAL_SECONDS + AskLimits.INTERVAL_MARGIN_SECONDS) * 1000;
    
    /**
     * Both managers are assigned in initialize, and getTopPackage dereferences them whenever it
     * gets a non-null context, so it must not be reached before initialize has run.
     */
    private static ActivityManager activityManager = null;
    private static PackageManager packageManager = null;
    /**
     * Assigned in onCreate and cleared under the service lock in onDestroy; the static helpers
     * that post intents or write pending flush fields do nothing when it is null.
     */
    private static MdmService instance = null;
    private static final int notificationId = AppConstants.NOTIFICATION_ID;

    /**
     * Both read from the content resolver in initialize; the first gates the daily rate prompt and
     * the second gates the daily upgrade prompt.
     */
    private static boolean syncEnabled = true;
    private static boolean otherSyncEnabled = false;
    
    private static TelephonyManager telephonyManager = null;
    private static SignalListener signalListener = null;
    private static PlanManager planManager = null;
    private static TrafficCounter trafficCounter = null;
    private static ActivityTracker activityTracker = null;
    private static AudioManager audioManager = null;
    /**
     * Debounce windows for dump and flush requests. A request that arrives within this many
     * milliseconds of the previous one is skipped but still moves the timestamp forward, so a
     * steady stream of requests less than 3000 ms apart keeps being skipped.
     */
    private static int dumpDelayMs = 3000;
    private static int flushDelayMs = 3000;
    private static int shortIntervalMs = AskLimits.SHORT_INTERVAL_SECONDS * 1000;
    private static int longIntervalMs = AskLimits.LONG_INTERVAL_SECONDS * 1000;
    /**
     * Starts at the short interval; setRates switches it to the long interval whenever the screen
     * is off or sampling mode is not 1, and the scheduler advances nextSlotMillis by it.
     */
    private static int currentIntervalMs = shortIntervalMs;

    private static String foregroundPackage = null;
    /**
     * Wall-clock time captured once per loop pass, so every handler and the record and usage phase
     * of that pass see the same instant.
     */
    private static long nowMillis = 0;
    private static long lastLoopMillis = 0;
    /**
     * Wall time of the previous record and usage phase; 0 means no phase has run yet, which makes
     * run skip the drift check and makes the first period comparison start from time 0.
     */
    private static long lastTimeMillis = 0;
    private static long timeDifference = 0;
    /**
     * 1 while the screen is on and 0 while it is off, written by the screen receivers and read by
     * the scheduler, setRates and the usage refresh.
     */
    private static int screenState = 1;
    private static int sampleMode = 1;
    private static int sampleLevel = 1;
    /**
     * Read from the database by initialize, or written back to it when restoring; a value of 1
     * makes a restore also call restoreOtherData.
     */
    private static int restoreFlag = 0;
    /**
     * Both are public and passed unchanged into the notification layout and the widget broadcast.
     */
    public static int roamingEnabled = 0;
    public static int wifiEnabled = 0;
    /**
     * The foreground notification is only shown while this is 1 and a plan is configured;
     * otherwise updateNotification removes it.
     */
    private static int notifEnabled = 0;
    /**
     * Picks between the normal and the empty status icon when neither threshold nor over-limit
     * applies.
     */
    private static int statusIconEnabled = 1;
    
    /**
     * Set by the import action just before shutdown so that the following initialize reloads the
     * database and the activity tracker; initialize clears it on success.
     */
    private static boolean restoring = false;
    /**
     * Refreshed from Database.hasConfiguredPlan in refreshReporter; gates the notification, the
     * widget update, APP_UPDATE broadcasts and all daily prompts.
     */
    private static boolean hasConfiguredPlan = false;
    private static boolean reporterEnabled = false;
    /**
     * Set once by onStart and cleared by onDestroy; it is the loop thread's run condition and is
     * rechecked right after every wait.
     */
    private static boolean running = false;
    /**
     * Stops the loop from re-arming the wake alarm on every wait. It is cleared whenever the
     * schedule changes: on screen-on, when the interval drops from long to short, on a detected
     * time jump and on action 6.
     */
    private static boolean alarmSet = false;
    private static Context context = null;
    private static AlarmManager alarmManager = null;
    private static screenOnBroadcastReceiver screenOnReceiver = null;
    private static screenOffBroadcastReceiver screenOffReceiver = null;
    private static ConfigChangedBroadcastReceiver configChangedReceiver = null;
    private static DataReporter dataReporter = null;
    private static RemoteViews notificationView = null;
    private static Notification notification = null;
    private static UsageNotifier usageNotifier = null;
    private static MbmContentProvider contentProvider = null;
    private static Database database = null;
    private static RecordManager recordManager = null;
    private static RecordFlusher recordFlusher = null;
    private static ContextHolder networkManager = null;
    private static KEInterface remoteInterface = null;
    private static Thread loopThread = null;
    private static UpdateLoop updateLoop = null;
    private static ConnectionWatcher connectionWatcher = null;
    private static Object testManager = null;
    
    /**
     * Bookkeeping timestamps; -1 means never, so the first debounce check sees a huge interval and
     * lets the request through, and lastNotifMillis set to -1 forces the next widget request to
     * refresh.
     */
    private static long lastUpdateMillis = -1;
    private static long nextSlotMillis = -1;
    private static long lastNotifMillis = -1;
    private static long lastDumpMillis = -1;
    private static long lastFlushMillis = -1;
    /**
     * Despite the Millis suffix, these three hold System.nanoTime readings, and they are compared
     * with 3000000000 ns, which is 3 s.
     */
    private static long screenOnMillis = 0;
    private static long screenOffMillis = 0;
    private static long startMillis = 0;
    
    /**
     * One record object reused by every usage refresh and passed to both the traffic counter and
     * the activity tracker.
     */
    UsageRecord usageRecord = new UsageRecord();
    
    /**
     * Queue of copied intents waiting for the loop thread, guarded by the service's own monitor;
     * enqueueIntent appends and runCycle removes from the front.
     */
    private List<Intent> pendingIntents = new ArrayList<Intent>();
    /**
     * Stored notification intents keyed by handle and guarded by notificationLock.
     */
    private SparseArray<Intent> notificationIntents = new SparseArray<Intent>(32);
    
    private Object notificationLock = new Object();
    
    /**
     * An activity-track flush held back by updateRecords, which the screen-on receiver sends if
     * the screen was off long enough. The -1 values and the zero app count mean nothing is
     * pending.
     */
    private int pendingAppCount = 0;
    private int pendingOperatorId = 0;
    private int pendingNetTypeId = -1;
    private int pendingWifiId = -1;
    private boolean pendingWifiPublic = false;
    
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; callers start the service and talk to it through intents and
        // the static methods.
        return null;
    }
    
    public static MdmService getInstance() {
        return instance;
    }
    
    public static boolean isServiceRunning() {
        // True only between onStart and onDestroy while an instance exists.
        return instance != null && running;
    }
    
    /**
     * Queues the change for the loop thread instead of handling it on the caller's thread; the
     * intent is dropped when no instance exists.
     */
    public static void notifyMediaPlayerUser(String user) {
        Intent i = new Intent();
        i.setAction("com.velnovel.android.mdm.internal_media_player_user_change");
        i.putExtra("media_player_user", user);
        MdmService service = instance;
        if (service != null) {
            service.enqueueIntent(i);
        }
    }
    
    public static boolean isReporterEnabled() {
        return reporterEnabled;
    }
    
    /**
     * Builds an ACTIVITY_TRACK_FLUSH intent and queues it on the running instance. wifiId only
     * decides whether wifi_public, as a string, is attached; the consumer then reads a null string
     * when it is absent.
     */
    public static void sendActivityTrackFlush(int appCount, int operatorId, int netTypeId, int wifiId, boolean wifiPublic) {
    	Intent i = new Intent();
        i.setAction("com.velnovel.android.mdm.ACTIVITY_TRACK_FLUSH");
        i.putExtra("app_count", appCount);
        i.putExtra("operator_id", operatorId);
        i.putExtra("net_type_id", netTypeId);
        if(wifiId >=0){
        	i.putExtra("wifi_public", Boolean.toString(wifiPublic));
        }
        MdmService service = instance;
        if (service != null) {
            service.enqueueIntent(i);
        }
    }
    
    /**
     * Flushes the record manager and decides whether to report the flush now or keep it pending.
     * On screen-on within 3 s of startMillis, on screen-off, or when startMillis is still 0, the
     * report is stored in the pending fields. Otherwise it is queued at once and the pending
     * fields are cleared. For example, startMillis set 1 s ago gives 1e9 ns, below 3e9, so it is
     * held; 5 s ago gives 5e9, so it is sent.
     */
    public static void updateRecords(boolean screenOn) {
        long nowMs = System.currentTimeMillis();
        if (recordManager != null && database != null) {
        	RecordManager.FlushReport flushReport = recordManager.flush(screenOn);
            if (flushReport != null && flushReport.appCount > 0) {
            	long timeDiff = 0;
            	if (startMillis > 0)
            		timeDiff = System.nanoTime() - startMillis;
                if (timeDiff < 3000000000L || ! screenOn) { 
                	if (instance != null) { 
	                	// On Wi-Fi the net type is stored as 0 together with the Wi-Fi id and
	                	// public flag; on any other network the report's net type is kept and the
	                	// Wi-Fi fields are reset to -1 and false.
	                	if (ContextHolder.getNetworkType() == NetworkTypes.NetworkType.WIFI) {
	            			instance.pendingNetTypeId = 0;
	            			instance.pendingWifiId = flushReport.wifiId;
	            			instance.pendingWifiPublic = flushReport.wifiPublic;
	            		} else {
	            			instance.pendingNetTypeId = flushReport.netTypeId;
	            			instance.pendingWifiId = -1;
                			instance.pendingWifiPublic = false;
	            		}
                		instance.pendingAppCount = flushReport.appCount;
                		instance.pendingOperatorId = ContextHolder.getOperatorId();
	            	}
                } else { 
                	sendActivityTrackFlush(flushReport.appCount, ContextHolder.getOperatorId(), flushReport.netTypeId, flushReport.wifiId, flushReport.wifiPublic);
                	if (instance != null) { 
                		instance.pendingOperatorId = 0;
                		instance.pendingAppCount = 0;
                		instance.pendingNetTypeId = -1;
                		instance.pendingWifiId = -1;
                		instance.pendingWifiPublic = false;
                	}
                }
            }
        }
    }

    /**
     * Stores a copy so later changes by the caller do not touch the queued intent. The loop is
     * woken after the lock is released; a notify that races the loop's check still arrives,
     * because the loop holds its monitor from the check until wait releases it. Always returns 0.
     */
    public final int enqueueIntent(Intent intent) {
        synchronized (this) {
            pendingIntents.add(new Intent(intent));
        }
        if (updateLoop != null) {
            updateLoop.notifyUpdate();
        }
        return 0;
    }
    
    /**
     * Uses the same monitor as enqueueIntent and runCycle's removal, so the size is consistent
     * with concurrent adds.
     */
    private synchronized int pendingIntentCount() {
        return pendingIntents.size();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        contentProvider = MbmContentProvider.getInstance();
        sendRegisterService(context);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
        if (updateLoop != null) {
            updateLoop.notifyUpdate();
        }
        if (loopThread != null) {
            boolean retry = true;
            while (retry) {
                try {
                    loopThread.join();
                    loopThread = null;
                    updateLoop = null;
                    retry = false;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        synchronized (this) {
            instance = null;
            shutdown();
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        synchronized (this) {
            if (running) {
                return;
            }
            running = true;
        }
        
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        signalListener = new SignalListener();
        telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
        
        usageNotifier = new UsageNotifier();
        
        // Built once and then changed in place by updateNotification on each rebuild; until then
        // it opens the main activity when tapped.
        notification = new Notification();
        notification.icon = R.drawable.ic_notif_under;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        	notification.when = -9223372036854774639L;
        else
        	notification.when = 9223372036854774639L;
        notification.tickerText = null;
        Intent configureIntent = new Intent(Intent.ACTION_MAIN);
        configureIntent.setComponent(new ComponentName(
                "com.velnovel.android.mdm", "com.velnovel.android.mdm.gui.activity.MainActivity"));
        notification.contentIntent = PendingIntent.getActivity(context, 0, configureIntent, PendingIntent.FLAG_IMMUTABLE);

        Transactions.init(context);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                
        // The loop thread is started before initialize has run; it initializes lazily when a
        // lifecycle intent arrives.
        updateLoop = this.new UpdateLoop();
        loopThread = new Thread(updateLoop);
        loopThread.start();
        
        Intent startedIntent = new Intent();
        startedIntent.setAction("com.velnovel.android.mdm.START_SERVICE");
        context.sendBroadcast(startedIntent);
    }
    
    /**
     * Rebuilds and posts the foreground notification when a plan is configured and notifications
     * are on, but only if usageNotifier.refresh reports new data; otherwise it only logs. When the
     * feature is off it removes the foreground notification. Icon precedence is threshold, then
     * over-limit, then the normal icon if the status icon is on, else the empty icon.
     */
    private void updateNotification(boolean redraw) {
        if (hasConfiguredPlan && notifEnabled == 1) {
        	
        	boolean update = usageNotifier.refresh(context);
        	lastNotifMillis = nowMillis;
        	if (update) {
	            notificationView = new RemoteViews(context.getPackageName(), R.layout.notification);
	            usageNotifier.fillNotification(context, 0, notificationView, usageNotifier.getUsage(),
	                    roamingEnabled, wifiEnabled);
	            if (notificationView == null) {
	                Logger.warn(TAG, "getUpdatedNotification returned null");
	            }
	            Notification outNotif = notification;
	            RemoteViews view = notificationView;
	            if (usageNotifier.isThresholdReached()) {
	                outNotif.icon = R.drawable.ic_notif_threshold;
	                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
	                	outNotif.priority = Notification.PRIORITY_MAX;
	            } else if (usageNotifier.isOverLimit()) {
	                outNotif.icon = R.drawable.ic_notif_over;
	                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
	                	outNotif.priority = Notification.PRIORITY_MAX;
	            } else if (statusIconEnabled == 1) {
	                outNotif.icon = R.drawable.ic_notif_under;
	                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
	                	outNotif.priority = Notification.PRIORITY_MAX;
	            } else {
	                outNotif.icon = R.drawable.ic_notif_none;
	                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
	                	outNotif.priority = Notification.PRIORITY_MIN;
	            }
	            // Alert settings are cleared on every rebuild so lights, sound and vibration from
	            // an earlier alert do not repeat on later refreshes.
	            outNotif.defaults = 0;
	            outNotif.vibrate = null;
	
	            PendingIntent everytimeIntent = null;
	            boolean useOpPendingIntent = false;
	            boolean notifOverride = false;
	
	            if (usageNotifier.isThresholdReached() || usageNotifier.isOverLimit()) {
	                // The non-short-circuit | evaluates both checks. Lights, sound and, when the
	                // ringer allows it, vibration are only added for a newly reached threshold or
	                // over-limit state.
	                if (usageNotifier.hasNewThreshold() | usageNotifier.hasNewOverLimit()) {
	                    outNotif.defaults |= Notification.DEFAULT_LIGHTS;
	                    outNotif.defaults |= Notification.DEFAULT_SOUND;
	                    if (audioManager.shouldVibrate(AudioManager.VIBRATE_TYPE_RINGER)) {
	                        outNotif.vibrate = NotificationAlerts.VIBRATE_PATTERN;
	                    }
	                }
	                // While in threshold or over-limit state, tapping opens the main activity with
	                // clear_thresh set.
	                Intent intent = new Intent(Intent.ACTION_MAIN);
	                intent.setComponent(new ComponentName("com.velnovel.android.mdm",
	                		"com.velnovel.android.mdm.gui.activity.MainActivity"));
	                intent.putExtra("clear_thresh", true);
	                everytimeIntent = PendingIntent.getActivity(context, 0, intent,
						PendingIntent.FLAG_IMMUTABLE);
	            } else {
	                // The operator intent is only used when it carries notif_id or UsageAlarm with
	                // a value other than -1. That value becomes the PendingIntent request code, so
	                // different handles give distinct PendingIntents, and FLAG_UPDATE_CURRENT
	                // replaces the extras of an existing one.
	                Intent opIntent = usageNotifier.getOperatorIntent();
	                if (opIntent != null) {
	                    int opHandle = -1;
	                    if (opIntent.hasExtra("com.velnovel.android.mdm.notif_id")) {
	                        opHandle = opIntent.getIntExtra("com.velnovel.android.mdm.notif_id", -1);
	                        if (-1 == opHandle) {
	                            Log.e("TAG", "updateNotification() Info missing in Operator Notification Intent");
	                            notifOverride = true;
	                        } else {
	                            useOpPendingIntent = true;
	                        }
	                    } else if (opIntent.hasExtra("com.velnovel.android.mdm.UsageAlarm")) {
	                        opHandle = opIntent.getIntExtra("com.velnovel.android.mdm.UsageAlarm", -1);
	                        if (-1 == opHandle) {
	                            Log.e("TAG", "updateNotification() Info missing in Alarm Notification Intent");
	                            notifOverride = true;
	                        } else {
	                            useOpPendingIntent = true;
	                        }
	                    } else {
	                        Log.e(TAG, "updateNotification() Found Invalid Intent");
	                        notifOverride = true;
	                    }
	
	                    if (useOpPendingIntent && !notifOverride) {
	                        everytimeIntent = PendingIntent.getActivity(context, opHandle, opIntent,
									PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	                    }
	                } else {
	                    notifOverride = true;
	                }
	
	                // Fall back to opening the main screen when there is no usable operator intent
	                if (notifOverride || !useOpPendingIntent) {
	                    Intent defaultIntent = new Intent(Intent.ACTION_MAIN);
	                    defaultIntent.setComponent(new ComponentName(
	                    		"com.velnovel.android.mdm", "com.velnovel.android.mdm.gui.activity.MainActivity"));
	                    everytimeIntent = PendingIntent.getActivity(context, 0, defaultIntent,
	                            PendingIntent.FLAG_IMMUTABLE);
	                }
	            }
	            outNotif.contentIntent = everytimeIntent;
	
	            outNotif.contentView = view;
	            // Posting under the same id each time replaces the shown notification and keeps
	            // the service in the foreground.
	            startForeground(notificationId, notification);
        	} else {
        		Logger.warn(TAG, "Data would not refresh, not updating notification");
        	}
        } else {
            stopForeground(true);
        }
        
        // The widget-existence check is broadcast on every call with redraw set, even when the
        // notification was not rebuilt.
        if (redraw) {
            Intent widgetCheckIntent = new Intent();
        	widgetCheckIntent.setAction("com.velnovel.android.mdm.CHECK_WIDGET_EXISTS");
            context.sendBroadcast(widgetCheckIntent);
        }
    }
    
    /**
     * Broadcasts the current usage to the widget, reading usageNotifier's array for every
     * NetworkTypes index. Home and roaming send consumption, period counters, limit and the
     * unlimited flag; every other index writes the same consumed_wifi key, so the last such index
     * is the value sent.
     */
    private static void sendWidgetUpdate() {
    	Intent intent = new Intent();
    	intent.setAction("com.velnovel.android.mdm.WIDGET_UPDATE");
    	intent.putExtra("roaming_enabled", roamingEnabled);
    	intent.putExtra("wifi_enabled", wifiEnabled);
    
        UsageNotifier.Usage[] currentBytes = usageNotifier.getUsage();
    	for(int i = 0; i < NetworkTypes.COUNT; i++ ) {
    		if(i == NetworkTypes.HOME) {
	    		intent.putExtra("consumed_home", currentBytes[i].consumed);
	    		intent.putExtra("hours_left_home", currentBytes[i].period.hoursLeft);
	    		intent.putExtra("days_left_home", currentBytes[i].period.daysLeft);
	    		intent.putExtra("hours_in_home", currentBytes[i].period.hoursIn);
	    		intent.putExtra("hours_in_cycle_home", currentBytes[i].period.hoursInCycle);
	    		intent.putExtra("limit_home", currentBytes[i].limit);
	    		intent.putExtra("is_unlimited_home", currentBytes[i].unlimited);
    		}
    		else if(i == NetworkTypes.ROAMING) {
	    		intent.putExtra("consumed_roam", currentBytes[i].consumed);
	    		intent.putExtra("hours_left_roam", currentBytes[i].period.hoursLeft);
	    		intent.putExtra("days_left_roam", currentBytes[i].period.daysLeft);
	    		intent.putExtra("hours_in_roam", currentBytes[i].period.hoursIn);
	    		intent.putExtra("hours_in_cycle_roam", currentBytes[i].period.hoursInCycle);
	    		intent.putExtra("limit_roam", currentBytes[i].limit);
	    		intent.putExtra("is_unlimited_roam", currentBytes[i].unlimited);
    		} else
    		{
	    		intent.putExtra("consumed_wifi", currentBytes[i].consumed);
    		}
    	}
    	
    	context.sendBroadcast(intent);
    }

    public static boolean isInitialized() {
        return initialized;
    }
    
    public static boolean isImporting() {
    	return importing;
    }
    
    /**
     * Creates and wires every manager once; returns true at once while already initialized. If
     * Database.getInstance returns null it returns false and leaves initialized false, so a later
     * lifecycle intent retries. On success it loads settings, registers the screen and
     * configuration receivers, configures the reporter and shows the notification.
     */
    private boolean initialize() {
        boolean success = true;
        if (!initialized) {
            // Starts the 3 s window that updateRecords and the screen-off receiver measure
            // against.
            startMillis = System.nanoTime();
            
            activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            packageManager = context.getPackageManager();
            
            planManager = PlanManager.getInstance();
            database = Database.getInstance();
            success = database != null;
            if (success) {                
                // On a restore the database is reloaded and the restore flag is written back; on a
                // normal start the flag is read from the database instead.
                if(restoring) {                
                    database.reload();
                    if(restoreFlag == 1) {
                        database.restoreOtherData();
                    }                   
                    database.setInt("restore_other", restoreFlag);
                } else {
                    restoreFlag = database.getInt("restore_other");
                }

                roamingEnabled = database.getInt("roam_check_box_state");
                wifiEnabled = database.getInt("wifi_check_box_state");
                notifEnabled = database.getInt("notif_check_box_state");
                statusIconEnabled = database.getInt("status_icon");
                reporterEnabled = database.getBoolean("reporter_enabled");
                syncEnabled = DataFormatter.isSyncEnabled(context.getContentResolver());
                otherSyncEnabled = DataFormatter.isOtherSyncEnabled(context.getContentResolver());

                // Records overlap on releases before Jelly Bean, or when the plan manager asks for
                // it.
                boolean recordOverlapping = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN
                        || planManager.requiresOverlap();

                recordManager = RecordManager.getInstance();
                recordManager.setOverlapping(recordOverlapping);
                networkManager = ContextHolder.getInstance(context);
                networkManager.update(-1, screenState, false);
                trafficCounter = TrafficCounter.getInstance(context);
                activityTracker = ActivityTracker.getInstance(context);
                if(restoring){
                    ActivityTracker.reload(context);
                }
                audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

                // Needs activityManager and packageManager, which were set at the top of this
                // method.
                recordManager.setForeground(MdmService.getTopPackage(context), false);
                remoteInterface = KEInterface.getInstance();
                signalListener.register(context);
                screenOnReceiver = this.new screenOnBroadcastReceiver();
                screenOffReceiver = this.new screenOffBroadcastReceiver();
                configChangedReceiver = this.new ConfigChangedBroadcastReceiver();
               
                // Receivers are registered only after the managers they use exist, and shutdown
                // unregisters each one that is not null.
                registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
                registerReceiver(configChangedReceiver, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
                registerReceiver(screenOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
                
                refreshReporter();
                
                Intent intent = new Intent();
                intent.setAction("com.velnovel.android.mdm.testframework.TEST_SERVICE");
                // The test service is started by action only; any failure is logged and
                // initialization goes on.
                try { context.startService(intent); } catch(Exception e) { Log.e(TAG, "Starting Power Monitor Service failed" + e); }
               
                // The test framework is optional and only wired up when its class is present
                Class<?> classDefinition = null;
	    		try
	    		{
	    			classDefinition = Class.forName("com.velnovel.android.mdm.testframework.TestManager");
		   		}
	        	catch (Exception e)
	        	{
	        		Log.e(TAG, "Exception caught while starting testManager. Exception=" + e);
	       		}
	    		
	        	if(classDefinition != null) {
	        		try
	            	{
	        			// getServiceRef is called as a static method, and a non-null result is
	        			// then given the context, the network manager and this instance.
	        			Method serviceMethod = classDefinition.getDeclaredMethod("getServiceRef");
	        			testManager = serviceMethod.invoke(classDefinition);
	        			if(testManager != null) {
	        				Method initializeMethod = classDefinition.getDeclaredMethod("initialize", new Class[] {Context.class, ContextHolder.class, MdmService.class});
	        				initializeMethod.invoke(testManager, new Object[] {context, networkManager, instance});
	        			} else {
	        				Log.e(TAG, "testManager is null!");
	        			}
	            	}
	        		catch (Exception e)
	            	{
	            		Log.e(TAG, "Exception caught while initializing testManager. Exception=" + e);
	            	}
	    		}
	    		else
	    		{
	    			Log.w(TAG, "TestManager service does not exists...");
				}   
	    		
                // Both flags change only after every step above has run, so a restore stays
                // pending until initialization completes.
                initialized = true;
                restoring = false;
            }
        }
        return success;
    }

    /**
     * Resets the initialized state and drops every manager so the next initialize rebuilds them.
     * Stopping is skipped for managers that were never created; the network manager being set
     * stands for the traffic counter, tracker and listener set in the same branch of initialize.
     * Receivers are unregistered only if registered.
     */
    private void shutdown() {
        initialized = false;
        testManager = null;
        lastTimeMillis = 0;          
        database = null;
        if (recordManager != null) {
            recordManager.stop();
        }
        if (networkManager != null) {
            networkManager.stop();
            trafficCounter.stop();
            activityTracker.stop();
            signalListener.unregister();
        }
        
        remoteInterface = null;
        recordManager = null;
        recordFlusher = null;
        networkManager = null;
        planManager = null;
        trafficCounter = null;
        activityTracker = null;
        audioManager = null;
        
        dataReporter = null;
        if (screenOnReceiver != null) {
            unregisterReceiver(screenOnReceiver);
            screenOnReceiver = null;
        }
        
        if (screenOffReceiver != null) {
            unregisterReceiver(screenOffReceiver);
            screenOffReceiver = null;
        }
        
        if (configChangedReceiver != null) {
            unregisterReceiver(configChangedReceiver);
            configChangedReceiver = null;
        }
    }
    
    /**
     * Rereads whether a plan exists, starts the reporter if enabled, resets and reschedules it if
     * a plan exists, then rebuilds the notification and asks for a widget check.
     */
    private void refreshReporter() {
        hasConfiguredPlan = Database.hasConfiguredPlan();
        configureReporter(reporterEnabled, hasConfiguredPlan);
        updateNotification(true);
    }
    
    /**
     * Fetches the reporter lazily. requestStart also sets reporterEnabled, and requestRefresh
     * resets and reschedules the reporter. A NullPointerException anywhere in this block is logged
     * and the remaining steps are skipped.
     */
    private static void configureReporter(boolean requestStart, boolean requestRefresh) {
        try {
        	if (null == dataReporter) dataReporter = DataReporter.getInstance(context);
            if (requestStart) {
                reporterEnabled = true;
                dataReporter.start();
            }
            if (requestRefresh) {
                DataReporter.reset();
                dataReporter.schedule();
            }
        } catch (NullPointerException e) {
        	Logger.warn(TAG, "Could not initialize data reporter: " + e.getMessage());
        }
    }

    /**
     * Sends every stored notification intent as a SERVICE_NOTIFICATION broadcast and empties the
     * store. fillIn with no flags keeps the set action and copies the stored extras. Entries are
     * deleted by their first key even when their value is null, so the loop always ends.
     */
    private void flushNotifications() {
        synchronized (notificationLock) {
            while (notificationIntents.size() > 0) {
                Intent notif = notificationIntents.valueAt(0);
                if (notif != null) {
                    Intent i = new Intent();
                    i.setAction("com.velnovel.android.mdm.SERVICE_NOTIFICATION");
                    i.fillIn(notif, 0);
                    context.sendBroadcast(i);
                }
                notificationIntents.delete(notificationIntents.keyAt(0));
            }
        }
    }
    
    /**
     * Starts this service by action, limited to this app's package; always returns 0.
     */
    public static int sendRegisterService(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.velnovel.android.mdm.REGISTER_SERVICE");
        intent.setPackage(context.getPackageName());
        context.startService(intent);
        return 0;
    }
    
    /**
     * Reapplies the current sampling mode and level with wake set, which also forces a schedule
     * resync.
     */
    public final void refresh() {
        setSampleLevels(sampleMode, sampleLevel, true);
    }

    /**
     * Stores the values and, once the loop exists, lets setRates recompute the interval and mark a
     * resync; notify decides whether the loop is woken at once.
     */
    public final void setSampleLevels(int mode, int level, boolean notify) {
        sampleMode = mode;
        sampleLevel = level;
        if (updateLoop != null) {
            updateLoop.setRates(mode, level, notify);
        }
    }
    
    private static void wakeLoop() {
        if (updateLoop != null) {
            updateLoop.notifyUpdate();
        }
    }
    
    public static void setRestoreFlag(int flag) {
        restoreFlag = flag;
    }
    
    /**
     * These setters only rebuild the notification when the state actually changes.
     */
    public final void setRoamingEnabled(int state) {
        if(roamingEnabled != state) {
            roamingEnabled = state;
            updateNotification(true);
        }
    }
    
    public final void setWifiEnabled(int state) {
        if(wifiEnabled != state) {
            wifiEnabled = state;
            updateNotification(true);
        }
    }
    
    public final void setNotifEnabled(int state) {
        if(notifEnabled != state) {
            notifEnabled = state;
            updateNotification(true);
        }
    }
    
    public static int getNotifEnabled() {
        return notifEnabled;
    }
    
    /**
     * Passes the network and operator to the notifier with a null third argument, then rebuilds
     * the notification.
     */
    public final void updateUsage(int net, String op) {
        usageNotifier.update(net, op, null);
        updateNotification(true);
    }
    
    public final void refreshNotification() {
        updateNotification(true);
    }
    
    public static long getTrafficTotal() {
        // Returns 0 before initialize and after shutdown, when the counter is null.
        return trafficCounter != null ? trafficCounter.getTotal() : 0L;
    }
    
    /**
     * SparseArray.append puts the entry in place when the key is not the largest, so a repeated id
     * replaces the earlier intent.
     */
    public final void storeNotification(int id, Intent intent) {
        synchronized (notificationLock) {
            notificationIntents.append(id, intent);
        }
    }
    
    public static String getForegroundPackage()
    {
    	return MdmService.getTopPackage(context);
    }
    
    /**
     * Returns the package of the activity on top of the most recent running task. A null context,
     * an empty task list or an activity the package manager cannot resolve all fall back to
     * ActivityTracker's default package. The parameter hides the static context field.
     */
    public static String getTopPackage(Context context) {
    	String topPackage = null;
    	if (context == null) {
    		Log.e(TAG, "GetTopTask received null context");
    		topPackage = ActivityTracker.getDefaultPackage();
    	} else {
            List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
            if (taskInfo.isEmpty()) {
            	topPackage = ActivityTracker.getDefaultPackage();
            } else {
            	ActivityManager.RunningTaskInfo ti = taskInfo.get(0);
            	try {
					topPackage = packageManager.getActivityInfo(ti.topActivity, PackageManager.GET_META_DATA).packageName;
				} catch (PackageManager.NameNotFoundException e) {
					topPackage = ActivityTracker.getDefaultPackage();
				}
            }
    	}
    	
    	return topPackage;
    }
    
    /**
     * On screen-on, decides from how long the screen was off whether this counts as a new session.
     * An off period under 3 s keeps startMillis and drops any pending flush. A longer one, or a
     * first screen-on with no recorded off time, restarts startMillis and sends the pending flush
     * if it has apps. Example: off for 2 s gives 2e9 ns, so not sufficient; off for 10 s gives
     * sufficient.
     */
    public class screenOnBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            long offDuration;

            screenOnMillis = System.nanoTime();

            if (screenOffMillis > 0) {
                offDuration = System.nanoTime() - screenOffMillis;
            } else {
                offDuration = 0;
            }

            boolean timeIsSufficient;

            if (offDuration < 3000000000L && 0L != offDuration) {
                timeIsSufficient = false;
            } else {
                startMillis = System.nanoTime();
                if (pendingAppCount > 0) {
                	sendActivityTrackFlush(pendingAppCount, pendingOperatorId, pendingNetTypeId, pendingWifiId, pendingWifiPublic);
                }
                timeIsSufficient = true;
            }

            // Pending fields are cleared in both branches, so a flush held across a short off
            // period is discarded.
            pendingOperatorId = 0;
            pendingAppCount = 0;
            pendingNetTypeId = -1;
            pendingWifiId = -1;
            pendingWifiPublic = false;

            if (recordManager != null) {
                recordManager.onScreenOn(MdmService.getTopPackage(MdmService.context), timeIsSufficient);
            }

            // Clearing alarmSet lets the next wait arm a new alarm for the shorter screen-on
            // schedule, and data-connection listening resumes.
            alarmSet = false;
            screenState = 1;
            telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);

            if (getInstance() != null) {
                // Recomputes the interval for the new screen state without waking the loop; the
                // connectivity intent queued next wakes it and refreshes the network state.
                getInstance().setSampleLevels(sampleMode, sampleLevel, false);
                enqueueIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        }
    }

    /**
     * On screen-off, stops foreground tracking. It flushes records only if the screen stayed on
     * for at least 3 s, or startMillis is at least 3 s old, or no screen-on was recorded. Example:
     * on for 1 s with startMillis 1 s old gives neither, so no flush. It then switches to the long
     * interval and stops telephony listening.
     */
    public class screenOffBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            long runDuration;
            screenOffMillis = System.nanoTime();
            if (recordManager != null) {
                recordManager.onScreenOff();
            }

            if (screenOnMillis > 0) {
                runDuration = System.nanoTime() - screenOnMillis;
            } else {
            	runDuration = 0;
            }
            
            long flushDiff = 0;
            if (startMillis > 0)
            flushDiff = System.nanoTime() - startMillis; 
            
            // updateRecords is called with false, so any report it makes is held as pending until
            // a long enough screen-on.
            if (flushDiff >= 3000000000L || runDuration >= 3000000000L || 0L == runDuration) {
                updateRecords(false);
            }

            screenState = 0;
            telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
            if (getInstance() != null) {
                getInstance().setSampleLevels(sampleMode, sampleLevel, false);
                enqueueIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        }
    }
    
    /**
     * A configuration change only asks the widgets to check for themselves; the notification is
     * not rebuilt here.
     */
    public class ConfigChangedBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	Intent widgetCheckIntent = new Intent();
        	widgetCheckIntent.setAction("com.velnovel.android.mdm.CHECK_WIDGET_EXISTS");
            MdmService.context.sendBroadcast(widgetCheckIntent);
        }
    }
    
    /**
     * Runnable for the single loop thread. notifyUpdate, setRates and the waiting block in run all
     * synchronize on this object, so a notify cannot slip in between the queue check and the wait.
     */
    private final class UpdateLoop implements Runnable {
        /**
         * Starts true so the first pass aligns the schedule to the interval grid before any slot
         * is used.
         */
        private boolean needsResync = true;
        private int currentDay;
        private UpdateLoop() {
        }
        
        public final synchronized void notifyUpdate() {
            notify();
        }
        
        /**
         * The short interval applies only when the screen is on and sampling mode is 1, and the
         * long interval otherwise. Dropping from long to short clears alarmSet so an earlier alarm
         * can be armed. A resync is always marked, and the loop is woken only when wake is set.
         */
        public final synchronized void setRates(int newSampleMode, int newSampleLevel, boolean wake) {
            int oldSampleMode = sampleMode;
            sampleMode = newSampleMode;
            sampleLevel = newSampleLevel;
            if (screenState == 1 && sampleMode == 1) {
                if (currentIntervalMs == longIntervalMs) {
                    alarmSet = false;
                }
                currentIntervalMs = shortIntervalMs;
            } else {
                currentIntervalMs = longIntervalMs;
            }

            needsResync = true;
            if (updateLoop != null && wake) {
                updateLoop.notifyUpdate();
            }
        }

        @Override
        public final void run() {
            long localTimeoutMs = 0;
            long serviceTimeoutMs = 0;
            currentDay = BillingPeriod.getCurrentDay();
            long prevLoopMs = System.currentTimeMillis();
            while (running) {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);                                        
                Logger.verbose(TAG, "Service timeout: " + serviceTimeoutMs/1000);

                // A non-negative reporter timeout replaces the slot delay only when it is sooner.
                if (localTimeoutMs < serviceTimeoutMs && localTimeoutMs >= 0) {
                    serviceTimeoutMs = localTimeoutMs;
                }
                synchronized (this) {
                    long nowMs = System.currentTimeMillis();
                    Logger.debug(TAG, "Entire loop took " + (nowMs - prevLoopMs) + " ms");
                    // The thread waits only when the queue is empty and the delay is positive. A
                    // delay of 0, as after aligning exactly on a slot boundary, makes the next
                    // pass run at once. The wait has no timeout; the loop relies on the wake alarm
                    // or on notifyUpdate.
                    if (pendingIntentCount() == 0 && serviceTimeoutMs > 0) {
                        try {
                            if (!alarmSet) {
                                Intent alarmIntent = new Intent("com.velnovel.android.mdm.WAKE_SERVICE");
                                PendingIntent pi;
                                pi = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_IMMUTABLE);
                                Logger.verbose(TAG, "Alarm in " + serviceTimeoutMs/1000 + " seconds");
                                // The alarm uses elapsed realtime, so wall-clock changes do not
                                // move it; alarmSet keeps it from being re-armed until the
                                // schedule changes.
                                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + serviceTimeoutMs, pi);
                                alarmSet = true;
                            }
                            Logger.debug(TAG, "wait " + serviceTimeoutMs);
                            wait();
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                prevLoopMs = System.currentTimeMillis();
                Logger.debug(TAG, "resume");
                if (!running) {
                    break;
                }

                nowMillis = System.currentTimeMillis();
                if (lastTimeMillis != 0) {
                    // Drift is measured against the slot the loop expected to serve. Example: with
                    // nextSlotMillis at 100000, nowMillis at 180000 and a 65000 ms limit, the
                    // difference of 80000 exceeds the limit and forces a resync.
                    timeDifference = nowMillis - nextSlotMillis;
                } else {
                    timeDifference = 0;
                }

                long timeLimit = (screenState == 0 || sampleMode == 0 || (needsResync && (screenState == 1))) ?
                        driftLimitLong :
                        driftLimitShort;
              
                // A jump of the wall clock beyond the allowed drift forces a resync of the schedule
                if ((timeDifference > timeLimit) || (timeDifference < -timeLimit)) {
                    alarmSet = false;
                    Logger.info(TAG, "Time change greater than " + timeLimit
                            + " seconds detected! timeDifference=" + timeDifference);

                    // On a jump the reporter and its check-in are told the new time, and with the
                    // screen on the foreground tracking restarts from the current top package.
                    if(DataReporter.isActive()) {
                    	DataReporter.onTimeChanged(nowMillis);
                    }
                    if(DataReporter.isCheckInActive()) {
                    	DataReporter.onCheckInTimeChanged(nowMillis, true);
                    }
                    
                      if (recordManager != null && screenState == 1) {
                          recordManager.resetForeground(getTopPackage(context));
                      }
                      
                    needsResync = true;
                }

                // A cycle does a full usage update when a resync is pending or the current slot
                // has been reached; otherwise it only handles the queue and the hourly checks.
                boolean update = needsResync || nowMillis >= nextSlotMillis;

                currentDay = BillingPeriod.getCurrentDay();
                localTimeoutMs = runCycle(update);
                
                lastLoopMillis = System.currentTimeMillis();
                synchronized (this) {
                    // After a normal slot, nextSlotMillis moves forward by one interval. If the
                    // remaining delay is negative or longer than one interval, for example after a
                    // missed slot or an interval change, the schedule is rebuilt below.
                    if (!needsResync) {
                        if (update) {
                            lastUpdateMillis = nowMillis;
                            nextSlotMillis += currentIntervalMs;
                        }
                        serviceTimeoutMs = nextSlotMillis - lastLoopMillis;
                        if (serviceTimeoutMs < 0 || serviceTimeoutMs > currentIntervalMs) {
                            needsResync = true;
                        }
                    }
                    
                    if (needsResync) {
                        
                        lastUpdateMillis = nowMillis;
                        BillingPeriod bp = new BillingPeriod(lastLoopMillis, '\0');

                        // Align the next slot to the interval grid counted from the period start
                        long startLongMs = bp.getStartMillis();
                        // Rounds up to the next multiple of the interval counted from the period
                        // start; the minus one maps an exact boundary to itself. Example: start 0,
                        // interval 60000, lastLoopMillis 125000 gives 124999/60000 = 2, plus 1 =
                        // 3, so the slot is 180000 and the delay 55000. lastLoopMillis 120000
                        // gives slot 120000 and delay 0.
                        nextSlotMillis = startLongMs
                                         + (int) ((lastLoopMillis - 1 - startLongMs) / currentIntervalMs + 1.0F)
                                           * currentIntervalMs;
                        serviceTimeoutMs = nextSlotMillis - lastLoopMillis; 

                        needsResync = false;
                    }
                }
            }
        }
        
        /**
         * Drains the intent queue and then, if the database is open, runs the record and usage
         * phase; returns the reporter's next timeout or -1. Each intent is matched to its index in
         * EngineBroadcastReceiver.intentActions, and unknown actions are logged. A break only
         * leaves the first switch, so the database-open switch still runs for that intent.
         */
        private long runCycle(boolean update) {
            long nextTimeoutMs = -1;
            long nowMs = System.currentTimeMillis();
            boolean queueEmpty = false;
            boolean upgradeNeeded = false;
            
            while (!queueEmpty) {
                Intent intent = null;
                synchronized (MdmService.this) {
                    try {
                        // Removing from an empty list throws, which is how the end of the queue is
                        // detected under the lock.
                        intent = pendingIntents.remove(0);
                    } catch (IndexOutOfBoundsException e) {
                        queueEmpty = true;
                    }
                }
                if (intent != null) {
                    int actionIndex = -1;
                    for (int i = 0; i < EngineBroadcastReceiver.intentActions.length; i++) {
                        if (EngineBroadcastReceiver.intentActions[i].equals(intent.getAction())) {
                            actionIndex = i;
                            break;
                        }
                    }
                    if (actionIndex == -1) {
                        Logger.warn(TAG, "Intent invalid: " + intent.getAction());
                    } else {
                        switch (actionIndex) {
                            case 0:
                            case 1:
                            case 7:
                            case 23: {
                                // Index 23 clears the provider's pending state and always goes on;
                                // indexes 0, 1 and 7 are skipped while the provider still reports
                                // something pending.
                                if (actionIndex == 23) {
									MbmContentProvider.clearPending();
								} else if (MbmContentProvider.hasPending()) {
									break;
								}
                                
                                nowMs = System.currentTimeMillis();
                                // Debounced like dumps: a request within flushDelayMs of the last
                                // one is dropped but still moves lastFlushMillis forward. On the
                                // first request lastFlushMillis is -1, so the interval is huge and
                                // it passes.
                                long flushIntervalMs = nowMs - lastFlushMillis; 
                                if (flushIntervalMs < flushDelayMs) {
                                    lastFlushMillis = nowMs;
                                    break;
                                }
                                lastFlushMillis = nowMs;

                                // Lazy first-time setup inside one transaction: open and if needed
                                // upgrade the database, announce an app update, then initialize.
                                // Any failure breaks out, and the finally block still ends the
                                // transaction. Index 0 additionally reloads the database.
                                if (!initialized) {
                                    Transactions.begin();
                                    try {
                                        if (!contentProvider.initialize()
                                            || !contentProvider.openDatabase()
                                            || !contentProvider.isDatabaseOpen()) {
                                            Logger.warn(TAG, "Could not initialize content provider");
                                            break;
                                        }
                                        upgradeNeeded = MbmContentProvider.needsUpgrade();
                                        if (upgradeNeeded) {
                                            contentProvider.upgrade();
                                        }
                                        Intent appIntent = new Intent();
                                        appIntent.setAction("com.velnovel.android.mdm.APP_UPDATE");
                                        context.sendBroadcast(appIntent);

                                        if (!initialize()) {
                                            break;
                                        }
                                        if (actionIndex == 0) {
                                            database.reload();
                                        }
                                    } finally {
                                        Transactions.end();
                                    }
                                } else if (!hasConfiguredPlan && actionIndex == 23) {
									Intent appIntent = new Intent();
			                        appIntent.setAction("com.velnovel.android.mdm.APP_UPDATE");
			                        context.sendBroadcast(appIntent);
								}
                                if (actionIndex == 1) {
                                    // Index 1 reloads plans; this is reached only after
                                    // initialization succeeded or had already happened.
                                    planManager.reload();
                                }
                                break;
                            }
                            case 30:
                                // A failed import is reported to the provider, and continue moves
                                // on to the next queued intent, skipping the database-open switch
                                // for this one.
                                if (!contentProvider.importDatabase(null, null)) {
                                    Log.e(TAG, "Import failed, internal memory full");
                                    contentProvider.onImportFailed();
                                    continue;
                                }
                                if (contentProvider.hasImportCleanup()) {
                                    contentProvider.cleanupImport();
                                }
                                break;
                            case 31:
                                Log.e(TAG, "Dump failed, external memory full");
                                contentProvider.onDumpFailed();
                                break;
                            default:
                                break;
                        }

                        // The remaining actions touch the database or the managers, so they only
                        // run while the provider's database is open.
                        if (contentProvider.isDatabaseOpen()) {
                            switch (actionIndex) {
                                case 2:
                                    Transactions.begin();
                                    try {
                                        // Asks the system to stop this service through its
                                        // registration action; in the same pass the traffic
                                        // counter and activity tracker are reset and the database
                                        // reloaded, inside one transaction.
                                        if (instance != null && isServiceRunning()) {
                                            Intent stopIntent = new Intent();
                                            stopIntent.setAction("com.velnovel.android.mdm.REGISTER_SERVICE");
                                            stopIntent.setPackage(context.getPackageName());
                                            context.stopService(stopIntent);
                                            TrafficCounter.getInstance(context).reset(context);
                                            ActivityTracker.getInstance(context).reset();
                                            database.reload();
                                        }
                                    } finally {
                                        Transactions.end();
                                    }
                                    break;
                                case 5:
                                    networkManager.update(-1, screenState, false);
                                    updateNotification(true);
                                    break;
                                case 6:
                                    // Clearing alarmSet makes the next wait arm a fresh wake
                                    // alarm.
                                    alarmSet = false;
                                    break;
                                case 8:
                                    refreshReporter();
                                    break;
                                case 9:
                                case 10:
                                    // Index 9 also reloads plans; both indexes reload the
                                    // tracker's data and announce the change.
                                    if (actionIndex == 9) {
                                        planManager.reload();
                                    }
                                    ActivityTracker.reload(context);
                                    ActivityTracker.notifyChanged();
                                    break;
                                case 11: {
                                    // Widget data is refreshed at most once per short interval. A
                                    // request within that window on either side of lastNotifMillis
                                    // reuses the last data. Example: a 60000 ms interval and a
                                    // refresh 20000 ms ago sends the cached usage. With
                                    // lastNotifMillis at -1 the window is exceeded and the
                                    // notifier refreshes.
                                    if (hasConfiguredPlan) {
                                        boolean widgetUpdate;
                                        long widgetInt = shortIntervalMs;
                                        long intervalMs = nowMillis - lastNotifMillis;
                                        if (intervalMs < widgetInt && intervalMs > -widgetInt) {
                                            widgetUpdate = true;
                                        } else {
                                            widgetUpdate = usageNotifier.refresh(context);
                                            lastNotifMillis = nowMillis;
                                        }
                                        if (widgetUpdate) {
                                        	sendWidgetUpdate();
                                        	break;
                                        }
                                    }
                                    Logger.warn(TAG, "Data would not refresh, not updating widget");
                                    break;
                                }
                                case 12: {
                                    // The threshold is always acknowledged; the over-limit state
                                    // is acknowledged too unless ignore_over_limit is set.
                                    usageNotifier.acknowledgeThreshold();
                                    boolean ignore = intent.getBooleanExtra("ignore_over_limit", false);
                                    if (!ignore) {
                                        usageNotifier.acknowledgeOverLimit();
                                    }
                                    updateNotification(true);
                                    break;
                                }
                                case 13:
                                    break;
                                case 14:
                                    break;
                                case 15:
                                    break;
                                case 16:
                                    wakeLoop();
                                    break;
                                case 17:
                                    wakeLoop();
                                    break;
                                case 18:
                                    networkManager.update(1, screenState, true);
                                    updateNotification(true);
                                    break;
                                case 19:
                                    networkManager.update(3, screenState, true);
                                    updateNotification(true);
                                    break;
                                case 20:
                                    updateNotification(true);
                                    break;
                                case 22:
                                    dataReporter.reportComplete();
                                    break;
                                case 23:
                                    // Announces an app update when a plan exists, then shows a
                                    // dialog for each ask that the daily check marked outstanding;
                                    // several dialogs can be requested in one pass.
                                    if (hasConfiguredPlan) {
                                        Intent appIntent = new Intent();
                                        appIntent.setAction("com.velnovel.android.mdm.APP_UPDATE");
                                        context.sendBroadcast(appIntent);
                                    }
                                    if (database.getInt("outstanding_rate_ask") == 1) {
                                        Intent asker = new Intent();
                                        asker.setAction("com.velnovel.android.mdm.SHOW_DIALOG");
                                        asker.putExtra("type", "request_rate");
                                        context.sendBroadcast(asker);
                                    }
                                    if (database.getInt("outstanding_survey_ask") == 1) {
                                        Intent asker = new Intent();
                                        asker.setAction("com.velnovel.android.mdm.SHOW_DIALOG");
                                        asker.putExtra("type", "request_survey");
                                        context.sendBroadcast(asker);
                                    }
                                    if (database.getInt("outstanding_upgrade_ask") == 1) {
                                        Intent asker = new Intent();
                                        asker.setAction("com.velnovel.android.mdm.SHOW_DIALOG");
                                        asker.putExtra("type", "request_upgrade");
                                        context.sendBroadcast(asker);
                                    }
                                    break;
                                case 24:
                                    dataReporter.schedule();
                                    break;
                                case 25: {
                                    BillingPeriod out = new BillingPeriod(true, nowMillis);
                                    // Enabling persists the flag, starts the reporter without
                                    // rescheduling, logs event 6 and broadcasts a check-in.
                                    database.setInt("reporter_enabled", 1);
                                    configureReporter(true, false);
                                    Database.addEvent(6, null);
                                    Intent checkIn = new Intent();
                                    checkIn.setAction("com.velnovel.android.mdm.REPORTER_CHECK_IN");
                                    context.sendBroadcast(checkIn);
                                    break;
                                }
                                case 26: {
                                    // Disabling clears the flag in memory and in the database,
                                    // resets reporter data for a newly built period, disables the
                                    // reporter, logs event 7 and broadcasts a check-in.
                                    reporterEnabled = false;
                                    BillingPeriod billingPeriod = new BillingPeriod(true, true, false);
                                    Database.resetReporter(billingPeriod);
                                    database.setInt("reporter_enabled", 0);
                                    DataReporter.disable();
                                    Database.addEvent(7, null);
                                    Intent checkIn = new Intent();
                                    checkIn.setAction("com.velnovel.android.mdm.REPORTER_CHECK_IN");
                                    context.sendBroadcast(checkIn);
                                    break;
                                }
                                case 27: {
                                    if (actionIndex != 21) {
                                        // A dump runs only when the request's version equals
                                        // VersionInfo.VERSION exactly, and not within dumpDelayMs
                                        // of the previous dump request. The database is closed
                                        // while it is copied to the backup folder and then
                                        // reopened.
                                        String ver = intent.getStringExtra("version");
                                        if (!ver.equals(VersionInfo.VERSION)) {
                                            Logger.warn(TAG, "Dump request version does not match " + VersionInfo.VERSION);
                                            break;
                                        }
                                        nowMs = System.currentTimeMillis();
                                        long intervalMs = nowMs - lastDumpMillis;
                                        if (intervalMs < dumpDelayMs) {
                                            lastDumpMillis = nowMs;
                                            break;
                                        }
                                        lastDumpMillis = nowMs;
                                        contentProvider.closeDatabase();
                                        contentProvider.dumpDatabase("mdm/backup");
                                        contentProvider.openDatabase();
                                    }
                                    break;
                                }
                                case 28: {
                                    // Imports a backup named from the long import_file extra, so
                                    // 1234 gives "1234_mbm.db" and a missing extra gives
                                    // "0_mbm.db". The version must match exactly.
                                    String exportVersion = intent.getStringExtra("version");
                                    if (!(exportVersion.equals(VersionInfo.VERSION))) {
                                        Logger.warn(TAG, "Import request version does not match " + VersionInfo.VERSION);
                                        break;
                                    }
                                    String filename = intent.getLongExtra("import_file", 0) + "_mbm.db";
                                    Logger.warn(TAG, "IMPORTING filename "+ filename);
                                    
                                    // The service is marked uninitialized and importing before the
                                    // database is closed. Whether the import succeeds or is
                                    // discarded, the database is reopened and upgraded if needed
                                    // before everything is rebuilt.
                                    initialized = false;
                                    importing = true;
                                    contentProvider.closeDatabase();
                                    if (!contentProvider.importDatabase("mdm/backup", filename)) {
                                    	Logger.warn(TAG, "Import failed");
                                    	contentProvider.discardImport("mdm/backup", filename);
                                    } else {
                                    	contentProvider.finishImport("mdm/backup", filename);
                                    }
                                    contentProvider.openDatabase();
                                    
                                    if (MbmContentProvider.needsUpgrade()) {
                                        contentProvider.upgrade();
                                    }
                                    // restoring makes the following initialize reload data from
                                    // the imported database; shutdown first drops every manager
                                    // built from the old one.
                                    restoring = true;
                                    shutdown();
                                    if (!initialize()) {
                                        importing = false;
                                        break;
                                    }
                                    // On success the reporter is restarted, and resetting
                                    // lastNotifMillis makes the next widget request refresh rather
                                    // than reuse old data.
                                    importing = false;
                                    dataReporter.start();
                                    lastNotifMillis = -1;
                                    updateNotification(true);
                                    break;
                                }
                                case 29: {
                                    String email = intent.getExtras().getString("email");
                                    // A null or empty email is answered at once with a fail
                                    // response instead of reaching the reporter.
                                    if (email != null && !email.equals("")) {
                                        dataReporter.register(email);
                                    } else {
                                        Intent i = new Intent();
                                        i.setAction("com.velnovel.android.mdm.REGISTER_RESPONSE");
                                        i.putExtra("status", "fail");
                                        context.sendBroadcast(i);
                                    }
                                    break;
                                }
                                case 32: {
                                    String answer = intent.getExtras().getString("type");
                                    BillingPeriod now = new BillingPeriod(true, nowMillis);
                                    // success clears the outstanding ask and marks it answered;
                                    // later stores today's formatted date as the last ask, so the
                                    // delay restarts; never sets the ask count to its maximum, so
                                    // the daily check stops asking. Any other answer changes
                                    // nothing.
                                    if (answer.equals("success")) {
                                        database.setInt("outstanding_rate_ask", 0);
                                        database.setInt("rate_answered", 1);
                                    } else if (answer.equals("later")) {
                                        database.setInt("outstanding_rate_ask", 0);
                                        database.setString("last_rate_ask", now.format());
                                    } else if (answer.equals("never")) {
                                        database.setInt("num_rate_ask", AskLimits.MAX_RATE_ASKS);
                                        database.setInt("outstanding_rate_ask", 0);
                                    }
                                    break;
                                }
                                case 33: {
                                    String answer = intent.getExtras().getString("type");
                                    BillingPeriod now = new BillingPeriod(true, nowMillis);
                                    // Same answer handling as the rate prompt, for the survey.
                                    if (answer.equals("success")) {
                                        database.setInt("outstanding_survey_ask", 0);
                                        database.setInt("survey_answered", 1);
                                    } else if (answer.equals("later")) {
                                        database.setInt("outstanding_survey_ask", 0);
                                        database.setString("last_survey_ask", now.format());
                                    } else if (answer.equals("never")) {
                                        database.setInt("num_survey_ask", AskLimits.MAX_SURVEY_ASKS);
                                        database.setInt("outstanding_survey_ask", 0);
                                    }
                                    break;
                                }
                                case 34: {
                                    String answer = intent.getExtras().getString("type");
                                    BillingPeriod now = new BillingPeriod(true, nowMillis);
                                    // Same answer handling for the upgrade prompt, except that
                                    // success only clears the outstanding ask.
                                    if (answer.equals("success")) {
                                        database.setInt("outstanding_upgrade_ask", 0);
                                    } else if (answer.equals("later")) {
                                        database.setInt("outstanding_upgrade_ask", 0);
                                        database.setString("last_upgrade_ask", now.format());
                                    } else if (answer.equals("never")) {
                                        database.setInt("num_upgrade_ask", AskLimits.MAX_UPGRADE_ASKS);
                                        database.setInt("outstanding_upgrade_ask", 0);
                                    }
                                    break;
                                }
                                case 35: {
                                    // A missing handle deletes key 0.
                                    int handle = intent.getIntExtra("notification_handle", 0);
                                    synchronized (notificationLock) {
                                        notificationIntents.delete(handle);
                                    }
                                    break;
                                }
                                case 36:
                                    activityTracker.handleIntent(intent);
                                    break;
                                case 37:
                                    networkManager.update(-1, screenState, false);
                                    break;
                                case 38: {
                                	int pendingApps = intent.getIntExtra("app_count", 0);
                                	int pendingOpId = intent.getIntExtra("operator_id", 0);
                                	int pendingNetId = intent.getIntExtra("net_type_id", -1);
                                	String pendingWifi = intent.getStringExtra("wifi_public");
                                	
                                	// A flush with no apps is not saved; wifi_public is null when
                                	// the sender had no Wi-Fi id.
                                	if(pendingApps > 0)
                                		database.saveActivityTrackFlush(pendingApps, pendingOpId, pendingNetId, pendingWifi);
                                	break;
                                }
                                case 39:
                                    flushNotifications();
                                    break;
                                case 40: {
                                    String setting = intent.getStringExtra("type");
                                    // status_icon persists the new state and rebuilds the
                                    // notification only when it changes; level_debug switches the
                                    // shared log level; phone_number asks for the number via a
                                    // dialog when it is empty, otherwise passes it on.
                                    if (setting.equals("status_icon")) {
                                        int state = 1;
                                        state = intent.getIntExtra("enabled", 1);
                                        if (statusIconEnabled != state) {
                                        	database.setInt("status_icon", state);
                                            statusIconEnabled = state;
                                            updateNotification(true);
                                        }
                                    } else if (setting.equals("level_debug")) {
                                        int state = 1;
                                        state = intent.getIntExtra("enabled", 1);
                                        if (state == 1) {
                                            LogSettings.level = 0;
                                            Log.d(TAG, "Log level changed to DEBUG");
                                        } else {
                                        	LogSettings.level = 3;
                                        	Log.e(TAG, "Log level changed to ERROR");
                                        }
                                    } else if (setting.equals("phone_number")) {
					String number = intent.getStringExtra("phone_number");
					if(TextUtils.isEmpty(number))
					{
						Intent asker = new Intent();
						asker.setAction("com.velnovel.android.mdm.SHOW_DIALOG");
						asker.putExtra("type", "phone_number");
						context.sendBroadcast(asker);
					}
					else
					{
						networkManager.setPhoneNumber(number);
					}
                                    }
                                    break;
                                }
                                case 41:
                                    intent.getStringExtra("media_player_user");
                                    ActivityTracker.onMediaPlayerUserChanged();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
            long timeFlush;
            long timeUsage;
            long temp = System.currentTimeMillis();
            long timeThread = temp;
            // The record and usage phase runs every pass while the database is open, even when no
            // slot was due.
            if (contentProvider.isDatabaseOpen()) {
                timeFlush = System.currentTimeMillis();

                if (recordManager != null) {
                    RecordEntry recordEntry;
                    PlanManager.PlanInfo planInfo;
                    // Drains every finished record from the record manager into the database
                    // together with the plan looked up by its plan id.
                    while ((recordEntry = recordManager.nextRecord()) != null) {
                        planInfo = planManager.getPlan(recordEntry.planId);

                        Database.addRecord(recordEntry, planInfo);
                    }
                }

                timeFlush = System.currentTimeMillis();
                BillingPeriod nextPeriod, previousPeriod;

                if (recordFlusher != null) {
                    recordFlusher.flush(lastTimeMillis);
                }

                // Compares the hour of the previous phase with the current one; any change of
                // hour, day, month or year counts as an expired period.
                previousPeriod = new BillingPeriod(lastTimeMillis, (byte) 0);
                nextPeriod = new BillingPeriod(nowMillis, (byte) 0);
                lastTimeMillis = nowMillis;

                boolean periodExpired = !(previousPeriod.getHour() == nextPeriod.getHour()
                                  && previousPeriod.getDay() == nextPeriod.getDay()
                                  && previousPeriod.getMonth() == nextPeriod.getMonth()
                                  && previousPeriod.getYear() == nextPeriod.getYear());

                // Usage is refreshed on a slot or when the hour changed. When it changed, the
                // first refresh runs with roll set and a second one, below, with roll clear, each
                // in its own transaction.
                if (update || periodExpired) {
                    Transactions.begin();
                    try {
                        timeUsage = System.currentTimeMillis();
                        refreshUsage(periodExpired);
                        timeUsage = System.currentTimeMillis();
                    } finally {
                        Transactions.end();
                    }
                }

                if (periodExpired) {
                    Transactions.begin();
                    try {
                        timeUsage = System.currentTimeMillis();
                        refreshUsage(false);
                        timeUsage = System.currentTimeMillis();
                    } finally {
                        Transactions.end();
                    }
                }

                // While the reporter or its check-in is active, its returned timeout becomes this
                // cycle's result, which run may use to wake sooner than the next slot.
                if(DataReporter.isActive() || DataReporter.isCheckInActive()) {
                	temp = System.currentTimeMillis();
                	nextTimeoutMs = dataReporter.process(nowMillis);
                	timeThread = System.currentTimeMillis();
                }

                
                // Once a day: refresh the notification and check whether a rate, survey or upgrade prompt is due
                if (previousPeriod.getDay() != nextPeriod.getDay()
                    || previousPeriod.getMonth() != nextPeriod.getMonth()
                    || previousPeriod.getYear() != nextPeriod.getYear()) {
                    // A new day forces the next widget request to refresh. The notification is
                    // rebuilt now unless a resync is pending, and the rate, survey and upgrade
                    // asks are checked.
                    lastNotifMillis = -1;

                    if(!needsResync) {
                    	timeUsage = System.currentTimeMillis();
                    	updateNotification(true);
                    	timeUsage = System.currentTimeMillis();
                    }
                    timeUsage = System.currentTimeMillis();
                    // Rate ask: needs a plan, sync enabled, no earlier answer, fewer asks than the
                    // maximum and none outstanding. With no stored date, today is stored and the
                    // ask waits; an unparsable date is also reset to today. Otherwise the first or
                    // repeat delay is added, and once today is after that date the ask becomes
                    // outstanding and the count grows. Example: count 0, stored day D, first delay
                    // N days gives an ask on the first new day after D plus N.
                    if (hasConfiguredPlan && syncEnabled
                            && database.getInt("rate_answered") != 1) {
                        int rateCount = database.getInt("num_rate_ask");
                        if (rateCount < AskLimits.MAX_RATE_ASKS && database.getInt("outstanding_rate_ask") != 1) {
                            String lastRate = database.getString("last_rate_ask");
                            if (TextUtils.isEmpty(lastRate)) {
                                lastRate = nextPeriod.format();
                                database.setString("last_rate_ask", lastRate);
                            } else {
                                BillingPeriod dateRated = null;
                                try {
                                    dateRated = new BillingPeriod(true, lastRate, true);
                                } catch (ParseException pxe) {
                                }
                                if (dateRated == null) {
                                    database.setString("last_rate_ask", nextPeriod.format());
                                } else {
                                    if (rateCount == 0) {
                                        dateRated.addDays(AskLimits.FIRST_RATE_ASK_DELAY);
                                    } else {
                                        dateRated.addDays(AskLimits.RATE_ASK_DELAY);
                                    }

                                    if (nextPeriod.isAfter(dateRated)) {
                                        database.setInt("outstanding_rate_ask", 1);
                                        database.setInt("num_rate_ask", (rateCount + 1));
                                    }
                                }
                            }
                        }
                    }
                    timeUsage = System.currentTimeMillis();

                    timeUsage = System.currentTimeMillis();
                    // Survey ask: same steps as the rate ask, but gated on the automatic plan
                    // configuration flag instead of sync.
                    if (hasConfiguredPlan && database.getBoolean("auto_plan_config_sim")
                            && database.getInt("survey_answered") != 1) {
                        int rateCount = database.getInt("num_survey_ask");
                        if (rateCount < AskLimits.MAX_SURVEY_ASKS && database.getInt("outstanding_survey_ask") != 1) {
                            String lastRate = database.getString("last_survey_ask");
                            if (TextUtils.isEmpty(lastRate)) {
                                lastRate = nextPeriod.format();
                                database.setString("last_survey_ask", lastRate);
                            } else {
                                BillingPeriod dateRated = null;
                                try {
                                    dateRated = new BillingPeriod(true, lastRate, true);
                                } catch (ParseException pxe) {
                                }
                                if (dateRated == null) {
                                    database.setString("last_survey_ask", nextPeriod.format());
                                } else {
                                    if (rateCount == 0) {
                                        dateRated.addDays(AskLimits.FIRST_SURVEY_ASK_DELAY);
                                    } else {
                                        dateRated.addDays(AskLimits.SURVEY_ASK_DELAY);
                                    }

                                    if (nextPeriod.isAfter(dateRated)) {
                                        database.setInt("outstanding_survey_ask", 1);
                                        database.setInt("num_survey_ask", (rateCount + 1));
                                    }
                                }
                            }
                        }
                    }
                    timeUsage = System.currentTimeMillis();

                    timeUsage = System.currentTimeMillis();
                    // Upgrade ask: needs a plan and the other sync flag, and no ask is made while
                    // the current time is before the fixed cutoff built here. Unlike the other two
                    // asks, a newly stored date is parsed right away in the same pass, but the
                    // added delay keeps that day from qualifying.
                    if (hasConfiguredPlan && otherSyncEnabled) {
                        BillingPeriod EAS12LaunchSupported = new BillingPeriod(true, true, false);
                        EAS12LaunchSupported.setYear(2012);
                        EAS12LaunchSupported.setMonth(9);
                        EAS12LaunchSupported.setDay(1);
                        EAS12LaunchSupported.setHour(0);
                        boolean upgradeCandidate = true;
                        if (new BillingPeriod(true, true, false).isBefore(EAS12LaunchSupported)) {
                            upgradeCandidate = false;
                        }
                        if (upgradeCandidate && database.getInt("upgrade_answered") != 1) {
                            int rateCount = database.getInt("num_upgrade_ask");
                            if (rateCount < AskLimits.MAX_UPGRADE_ASKS && database.getInt("outstanding_upgrade_ask") != 1) {
                                String lastRate = database.getString("last_upgrade_ask");
                                if (TextUtils.isEmpty(lastRate)) {
                                    lastRate = nextPeriod.format();
                                    database.setString("last_upgrade_ask", lastRate);
                                }
                                BillingPeriod dateRated = null;
                                try {
                                    dateRated = new BillingPeriod(true, lastRate, true);
                                } catch (ParseException pxe) {
                                }
                                if (dateRated == null) {
                                    database.setString("last_upgrade_ask", nextPeriod.format());
                                } else {
                                    if (rateCount == 0) {
                                        dateRated.addDays(AskLimits.FIRST_UPGRADE_ASK_DELAY);
                                    } else {
                                        dateRated.addDays(AskLimits.UPGRADE_ASK_DELAY);
                                    }

                                    if (nextPeriod.isAfter(dateRated)) {
                                        database.setInt("outstanding_upgrade_ask", 1);
                                        database.setInt("num_upgrade_ask", (rateCount + 1));
                                    }
                                }
                            }
                        }
                    }
                    timeUsage = System.currentTimeMillis();
                }
            }

            timeThread = System.currentTimeMillis();
            return nextTimeoutMs;
        }
        
        /**
         * Updates traffic and per-app usage for the current foreground package. roll is passed
         * through to both updates. When the traffic counter is paused with a nonzero pause mode,
         * the traffic step is skipped and the tracker gets a null record.
         */
        private void refreshUsage(boolean roll) {
            String name;
            long intervalMs = 0;

            foregroundPackage = getTopPackage(context);
            boolean update;
            
            if (TrafficCounter.paused && TrafficCounter.pauseMode != 0) {
                update = false;
            } else {
                update = true;
            }
            
            boolean trafUpdate = false;
            boolean usageUpdate = false;
            if (update) {
                intervalMs = System.currentTimeMillis();
                trafUpdate = trafficCounter.update(usageRecord, roll, currentDay, false);
                intervalMs = System.currentTimeMillis();

                intervalMs = System.currentTimeMillis();
                usageUpdate = activityTracker.update(foregroundPackage, usageRecord, roll, currentDay, false, false);
                intervalMs = System.currentTimeMillis();
            } else {                
                intervalMs = System.currentTimeMillis();
                usageUpdate = activityTracker.update(foregroundPackage, null, roll, currentDay, false, false);
                intervalMs = System.currentTimeMillis();
            }

            // The app list is only broadcast when the foreground app is known and unchanged
            boolean sendAppUpdate = true;
            boolean updated = false;
            // With the screen off or no known foreground package nothing is announced. When the
            // foreground package differs, ignoring case, from the tracker's current one, the
            // tracker is updated and the notification redraw flag is set instead of announcing the
            // app list.
            if (foregroundPackage == null || screenState != 1) {
                name = null;
                sendAppUpdate = false;
            } else {
                name = ActivityTracker.getCurrentPackage();
                if (foregroundPackage.compareToIgnoreCase(name) != 0) {
                    ActivityTracker.setCurrentPackage(foregroundPackage);
                    sendAppUpdate = false;
                    updated = true;
                }
            }

            // Nothing is redrawn or announced unless one of the updates reported a change, and
            // nothing while a resync is pending.
            if ((usageUpdate || trafUpdate)) {
	    		if (!needsResync) {
	        		updateNotification(updated);
	            	if (sendAppUpdate) {
	                    Intent appIntent = new Intent();
	                    appIntent.setAction("com.velnovel.android.mdm.APP_UPDATE");
	                    context.sendBroadcast(appIntent);
	                }
	            }
            }
        }
    }
}
