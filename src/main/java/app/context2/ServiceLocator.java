package app.context2;

import android.app.AppOpsManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.velnovel.android.mdm.client.common.application.MyDataManagerApplication;
import com.velnovel.android.mdm.common.sdk.IntentTypeEnum;
import com.velnovel.android.mdm.service.entities.EngineCancellationException;
import com.velnovel.android.mdm.service.entities.MobileSubscriber;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.ServerResponseCodeEnum;
import com.velnovel.android.mdm.service.engine.monitor.location.LocationContextReceiver;

import plans.ServerActionListener;

import listeners.ListenerSet;

import packages.PackageMonitorListener;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import alarms.AlarmManager;

import app.db.upgrade.PersistentStoreManager;
import app.db.upgrade.SurveyCallbacks;
import app.hibernation.Logger;
import app.installed.InstalledPackageMonitor;
import app.listener.MonitorListener;
import app.monitor.BaseMonitor;
import app.consent4.ConsentManagerHolder;
import app.network.NetworkContextMonitor;
import app.notification.AlertNotificationManager;
import app.screen.monitor.ScreenStateMonitor;
import app.time.SystemTimeMonitor;
import app.usage2.CodeList;
import app.usage2.UsageGenerator;
import app.velranex.VelraNexListener;
import app.velranex.VelraNexManager;

import data.usage.DataUsageCollector;

import engine.EngineContext;

import events.ManagerType;
import events.MonitorType;

import plans.Alert;
import plans.Plan;
import plans.UsageRule;

import timers.RegularSyncTimer;
import timers.TimerMessage;
import timers.TimerScheduler;

/**
 * The engine: creates and holds the engine components (persistent store, monitors, data usage
 * collector and managers), starts them once the persistent store is ready, routes broadcast
 * intents to the monitors and engine events to the managers.
 */
public final class ServiceLocator implements EngineContext, SurveyCallbacks, MonitorListener, VelraNexListener {

    private static final String TAG = "Engine";

    /** Engine events sent by the refresh and sync timers. */
    public static final int EVENT_REFRESH = 2005;
    public static final int EVENT_SYNC = 2003;

    public static volatile ServiceLocator instance;

    private final Context appContext;
    public Handler handler;
    public Service serviceHost;
    public volatile boolean cancelled;
    public volatile boolean stopped;
    public volatile boolean componentsStarted;
    public boolean lowMode;
    public boolean googleServicesSuppressed;
    public long startTime;

    public final PersistentStoreManager persistentStoreManager;
    public final TimerScheduler timerScheduler = new TimerScheduler();
    public final Dispatcher dispatcher = new Dispatcher();
    public final RegularSyncTimer refreshTimer = new RegularSyncTimer(1, 1, TimeUnit.HOURS);
    public final RegularSyncTimer syncTimer = new RegularSyncTimer(1, 1, TimeUnit.HOURS);
    public final EqualityCallback serverListeners = new EqualityCallback();

    public final EnumMap<MonitorType, BaseMonitor> monitors = new EnumMap<MonitorType, BaseMonitor>(MonitorType.class);
    public NetworkContextMonitor subscriberContext;
    public BaseMonitor baseMonitor;
    public DataUsageCollector usageCollector;
    public VelraNexManager velraNexManager;
    public AlarmManager alarmManager;
    public AlertNotificationManager notificationManager;
    public AppOpsManager.OnOpChangedListener appOpsListener;
    public LocationContextReceiver locationReceiver;

    public static ServiceLocator getInstance() {
        if (instance == null) {
            synchronized (ServiceLocator.class) {
                if (instance == null) {
                    Logger.debug(TAG, "<--> getInstance(++ CREATED ++)");
                    instance = new ServiceLocator(MyDataManagerApplication.instance);
                }
            }
        }
        return instance;
    }

    private ServiceLocator(Context context) {
        this.appContext = context.getApplicationContext();
        this.persistentStoreManager = PersistentStoreManager.getInstance();
        this.persistentStoreManager.initialize(this);
    }

    /**
     * The service hosting the engine, or the application while no service hosts it.
     */
    public Context getContext() {
        return serviceHost != null ? serviceHost : appContext;
    }

    public Context getApplicationContext() {
        return getContext();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Components
    ///////////////////////////////////////////////////////////////////////////

    public final synchronized void updateComponentState(boolean started) {
        this.componentsStarted = started;
        this.stopped = !started;
    }

    public final boolean isPersistentStoreReady() {
        return persistentStoreManager != null && persistentStoreManager.started;
    }

    /**
     * Starts the monitors, the data usage collector and the managers, in that order. Outside low
     * mode only the managers are started. A cancelled engine starts nothing more.
     */
    public final synchronized void startComponents() {
        if (componentsStarted) {
            return;
        }
        long time = System.currentTimeMillis();
        Logger.debug(TAG, "--> startComponents()");
        try {
            if (!lowMode) {
                getOrCreateMonitor(MonitorType.SystemTimeMonitor);
                subscriberContext = (NetworkContextMonitor) getOrCreateMonitor(MonitorType.NetworkContextMonitor);
                getOrCreateMonitor(MonitorType.ScreenStateMonitor);
                getOrCreateMonitor(MonitorType.InstalledPackageMonitor);
                locationReceiver = new LocationContextReceiver(this);

                usageCollector = DataUsageCollector.getInstance();
                usageCollector.start(this);
            }

            // The install's guid, kept by the consent provider, for the shared-plan requests
            String guid = ConsentManagerHolder.readGuid(getContext());
            if (guid != null) {
                persistentStoreManager.updatePersistentContext("guid", guid);
            }
            velraNexManager = VelraNexManager.getInstance();
            velraNexManager.listeners.add(this);
            velraNexManager.start(this);
            alarmManager = AlarmManager.getInstance();
            alarmManager.start(this);
            notificationManager = new AlertNotificationManager();
            notificationManager.start(this);
            dispatcher.register(alarmManager);
            dispatcher.register(notificationManager);
        } catch (EngineCancellationException e) {
            Logger.info(TAG, "Engine cancelled while starting components");
            return;
        }

        AppOpsManager appOpsManager = (AppOpsManager) getContext().getSystemService(Context.APP_OPS_SERVICE);
        if (appOpsManager != null) {
            appOpsListener = new AppOpsChangeListener(this);
            appOpsManager.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS, getContext().getPackageName(), appOpsListener);
        }

        Handler engineHandler = handler != null ? handler : new Handler(Looper.getMainLooper());
        TimerScheduler.timerMessages.put(refreshTimer, new TimerMessage(EVENT_REFRESH, engineHandler) {
            @Override
            public void run() {
                dispatcher.dispatch(EVENT_REFRESH, null);
            }
        });
        TimerScheduler.timerMessages.put(syncTimer, new TimerMessage(EVENT_SYNC, engineHandler) {
            @Override
            public void run() {
                dispatcher.dispatch(EVENT_SYNC, null);
            }
        });
        TimerScheduler.schedule(refreshTimer);
        TimerScheduler.schedule(syncTimer);

        updateComponentState(true);
        Logger.debug(TAG, Logger.format("<-- startComponents(%d ms)", System.currentTimeMillis() - time));
    }

    /**
     * Returns the monitor of the given type, creating and starting it on first use.
     */
    public final synchronized BaseMonitor getOrCreateMonitor(MonitorType type) {
        BaseMonitor monitor = monitors.get(type);
        if (monitor != null) {
            return monitor;
        }
        switch (type) {
            case ScreenStateMonitor:
                monitor = ScreenStateMonitor.getInstance();
                break;
            case NetworkContextMonitor:
                monitor = NetworkContextMonitor.getInstance();
                break;
            case InstalledPackageMonitor:
                monitor = new InstalledPackageMonitor();
                monitor.addListener(new InstalledPackageListener());
                break;
            case SystemTimeMonitor:
                monitor = new SystemTimeMonitor();
                break;
            default:
                Logger.error(TAG, Logger.format("[%s] can't be created", type.name()));
                return null;
        }
        try {
            monitor.start(this);
        } catch (EngineCancellationException e) {
            Logger.info(TAG, Logger.format("Engine cancelled while starting [%s]", type.name()));
            return null;
        }
        monitors.put(type, monitor);
        return monitor;
    }

    /**
     * Returns the running monitor of the given type, or null when it is not running.
     */
    public final synchronized BaseMonitor getMonitor(MonitorType type) {
        return monitors.get(type);
    }

    public final synchronized void stopComponent(MonitorType type) {
        BaseMonitor monitor = monitors.remove(type);
        if (monitor != null) {
            monitor.stop();
        }
        if (type == MonitorType.NetworkContextMonitor) {
            subscriberContext = null;
        }
    }

    public final synchronized void stopComponent(ManagerType type) {
        switch (type) {
            case AlarmManager:
                if (alarmManager != null) {
                    dispatcher.unregister(alarmManager);
                    alarmManager.stop();
                }
                break;
            case NotificationManager:
                if (notificationManager != null) {
                    dispatcher.unregister(notificationManager);
                    notificationManager.stop();
                }
                break;
            case VelraNexManager:
                if (velraNexManager != null) {
                    velraNexManager.stop();
                }
                break;
            default:
                break;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Intents
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Hands a broadcast intent to the monitor that handles its action. Intents for monitors that
     * are not running are dropped.
     */
    public final void handleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        MonitorType type;
        switch (IntentTypeEnum.fromAction(intent.getAction())) {
            case ScreenOn:
            case ScreenOff:
                type = MonitorType.ScreenStateMonitor;
                break;
            case ConnectivityChanged:
            case SimStateChanged:
            case RatStateChanged:
                type = MonitorType.NetworkContextMonitor;
                break;
            case SystemTimeChanged:
            case SystemDateChanged:
            case SystemTimeZoneChanged:
                type = MonitorType.SystemTimeMonitor;
                break;
            case PackageAdded:
            case PackageRemoved:
            case PackageReplaced:
                type = MonitorType.InstalledPackageMonitor;
                break;
            case WidgetConfigChanged:
                if (notificationManager != null && notificationManager.isHandlerReady()) {
                    notificationManager.onWidgetConfigChanged(intent);
                }
                return;
            case WidgetConfigRemoved:
                if (notificationManager != null && notificationManager.isHandlerReady()) {
                    notificationManager.onWidgetsDeleted(intent);
                }
                return;
            case DebugCommands:
                int command = intent.getIntExtra("debug_cmd_id", -1);
                if (command == 22) {
                    generateUsage(intent.getIntExtra("sub_task_id", -1), intent.getStringExtra("sub_task_extra"));
                } else if (command == 19 && intent.getIntExtra("sub_task_id", -1) == 5) {
                    // The DEBUG screen's survey region, read by the onboarding survey.
                    persistentStoreManager.updatePersistentContext("debug_survey_region", intent.getStringExtra("sub_task_extra"));
                }
                return;
            default:
                Logger.debug(TAG, "handleIntent. No monitor for intent: " + intent);
                return;
        }
        BaseMonitor monitor = getMonitor(type);
        if (monitor != null && monitor.isHandlerReady()) {
            monitor.addReceiverIntent(intent);
        }
    }

    /**
     * Debug command 22: writes generated usage. Sub-task 5 uses the generator's own hourly buckets
     * over 30 days; sub-task 6 takes the data generation screen's comma-separated values (days,
     * domestic bytes, roaming bytes, then voice and text amounts that the generator has no rows for,
     * then 1 to include today) and spreads the bytes evenly over the days, one bucket at noon.
     */
    private void generateUsage(int subTask, String extra) {
        UsageGenerator generator = new UsageGenerator();
        UsageGenerator.GenerationParams params;
        if (subTask == 6 && extra != null) {
            String[] values = extra.split(",");
            int days = Integer.parseInt(values[0]);
            // Each bucket writes its bytes once per generated app version (five).
            double mibPerBucket = 1048576.0 * 5 * days;
            UsageGenerator.Bucket bucket = generator.new Bucket(Long.parseLong(values[1]) / mibPerBucket,
                    Long.parseLong(values[2]) / mibPerBucket, 1, 12);
            params = new UsageGenerator.GenerationParams(days, new UsageGenerator.Bucket[]{bucket}, false, true, "1".equals(values[9]));
        } else {
            params = new UsageGenerator.GenerationParams(30, generator.buckets, false, false, true);
        }
        generator.new GenerateTask().execute(params);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Subscriber and plans
    ///////////////////////////////////////////////////////////////////////////

    /**
     * The SIM identifier read by the network context monitor, or null while it is not running.
     */
    public final String getSubscriberId() {
        NetworkContextMonitor monitor = subscriberContext;
        if (monitor == null || monitor.contextState == null) {
            return null;
        }
        return monitor.contextState.simIdentifier;
    }

    /**
     * "true" when the last known network MCC is an EU one, else "false".
     */
    public final String getCurrentEuRoamingState() {
        NetworkContextMonitor monitor = subscriberContext;
        String mcc = monitor != null ? monitor.getLastKnownMcc() : null;
        int code = 0;
        try {
            code = mcc != null ? Integer.parseInt(mcc) : 0;
        } catch (NumberFormatException e) {
            Logger.warn(TAG, "getCurrentEuRoamingState. Non-numeric mcc: " + mcc);
        }
        return String.valueOf(CodeList.ALLOWED_CODES.contains(code));
    }

    /**
     * The current subscriber's plan of the given mode and roaming flag, or null when there is none.
     */
    public final PlanConfig getPlanConfig(PlanModeTypeEnum mode, boolean roaming) {
        NetworkContextMonitor monitor = subscriberContext;
        MobileSubscriber subscriber = monitor != null ? monitor.mobileSubscriber : null;
        List<PlanConfig> plans = subscriber != null
                ? persistentStoreManager.fetchPlansForMobileSubscriber(subscriber)
                : persistentStoreManager.fetchAllPlans();
        for (PlanConfig plan : plans) {
            if (plan.getPlanModeType() == mode && plan.getIsRoaming() == roaming) {
                return plan;
            }
        }
        return null;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Persistent store callbacks
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public final void onPersistentStoreReady() {
        Logger.debug(TAG, "<--> onPersistentStoreReady()");
        if (!cancelled) {
            startComponents();
        }
        // Those waiting for the store (CompletionTask) go on; each may unregister itself.
        ArrayList<ServerActionListener> waiting = new ArrayList<ServerActionListener>();
        synchronized (serverListeners) {
            for (ServerActionListener listener : serverListeners) {
                waiting.add(listener);
            }
        }
        for (ServerActionListener listener : waiting) {
            listener.onComplete();
        }
    }

    /**
     * The shared plan's group details were fetched: the screens' server listeners get the answer.
     */
    @Override
    public final void handleResponse(ServerResponseCodeEnum responseCode) {
        for (ServerActionListener listener : serverListeners) {
            listener.onServerResponse(responseCode);
        }
    }

    /**
     * The shared plan's usage was synced: the screens get it as their second server answer.
     */
    @Override
    public final void handlePlanModeResponse(ServerResponseCodeEnum responseCode, PlanModeTypeEnum planMode) {
        for (ServerActionListener listener : serverListeners) {
            listener.onServerError(responseCode);
        }
    }

    @Override
    public final void onPlanConfigChanged(Plan plan) {
    }

    @Override
    public final void onTriggeredAlertChanged(Alert alert) {
    }

    @Override
    public final void onPersistentStoreMigrationProgress(int progress) {
        Logger.debug(TAG, Logger.format("<--> onPersistentStoreMigrationProgress(%d)", progress));
    }

    @Override
    public final void onAlertRuleChanged(UsageRule path) {
    }

    ///////////////////////////////////////////////////////////////////////////
    // Dispatcher
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Sends engine events to the registered managers, each on its own handler. After stop() no
     * event is sent until a manager registers again.
     */
    public static final class Dispatcher {
        private final List<BaseEngineComponent> components = new ArrayList<BaseEngineComponent>();

        public final synchronized void register(BaseEngineComponent component) {
            if (!components.contains(component)) {
                components.add(component);
            }
        }

        public final synchronized void unregister(BaseEngineComponent component) {
            components.remove(component);
        }

        public final synchronized void dispatch(int what, Object obj) {
            for (BaseEngineComponent component : components) {
                if (component.isHandlerReady()) {
                    component.sendEngineMessage(what, obj);
                }
            }
        }

        public final synchronized void stop() {
            components.clear();
        }
    }

    public static final class EqualityCallback extends ListenerSet<ServerActionListener> {

        @Override
        public final boolean areEqual(ServerActionListener t1, ServerActionListener t2) {
            // Listeners match by equals, not identity; t1 must be non-null.
            return t1.equals(t2);
        }
    }

    /**
     * Only initialization is acted on, by logging; package add, remove and change events do nothing.
     */
    public static final class InstalledPackageListener extends PackageMonitorListener {

        @Override
        public final void onPackageAdded() {
        }

        @Override
        public final void onPackageRemoved() {
        }

        @Override
        public final void onPackageChanged() {
        }

        @Override
        public final void onInitialized() {
            Logger.d("Engine", "InstalledPackageMonitor is initialized.");
        }

    }
}
