/*
 * Keeps a shared mobile data plan for this SIM in step with a server. It loads or creates the
 * local device, group and plan config from the persistent store, syncs group details and plan
 * usage, and pushes hourly usage stats. One lazily created singleton is started with an
 * EngineContext, which wires it to the network, screen and usage monitors and to two timers backed
 * by TimerMessages. Timer fires, Mobile plan-mode changes and screen-on events all arrive as
 * engine messages 1 to 4 in handleEngineMessage. Server work is posted to the engine handler after
 * roaming and one-minute throttle checks. Results come back through the inner ResponseCallback
 * classes, which persist sync timestamps, mark devices registered, clear requestInFlight and
 * notify listeners.
 */
package app.velranex;

import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;

import com.j256.ormlite.stmt.QueryBuilder;
import com.velnovel.android.mdm.service.entities.EngineCancellationException;
import com.velnovel.android.mdm.service.entities.IntervalTypeEnum;
import com.velnovel.android.mdm.service.entities.MobileNetwork;
import com.velnovel.android.mdm.service.entities.MobileSubscriber;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.ServerResponseCodeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexDevice;
import com.velnovel.android.mdm.service.entities.VelraNexGroup;
import com.velnovel.android.mdm.service.entities.VelraNexPlanConfig;
import com.velnovel.android.mdm.service.entities.VelraNexQuotaTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexUsage;
import com.velnovel.android.mdm.service.entities.VelraNexUser;
import com.velnovel.android.mdm.service.entities.Usage;
import com.velnovel.android.mdm.service.entities.UsageCategoryEnum;
import com.velnovel.android.mdm.service.entities.UsageFilterEnum;
import com.velnovel.android.mdm.service.utils.PeriodBoundary;
import com.velnovel.android.mdm.service.utils.VelraNexUtil;
import com.velnovel.android.mdm.service.utils.TimeUtils;

import app.context2.BaseEngineComponent;
import app.context2.ServiceLocator;
import app.db.upgrade.PersistentStoreManager;
import app.hibernation.Logger;
import app.network.ContextListener;
import app.network.NetworkContextMonitor;
import app.screen.monitor.ScreenStateListener;
import app.screen.monitor.ScreenStateMonitor;
import app.velranex.handler.ApiVelraNexHelper;
import app.velranex.handler.ConfigHandler;
import app.velranex.handler.GroupHandler;
import app.velranex.handler.StatsHandler;
import app.velranex.handler.StatsResponseCallback;
import com.velnovel.android.mdm.service.engine.manager.velraNex.Entities.StatsReportRequest;
import com.velnovel.android.mdm.service.engine.manager.velraNex.Entities.UsageEntry;
import data.usage.DataUsageCollector;
import data.usage.PlanModeHandler;
import engine.DeviceHolder;
import engine.EngineContext;
import engine.PlanListener;
import app.callback.ResponseCallback;
import listeners.ScreenListener;
import events.MonitorType;
import listeners.ListenerSet;
import listeners.ResponseHandler;
import timers.RegularSyncTimer;
import timers.StatsReportTimer;
import timers.TimerMessage;
import timers.TimerScheduler;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public final class VelraNexManager extends BaseEngineComponent implements PlanListener, ScreenListener, DeviceHolder, ContextListener {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * manager to other threads.
     */
    public static volatile VelraNexManager instance;
    public static final long HOUR_MILLIS = TimeUnit.HOURS.toMillis(1L);
    public static final long REGULAR_SYNC_INTERVAL = HOUR_MILLIS;
    /**
     * Minimum age of the stored group sync time before onTimerRegularSyncTasks refreshes group
     * details again.
     */
    public static final long GROUP_SYNC_INTERVAL = TimeUnit.DAYS.toMillis(1L);
    public static final long STATS_REPORT_INTERVAL = TimeUnit.DAYS.toMillis(1L);
    /**
     * A group refresh requested within this window after the last group sync answers Ok without
     * contacting the server.
     */
    public static final long GROUP_SYNC_THROTTLE = TimeUnit.MINUTES.toMillis(1L);
    /**
     * Despite the name, this is the throttle on usage syncs measured from lastSyncTime; the
     * roaming check is separate.
     */
    public static final long ROAMING_THROTTLE = TimeUnit.MINUTES.toMillis(1L);
    /**
     * Period of the stats report timer, and also the cap used when message 3 computes the delay to
     * its first run.
     */
    public static final long STATS_TIMER_INTERVAL = TimeUnit.MINUTES.toMillis(1L) * 5L;
    /**
     * Set in start from the ServiceLocator's persistentStoreManager, the same store that
     * getPersistentStore reads on each call.
     */
    public PersistentStoreManager eventBus;
    public NetworkContextMonitor networkMonitor;
    public DataUsageCollector sessionStore;
    public ScreenStateMonitor screenMonitor;
    /**
     * A String containing the unique identifier of this install, read from the persistent store.
     */
    public String guid;
    public MobileSubscriber mobileSubscriber;
    /**
     * Keyed by PlanModeTypeEnum; null until the first getPlanConfig call, and reset to null by
     * resetSyncState and stop to force a reload.
     */
    public HashMap planConfigCache;
    /**
     * The VelraNexDevice for this Mobile SIM
     */
    public VelraNexDevice velraNexDevice;
    public GroupHandler regularSyncRequests;
    public ConfigHandler statsRequests;
    public ApiVelraNexHelper groupRequests;
    public StatsHandler statsReporter;
    public RegularSyncTimer regularSyncTimer;
    public TimerMessage regularSyncTask;
    /**
     * A long containing the unix timestamp of the last time we synced.
     */
    public long lastSyncTime;
    /**
     * Time at which the current stats report was started; StatsReportHandler persists this value,
     * not the response time, once the server answers Ok.
     */
    public long lastStatsReportTime;
    public StatsReportTimer statsReportTimer;
    public TimerMessage statsReportTask;
    public boolean pendingRefresh;
    /**
     * Cleared by the registration, group sync and plan config handlers when their responses
     * arrive.
     */
    public boolean requestInFlight = false;
    /**
     * Only a switch to the Mobile plan mode matters here; it asks the engine thread, through
     * message 3, to start the stats report timer.
     */
    public final PlanModeHandler planModeListener = new PlanModeHandler() {
        @Override
        public final void onPlanModeChanged(PlanModeTypeEnum planModeType) {
            if (planModeType == PlanModeTypeEnum.Mobile) {
                sendEngineMessage(3, null);
            }
        }

        @Override
        public final void onClear() {
        }

        @Override
        public final void onRefresh() {
        }
    };
    public final ScreenStateListener screenListener = new ScreenStateListener() {
        @Override
        public final void onScreenOff() {
        }

        @Override
        public final void onScreenOn() {
            // Message 4 lets handleEngineMessage run a missed regular sync once the screen comes
            // back on.
            sendEngineMessage(4, null);
        }
    };
    public final ListenerSet<ResponseHandler> listeners = new ListenerSet<>();

    /**
     * Lazily creates the singleton under a class lock; the second null check stops two racing
     * callers from each creating one.
     */
    public static VelraNexManager getInstance() {
        if (instance == null) {
            synchronized (VelraNexManager.class) {
                if (instance == null) {
                    Logger.debug("VelraNexManager", "<--> getInstance(++ CREATED ++)");
                    instance = new VelraNexManager();
                }
            }
        }
        return instance;
    }

    /**
     * Normalizes a numeric MCC/MNC to three digits, or "-01" if it is not a number in range.
     */
    public static String toCountryCode(String value) {
        // Examples: "1" becomes "001" and "310" stays "310", while "", null, "abc" and "1000" all
        // give "-01".
        if (!TextUtils.isEmpty(value) && value.matches("[-+]?\\d*\\.?\\d+")) {
            int code = Integer.parseInt(value);
            if (code >= 0 && code < 1000) {
                return String.format("%03d", code);
            }
        }
        return "-01";
    }

    /**
     * Synchronized so that concurrent first callers load or create the device only once.
     */
    public final synchronized VelraNexDevice getDevice() {
        if (this.velraNexDevice == null) {
            this.velraNexDevice = this.fetchOrCreateDevice();
        }
        return this.velraNexDevice;
    }

    /**
     * When the store has no "guid" entry, the default "U/A" is cached and used as the guid.
     */
    public final String getGuid() {
        if (this.guid == null) {
            this.guid = this.eventBus.getStringContext("guid", "U/A");
        }
        return this.guid;
    }

    /**
     * Returns the first stored plan of this subscriber whose mode is Mobile, or null when none has
     * that mode.
     */
    public final PlanConfig getMobilePlanConfig() {
        Iterator<PlanConfig> iterator = this.eventBus.fetchPlansForMobileSubscriber(this.getSubscriber()).iterator();
        PlanConfig mobileConfig = null;
        while (iterator.hasNext() && mobileConfig == null) {
            PlanConfig config = iterator.next();
            if (config.getPlanModeType() == PlanModeTypeEnum.Mobile) {
                mobileConfig = config;
            }
        }
        return mobileConfig;
    }

    /**
     * The Mobile config always exists here, since getPlanConfig creates one when missing.
     */
    public final boolean isPlanReady() {
        boolean ready = false;
        // Calls getPlanConfig before the device checks, so a missing Mobile config is created and
        // persisted even if the plan then turns out not ready.
        if (this.isHandlerReady()) {
            VelraNexPlanConfig config = this.getPlanConfig(PlanModeTypeEnum.Mobile);
            if (this.getDevice().getIsRegistered()
                    && !TextUtils.isEmpty(this.getDevice().getVelraNexUser().getServerUserId())
                    && !TextUtils.isEmpty(this.getDevice().getVelraNexUser().getVelraNexGroup().getServerGroupId())
                    && config.getIsConfigured()) {
                ready = true;
            }
        }
        return ready;
    }

    public final long getLastGroupSyncTime() {
        // Returns -1 when no sync was ever stored. Returns the stored time when it parses and lies
        // in the past. Otherwise it returns now, so a future or unparsable value looks like a sync
        // that just happened.
        long currentTimeMillis = System.currentTimeMillis();
        String value = this.eventBus.getStringContext("last_shared_plan_group_sync_time", "-1");
        if (!value.equals("-1")) {
            Date date = TimeUtils.parseTimestamp(value);
            if (date != null && date.getTime() < currentTimeMillis) {
                currentTimeMillis = date.getTime();
            }
        } else {
            currentTimeMillis = -1L;
        }
        return currentTimeMillis;
    }

    /**
     * Same rules as getLastGroupSyncTime, applied to the stored stats report time.
     */
    public final long getLastStatsReportTime() {
        long currentTimeMillis = System.currentTimeMillis();
        String value = this.eventBus.getStringContext("last_shared_plan_stats_report_time", "-1");
        if (!value.equals("-1")) {
            Date date = TimeUtils.parseTimestamp(value);
            if (date != null && date.getTime() < currentTimeMillis) {
                currentTimeMillis = date.getTime();
            }
        } else {
            currentTimeMillis = -1L;
        }
        return currentTimeMillis;
    }

    public final MobileSubscriber getSubscriber() {
        // Caches the network monitor's subscriber; while that is still null, every call reads the
        // monitor again.
        if (this.mobileSubscriber == null) {
            this.mobileSubscriber = this.networkMonitor.mobileSubscriber;
        }
        return this.mobileSubscriber;
    }

    public final PersistentStoreManager getPersistentStore() {
        return ((ServiceLocator) this.engineContext).persistentStoreManager;
    }

    /**
     * On the first call this loads every stored config of the subscriber and caches a copy of each
     * by mode. It returns the loaded instance for the requested mode; when several share a mode,
     * the last one wins. Later calls return a fresh copy that also replaces the cache entry, so a
     * caller's edits to it are carried into the next copy. A mode with no config is created
     * through createPlanConfig, and a copy of the result is cached.
     */
    public final synchronized VelraNexPlanConfig getPlanConfig(PlanModeTypeEnum planModeTypeEnum) {
        Logger.debug("VelraNexManager", Logger.format("<--> getPlanConfig(%s)", planModeTypeEnum));
        HashMap cache = this.planConfigCache;
        VelraNexPlanConfig planConfig = null;
        if (cache == null) {
            this.planConfigCache = new HashMap<>();
            for (VelraNexPlanConfig config : this.eventBus.fetchVelraNexPlansForMobileSubscriber(this.getSubscriber())) {
                if (config.getPlanModeType() == planModeTypeEnum) {
                    planConfig = config;
                }
                this.planConfigCache.put(config.getPlanModeType(), (VelraNexPlanConfig) config.copy());
            }
        }
        if (planConfig == null) {
            VelraNexPlanConfig cached = (VelraNexPlanConfig) this.planConfigCache.get(planModeTypeEnum);
            if (cached != null) {
                VelraNexPlanConfig copy = (VelraNexPlanConfig) cached.copy();
                this.planConfigCache.put(planModeTypeEnum, copy);
                return copy;
            }
            planConfig = this.createPlanConfig(planModeTypeEnum);
            VelraNexPlanConfig copy = (VelraNexPlanConfig) planConfig.copy();
            this.planConfigCache.put(planModeTypeEnum, copy);
        }
        return planConfig;
    }

    /**
     * Delegates the limit calculation to VelraNexUtil, passing the group, the Mobile plan config
     * and every device of the group.
     */
    public final long getUsageLimitForDevice(VelraNexDevice velraNexDevice) {
        Logger.debug("VelraNexManager", "getUsageLimitForDevice: " + velraNexDevice);
        return VelraNexUtil.getUsageLimitForDevice(velraNexDevice, this.getGroup(),
                this.fetchPlanConfig(PlanModeTypeEnum.Mobile), this.getDevices());
    }

    /**
     * Runs on timer message 1 and on a screen-on that missed the timer. It does nothing until the
     * plan is ready, then starts each task whose interval has passed.
     */
    public final void onTimerRegularSyncTasks() {
        if (this.isPlanReady()) {
            long now = System.currentTimeMillis();
            if (now - this.getLastGroupSyncTime() >= GROUP_SYNC_INTERVAL) {
                this.refreshGroupDetails(this.getGuid(), new ResponseLogger(), false);
            }
            if (now - this.getLastStatsReportTime() >= STATS_REPORT_INTERVAL) {
                this.reportStats(new LogResponseCallback(this));
            }
            long sinceLastSync = now - this.lastSyncTime;
            // The extra minute lets a sync run once 59 minutes have passed, so timer jitter does
            // not skip an hour. A negative gap means the clock moved back and also forces a sync.
            // Because lastSyncTime starts at 0, the first ready call always syncs.
            if (TimeUnit.MINUTES.toMillis(1L) + sinceLastSync >= REGULAR_SYNC_INTERVAL || now - this.lastSyncTime < 0L) {
                this.syncPlanUsage(new ResponseLogger());
            }
            Logger.debug("VelraNexManager", "<--> onTimerRegularSyncTasks");
        }
    }

    public final boolean resetSyncState() {
        // The stored timestamps are reset to "-1" even when the delete fails. getLast*Time then
        // returns -1, so the next regular sync runs both the group refresh and the stats report.
        boolean deleted = this.getPersistentStore().deleteVelraNexGroup(this.getGroup(), false);
        if (deleted) {
            // Clearing these makes the next getDevice and getPlanConfig reload from the store,
            // creating a new device when none matches.
            this.velraNexDevice = null;
            this.planConfigCache = null;
        }
        ((ServiceLocator) this.engineContext).persistentStoreManager.updatePersistentContext("last_shared_plan_group_sync_time", "-1");
        ((ServiceLocator) this.engineContext).persistentStoreManager.updatePersistentContext("last_shared_plan_stats_report_time", "-1");
        return deleted;
    }

    public final void postToHandler(Runnable runnable) {
        this.handler.post(runnable);
    }

    /**
     * Checks are ordered: roaming with data roaming disallowed answers DataIsRoamingOnly; a group
     * sync within the last minute answers Ok; only otherwise is a DeferredGroupTask posted to the
     * engine handler. A stored time of -1 gives a gap of now + 1, which is far above the throttle.
     */
    public final void refreshGroupDetails(String guid, ResponseCallback responseCallback, boolean isOverride) {
        VelraNexGroup group = this.getGroup();
        long now = System.currentTimeMillis();
        if (this.networkMonitor.isRoaming() && !this.networkMonitor.contextState.dataRoamingAllowed) {
            responseCallback.onResponse(ServerResponseCodeEnum.DataIsRoamingOnly);
        } else if (now - this.getLastGroupSyncTime() <= GROUP_SYNC_THROTTLE && now - this.getLastGroupSyncTime() >= 0L) {
            responseCallback.onResponse(ServerResponseCodeEnum.Ok);
        } else {
            this.postToHandler(new DeferredGroupTask(this, isOverride, guid, group, responseCallback));
        }
    }

    /**
     * @param callback Receives the ServerResponseCode once the usage sync completes.
     */
    public final void syncPlanUsage(ResponseCallback callback) {
        Date now = new Date();
        VelraNexPlanConfig config = this.getPlanConfig(PlanModeTypeEnum.Mobile);
        VelraNexGroup group = config.getVelraNexGroup();
        // Uses the last sync time when it is set and not in the future, and now otherwise; that
        // date picks the plan period and must lie inside the plan's active time.
        Date syncDate = this.lastSyncTime > 0L && this.lastSyncTime <= now.getTime() ? new Date(this.lastSyncTime) : now;
        if (group != null && group.getServerGroupId() != null && config.getIsConfigured() && config.isActiveAtTime(syncDate)) {
            long adjustmentTime;
            // An adjustment date counts only when a non-zero adjustment amount is also set.
            if (config.getUsageLimitAdjustmentDate() != null && config.getUsageLimitAdjustment() != 0L) {
                adjustmentTime = config.getUsageLimitAdjustmentDate().getTime();
            } else {
                adjustmentTime = 0L;
            }
            long periodStart = config.clampToPeriodBoundary(syncDate, PeriodBoundary.StartBoundary).getTime();
            long periodEnd = config.clampToPeriodBoundary(syncDate, PeriodBoundary.EndBoundary).getTime();
            // A usage limit adjustment inside the period moves the lower boundary forward
            long lowerBoundary = adjustmentTime <= periodStart || adjustmentTime >= periodEnd ? periodStart : adjustmentTime;
            Date planStartDate = new Date(lowerBoundary);
            Date planEndDate = new Date(periodEnd);
            Logger.debug("VelraNexManager", "lowerBoundary: " + planStartDate + ". upperBoundary: " + planEndDate);
            if (this.networkMonitor.isRoaming() && !this.networkMonitor.contextState.dataRoamingAllowed) {
                callback.onResponse(ServerResponseCodeEnum.DataIsRoamingOnly);
            } else if (now.getTime() - this.lastSyncTime <= ROAMING_THROTTLE && now.getTime() - this.lastSyncTime >= 0L) {
                callback.onResponse(ServerResponseCodeEnum.Ok);
            } else {
                // The usage request runs later on the engine handler; the callback gets the result
                // through GroupStatsTask.
                this.postToHandler(new GroupStatsTask(this, planStartDate, planEndDate, callback));
            }
            return;
        }
        Logger.warn("VelraNexManager", "Did not find a shared plan.");
        // Reached when the group has no server id, the config is not configured, or the plan is
        // inactive at the sync date.
        callback.onResponse(ServerResponseCodeEnum.BadRequest);
    }

    /**
     * Builds hourly usage buckets for the Mobile plan on the calling thread, then posts the upload
     * to the engine handler. The stored report time advances only when StatsReportHandler sees Ok,
     * so a failed report leaves the old time and the next report covers the same hours again.
     */
    public final void reportStats(final ResponseCallback callback) {
        Date now = new Date();
        long lastStatsReportTime = this.getLastStatsReportTime();
        // Recorded before any work, so StatsReportHandler later persists the time this report
        // started.
        this.lastStatsReportTime = now.getTime();
        long startPeriod;
        // With no previous report (-1), the range starts at the plan period start. Otherwise it
        // starts at the top of the hour of the last report; for example, a last report at 10:25
        // gives a start of 10:00.
        if (lastStatsReportTime <= 0L) {
            startPeriod = this.getPlanConfig(PlanModeTypeEnum.Mobile)
                    .clampToPeriodBoundary(now, PeriodBoundary.StartBoundary).getTime();
        } else {
            startPeriod = TimeUtils.clampDateToIntervalBoundary(new Date(lastStatsReportTime), IntervalTypeEnum.Hourly, 1,
                    null, PeriodBoundary.StartBoundary).getTime();
        }
        // The range ends at the end of the current hour; fromPeriod takes the earlier of the two
        // bounds, so the range is never inverted.
        long endPeriod = TimeUtils.clampDateToIntervalBoundary(new Date(this.lastStatsReportTime), IntervalTypeEnum.Hourly, 1,
                null, PeriodBoundary.EndBoundary).getTime();
        long fromPeriod = endPeriod < startPeriod ? endPeriod : startPeriod;
        final ArrayList<VelraNexUsage> userVelraNexUsages = new ArrayList<>();
        List<PlanConfig> planConfigs = Collections.singletonList(this.getMobilePlanConfig());
        ArrayList buckets = this.getPersistentStore().fetchBucketedUsage(fromPeriod, endPeriod, planConfigs,
                IntervalTypeEnum.Hourly, 1, UsageFilterEnum.All);
        // Debuggable builds also store the total plan usage that is being pushed
        if ((this.getContext().getApplicationInfo().flags & 2) != 0) {
            long planStart = this.getPlanConfig(PlanModeTypeEnum.Mobile)
                    .clampToPeriodBoundary(now, PeriodBoundary.StartBoundary).getTime();
            long planEnd = TimeUtils.clampDateToIntervalBoundary(new Date(this.lastStatsReportTime), IntervalTypeEnum.Hourly, 1,
                    null, PeriodBoundary.EndBoundary).getTime();
            long pushedTotalUsage = this.eventBus.fetchTotalUsage(planStart, planEnd, UsageCategoryEnum.Data,
                    UsageFilterEnum.All, planConfigs);
            this.eventBus.updatePersistentContext("last_push_total_plan_usage", Long.toString(pushedTotalUsage));
        }
        // Each bucket becomes one VelraNexUsage stamped with flags 2 and tied to this device and
        // the Mobile config.
        for (Usage usage : (ArrayList<Usage>) buckets) {
            VelraNexUsage velraNexUsage = new VelraNexUsage();
            velraNexUsage.setTimestamp(usage.getUsageTimestamp());
            velraNexUsage.setVelraNexDevice(this.getDevice());
            velraNexUsage.setVelraNexPlanConfig(this.getPlanConfig(PlanModeTypeEnum.Mobile));
            velraNexUsage.setUsage(usage.getTotalUsage());
            velraNexUsage.setFlags(2);
            userVelraNexUsages.add(velraNexUsage);
        }
        this.postToHandler(new Runnable() {
            @Override
            public final void run() {
                VelraNexManager manager = VelraNexManager.this;
                // Roaming is checked again on the handler thread, because the state may change
                // between building the buckets and sending them.
                if (manager.networkMonitor.isRoaming() && !manager.networkMonitor.contextState.dataRoamingAllowed) {
                    callback.onResponse(ServerResponseCodeEnum.DataIsRoamingOnly);
                } else {
                    StatsHandler statsHandler = manager.statsReporter;
                    VelraNexDevice device = manager.getDevice();
                    StatsReportHandler reportHandler = manager.new StatsReportHandler(callback);
                    Logger.debug("StatsHandler", "sendStatReport");
                    Logger.debug("StatsHandler", "buildSendStatReportRequest");
                    StatsReportRequest request = new StatsReportRequest();
                    request.setGroupId(device.getVelraNexUser().getVelraNexGroup().getServerGroupId());
                    request.setDeviceId(device.getDeviceId());
                    request.setSimId(device.getSimId());
                    // Entries are keyed by UTC hour as yyyyMMddHH, for example 2 p.m. UTC on the
                    // 5th of a month gives a key ending "0514". Two buckets in the same hour keep
                    // only the later one. A null timestamp is stored under a null key.
                    HashMap<String, UsageEntry> usagesByHour = new HashMap<>();
                    for (VelraNexUsage velraNexUsage : userVelraNexUsages) {
                        UsageEntry entry = new UsageEntry();
                        entry.setMobileUsage(velraNexUsage.getUsage());
                        entry.setWifiUsage(0);
                        entry.setRoamingUsage(0);
                        Date timestamp = velraNexUsage.getTimestamp();
                        String hourKey;
                        if (timestamp != null) {
                            DateFormat format = new SimpleDateFormat("yyyyMMddHH", Locale.ENGLISH);
                            format.setTimeZone(TimeZone.getTimeZone("UTC"));
                            hourKey = format.format(timestamp);
                        } else {
                            hourKey = null;
                        }
                        usagesByHour.put(hourKey, entry);
                    }
                    request.setEntries(usagesByHour);
                    // The send is queued asynchronously, and the response reaches the caller's
                    // callback through StatsReportHandler.
                    statsHandler.api.sendStatReport(request).enqueue(new StatsResponseCallback(reportHandler));
                    // Moving lastSyncTime back by one throttle window makes the next usage sync
                    // less likely to be answered Ok by the one-minute throttle in syncPlanUsage.
                    manager.lastSyncTime -= ROAMING_THROTTLE;
                }
            }
        });
    }

    @Override
    public final synchronized void start(EngineContext context) throws EngineCancellationException {
        Logger.debug("VelraNexManager", "--> start()");
        super.start(context);
        // Dependencies are read from the context before the listeners are registered, since those
        // listeners send engine messages that use them.
        this.eventBus = ((ServiceLocator) context).persistentStoreManager;
        this.networkMonitor = (NetworkContextMonitor) ((ServiceLocator) context).getMonitor(MonitorType.NetworkContextMonitor);
        this.sessionStore = ((ServiceLocator) context).usageCollector;
        this.screenMonitor = (ScreenStateMonitor) ((ServiceLocator) this.engineContext).getMonitor(MonitorType.ScreenStateMonitor);
        this.networkMonitor.addListener(this);
        this.sessionStore.listeners.add(this.planModeListener);
        this.screenMonitor.addListener(this.screenListener);
        this.regularSyncRequests = new GroupHandler(this);
        this.statsRequests = new ConfigHandler(this);
        this.groupRequests = new ApiVelraNexHelper(this);
        this.statsReporter = new StatsHandler(this);
        // The TimerMessages must exist before the two create*Timer calls, which return null when
        // their task is still unset.
        this.regularSyncTask = new TimerMessage(1, this.handler);
        this.statsReportTask = new TimerMessage(2, this.handler);
        this.regularSyncTimer = this.createRegularSyncTimer();
        this.statsReportTimer = this.createStatsReportTimer();
        // Spread the first regular sync randomly over the first hour
        long initialDelay = new Random().nextInt((int) HOUR_MILLIS - 1) + 1;
        TimerScheduler.schedule(this.regularSyncTimer, initialDelay);
        Logger.debug("VelraNexManager", "<-- start()");
    }

    @Override
    public final Context getContext() {
        return ((ServiceLocator) this.engineContext).getContext();
    }

    @Override
    public final void handleEngineMessage(Message message) {
        // Codes: 1 and 2 come from the two TimerMessages, 3 from a switch to the Mobile plan mode,
        // and 4 from screen-on.
        switch (message.what) {
            case 1:
                this.onTimerRegularSyncTasks();
                break;
            case 2:
                this.reportStats(new LogResponseCallback(this));
                break;
            case 3:
                // Starts the stats timer only when the plan is ready and the timer is not already
                // scheduled.
                if (this.isPlanReady() && !this.statsReportTask.scheduled) {
                    Logger.debug("VelraNexManager", "Start mGenerateStatsReportTimer.");
                    // Example: a report 2 minutes ago gives a delay of 5 - 2 = 3 minutes. With no
                    // report stored, -1 makes the gap now + 1, which is past the interval, so the
                    // delay is 1 second; a future report time likewise gives 1 second.
                    long lastStatsReportTime = System.currentTimeMillis() - this.getLastStatsReportTime();
                    long duration = STATS_TIMER_INTERVAL;
                    if (lastStatsReportTime < duration && lastStatsReportTime >= 0L) {
                        duration -= lastStatsReportTime;
                    } else {
                        duration = TimeUnit.SECONDS.toMillis(1L);
                    }
                    TimerScheduler.schedule(this.statsReportTimer, duration);
                }
                break;
            case 4:
                Logger.debug("VelraNexManager", "onScreenOn.");
                long sinceLastSync = System.currentTimeMillis() - this.lastSyncTime;
                // This uses a full hour, unlike the 59-minute test in onTimerRegularSyncTasks; a
                // negative gap from a clock change also triggers the sync.
                if (sinceLastSync >= HOUR_MILLIS || sinceLastSync < 0L) {
                    Logger.debug("VelraNexManager", "Fire a regular sync task since we missed the timer.");
                    this.onTimerRegularSyncTasks();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds an unconfigured, recurring monthly data plan that starts at the start of the current
     * month, with the adjustment date set to that same start. A store failure is only logged, so
     * the unsaved config is still returned.
     */
    public final VelraNexPlanConfig createPlanConfig(PlanModeTypeEnum planModeType) {
        VelraNexPlanConfig config = new VelraNexPlanConfig();
        Date now = new Date();
        IntervalTypeEnum intervalType = IntervalTypeEnum.Monthly;
        Date nowStartDate = TimeUtils.clampDateToIntervalBoundary(now, intervalType, 1, null, PeriodBoundary.StartBoundary);
        config.setVelraNexGroup(this.getGroup());
        config.setPlanModeType(planModeType);
        config.setUsageCategory(UsageCategoryEnum.Data);
        config.setIntervalType(intervalType);
        config.setIntervalCount(1);
        config.setIsRecurring(true);
        config.setStartDate(nowStartDate);
        config.setUsageLimitAdjustmentDate(nowStartDate);
        config.setIsConfigured(false);
        config.setIsRoaming(false);
        boolean success = false;
        try {
            // ORMLite's create returns the number of rows inserted; anything other than 1 counts
            // as failure.
            success = this.eventBus.helper.getVelraNexPlanConfigDao().create(config) == 1;
            Logger.debug("PersistentStoreManager", Logger.format("<--> createVelraNexPlanConfig(%s)", config.toString()));
            this.eventBus.helper.broadcastSyncEvent(config);
        } catch (SQLException e) {
            Logger.warn("PersistentStoreManager", Logger.format("<--> createVelraNexPlanConfig(error [%s])", e.getMessage()));
        }
        if (!success) {
            Logger.warn("VelraNexManager", "Failed to create a shared plan config: " + config.toString());
        }
        return config;
    }

    /**
     * Returns null when statsReportTask is not set yet. Otherwise it links the new timer to that
     * task in TimerScheduler.timerMessages.
     */
    public final StatsReportTimer createStatsReportTimer() {
        long interval = STATS_TIMER_INTERVAL;
        Logger.debug("VelraNexManager", "createGenerateStatsReportTimer with interval: " + interval);
        TimerMessage task = this.statsReportTask;
        StatsReportTimer timer;
        if (task != null) {
            timer = new StatsReportTimer(interval, TimeUnit.MILLISECONDS);
            TimerScheduler.timerMessages.put(timer, task);
        } else {
            timer = null;
        }
        return timer;
    }

    /**
     * Matches by server device id within the current group, copies the server's fields and marks
     * the device registered. Requires velraNexDevice to be loaded already. Returns null when the
     * store write fails.
     */
    public final VelraNexDevice saveDevice(VelraNexDevice device) {
        PersistentStoreManager store = this.getPersistentStore();
        VelraNexGroup group = this.getGroup();
        Logger.debug("VelraNexManager", Logger.format("Looking for [%s]", device.getServerDeviceId()));
        Iterator<VelraNexDevice> iterator = store.fetchVelraNexDevices(group).iterator();
        VelraNexDevice existing = null;
        while (iterator.hasNext() && existing == null) {
            VelraNexDevice dvc = iterator.next();
            String serverDeviceId = dvc.getServerDeviceId();
            Logger.debug("VelraNexManager", Logger.format("Existing [%s]", serverDeviceId));
            // Throws if a stored device has a null server id, because equals is called on the
            // stored value.
            if (serverDeviceId.equals(device.getServerDeviceId())) {
                existing = dvc;
            }
        }
        if (existing == null) {
            existing = new VelraNexDevice();
        }
        existing.setServerDeviceId(device.getServerDeviceId());
        existing.setVelraNexUser(device.getVelraNexUser());
        existing.setDisplayName(device.getDisplayName());
        existing.setLastUpdateTimestamp(device.getLastUpdateTimestamp());
        existing.setIsRegistered(true);
        existing.setQuota(device.getQuota());
        existing.setIsAdmin(device.getIsAdmin());
        // Also throws if velraNexDevice has not been loaded. When the saved record is this SIM's
        // own device, the cached device is replaced so later reads see the server fields.
        if (this.velraNexDevice.getServerDeviceId().equals(existing.getServerDeviceId())) {
            this.velraNexDevice = existing;
        }
        // An id of 0 is taken to mean the record is not stored yet, so it is created; otherwise it
        // is updated.
        boolean saved = existing.getId() == 0 ? store.createVelraNexDevice(existing) : store.updateVelraNexDevice(existing);
        return saved ? existing : null;
    }

    @Override
    public final synchronized void stop() {
        Logger.debug("VelraNexManager", "--> stop()");
        // Timers are cancelled only while the handler is ready, and the listeners are removed
        // under the same check.
        if (this.isHandlerReady()) {
            TimerScheduler.cancel(this.regularSyncTimer);
            TimerScheduler.cancel(this.statsReportTimer);
            this.regularSyncTimer = null;
            this.statsReportTimer = null;
        }
        this.regularSyncTask = null;
        this.statsReportTask = null;
        this.regularSyncRequests = null;
        this.statsRequests = null;
        this.groupRequests = null;
        this.statsReporter = null;
        if (this.isHandlerReady()) {
            this.screenMonitor.removeListener(this.screenListener);
            this.sessionStore.listeners.remove(this.planModeListener);
            this.networkMonitor.removeListener(this);
        }
        // Clearing the cached device, configs and guid makes the next start load them fresh from
        // the store.
        this.velraNexDevice = null;
        this.planConfigCache = null;
        this.guid = null;
        super.stop();
        Logger.debug("VelraNexManager", "<-- stop()");
    }

    /**
     * Returns null when regularSyncTask is not set. The timer repeats every hour; its first run
     * comes from the random delay passed to TimerScheduler.schedule in start.
     */
    public final RegularSyncTimer createRegularSyncTimer() {
        long interval = HOUR_MILLIS;
        Logger.debug("VelraNexManager", "createRegularSyncTimer with initial delay: " + interval + " and interval: " + interval);
        TimerMessage task = this.regularSyncTask;
        RegularSyncTimer timer;
        if (task != null) {
            timer = new RegularSyncTimer(interval, interval, TimeUnit.MILLISECONDS);
            TimerScheduler.timerMessages.put(timer, task);
        } else {
            timer = null;
        }
        return timer;
    }

    /**
     * Finds this SIM's device by its built server id. If the lookup finds nothing or hits an SQL
     * error, it creates and stores a new unregistered device with a fresh user and group for the
     * subscriber, named after the manufacturer.
     */
    public final VelraNexDevice fetchOrCreateDevice() {
        String guid = this.getGuid();
        MobileNetwork homeNetwork = this.getSubscriber().getHomeNetwork();
        String mcc;
        String mnc;
        // Without a home network, both codes fall back to "-01", the same value toCountryCode
        // gives for unusable input.
        if (homeNetwork != null) {
            mcc = toCountryCode(homeNetwork.getMcc());
            mnc = toCountryCode(homeNetwork.getMnc());
        } else {
            mcc = "-01";
            mnc = "-01";
        }
        // The device id is the install guid, the home network codes and a fixed suffix
        String mobileId = String.format("%s%s/%s/%s", guid, mcc, mnc, "d41d8cd98f00b204e9800998ecf8427e");
        VelraNexDevice device = null;
        try {
            QueryBuilder<VelraNexDevice, Integer> builder = this.eventBus.helper.getVelraNexDeviceDao().queryBuilder();
            builder.where().eq("server_device_id", mobileId);
            device = builder.queryForFirst();
            Logger.debug("PersistentStoreManager",
                    Logger.format("<--> fetchVelraNexDevice(%s) => [%s]", mobileId, device == null ? "null" : device.toString()));
        } catch (SQLException e) {
            Logger.warn("PersistentStoreManager", Logger.format("<--> fetchVelraNexDevice(error [%s])", e.getMessage()));
        }
        if (device == null) {
            device = new VelraNexDevice();
            VelraNexUser user = new VelraNexUser();
            VelraNexGroup group = new VelraNexGroup();
            group.setMobileSubscriber(this.getSubscriber());
            group.setQuotaType(VelraNexQuotaTypeEnum.Unknown);
            user.setVelraNexGroup(group);
            device.setVelraNexUser(user);
            device.setServerDeviceId(mobileId);
            device.setDisplayName(Build.MANUFACTURER);
            device.setIsRegistered(false);
            this.eventBus.createVelraNexDevice(device);
        }
        return device;
    }

    public final VelraNexPlanConfig fetchPlanConfig(PlanModeTypeEnum planModeType) {
        Logger.debug("VelraNexManager", Logger.format("<--> fetchVelraNexConfigForPlanModeType(%s)", planModeType.name()));
        return this.getPlanConfig(planModeType);
    }

    /**
     * Called once a group refresh finishes. It records the UTC sync time that getLastGroupSyncTime
     * reads, then may flag that a device was added.
     */
    public final void finishRefreshingGroupDetails() {
        Logger.debug("VelraNexManager", "<--> finishRefreshingGroupDetails()");
        Date now = new Date();
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String syncTime = format.format(now);
        ((ServiceLocator) this.engineContext).persistentStoreManager.updatePersistentContext("last_shared_plan_group_sync_time", syncTime);
        List<VelraNexDevice> devices = this.getDevices();
        // The stored count defaults to the current count, so with no stored count the comparison
        // is false. The flag is set only when the count grew, this install owns the group, and
        // some device has a quota.
        if (devices.size() > ((ServiceLocator) this.engineContext).persistentStoreManager.getIntContext(devices.size(), "last_number_shared_plan_devices")
                && this.getGroup().getAmGroupOwner() && VelraNexUtil.hasAnyQuota(devices)) {
            ((ServiceLocator) this.engineContext).persistentStoreManager.updatePersistentContext("shared_plan_device_added", "1");
            ((ServiceLocator) this.engineContext).persistentStoreManager.updatePersistentContext("last_number_shared_plan_devices",
                    Integer.toString(this.getDevices().size()));
        }
    }

    /**
     * Resetting the stored time to "-1" first gets past the one-minute throttle, so this forced
     * refresh always reaches the roaming check and then the server.
     */
    public final void refreshGroupDetails() {
        ((ServiceLocator) this.engineContext).persistentStoreManager.updatePersistentContext("last_shared_plan_group_sync_time", "-1");
        this.refreshGroupDetails(this.getGuid(), new SyncCooldownCallback(this), true);
    }

    /**
     * Reaching the group goes through getDevice, so it may load or create the device.
     */
    public final VelraNexGroup getGroup() {
        return this.getDevice().getVelraNexUser().getVelraNexGroup();
    }

    @Override
    public final void onConnectivityChanged() {
    }

    public final List<VelraNexDevice> getDevices() {
        return this.getPersistentStore().fetchVelraNexDevices(this.getGroup());
    }

    /**
     * Removes the device and its usage locally once the server confirms the request.
     */
    public final class DeviceResponseHandler implements ResponseCallback {
        public final ResponseCallback callback;
        public final VelraNexDevice device;

        public DeviceResponseHandler(ResponseCallback callback, VelraNexDevice device) {
            this.callback = callback;
            this.device = device;
        }

        /**
         * The callback receives every response code; local deletion happens only on Ok with a
         * device. Usage rows are deleted before the device they refer to.
         */
        @Override
        public final void onResponse(ServerResponseCodeEnum responseCode) {
            if (responseCode == ServerResponseCodeEnum.Ok) {
                VelraNexDevice dvc = this.device;
                if (dvc != null) {
                    VelraNexManager manager = VelraNexManager.this;
                    manager.getPersistentStore().deleteVelraNexUsageForDevice(dvc);
                    manager.getPersistentStore().deleteVelraNexDevice(dvc);
                }
            }
            this.callback.onResponse(responseCode);
        }
    }

    /**
     * Wraps a registration response: on Ok it persists the current device as registered.
     */
    public final class DeviceRegistrationHandler implements ResponseCallback {
        public final ResponseCallback callback;

        public DeviceRegistrationHandler(ResponseCallback callback) {
            this.callback = callback;
        }

        @Override
        public final void onResponse(ServerResponseCodeEnum responseCode) {
            VelraNexManager manager = VelraNexManager.this;
            if (responseCode == ServerResponseCodeEnum.Ok) {
                VelraNexDevice device = manager.getDevice();
                if (device != null) {
                    device.setIsRegistered(true);
                    manager.getPersistentStore().updateVelraNexDevice(device);
                }
            }
            // The caller's callback runs while requestInFlight is still true; the flag is cleared
            // only afterwards.
            this.callback.onResponse(responseCode);
            manager.requestInFlight = false;
        }
    }

    /**
     * Wraps a stats report response, persisting the report start time on Ok before passing the
     * code on.
     */
    public final class StatsReportHandler implements ResponseCallback {
        public final ResponseCallback callback;

        public StatsReportHandler(ResponseCallback callback) {
            this.callback = callback;
        }

        @Override
        public final void onResponse(ServerResponseCodeEnum responseCode) {
            if (responseCode == ServerResponseCodeEnum.Ok) {
                VelraNexManager manager = VelraNexManager.this;
                // lastStatsReportTime was set when reportStats began, so the stored time marks the
                // start of the range covered by the next report.
                Date reportDate = new Date(manager.lastStatsReportTime);
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.ENGLISH);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                String lastReportTime = format.format(reportDate);
                ((ServiceLocator) manager.engineContext).persistentStoreManager.updatePersistentContext("last_shared_plan_stats_report_time", lastReportTime);
            }
            this.callback.onResponse(responseCode);
        }
    }

    /**
     * Passes a usage sync result to every registered listener for the Mobile plan mode; each
     * registered handler is treated as a VelraNexListener.
     */
    public final class UsageUpdateNotifier implements ResponseCallback {
        @Override
        public final void onResponse(ServerResponseCodeEnum responseCode) {
            VelraNexManager manager = VelraNexManager.this;
            Logger.debug("VelraNexManager", "notifyUsageUpdated. responseCode: " + responseCode);
            Iterator<ResponseHandler> iterator = manager.listeners.iterator();
            while (iterator.hasNext()) {
                ((VelraNexListener) iterator.next()).handlePlanModeResponse(responseCode, PlanModeTypeEnum.Mobile);
            }
        }
    }

    /**
     * Wraps a group sync response; a pending refresh on Ok clears the local group state through
     * resetSyncState.
     */
    public final class GroupSyncHandler implements ResponseCallback {
        public final ResponseCallback callback;

        public GroupSyncHandler(ResponseCallback callback) {
            this.callback = callback;
        }

        @Override
        public final void onResponse(ServerResponseCodeEnum responseCode) {
            VelraNexManager manager = VelraNexManager.this;
            if (responseCode == ServerResponseCodeEnum.Ok && manager.pendingRefresh) {
                Logger.debug("VelraNexManager",
                        "responseCode: " + (manager.resetSyncState() ? ServerResponseCodeEnum.Ok : ServerResponseCodeEnum.InternalError));
                manager.pendingRefresh = false;
            }
            // Unlike DeviceRegistrationHandler and PlanConfigHandler, this clears requestInFlight
            // before the caller's callback runs.
            manager.requestInFlight = false;
            this.callback.onResponse(responseCode);
        }
    }

    /**
     * Forwards a plan config response, then clears requestInFlight.
     */
    public final class PlanConfigHandler implements ResponseCallback {
        public final ResponseCallback callback;

        public PlanConfigHandler(ResponseCallback callback) {
            this.callback = callback;
        }

        @Override
        public final void onResponse(ServerResponseCodeEnum responseCode) {
            this.callback.onResponse(responseCode);
            VelraNexManager.this.requestInFlight = false;
        }
    }

    /**
     * Forwards a group details response to an optional callback, then to each registered listener.
     */
    public final class GroupDetailsNotifier implements ResponseCallback {
        public final ResponseCallback callback;

        public GroupDetailsNotifier(ResponseCallback callback) {
            this.callback = callback;
        }

        @Override
        public final void onResponse(ServerResponseCodeEnum responseCode) {
            // A null callback is allowed; the listeners are notified either way.
            ResponseCallback callback = this.callback;
            if (callback != null) {
                callback.onResponse(responseCode);
            }
            VelraNexManager manager = VelraNexManager.this;
            Logger.debug("VelraNexManager", "notifyGroupDetailsUpdated. responseCode: " + responseCode);
            Iterator<ResponseHandler> iterator = manager.listeners.iterator();
            while (iterator.hasNext()) {
                ((VelraNexListener) iterator.next()).handleResponse(responseCode);
            }
        }
    }
}
