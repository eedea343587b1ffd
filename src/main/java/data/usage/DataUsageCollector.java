/*
 * Turns per-app network byte counters into stored usage records that are tagged with a plan and
 * status flags. It also keeps the counters, plan and network state from the previous query as the
 * last snapshot. Engine messages drive the work: start queues a collect step that loads the stored
 * snapshot, runs a forced update, attaches screen, network and time listeners, and schedules a
 * repeating timer. Each update queries counters from the last snapshot's time to now and subtracts
 * the previous counters. It then writes each positive delta to the persistent store and makes the
 * new snapshot the baseline. Listeners get callbacks when enough bytes pile up for a plan mode,
 * when the hour rolls over and on each timer tick.
 */
package data.usage;

import android.os.Message;
import android.os.SystemClock;

import app.hibernation.Logger;

import com.velnovel.android.mdm.service.utils.DeviceUtils;

import app.usage2.LruCaches;

import app.db.upgrade.PersistentStoreManager;

import app.data.UsageStore;

import app.context2.BaseEngineComponent;
import app.context2.ServiceLocator;

import engine.EngineContext;

import timers.RegularSyncTimer;
import timers.TimerMessage;
import timers.TimerScheduler;

import app.installed.InstalledPackageMonitor;

import app.time.SystemTimeListener;
import app.time.SystemTimeMonitor;

import app.network.ConnectivityState;
import app.network.ContextListener;
import app.network.NetworkContextMonitor;

import app.screen.monitor.ScreenStateListener;
import app.screen.monitor.ScreenStateMonitor;

import listeners.ListenerSet;
import events.UsageEventListener;

import events.MonitorType;
import events.TriState;

import com.velnovel.android.mdm.service.entities.App;
import com.velnovel.android.mdm.service.entities.AppPermission;
import com.velnovel.android.mdm.service.entities.AppVersion;
import com.velnovel.android.mdm.service.entities.EngineCancellationException;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.RatEnum;
import com.velnovel.android.mdm.service.entities.SuperApps;
import com.velnovel.android.mdm.service.entities.Usage;
import com.velnovel.android.mdm.service.entities.UsageCategoryEnum;
import com.velnovel.android.mdm.service.entities.ZeroRatedTimeSlot;
import com.velnovel.android.mdm.service.utils.AppPermissionUtils;
import com.velnovel.android.mdm.service.utils.TimeUtils;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public final class DataUsageCollector extends BaseEngineComponent {
  private static final String TAG = "DataUsageCollector";

  private static final String SHARED_PREFERENCE_ENGINE_START_TIME =
      "engine_start_time";

  private static final String SHARED_PREFERENCE_ENGINE_HEALTH_CHECK_TIME =
      "engine_health_check_time";

  private static final String SHARED_PREFERENCE_LAST_DATA_USAGE_PROVIDER_TYPE =
      "last_data_usage_provider_type";
  private static final int NO_DATA_USAGE_PROVIDER_TYPE = -1;

  private static final long MINIMUM_SIGNIFICANT_USAGE = 1048576L;

  public static final long SCREEN_ON_INTERVAL_MS = TimeUnit.SECONDS.toMillis(1L) * 15L;
  public static final long SCREEN_OFF_INTERVAL_MS = TimeUnit.HOURS.toMillis(1L);

  /**
   * Shared instance made lazily by getInstance; stop sets it back to null, so the next getInstance
   * call builds a fresh collector with empty state.
   */
  public static DataUsageCollector instance;

  public static synchronized DataUsageCollector getInstance() {
    if (instance == null) {
      Logger.debug(TAG, "<--> getInstance(++ CREATED ++)");

      instance = new DataUsageCollector();
    }

    return instance;
  }

  public final ListenerSet<UsageEventListener> listeners = new ListenerSet<>();


  /**
   * Null until getSnapshotStore is first called, and set back to null on every start.
   */
  public UsageStore snapshotStore;
  /**
   * Baseline for delta calculation. Writes go through setLastSnapshot and reads through
   * getLastSnapshot, both synchronized on this; a null value makes getSnapshotTimestamp fall back
   * to the device boot time.
   */
  public PlanState lastSnapshot = new PlanState();

  public RegularSyncTimer regularTimer;
  public TimerMessage timerMessage;
  /**
   * Screen state used to build the current timer; resetRegularUpdateTimerIfNecessary only rebuilds
   * the timer when the live state differs from it.
   */
  public TriState lastScreenState;
  public DataUsageProvider usageProvider;
  /**
   * Maps a record key plus flags to the Usage row being built. While the snapshot is not
   * persisted, later passes add to the same row; it is emptied whenever a snapshot is written.
   */
  public HashMap usageCache = new HashMap();
  /**
   * False after start, so the first update takes the initial path that decides whether the stored
   * snapshot is a valid baseline.
   */
  public boolean initialUpdateDone;
  /**
   * Starts at -1 and is filled from persistent context on demand by getLastProviderType.
   */
  public int lastProviderType = NO_DATA_USAGE_PROVIDER_TYPE;

  /**
   * Running byte totals, indexed by PlanModeTypeEnum ordinal, and compared with
   * MINIMUM_SIGNIFICANT_USAGE to decide when listeners hear of a plan mode change.
   */
  public final long[] deltaByPlanMode = new long[PlanModeTypeEnum.values().length];

  public InstalledPackageMonitor installedPackageMonitor;

  /**
   * Created on first use; start drops it so each start gets a new store.
   */
  public final UsageStore getSnapshotStore() {
    if (this.snapshotStore == null) {
      this.snapshotStore = new UsageStore(this);
    }
    return this.snapshotStore;
  }

  /**
   * Records the byte growth between the last snapshot and newSnapshot as Usage rows, then makes
   * newSnapshot the last snapshot. When updateSnapshot is true, it also writes the snapshot to the
   * store and empties usageCache, so the next pass starts new rows. Deltas are computed only when
   * the last snapshot has a plan config.
   */
  public final void performUsageUpdate(PlanState newSnapshot,
                              boolean updateSnapshot) {
    Logger.debug(TAG, "--> performUsageUpdate()");

    // Both locals refer to the same object; the day span computed below is written to it as
    // version and read back through lastSnapshot for the backfill period.
    final PlanState lastSnapshot = getLastSnapshot();

    PlanState snapshotSinceLastUpdate = getLastSnapshot();
    UsageResult currentUsage = newSnapshot.usage;
    UsageResult prevUsage = snapshotSinceLastUpdate.usage;

    HashMap<String, UsageRecord> diffUsage = new HashMap<>();
    PlanConfig previousPlanConfig = snapshotSinceLastUpdate.planConfig;
    if (previousPlanConfig != null) {
      // Records without an interface name are attributed to the network type of the previous plan
      String defaultInterfaceType = previousPlanConfig.getPlanModeType().equals(PlanModeTypeEnum.Wifi) ? "Wifi" : "Mobile";
      for (UsageRecord record : (Collection<UsageRecord>) currentUsage.records.values()) {
        if (record.networkType == null) {
          record.interfaceType = defaultInterfaceType;
        }
        UsageRecord previousRecord;
        // With no previous counters, the full current counter counts as the delta.
        if (prevUsage == null) {
          previousRecord = null;
        } else {
          previousRecord = (UsageRecord) prevUsage.records.get(record.key());
        }
        UsageRecord delta = new UsageRecord(record.daysSinceEpoch);
        delta.networkType = record.networkType;
        delta.set = record.set;
        delta.tag = record.tag;
        delta.uid = record.uid;
        delta.interfaceType = record.interfaceType;
        if (previousRecord == null) {
          delta.rxBytes = record.rxBytes;
          delta.txBytes = record.txBytes;
        } else {
          // Negative growth (for example current rx 1000 after previous 5000) is clamped to 0
          // rather than subtracted from stored usage.
          long deltaRx = record.rxBytes - previousRecord.rxBytes;
          long deltaTx = record.txBytes - previousRecord.txBytes;
          delta.rxBytes = deltaRx <= 0L ? 0L : deltaRx;
          delta.txBytes = deltaTx <= 0L ? 0L : deltaTx;
          if (deltaRx < 0L) {
            Logger.warning(TAG, "Calculated delta rx is lower than 0 bytes! Reset it to 0. ");
          }
          if (deltaTx < 0L) {
            Logger.warning(TAG, "Calculated delta tx is lower than 0 bytes! Reset it to 0. ");
          }
        }
        // Records that did not grow produce no Usage rows.
        if (delta.rxBytes <= 0L && delta.txBytes <= 0L) {
          continue;
        }
        // Records that end up with the same key are merged by adding bytes, so each key yields one
        // delta.
        UsageRecord mergedDelta = diffUsage.get(delta.key());
        if (mergedDelta == null) {
          diffUsage.put(delta.key(), delta);
        } else {
          mergedDelta.rxBytes += delta.rxBytes;
          mergedDelta.txBytes += delta.txBytes;
        }
        Logger.debug(TAG, "appDataUsageCounterDelta: interfaceName: " + delta.networkType + ". interfacetype: "
            + delta.interfaceType + ". Rx: " + delta.rxBytes + ". Tx: " + delta.txBytes);
      }
    }

    // Without a plan config or any positive delta, only the snapshot bookkeeping in the else
    // branch runs.
    if (snapshotSinceLastUpdate.planConfig != null && diffUsage.values().size() != 0) {

      PlanModeTypeEnum planModeType = snapshotSinceLastUpdate.planConfig.getPlanModeType();
      Date currentDateTime = new Date();

      // Both caches are emptied on each pass, so cached rule and slot answers never outlive the
      // pass in which they were looked up.
      LruCaches.LARGE_CACHE.clear();
      LruCaches.SMALL_CACHE.clear();


      // Both permission states are read once per pass and applied as flags to every record.
      boolean isWaitingForUsagePermission = !AppPermissionUtils.isPermissionGranted(getContext(),
          AppPermission.UsageAccess);


      boolean isWaitingForUsageRuntimePermission = AppPermissionUtils.isUsageAccessUnavailable(
          ((ServiceLocator) engineContext).getApplicationContext().getPackageManager());

      PlanState previousSnapshot = getLastSnapshot();
      Date startDate = TimeUtils.getStartOfDay(newSnapshot.getStartDate());

      // Number of local calendar days spanned by the new and the last snapshot
      Date newStartDate = newSnapshot.getStartDate();
      Date lastStartDate = previousSnapshot.getStartDate();
      TimeZone timeZone = TimeZone.getDefault();
      long newOffset = timeZone.getOffset(newStartDate.getTime());
      long lastOffset = timeZone.getOffset(lastStartDate.getTime());
      // Day indexes use local time. For example, last day 100 and new day 102 give version 3;
      // same-day snapshots give 1.
      int newDay = (int) ((newStartDate.getTime() + newOffset) / TimeUnit.DAYS.toMillis(1L));
      int version = Math.abs((int) ((lastStartDate.getTime() + lastOffset) / TimeUnit.DAYS.toMillis(1L)) - newDay) + 1;
      // Same day: usage is stamped at the new snapshot's start time.
      if (version == 1) {
        startDate = newSnapshot.getStartDate();
      } else {
        // Adjacent days: of the two start times, the one farther from the start of the new
        // snapshot's day is used. A tie picks the new snapshot's time.
        if (version == 2) {
          Date dayBeforeDate = newSnapshot.getStartDate();
          Date subsequentDayDate = previousSnapshot.getStartDate();

          long absoluteDayBefore = Math.abs(dayBeforeDate.getTime() - startDate.getTime());
          long absoluteSubsequentDay = Math.abs(subsequentDayDate.getTime() - startDate.getTime());
          if (absoluteSubsequentDay > absoluteDayBefore) {
            startDate = subsequentDayDate;
          } else {
            startDate = dayBeforeDate;
          }
        } else {
          // Three or more days: stepping back one second from the start of the new day and
          // truncating gives the start of the previous day.
          startDate = new Date(startDate.getTime() - TimeUnit.SECONDS.toMillis(1));
          startDate = TimeUtils.getStartOfDay(startDate);
        }
      }
      previousSnapshot.version = version;
      // Rows are keyed to the start of the hour of the chosen date, so all deltas in one pass
      // share one timestamp.
      Date usageTimestamp = TimeUtils.getStartOfHour(startDate);


      PersistentStoreManager persistentStoreManager = (PersistentStoreManager) getAlertRuleStore();

      // Version 1 gives -1 and no backfill; version 2 gives 0 and version 3 gives 1, both of which
      // set the backfill flag and period.
      int backfillPeriod = lastSnapshot.version - 2;
      boolean hasBackFillPeriod = backfillPeriod >= 0;
      for (UsageRecord usageRecord : diffUsage
          .values()) {
        final long rxDelta = usageRecord.rxBytes;
        final long txDelta = usageRecord.txBytes;
        if (rxDelta + txDelta > 0) {
          String interfaceType = usageRecord.interfaceType;
          // Only records marked Wifi or Mobile are stored; any other interface type is logged and
          // skipped.
          switch(interfaceType) {
            case "Wifi":
              break;
            case "Mobile":
              break;
            default:
              Logger.debug(TAG, "Unused InterfaceType: " + interfaceType);
              continue;
          }

          int uid = usageRecord.uid;

          AppVersion appVersion = this.getAppVersionForUid(uid);
          // Uids without a known app version are booked under the OS_SERVICES entry.
          if (appVersion == null) {
            Logger.debug(TAG, Logger.format(
                "No app version record found for uid %d, recording OS_SERVICES.",
                uid));

            appVersion = this.getAppVersionForUid(SuperApps.SuperAppEnum.OS_SERVICES
                .getUid());
          }

          String recordInterfaceType = usageRecord.interfaceType;

          final NetworkContextMonitor contextMonitor = (NetworkContextMonitor)
              this.getOrCreateMonitor(MonitorType.NetworkContextMonitor);
          PlanConfig currPlanConfig = null;
          // The plan is chosen from the record's interface type and the live roaming state, not
          // from the snapshot. A Mobile record while roaming maps to the Roaming plan.
          switch (recordInterfaceType) {
            case "Wifi":
              if (contextMonitor.isRoaming()) {
                currPlanConfig = ((ServiceLocator) engineContext).getPlanConfig(PlanModeTypeEnum.Wifi, true);
              } else {
                currPlanConfig = ((ServiceLocator) engineContext).getPlanConfig(PlanModeTypeEnum.Wifi, false);
              }
              break;
            case "Mobile":
              if (contextMonitor.isRoaming()) {
                currPlanConfig = ((ServiceLocator) engineContext).getPlanConfig(PlanModeTypeEnum.Roaming, true);
              } else {
                currPlanConfig = ((ServiceLocator) engineContext).getPlanConfig(PlanModeTypeEnum.Mobile, false);
              }
              break;
          }
          // With no live plan for that interface, the last snapshot's plan is used. That plan is
          // non-null because this block only runs when it exists.
          if (currPlanConfig == null) {
            currPlanConfig = snapshotSinceLastUpdate.planConfig;
          }

          final App app = appVersion.getApp();
          final int planId = currPlanConfig.getId();
          final long appId = app.getId();
          final String appRuleCacheKey = String.format(Locale.ENGLISH, "%d:%d", planId, appId);

          final Boolean firstRuleState = (Boolean) LruCaches.LARGE_CACHE.get(appRuleCacheKey);

          boolean isZeroRatedAppRecord;
          // The zero-rated app rule is read from the store once per plan and app pair per pass,
          // then cached as a Boolean.
          if (LruCaches.LARGE_CACHE.get(appRuleCacheKey) == null) {
            isZeroRatedAppRecord = persistentStoreManager.fetchZeroRatedAppRule(app,
                    currPlanConfig) != null;
            LruCaches.LARGE_CACHE.put(appRuleCacheKey, isZeroRatedAppRecord);
          } else {
            isZeroRatedAppRecord = firstRuleState;
          }

          final int planConfigId = currPlanConfig.getId();
          final long currentDateTimeInMillis = currentDateTime.getTime();
          final String slotCacheKey = String.format(Locale.ENGLISH, "%d:%d",
                  planConfigId, currentDateTimeInMillis);

          final Boolean firstSlotState = (Boolean) LruCaches.SMALL_CACHE.get(slotCacheKey);

          boolean isTimeInZeroRatedSlot;

          // The slot key includes currentDateTime, which is fixed for the pass, so the slot scan
          // runs at most once per plan per pass.
          if (LruCaches.SMALL_CACHE.get(slotCacheKey) == null) {
            isTimeInZeroRatedSlot = false;
            for (ZeroRatedTimeSlot fetchedSlot :
                    persistentStoreManager.fetchAllZeroRatedTimeSlotsForPlanConfig(currPlanConfig)) {
              if (fetchedSlot.getIsTimeInSlot(currentDateTime)) {
                isTimeInZeroRatedSlot = true;
                break;
              }
            }
            LruCaches.SMALL_CACHE.put(slotCacheKey, isTimeInZeroRatedSlot);
          } else {
            isTimeInZeroRatedSlot = firstSlotState;
          }

          // Each condition sets its own bit. For example, a zero-rated app record with set 1 gives
          // 8 | 4 = 12.
          long flags = 0;

          flags |= isZeroRatedAppRecord ? 8L : 0L;
          flags |= (usageRecord.set == 1) ? 4L : 0L;
          flags |= isTimeInZeroRatedSlot ? 32L : 0L;
          flags |= isWaitingForUsagePermission ? 16L : 0L;
          flags |= isWaitingForUsageRuntimePermission ? 64L : 0L;
          flags |= hasBackFillPeriod ? 128L : 0L;


          // Records with the same key but different flags accumulate into separate Usage rows.
          final String usageKey = String.format(Locale.CANADA, "%s|%d", usageRecord.key(), flags);
          Usage usage = (Usage) this.usageCache.get(usageKey);

          Logger.debug(TAG, "uid: " + uid + ". key: " + usageRecord.key());
          // A new row is created only on a cache miss; a cache hit adds this delta to the totals
          // already in that row.
          if (usage == null) {
            usage = new Usage();
            usage.setUsageCategory(UsageCategoryEnum.Data);
            usage.setFlags(flags);

            this.usageCache.put(usageKey, usage);
          }
          usage.addIngressUsage(rxDelta);
          usage.addEgressUsage(txDelta);

          usage.setMobileNetwork(snapshotSinceLastUpdate.mobileNetwork);
          usage.setLocation(null);
          usage.setRadioAccessTechnology(snapshotSinceLastUpdate.rat);
          usage.setWifiNetwork(snapshotSinceLastUpdate.wifiNetwork);

          usage.setUsageTimestamp(usageTimestamp);
          usage.setPlanConfig(currPlanConfig);
          usage.setTimeZoneOffset(snapshotSinceLastUpdate.timeOffset);

          usage.setAppVersion(appVersion);
          if (hasBackFillPeriod) {
            usage.setBackfillPeriod(backfillPeriod);
          }
          // An id of 0 means the row was never saved, so it is created; otherwise the existing row
          // is updated in place.
          if (usage.getId() == 0) {
            persistentStoreManager.createUsage(usage);
            Logger.debug(TAG, Logger.format("Created a new record. Usage(app: %s, tx: %d, rx: %d, at: %s)",
                    usage.getAppVersion().getApp().getPackageName(),
                    usage.getEgressUsage(), usage.getIngressUsage(), usage.getUsageTimestamp()));
          } else {
            // Updates are written only when hasAcceptedTerms(null) returns true; an SQL failure is
            // logged and the loop continues.
            if (persistentStoreManager.hasAcceptedTerms(null)) {
              try {
                persistentStoreManager.helper.getUsageDao().update(usage);
                Logger.debug("PersistentStoreManager", Logger.format("<--> updateUsage(%s)", usage.toString()));
                persistentStoreManager.helper.updateUsageCache(usage);
              } catch (SQLException e) {
                Logger.error("PersistentStoreManager",
                        Logger.format("<--> updateUsage(error [%s], cause [%s])", e.getMessage(),
                                PersistentStoreManager.formatCauseChain(e.getCause())));
              }
            }
            Logger.debug(TAG, Logger.format("Found an existing record. Usage(app: %s, tx: %d, rx: %d, at: %s)",
                    usage.getAppVersion().getApp().getPackageName(),
                    usage.getEgressUsage(), usage.getIngressUsage(), usage.getUsageTimestamp()));
          }

          // Totals are booked under the plan mode of the last snapshot, not of the per-record plan
          // chosen above.
          deltaByPlanMode[planModeType.ordinal()] += usage.getTotalDeltaUsage();
        }
      }

      // Listeners are told of the plan mode only after the running total passes the threshold for
      // that mode, and that total is then reset.
      boolean isSignificantDelta = checkIfUsageDeltaSignificant(planModeType);
      if (isSignificantDelta) {
        synchronized (listeners) {
          for (UsageEventListener listener : listeners) {
            ((PlanModeHandler) listener).onPlanModeChanged(planModeType);
          }
        }
      }

      UsageResult latestUsageResult = newSnapshot.usage;
      int daysSinceEpoch = latestUsageResult != null
          ? latestUsageResult.daysSinceEpoch : -1;
      // When the result's daysSinceEpoch is 0, records dated before the day of the snapshot start
      // are removed, so they never become a baseline.
      if (daysSinceEpoch == 0) {
        long startTimeInDays = newSnapshot.startTime / TimeUnit.DAYS.toMillis(1);
        Iterator<UsageRecord> iterator = latestUsageResult.records.values().iterator();
        while (iterator.hasNext()) {
          UsageRecord usageRecord = iterator.next();
          if (usageRecord.daysSinceEpoch < startTimeInDays) {
            iterator.remove();
          }
        }
      }
      // The last snapshot is always replaced, so the next delta is measured from now. Only a
      // persisted update also writes it and starts new Usage rows.
      if (updateSnapshot) {

        this.setLastSnapshot(newSnapshot);
        this.getSnapshotStore().writeSnapshot(newSnapshot);
        this.clearUsageCache();
      } else {
        this.setLastSnapshot(newSnapshot);
      }

      Logger.debug(TAG, "<-- performUsageUpdate()");
    } else {
      // With no deltas or no plan, a persisted update still moves the baseline forward. A
      // non-persisted one leaves the old baseline, so the bytes show up in a later delta.
      if (updateSnapshot) {
        if (snapshotSinceLastUpdate.planConfig == null) {
          Logger.warning(TAG, "<-- performUsageUpdate(No PlanConfig detected.. ignoring usages)");
        }

        this.setLastSnapshot(newSnapshot);
        this.getSnapshotStore().writeSnapshot(newSnapshot);
        this.clearUsageCache();
      }
    }
  }


  /**
   * Returns true and resets the total for planModeType only when it exceeds 1048576 bytes; the
   * total is left to grow otherwise.
   */
  boolean checkIfUsageDeltaSignificant(PlanModeTypeEnum planModeType) {
    boolean shouldProceed = false;

    if (deltaByPlanMode[planModeType.ordinal()] > MINIMUM_SIGNIFICANT_USAGE) {
      deltaByPlanMode[planModeType.ordinal()] = 0;
      shouldProceed = true;
    }

    Logger.debug(TAG,
    "checkIfUsageDeltaSignificant. planModeType: " + planModeType.name() + ", delta: " + deltaByPlanMode[planModeType.ordinal()]
        + ". isSignificant:" + shouldProceed);


    return shouldProceed;
  }

  /**
   * Entry point for every collection trigger; it does nothing while DeviceUtils reports the device
   * as restricted. The first call after start, or any call where the provider type differs from
   * the last snapshot's, goes through the initial path. Later calls do a normal delta update,
   * persisting on a forced call or an hour change.
   */
  public final void performUsageUpdateIfNecessary(boolean forceUpdate) {
    if (!DeviceUtils.isRestricted(getContext())) {
      Logger.info(TAG, "--> performUsageUpdateIfNecessary()");
      final long startTime = System.currentTimeMillis();

      final NetworkContextMonitor networkContextMonitor = (NetworkContextMonitor) this.getOrCreateMonitor(
              MonitorType.NetworkContextMonitor);
      // With no plan config for the current connection, message 1 is sent to the network monitor.
      final boolean currPlanConfigIsNull = getPlanConfig(networkContextMonitor) == null;
      if (currPlanConfigIsNull) {
        networkContextMonitor.sendEngineMessage(1, null);
      }
      Logger.debug(TAG, "updateNetworkStatesIfNecessary. currPlanConfigIsNull: " + currPlanConfigIsNull);

      PlanState newSnapshot = this.generateUsageSnapshot();

      // Before the initial update, no previous snapshot is compared, which forces the initial
      // path.
      final PlanState previousSnapshot = this.initialUpdateDone ? this.getLastSnapshot() : null;
      final boolean isSameProviderType = previousSnapshot != null
              && (previousSnapshot.usage == null ? -1 : previousSnapshot.usage.daysSinceEpoch)
              == (newSnapshot.usage == null ? -1 : newSnapshot.usage.daysSinceEpoch);

      if (!this.initialUpdateDone || !isSameProviderType) {
        Logger.debug(TAG, "--> performInitialUsageUpdate()");

        final PlanState fSnapshot = this.getLastSnapshot();

        final long currSnapshotTime = newSnapshot.startTime;

        final long engineHealthCheckTime = ((PersistentStoreManager) getAlertRuleStore()).getLongContext(SHARED_PREFERENCE_ENGINE_HEALTH_CHECK_TIME);
        // True when the last health check time is earlier than the wall-clock time of the device
        // boot, computed as now minus elapsedRealtime.
        final boolean engineWasRecentlyRestarted = engineHealthCheckTime < System.currentTimeMillis() - SystemClock.elapsedRealtime();

        // A health check later than the new snapshot's start means the stored snapshot's time is
        // not trusted.
        final boolean engineHealthTimeSpansSnapshot = engineHealthCheckTime > currSnapshotTime;

        final boolean isSameDay = fSnapshot != null
                && fSnapshot.usage != null
                && (fSnapshot.usage == null ? -1 : fSnapshot.usage.daysSinceEpoch) == (newSnapshot.usage == null ? -1 : newSnapshot.usage.daysSinceEpoch);

        // The stored snapshot is reused as baseline only if it is the same provider type, no
        // health check comes after the new snapshot, and the last check came before boot.
        final boolean proceedWithStoredSnapshot = isSameDay
                && !engineHealthTimeSpansSnapshot && engineWasRecentlyRestarted;

        if (proceedWithStoredSnapshot) {
          Logger.debug(TAG, "--- performInitialUsageUpdate(Valid stored snapshot found)");

          final PlanConfig planConfig = getPlanConfig((NetworkContextMonitor)
                  this.getOrCreateMonitor(MonitorType.NetworkContextMonitor));
          // The stored snapshot gets the current plan config and an unknown RAT before deltas are
          // measured against it.
          PlanState storedSnapshot = this.getLastSnapshot();
          storedSnapshot.planConfig = planConfig;

          storedSnapshot.rat = RatEnum.UNKNOWN;

          performUsageUpdate(newSnapshot, true);
        } else {
          // Otherwise the new snapshot becomes the baseline and the usage since the stored
          // snapshot is not recorded.
          this.setLastSnapshot(newSnapshot);
          this.getSnapshotStore().writeSnapshot(newSnapshot);
          this.clearUsageCache();
        }

        Logger.debug(TAG, "<--- performInitialUsageUpdate()");
        this.initialUpdateDone = true;
      }

      else {
        // An hour change is found by comparing start-of-hour values, for example 10:59 and 11:00
        // differ.
        boolean hourRollover = TimeUtils.getStartOfHour(newSnapshot.getStartDate()).getTime() != TimeUtils.getStartOfHour(new Date(this.getSnapshotTimestamp())).getTime();
        boolean updateSnapshot = forceUpdate ||
            hourRollover;

        // Without a forced update or an hour change, a delta is only booked while a plan config is
        // present; onRefresh is sent only on an hour change.
        if (updateSnapshot || !currPlanConfigIsNull) {
          this.performUsageUpdate(newSnapshot, updateSnapshot);
          if (hourRollover) {
            Logger.debug(TAG, "Hour rollover happened.");
            synchronized (listeners) {
              for (UsageEventListener listener : listeners) {
                ((PlanModeHandler) listener).onRefresh();
              }
            }
          }
        }
      }
      Logger.info(TAG, Logger.format("<-- performUsageUpdateIfNecessary(%d ms)", System.currentTimeMillis() - startTime));
    }
  }

  /**
   * Rebuilds the repeating timer only when the screen state changed since it was last built. It
   * returns early while the scheduler is not yet available.
   */
  public final void resetRegularUpdateTimerIfNecessary() {
    Logger.debug(TAG, "resetRegularUpdateTimerIfNecessary");
    final TimerScheduler timerScheduler = ((ServiceLocator) engineContext).timerScheduler;
    if (timerScheduler == null) {
      return;
    }

    TriState newScreenState = getScreenState();
    if (newScreenState != lastScreenState)
    {

      // The old timer is cancelled before a new one is made, so two timers never run at once.
      if (regularTimer != null) {
        TimerScheduler.cancel(regularTimer);
      }

      regularTimer = createRegularTimer(newScreenState);

      if (regularTimer != null) {
        TimerScheduler.schedule(regularTimer);
      }

      lastScreenState = newScreenState;
    }
  }

  /**
   * Reports Unknown when no screen monitor is available.
   */
  public final TriState getScreenState() {
    TriState state = TriState.Unknown;

    ScreenStateMonitor screenStateMonitor = (ScreenStateMonitor) this.getOrCreateMonitor(MonitorType.ScreenStateMonitor);
    if (screenStateMonitor != null) {
      state = screenStateMonitor.screenState;
    }

    return state;
  }

  public final void setLastSnapshot(PlanState newSnapshot) {
    synchronized (this) {
      this.lastSnapshot = newSnapshot;
    }
  }

  /**
   * Detaches all three monitor listeners; stop calls it so that no messages reach a stopped
   * collector.
   */
  public final void registerMonitorListeners() {
    final ScreenStateMonitor screenStateMonitor = (ScreenStateMonitor) this.getOrCreateMonitor(MonitorType.ScreenStateMonitor);
    final NetworkContextMonitor networkContextMonitor = (NetworkContextMonitor)
            this.getOrCreateMonitor(MonitorType.NetworkContextMonitor);
    final SystemTimeMonitor timeMonitor = (SystemTimeMonitor)
        this.getOrCreateMonitor(MonitorType.SystemTimeMonitor);

    if (timeMonitor != null) {
      timeMonitor.removeListener(systemTimeListener);
    }
    if (screenStateMonitor != null) {
      screenStateMonitor.removeListener(screenStateListener);
    }
    if (networkContextMonitor != null) {
      networkContextMonitor.removeListener(networkChangeListener);
    }
  }

  /**
   * Both callbacks only queue a timer reset when the screen state differs from the one the timer
   * was built for.
   */
  public final ScreenStateListener screenStateListener = new ScreenStateListener() {
    @Override
    public void onScreenOff() {
      if (getScreenState() != lastScreenState) {
        sendEngineMessage(DataUsageCollector.RESET_REGULAR_TIMER, null);
      }
    }

    @Override
    public void onScreenOn() {
      if (getScreenState() != lastScreenState) {
        sendEngineMessage(DataUsageCollector.RESET_REGULAR_TIMER, null);
      }
    }
  };

  public final ContextListener networkChangeListener = new ContextListener() {
    @Override
    public void onConnectivityChanged() {
      sendEngineMessage(DataUsageCollector.NETWORK_CONTEXT_CHANGED, null);
    }
  };

  /**
   * onUpResumed queues DATE_TIME_CHANGED; onUpResetting takes no action.
   */
  public final SystemTimeListener systemTimeListener = new SystemTimeListener() {
    @Override
    public void onUpResumed() {
      sendEngineMessage(DataUsageCollector.DATE_TIME_CHANGED, null);
    }

    @Override
    public void onUpResetting() {

    }
  };

  /**
   * Clears the provider, caches, snapshot store and initial flag so the restarted collector
   * recomputes them. It then queues COLLECT_USAGE, which does the real setup on the engine
   * handler.
   */
  @Override
  public final synchronized void start(EngineContext engineContext) throws EngineCancellationException {
    Logger.debug(TAG, "--> onStart()");

    super.start(engineContext);

    this.usageProvider = null;
    this.usageCache = new HashMap();
    // Records the starting screen state so that screen callbacks only trigger a reset after a real
    // change.
    lastScreenState = ((ScreenStateMonitor) this.getOrCreateMonitor(MonitorType.ScreenStateMonitor)).screenState;
    this.snapshotStore = null;
    initialUpdateDone = false;

    sendEngineMessage(COLLECT_USAGE, null);

    Logger.debug(TAG, "<-- onStart()");
  }

  /**
   * Values of Message.what handled by handleEngineMessage; the listeners and the timer message
   * post these.
   */
  static final int COLLECT_USAGE = 9;
  static final int REGULAR_UPDATE_TIMER = 1;
  static final int RESET_REGULAR_TIMER = 2;
  static final int NETWORK_CONTEXT_CHANGED = 3;
  static final int WIFI_NETWORK_CONTEXT_CHANGED = 6;
  static final int DATE_TIME_CHANGED = 7;
  static final int TIME_ZONE_CHANGED = 8;

  /**
   * Runs each queued engine message. Collection, timer ticks and network changes all go through
   * performUsageUpdateIfNecessary; clock and screen changes rebuild the timer.
   */
  @Override
  public final void handleEngineMessage(Message engineMessage) {
    switch (engineMessage.what) {
      case COLLECT_USAGE: {
        Logger.info(TAG, "--> collectUsage()");

        final long startTimeMillis = System.currentTimeMillis();
        // The persisted snapshot becomes the baseline before the forced update, so the initial
        // path can judge whether to reuse it.
        final PlanState storedSnapshot = getSnapshotStore().readSnapshot((PersistentStoreManager) getAlertRuleStore());
        setLastSnapshot(storedSnapshot);
        performUsageUpdateIfNecessary(true);

        ((PersistentStoreManager) getAlertRuleStore()).updatePersistentContext(SHARED_PREFERENCE_ENGINE_START_TIME,
                String.valueOf(((ServiceLocator) engineContext).startTime));

        final ScreenStateMonitor screenStateMonitor = (ScreenStateMonitor) this.getOrCreateMonitor(MonitorType.ScreenStateMonitor);
        final NetworkContextMonitor networkContextMonitor = (NetworkContextMonitor)
                this.getOrCreateMonitor(MonitorType.NetworkContextMonitor);
        final SystemTimeMonitor systemTimeMonitor = (SystemTimeMonitor)
                this.getOrCreateMonitor(MonitorType.SystemTimeMonitor);

        if (screenStateMonitor != null) {
          screenStateMonitor.addListener(screenStateListener);
        }
        if (networkContextMonitor != null) {
          networkContextMonitor.addListener(networkChangeListener);
        }
        if (systemTimeMonitor != null) {
          systemTimeMonitor.addListener(systemTimeListener);
        }

        // timerMessage must exist before createRegularTimer, which returns null without it.
        this.timerMessage = new TimerMessage(REGULAR_UPDATE_TIMER,
                this.handler);

        regularTimer = createRegularTimer(getScreenState());

        if (regularTimer != null) {
          TimerScheduler.schedule(regularTimer);
        }

        final long elapsedTime = System.currentTimeMillis() - startTimeMillis;
        Logger.info(TAG, Logger.format("<-- collectUsage(%d ms)", elapsedTime));
        break;
      }
      // Each tick runs a non-forced update, notifies listeners with onClear, and stores the tick
      // time as the health check time that the initial path compares with boot time.
      case REGULAR_UPDATE_TIMER: {
        Logger.debug(TAG, "onTimerRegularUpdate");

        performUsageUpdateIfNecessary(false);
        synchronized (listeners) {
          for (UsageEventListener listener : listeners) {
            ((PlanModeHandler) listener).onClear();
          }
        }

        final PersistentStoreManager persistentStoreManager = (PersistentStoreManager) getAlertRuleStore();
        if (persistentStoreManager != null) {
          persistentStoreManager.updatePersistentContext(SHARED_PREFERENCE_ENGINE_HEALTH_CHECK_TIME, String.valueOf(System.currentTimeMillis()));
        }

        break;
      }
      // Any network change forces a persisted update, so bytes up to the switch are booked under
      // the plan in effect before it.
      case NETWORK_CONTEXT_CHANGED:
      case WIFI_NETWORK_CONTEXT_CHANGED: {
        Logger.debug(TAG, "onNetworkContextChanged");
        performUsageUpdateIfNecessary(true);
        break;
      }
      case DATE_TIME_CHANGED:
      case TIME_ZONE_CHANGED: {
        Logger.debug(TAG, "onDateOrTimeChanged");
        final int lastProviderType = getLastProviderType();
        // For provider type 0, the baseline is replaced with a fresh snapshot, so no delta spans
        // the clock jump. Nulling lastSnapshot first makes that query start at boot time.
        if (lastProviderType == 0) {
          Logger.debug(TAG, "<-> resetLastUsageSnapshot()");
          this.lastSnapshot = null;
          setLastSnapshot(generateUsageSnapshot());

          clearUsageCache();
        }

        resetRegularUpdateTimerIfNecessary();

        break;
      }
      case RESET_REGULAR_TIMER: {
        resetRegularUpdateTimerIfNecessary();
        break;
      }
      default: {
        Logger.error(TAG, "We shouldn't be here! Unexpected message: "
                + engineMessage.what);
        break;
      }
    }
  }

  /**
   * Uses 15 seconds when the screen is On and one hour otherwise, including Unknown, with a first
   * run after 1 second.
   */
  public final RegularSyncTimer createRegularTimer(TriState triState) {
    long interval = triState == TriState.On ? SCREEN_ON_INTERVAL_MS : SCREEN_OFF_INTERVAL_MS;

    Logger.debug(TAG, "createRegularUpdateTimer with interval: " + interval);

    final TimerMessage message = this.timerMessage;
    RegularSyncTimer scheduledTimer = null;
    // Returns null until COLLECT_USAGE has created timerMessage; callers skip scheduling in that
    // case.
    if (message != null) {
      scheduledTimer = new RegularSyncTimer(TimeUnit.SECONDS.toMillis(1),
              interval, TimeUnit.MILLISECONDS);
      TimerScheduler.timerMessages.put(scheduledTimer, message);
    }

    return scheduledTimer;
  }

  /**
   * Synchronized so the reset does not overlap other synchronized methods of this object.
   */
  public final synchronized void clearUsageCache() {
    this.usageCache.clear();
  }

  /**
   * Builds a snapshot from counters queried between the last snapshot time and now, plus the
   * current network state and plan. It also updates the cached provider type from the result.
   */
  public final PlanState generateUsageSnapshot() {
    Logger.debug(TAG, "generateUsageSnapshot");

    final long currTime = System.currentTimeMillis();

    final NetworkContextMonitor networkContextMonitor = (NetworkContextMonitor)
            this.getOrCreateMonitor(MonitorType.NetworkContextMonitor);

    PlanState snapshot = new PlanState();

    // The provider is made on first use and reused until start clears it.
    if (usageProvider == null)
      usageProvider = new DataUsageProvider(engineContext);

    final DataUsageProvider dataUsageProvider = usageProvider;
    final long snapshotTimestamp = getSnapshotTimestamp();
    UsageResult dataUsageResult;
    try {
      dataUsageResult = dataUsageProvider.queryUsageRecords(snapshotTimestamp, currTime);
    } catch (IllegalStateException e) {
      Logger.error("DataUsageProvider",
              Logger.format("Problem fetching usage counters [%s], error [%s]", 0, e.getMessage()));
      dataUsageResult = null;
    }
    if (dataUsageResult == null) {
      dataUsageResult = new UsageResult(0);
    }

    final int providerType = getLastProviderType();

    int last = providerType;
    int snapshotType = dataUsageResult.daysSinceEpoch;

    // On a type change the cached value is updated, but only type 0 is written to persistent
    // context.
    if (last != snapshotType) {

      Logger.info(TAG, Logger.format(
              "<--> updateLastKnownDataUsageProviderTypeIfNecessary(lastKnown [%s], snapshot [%s]",
              last, snapshotType));

      if (snapshotType == 0) {
        ((PersistentStoreManager) getAlertRuleStore()).updatePersistentContext(SHARED_PREFERENCE_LAST_DATA_USAGE_PROVIDER_TYPE, String.valueOf(0));
      }

      lastProviderType = snapshotType;
    }

    Logger.debug(TAG, "queryAppCounters. appDataUsageCounters: " + dataUsageResult);

    snapshot.usage = dataUsageResult;
    snapshot.mobileNetwork = networkContextMonitor.mobileNetwork;
    snapshot.rat = networkContextMonitor.contextState.rat;
    snapshot.startTime = currTime;
    snapshot.wifiNetwork = networkContextMonitor.wifiNetwork;
    snapshot.timeOffset = TimeUtils.getTimeZoneOffsetSeconds();
    // The roaming state is stored in the snapshot's active field.
    snapshot.active = networkContextMonitor.isRoaming();

    final PlanConfig currPlanConfig = getPlanConfig(networkContextMonitor);
    snapshot.planConfig = currPlanConfig;
    Logger.debug(TAG, "snapshot.PlanConfig: " + snapshot.planConfig);

    return snapshot;
  }

  /**
   * Wi-Fi takes precedence over mobile. Roaming maps to Wifi with true or Roaming with true, and
   * otherwise to Wifi or Mobile with false. Returns null, with a warning, when neither is
   * connected or no plan matches.
   */
  public final PlanConfig getPlanConfig(NetworkContextMonitor networkContextMonitor) {
    ConnectivityState mobileNetwork = networkContextMonitor.contextState;
    PlanConfig currPlanConfig = null;
    if (mobileNetwork.wifiConnected) {
      if (networkContextMonitor.isRoaming()) {
        currPlanConfig = ((ServiceLocator) engineContext).getPlanConfig(PlanModeTypeEnum.Wifi, true);
      } else {
        currPlanConfig = ((ServiceLocator) engineContext).getPlanConfig(PlanModeTypeEnum.Wifi, false);
      }
    } else if (mobileNetwork.mobileConnected) {
      if (networkContextMonitor.isRoaming()) {
        currPlanConfig = ((ServiceLocator) engineContext).getPlanConfig(PlanModeTypeEnum.Roaming, true);
      } else {
        currPlanConfig = ((ServiceLocator) engineContext).getPlanConfig(PlanModeTypeEnum.Mobile, false);
      }
    }
    if (currPlanConfig == null) {
      Logger.warning(TAG, "planConfig == null. getIsWifiConnected: " + networkContextMonitor.contextState.wifiConnected
          + ". getIsMobileConnected: " + networkContextMonitor.contextState.mobileConnected);
    }
    return currPlanConfig;
  }

  /**
   * Loads the persisted type only while the cached value is -1; stored values other than -1 and 0
   * are ignored, leaving the cache at -1.
   */
  public final int getLastProviderType() {
    if (lastProviderType == NO_DATA_USAGE_PROVIDER_TYPE) {
      int storedType = ((PersistentStoreManager) getAlertRuleStore()).getIntContext(
              NO_DATA_USAGE_PROVIDER_TYPE,
              SHARED_PREFERENCE_LAST_DATA_USAGE_PROVIDER_TYPE);
      if (storedType == NO_DATA_USAGE_PROVIDER_TYPE || storedType == 0) {
        lastProviderType = storedType;
      }
    }
    return lastProviderType;
  }

  @Override
  public final void stop() {
    Logger.debug(TAG, "--> stop()");

    synchronized (this) {
      // Listener removal, health check time and timer cancellation run only while the handler is
      // ready.
      if (this.isHandlerReady()) {
        registerMonitorListeners();

        final PersistentStoreManager persistentStoreManager = (PersistentStoreManager) getAlertRuleStore();
        if (persistentStoreManager != null) {
          // Stores the stop time as the health check time, which the next initial update compares
          // with boot time and the new snapshot time.
          persistentStoreManager.updatePersistentContext(SHARED_PREFERENCE_ENGINE_HEALTH_CHECK_TIME, String.valueOf(System.currentTimeMillis()));
        }

        TimerScheduler.cancel(regularTimer);
        this.regularTimer = null;
        this.timerMessage = null;
      }
    }

    // Locks on the class like getInstance, so a concurrent getInstance does not return this
    // collector after it is cleared.
    synchronized (DataUsageCollector.class) {
      instance = null;
      this.listeners.clear();
    }

    Logger.debug(TAG, "<-- stop()");
  }

  /**
   * Caches the installed package monitor on first use and looks up the uid under that monitor's
   * lock. Returns null when no entry exists, warning for any uid except -1.
   */
  public final AppVersion getAppVersionForUid(int uid) {
    if (this.installedPackageMonitor == null) {
      this.installedPackageMonitor = (InstalledPackageMonitor) this
          .getOrCreateMonitor(MonitorType.InstalledPackageMonitor);
    }

    InstalledPackageMonitor monitor = this.installedPackageMonitor;
    synchronized (monitor) {
      AppVersion appVersion = (AppVersion) monitor.getAppVersionsByUid().get(uid);
      if (uid != -1 && appVersion == null) {
        Logger.warning("InstalledPackageMonitor",
                Logger.format("<--> getAppVersionForUid(%d) failed to find matching entity", uid));
      }
      return appVersion;
    }
  }

  /**
   * With no last snapshot, returns the wall-clock time of device boot, so a query then covers
   * everything since boot.
   */
  public final synchronized long getSnapshotTimestamp() {
    return lastSnapshot == null ? System.currentTimeMillis() - SystemClock.elapsedRealtime() : lastSnapshot.startTime;
  }


  public final synchronized PlanState getLastSnapshot() {
    return this.lastSnapshot;
  }
}
