/*
 * Long-running background service that hosts the data-usage engine held in the shared
 * ServiceLocator. onCreate shows the foreground notification, registers runtime receivers from API
 * 26, starts the engine, arms the watchdog and creates the binder. onStartCommand shows the
 * notification again and chooses sticky or not-sticky restart from the battery whitelist state.
 * onDestroy undoes startEngine: it marks the engine cancelled and stops managers, collectors,
 * monitors, timers and listeners, then drops the engine and binder and unregisters the receiver.
 * The static running flag is set at the end of startEngine and cleared first in onDestroy.
 */
package com.velnovel.android.mdm.service;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PatternMatcher;
import android.os.PowerManager;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import app.hibernation.Logger;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.service.engine.MdmBroadcastReceiver;
import com.velnovel.android.mdm.service.engine.PhoenixWatchDog;
import com.velnovel.android.mdm.service.utils.BatteryOptimizer;
import com.velnovel.android.mdm.service.utils.ResourceUtil;
import com.velnovel.android.mdm.service.utils.WidgetViewHelper;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.context2.ServiceLocator;

import plans.Marker;

import app.velranex.VelraNexManager;

import alarms.AlarmManager;

import app.db.upgrade.PersistentStoreHelper;
import app.db.upgrade.PersistentStoreManager;

import events.ManagerType;
import events.MonitorType;

import data.usage.DataUsageCollector;

import app.monitor.BaseMonitor;

import app.consent3.ConsentManager;

import com.velnovel.android.mdm.common.sdk.IntentTypeEnum;

import services.BaseService;

public class MyDataManagerService
    extends BaseService 
    implements Marker
{

    /**
     * Process-wide flag, true only from the end of startEngine until the start of onDestroy; any
     * thread can read it without locking.
     */
    public static final AtomicBoolean                  running     = new AtomicBoolean(false);

    public ConsentManager                         consentManager;
    /**
     * Alias of the ServiceLocator singleton, set in startEngine and nulled at the end of
     * onDestroy.
     */
    public ServiceLocator                                   engine;
    /**
     * Returned by every onBind; it is created last in onCreate and cleared in onDestroy.
     */
    public LocalBinder                                     binder;
    /**
     * Null unless registerReceivers ran, which onCreate does only from API 26; onDestroy relies on
     * this null to skip unregistering.
     */
    public MdmBroadcastReceiver                 connectivityReceiver;

    /**
     * Empty binder: a bound client gets a handle but no methods to call on it.
     */
    public static final class LocalBinder extends Binder {
    }

    public MyDataManagerService                         instance;

    @Override
    public final IBinder onBind(Intent intent) {
        Logger.debug("MyDataManagerService", "--> onBind(" + intent.getAction() + ")");
        return binder;
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        Logger.debug("MyDataManagerService", "--> onUnbind()");

        return super.onUnbind(intent);
    }

    @Override 
    public final void onCreate() {
        synchronized (this) {
            // startTime measures the whole of onCreate for the closing debug log.
            long startTime = System.currentTimeMillis();

            Logger.debug("MyDataManagerService", "--> onCreate()");
            super.onCreate();



            // Show a permanent Is Running Notification
            startForegroundNotification();

            // Register the broadcast receivers at runtime
            if (Build.VERSION.SDK_INT >= 26) {
                registerReceivers();
            }

            instance = this;

            // Runs after instance is set and the receivers are registered; startEngine records
            // this service as the locator's serviceHost and sets the running flag.
            startEngine();

            // Arm the watchdog, which re-arms itself every twelve hours
            PhoenixWatchDog.scheduleWatchDog(this);

            binder = new LocalBinder();

            Logger.debug("MyDataManagerService", Logger.format("<-- onCreate(%d ms)", System.currentTimeMillis() - startTime));
        }
    }

    /**
     * Starts the service unless the running-services list already names this class. The manifest's
     * ApiKey meta-data becomes the intent action, and extra_from_gui is true only when the caller
     * passes an Application context. Nothing starts when the meta-data bundle is missing.
     */
    public static void startIfNotRunning(Context context) {
        // Is the service already running?
        boolean serviceIsRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The labelled block lets break outer leave the scan at the first match; if no
        // ActivityManager is available, the service is treated as not running.
        outer: if (activityManager != null) {
            List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
                if (MyDataManagerService.class.getName().equals(runningServiceInfo.service.getClassName())) {
                    serviceIsRunning = true;
                    break outer;
                }
            }
        }
        if (serviceIsRunning) {
            Logger.info("MyDataManagerService", "<-> startIfNotRunning() - Service already running");
        } else {
            try {
                String packageName = context.getPackageName();
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    String apiKey = appInfo.metaData.getString("com.velnovel.android.mdm.ApiKey");

                    // Only "***" or null is logged, never the key itself.
                    Logger.info("MyDataManagerService", Logger.format("Starting service with key [%s]", apiKey != null ? "***" : null));

                    Intent startServiceIntent = new Intent(context, MyDataManagerService.class);
                    if (context instanceof Application) {
                        startServiceIntent.putExtra("extra_from_gui", true);
                    } else {
                        startServiceIntent.putExtra("extra_from_gui", false);
                    }
                    // A missing key leaves the action null.
                    startServiceIntent.setAction(apiKey);

                    // From API 26 the service is started as a foreground service unless the
                    // whitelist state is 3, the same state in which startForegroundNotification
                    // skips startForeground.
                    if (Build.VERSION.SDK_INT >= 26 && BatteryOptimizer.getWhitelistStateDetailed(context) != 3) {
                        ContextCompat.startForegroundService(context, startServiceIntent);
                    } else {
                        context.startService(startServiceIntent);
                    }
                }
            } catch (PackageManager.NameNotFoundException nnfe) {
                Logger.warning("MyDataManagerService", Logger.format("Error [%s]", nnfe.getMessage()));
            } catch (IllegalStateException ise) {
                // The platform throws IllegalStateException when it refuses the start; the error
                // is logged and not rethrown, so the caller carries on.
                Logger.error("MyDataManagerService", Logger.format("Not allowed to start: [%s]", ise.getMessage()));
            }
        }
    }



    /**
     * Registers one MdmBroadcastReceiver for a package-specific DEBUG_COMMANDS action, for
     * connectivity, SIM state, shutdown, screen, time, date, power-save and configuration changes,
     * and for package add, replace and remove events.
     */
    public final void registerReceivers() {
        connectivityReceiver = new MdmBroadcastReceiver();

        // The debug action name is built from this package's name, so it differs for each package
        // that runs the service.
        IntentFilter connectivityFilter = new IntentFilter(getPackageName() + ".DEBUG_COMMANDS");
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityFilter.addAction(IntentTypeEnum.SimStateChanged.getAction());
        connectivityFilter.addAction(Intent.ACTION_SHUTDOWN);
        connectivityFilter.addAction(Intent.ACTION_SCREEN_ON);
        connectivityFilter.addAction(Intent.ACTION_SCREEN_OFF);
        connectivityFilter.addAction(Intent.ACTION_TIME_CHANGED);
        connectivityFilter.addAction(Intent.ACTION_DATE_CHANGED);
        connectivityFilter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        connectivityFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);


        // Register a PackageReceiver only for the MyData Engine App.
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addDataPath("com.velnovel.android.mdm.engine", PatternMatcher.PATTERN_LITERAL);
        packageFilter.addDataScheme("package");
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);


        // One receiver instance is registered under both filters. The single unregisterReceiver in
        // onDestroy removes both registrations.
        // From API 33 a runtime receiver must say whether it is exported; exported keeps the
        // behaviour of earlier releases.
        int receiverFlags = Build.VERSION.SDK_INT >= 33 ? Context.RECEIVER_EXPORTED : 0;
        // The three-argument registerReceiver exists only from API 26, matching the guard in
        // onCreate; below API 33 the flag value is 0.
        registerReceiver(connectivityReceiver, connectivityFilter, receiverFlags);
        registerReceiver(connectivityReceiver, packageFilter, receiverFlags);

    }

    /**
     * Each start shows the foreground notification before the base class handles the intent,
     * because a service started with startForegroundService has to call startForeground promptly.
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId)
    {
        // Show a permanent Is Running Notification
        startForegroundNotification();
        long startTime = System.currentTimeMillis();
        Logger.debug("MyDataManagerService", Logger.format("--> onStartCommand(%s, %d, %d)", (intent != null? intent.getAction() : "null"), flags, startId));

        super.onStartCommand(intent, flags, startId);

        Logger.debug("MyDataManagerService", Logger.format("<-- onStartCommand(%d ms)", System.currentTimeMillis() - startTime));
        // START_STICKY asks the system to recreate the service after it is killed; in whitelist
        // state 3 it returns START_NOT_STICKY, the same state in which no foreground notification
        // is shown.
        int retVal = START_STICKY;
        if (BatteryOptimizer.getWhitelistStateDetailed(this) == 3) {
            retVal =  START_NOT_STICKY;
        }
        return retVal;
    }

    @Override 
    public final void onDestroy() {
        Logger.debug("MyDataManagerService", "--> onDestroy()");

        // Set running to false
        running.set(false);

        // Stop Engine
        ServiceLocator locator = engine;
        // Teardown works through this local alias; the engine field is nulled only after every
        // step below has used it.
        Logger.debug("Engine", "--> stop()");
        Logger.info("Engine", "Engine cancellation started...");
        // The cancelled flag is raised before any component is stopped.
        locator.cancelled = true;

        Logger.debug("Engine", "--> stopComponents()");
        locator.updateComponentState(false);

        long stopManagersTime = System.currentTimeMillis();
        Logger.debug("Engine", "--> stopManagers()");
        // Managers are stopped in a fixed order: notification, then alarm, then VelraNex.
        locator.stopComponent(ManagerType.NotificationManager);
        locator.stopComponent(ManagerType.AlarmManager);
        locator.stopComponent(ManagerType.VelraNexManager);
        Logger.debug("Engine", Logger.format("<-- stopManagers(%d ms)", System.currentTimeMillis() - stopManagersTime));

        // Collectors and monitors are stopped only outside low mode; the location receiver is
        // unregistered and then nulled so it is not unregistered a second time.
        if (!locator.lowMode) {
            long stopCollectorsTime = System.currentTimeMillis();
            Logger.debug("Engine", "--> stopCollectors()");
            DataUsageCollector.getInstance().stop();
            Logger.debug("Engine", Logger.format("<-- stopCollectors(%d ms)", System.currentTimeMillis() - stopCollectorsTime));

            long stopMonitorsTime = System.currentTimeMillis();
            Logger.debug("Engine", "--> stopMonitors()");
            locator.stopComponent(MonitorType.SystemTimeMonitor);
            locator.stopComponent(MonitorType.NetworkContextMonitor);
            locator.stopComponent(MonitorType.ScreenStateMonitor);
            locator.stopComponent(MonitorType.InstalledPackageMonitor);
            if (locator.locationReceiver != null) {
                locator.locationReceiver.unregister();
                locator.locationReceiver = null;
            }
            Logger.debug("Engine", Logger.format("<-- stopMonitors(%d ms)", System.currentTimeMillis() - stopMonitorsTime));
        }

        // The dispatcher and both timers are stopped whatever the mode.
        locator.dispatcher.stop();
        locator.refreshTimer.cancel();
        locator.syncTimer.cancel();

        // Stop watching app-ops changes
        if (locator.appOpsListener != null) {
            // The app-ops listener is stopped through the locator's context and is nulled even
            // when no AppOpsManager is available.
            AppOpsManager appOpsManager = (AppOpsManager) locator.getContext().getSystemService(Context.APP_OPS_SERVICE);
            if (appOpsManager != null) {
                appOpsManager.stopWatchingMode(locator.appOpsListener);
            }
            locator.appOpsListener = null;
        }
        Logger.debug("Engine", "<-- stopComponents()");

        // Detach the engine from its components
        PersistentStoreManager storeManager = locator.persistentStoreManager;
        // Each component is detached only if the locator still holds it, so a null component is
        // skipped instead of failing the teardown.
        if (storeManager != null) {
            storeManager.helper.listeners.unregister(locator);
        }
        AlarmManager alarmManager = locator.alarmManager;
        if (alarmManager != null) {
            alarmManager.mListeners.unregister(locator);
        }
        VelraNexManager velraNexManager = locator.velraNexManager;
        if (velraNexManager != null) {
            velraNexManager.listeners.unregister(locator);
        }
        BaseMonitor baseMonitor = locator.baseMonitor;
        if (baseMonitor != null) {
            baseMonitor.removeListener(locator);
        }
        Logger.debug("Engine", "<-- stop()");

        // Engine and binder are dropped only after the locator has been fully stopped.
        engine  = null;
        binder  = null;

        // Unregister from Connectivity Monitoring; only registered on API 26+
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }

        super.onDestroy();
    }

 
    /**
     * Creates the persistent.notification.channel channel with low importance on every call and
     * builds a notification with the temporary_persistent_notification custom layout, then
     * promotes the service to the foreground. It does nothing below API 26 or in whitelist state
     * 3.
     */
    public final void startForegroundNotification()
    {
        if (Build.VERSION.SDK_INT >= 26) {
            if (BatteryOptimizer.getWhitelistStateDetailed(this) != 3) {
                WidgetViewHelper.createNotificationChannel(
                        this,
                        "persistent.notification.channel",
                        com.velnovel.android.mdm.R.string.persistent_notification_channel_name,
                        com.velnovel.android.mdm.R.string.persistent_notification_channel_description,
                        NotificationManager.IMPORTANCE_LOW);

                Notification.Builder notificationBuilder = new Notification.Builder(this, "persistent.notification.channel");
                notificationBuilder.setSmallIcon(
                        ResourceUtil.getResourceId(this.getApplicationContext(), "ic_notification_statusbar", "drawable"));
                notificationBuilder.setCustomContentView(
                        new RemoteViews(this.getApplicationContext().getPackageName(),
                                ResourceUtil.getResourceId(getApplicationContext(), "temporary_persistent_notification", "layout")));

                Notification notification = notificationBuilder.build();

                // startForeground rejects id 0; reusing id 1 on every call replaces the same
                // notification instead of stacking new ones.
                startForeground(1, notification);
            }
        }
    }



    /**
     * Clears cancelled and records this service as host, marks the components as not yet started,
     * attaches the locator to the persistent store and enables its cache if the store is ready,
     * then raises the running flag.
     */
    public final void startEngine()
    {
        long startTime = System.currentTimeMillis();

        Logger.debug("MyDataManagerService", "--> startEngine()");

        // Start Engine
        engine = ServiceLocator.getInstance();
        // new Handler() binds to the calling thread's looper; onCreate runs on the main thread, so
        // the engine's handler posts there.
        engine.handler = new Handler();

        ServiceLocator locator = engine;
        Logger.debug("Engine", "--> start()");
        locator.cancelled = false;
        locator.serviceHost = this;
        // startTime is also the base for the onBeforeComponentsStart timing log below.
        locator.startTime = System.currentTimeMillis();

        Logger.debug("Engine", "--> onBeforeComponentsStart()");
        locator.updateComponentState(false);
        Logger.debug("Engine", Logger.format("<-- onBeforeComponentsStart(%d ms)", System.currentTimeMillis() - locator.startTime));

        // Open the persistent store once it is ready
        long storeStartTime = System.currentTimeMillis();
        Logger.debug("Engine", "--> startPersistentStoreManager()");
        PersistentStoreManager storeManager = locator.persistentStoreManager;
        // The listener is attached before the readiness check, whichever branch runs.
        storeManager.addListener(locator);
        // When the store is ready, CacheEnabledTask runs on its helper straight away; otherwise
        // only a debug line is logged here.
        if (locator.isPersistentStoreReady()) {
            PersistentStoreHelper store = storeManager.helper;
            new PersistentStoreHelper.CacheEnabledTask().execute(store);
        } else {
            Logger.debug("Engine", "The persistent store is not yet ready");
        }
        Logger.debug("Engine", Logger.format("<-- startPersistentStoreManager(%d ms)", System.currentTimeMillis() - storeStartTime));
        Logger.debug("Engine", "<-- start()");

        // Set running to true
        running.set(true);

        Logger.debug("MyDataManagerService", Logger.format("<-- startEngine(%d ms)", System.currentTimeMillis() - startTime));
    }


}
