/*
 * Opens the app's SQLite database through OrmLite at version 930, creating the entity tables on
 * first open and handing upgrades to UpgradeHelper. Each DAO is created on first request and then
 * kept in a field. A shared listener set hears about alert, plan and rule changes through short
 * AsyncTasks, each given this helper plus one payload, while migration progress is reported
 * synchronously. An in-memory map of total usage, keyed by time range, plan configs and filter, is
 * filled by cacheTotalUsage and raised by saved data usage in updateUsageCache. Both do nothing
 * until CacheEnabledTask has run.
 */
package app.db.upgrade;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import app.hibernation.Logger;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.velnovel.android.mdm.service.entities.AlertRule;
import com.velnovel.android.mdm.service.entities.App;
import com.velnovel.android.mdm.service.entities.AppVersion;
import com.velnovel.android.mdm.service.entities.Carrier;
import com.velnovel.android.mdm.service.entities.MobileNetwork;
import com.velnovel.android.mdm.service.entities.MobileSubscriber;
import com.velnovel.android.mdm.service.entities.PersistentContext;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.VelraNexAlertRule;
import com.velnovel.android.mdm.service.entities.VelraNexDevice;
import com.velnovel.android.mdm.service.entities.VelraNexGroup;
import com.velnovel.android.mdm.service.entities.VelraNexPlanConfig;
import com.velnovel.android.mdm.service.entities.VelraNexTriggeredAlert;
import com.velnovel.android.mdm.service.entities.VelraNexUsage;
import com.velnovel.android.mdm.service.entities.VelraNexUser;
import com.velnovel.android.mdm.service.entities.TriggeredAlert;
import com.velnovel.android.mdm.service.entities.Usage;
import com.velnovel.android.mdm.service.entities.UsageCategoryEnum;
import com.velnovel.android.mdm.service.entities.UsageFilterEnum;
import com.velnovel.android.mdm.service.entities.UsageStat;
import com.velnovel.android.mdm.service.entities.WidgetConfig;
import com.velnovel.android.mdm.service.entities.WifiNetwork;
import com.velnovel.android.mdm.service.entities.ZeroRatedAppRule;
import com.velnovel.android.mdm.service.entities.ZeroRatedTimeSlot;

import usagecache.TotalUsageCacheKey;
import usagecache.UsageDelta;
import plans.Alert;
import plans.Plan;
import plans.UsageRule;
import listeners.ListenerSet;
import sync.UpgradeMapping;
import cache.CacheKey;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class PersistentStoreHelper extends OrmLiteSqliteOpenHelper {


	private static final String TAG = "PersistentStoreHelper";
	public static final String databaseName = "mdm.db";
	/**
	 * Passed to the OrmLite helper; when an existing database file is at a lower version,
	 * onUpgrade runs with its old version and this one.
	 */
	private static final int databaseVersion = 930;
	public final Context context;
	public final String dbName;
	
	// Data Access Objects
	public Dao<AlertRule, Integer>      alertRuleDao      = null;
	/**
	 * Like the field above, these start null; where a getter exists below, it fills the field on
	 * first call, so a direct read before then sees null.
	 */
	public Dao<App, Integer> 			 appDao            = null;
	public Dao<AppVersion, Integer>     appVersionDao     = null;
	public Dao<MobileNetwork, Integer>  mobileNetworkDao  = null;
	public Dao<MobileSubscriber, Integer> 		mobileSubscriberDao 	= null;
	public Dao<PersistentContext, Integer>  	persistentContextDao 	= null;
	public Dao<PlanConfig, Integer> 	planConfigDao 	= null;
	public Dao<TriggeredAlert, Integer> triggeredAlertDao = null;
	public Dao<Usage, Integer> usageDao = null;
	public Dao<WifiNetwork, Integer> wifiNetworkDao = null;
	public Dao<VelraNexGroup, Integer>  velraNexGroupDao = null;	
	public Dao<VelraNexUser, Integer>  velraNexUserDao = null;
	public Dao<VelraNexDevice, Integer>  velraNexDeviceDao = null;
	public Dao<VelraNexPlanConfig, Integer>  velraNexPlanConfigDao = null;
	public Dao<VelraNexUsage, Integer>  velraNexUsageDao = null;
	public Dao<VelraNexAlertRule, Integer>  velraNexAlertRuleDao = null;
	public Dao<VelraNexTriggeredAlert, Integer>  velraNexTriggeredAlertDao = null;
	public Dao<ZeroRatedAppRule, Integer> zeroRatedAppRuleDao = null;
	public Dao<ZeroRatedTimeSlot, Integer> zeroRatedTimeSlotDao = null;
	public Dao<WidgetConfig, Integer> widgetConfigDao = null;
	public Dao<UsageStat, Integer> usageStatDao = null;
	
	/**
	 * Every pass over this set in this class, whether synchronous or in a task, holds the set's
	 * lock, so one notification pass never overlaps another.
	 */
	public final ListenerSet<SurveyCallbacks> listeners = new ListenerSet<SurveyCallbacks>();
	
	/**
	 * Run as execute(store, alert): doInBackground casts params[0] to the helper and params[1] to
	 * an Alert. It calls onTriggeredAlertChanged on each listener on the task's background thread
	 * while holding the listener lock, and returns the listener count.
	 */
	public static final class ConfigEventTask extends AsyncTask<Object, Long, Object> {

		@Override
		public final Object doInBackground(Object... params) {
			// A wrong argument order or type fails here with ClassCastException.
			PersistentStoreHelper store = (PersistentStoreHelper) params[0];
			Alert alert = (Alert) params[1];
			synchronized (store.listeners) {
				for (SurveyCallbacks l : store.listeners) {
					l.onTriggeredAlertChanged(alert);
				}
				// Returned inside the lock, so the count matches the listeners just called.
				return store.listeners.size();
			}
		}
	}
	
	/**
	 * Same contract as ConfigEventTask, but params[1] must be a Plan and each listener gets
	 * onPlanConfigChanged.
	 */
	public static final class SyncEventTask extends AsyncTask<Object, Long, Object> {

		@Override
		public final Object doInBackground(Object... params) {
			PersistentStoreHelper store = (PersistentStoreHelper) params[0];
			Plan plan = (Plan) params[1];
			synchronized (store.listeners) {
				for (SurveyCallbacks l : store.listeners) {
					l.onPlanConfigChanged(plan);
				}
				return store.listeners.size();
			}
		}
	}
	
	/**
	 * Same contract as ConfigEventTask, but params[1] must be a UsageRule and each listener gets
	 * onAlertRuleChanged.
	 */
	public static final class DataEventTask extends AsyncTask<Object, Long, Object> {

		@Override
		public final Object doInBackground(Object... params) {
			PersistentStoreHelper store = (PersistentStoreHelper) params[0];
			UsageRule rule = (UsageRule) params[1];
			synchronized (store.listeners) {
				for (SurveyCallbacks l : store.listeners) {
					l.onAlertRuleChanged(rule);
				}
				return store.listeners.size();
			}
		}
	}

	/**
	 * Running totals keyed by a time range that includes from and excludes to, plus plan config
	 * ids and a usage filter; every read and write in this class locks this map itself.
	 */
	public final HashMap<TotalUsageCacheKey, Long> totalUsageCache = new HashMap<TotalUsageCacheKey, Long>();
	/**
	 * While this is false, updateUsageCache and cacheTotalUsage do nothing. Only CacheEnabledTask
	 * sets it, and nothing here sets it back.
	 */
	public volatile boolean cachingEnabled = false;
	
	public final HashMap zeroRatedAppRuleCache = new java.util.HashMap();
	public final HashMap zeroRatedTimeSlotCache = new java.util.HashMap();
	
	/**
	 * Run as execute(store): switches caching on, tells each listener the store is ready, and
	 * returns how many listeners were told.
	 */
	public static final class CacheEnabledTask extends AsyncTask<Object, Long, Object> {

		@Override
		public final Object doInBackground(Object... params) {
			PersistentStoreHelper store = (PersistentStoreHelper) params[0];
			// The flag is set before onPersistentStoreReady runs, so listeners already see caching as enabled.
			store.cachingEnabled = true;
			int n = 0;
			synchronized (store.listeners) {
				for (Iterator<SurveyCallbacks> it = store.listeners.iterator(); it.hasNext();) {
					SurveyCallbacks l = it.next();
					// Listeners run on the task's background thread with the listener lock held.
					l.onPersistentStoreReady();
					n += 1;
				}
			}
			return n;
		}
	}
	
	
	
	/**
	 * Run as execute(store, delta): on a background thread and under the cache lock, adds the
	 * delta's amount to every cached total whose key matches, and returns whether any total
	 * changed.
	 */
	public static final class UpdateTotalUsageCacheTask extends AsyncTask<Object, Long, Object> {

		/**
		 * Shadows the outer TAG so this task's log lines carry their own tag.
		 */
		public final String TAG = "UpdateTotalUsageCacheTa";
		
		@Override
		public final Object doInBackground(Object... params) {
			
			final PersistentStoreHelper store = (PersistentStoreHelper) params[0];
			final UsageDelta delta = (UsageDelta) params[1];
			
			boolean result = false;
			
			synchronized (store.totalUsageCache) {
				for (Iterator<Map.Entry<TotalUsageCacheKey, Long>> actionIt = 
						store.totalUsageCache.entrySet().iterator(); actionIt.hasNext();) {
					
					Map.Entry<TotalUsageCacheKey, Long> action = actionIt.next();
					TotalUsageCacheKey key = (TotalUsageCacheKey) action.getKey();
					
					// The range includes from and excludes to: for a key from 1000 to 2000, a
					// delta at 1999 matches and one at 2000 does not.
					boolean hasTimetampInRange = delta.timestamp >= key.from && delta.timestamp < key.to;
					boolean hasPlanConfigInRange = key.planConfigIds.contains(delta.planConfigId);
					boolean hasZeroRatedValue = false;
					
					// All matches any delta. Both NonZeroRated filters match only deltas that are
					// not zero-rated, and ZeroRatedOnly matches only those that are. Any other
					// filter leaves the flag false, so the entry is skipped.
					switch (key.usageFilter) {
					case All:
						hasZeroRatedValue = true;
						break;
					case NonZeroRatedOnly:
						hasZeroRatedValue = !delta.isZeroRated;
						break;
					case NonZeroRatedWithUsagePermission:
						hasZeroRatedValue = !delta.isZeroRated;
						break;
					case ZeroRatedOnly:
						hasZeroRatedValue = delta.isZeroRated;
						break;
					default:
						break;
					}
					
					// A zero or negative amount never changes a total. Example: a key from 1000 to
					// 2000 with plan ids {7}, filter ZeroRatedOnly and cached value 500; a
					// zero-rated delta at 1500 for plan 7 with amount 120 passes every test, so
					// the total becomes 620.
					boolean condition = hasTimetampInRange && hasPlanConfigInRange && hasZeroRatedValue && (delta.amount > 0);
					if (!condition) 
						continue;
					
					Long cachedValue = (Long) action.getValue();
					
					Logger.debug(TAG, Logger.format(
							"<--> updateTotalUsageCache(" +
							"key [%s], " +
							"cachedValue [%d], " +
							"delta [%d])",
							key.name, 
							cachedValue, 
							delta.amount));
					
					// Writing through the entry updates the map during iteration without adding or
					// removing keys, so the iterator stays valid.
					action.setValue(cachedValue + delta.amount);
					result = true;
				}
			}
			
			// This Boolean goes to onPostExecute, which only logs it on the main thread.
			return result;
		}

		@Override
		public final void onPostExecute(Object result) {
			String message = Logger.format("<--> onPostExecute(%s)", String.valueOf((Boolean)result));
			Logger.debug(TAG, message);
		}
		
		
	}

	/**
	 * The null argument selects the default cursor factory; dbName always equals databaseName.
	 */
	public PersistentStoreHelper(Context context) {
		super(context, databaseName, null, databaseVersion);

		this.context = context;
		this.dbName = databaseName;
	}

	/**
	 * @return the alertRule
	 */
	public final Dao<AlertRule, Integer> getAlertRuleDao() {
		// The first call creates the DAO through OrmLite's getDao and keeps it. On SQLException
		// the error is logged, the field stays null and is returned, and the next call tries
		// again. The getters below follow the same pattern.
		if (null == alertRuleDao) {
			try {
				alertRuleDao = getDao(AlertRule.class);
			} 
			catch (SQLException sqle) {
				Logger.error(TAG, "Could not access table alert_rule");
			}
		}
		return alertRuleDao;
	}

	/**
	 * @return the app
	 */
	public final Dao<App, Integer> getAppDao() {
		if (null == appDao) {
			try {
				appDao = getDao(App.class);
			} 
			catch (SQLException sqle) {
				Logger.error(TAG, "Could not access table app");
			}
		}
		return appDao;
	}

	/**
	 * @return the appVersion
	 */
	public final Dao<AppVersion, Integer> getAppVersionDao() {
		if (null == appVersionDao) {
			try {
				appVersionDao = getDao(AppVersion.class);
			} 
			catch (SQLException sqle) {
				Logger.error(TAG, "Could not access table app_version");
			}
		}
		return appVersionDao;
	}
	
	public final Dao<MobileNetwork, Integer> getMobileNetworkDao() {
		if (null == mobileNetworkDao) {
			try {
				mobileNetworkDao = getDao(MobileNetwork.class);
			} 
			catch (SQLException sqle) {
				Logger.error(TAG, "Could not access table mobile_network");
			}
		}
		return mobileNetworkDao;
	}

	/**
	 * Errors are logged and rethrown, so the platform does not record the database as created at
	 * the current version.
	 */
	@Override
	public final void onCreate(SQLiteDatabase database, ConnectionSource connection) {
		// Runs when the platform opens a database file that has no version yet; all schema work
		// happens in createTables.
		Logger.debug(TAG, "--> onCreate()");
		try {
			createTables(connection);
		} 
		catch (Exception ex) {
			Logger.error(TAG, "Could not create database");
			throw new RuntimeException(ex);
		}
		Logger.debug(TAG, "<-- onCreate()");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase database, ConnectionSource connection, int oldVersion, int newVersion) {
		Logger.debug(TAG, Logger.format("--> onUpgrade (oldVersion [%d], newVersion [%d]", oldVersion, newVersion));
		try {
			// A lower requested version is only logged, and the schema is left unchanged.
			if (newVersion < oldVersion) {
				Logger.debug(TAG, "    Cannot downgrade database version");
			} 
			else {
				// Creates the shared UpgradeHelper instance once, checking again under the class
				// lock so two threads cannot both create it, before migrating.
				if (UpgradeHelper.instance == null) {
					synchronized (UpgradeHelper.class) {
						if (UpgradeHelper.instance == null) {
							UpgradeHelper.instance = new UpgradeHelper();
						}
					}
				}
				// Receives the context kept by the constructor and both version numbers; the
				// migration steps themselves live in UpgradeHelper.
				UpgradeHelper.performIncrementalUpdates(context, database, oldVersion, newVersion);
			}
		} 
		catch (Exception ex) {
			Logger.error(TAG, "Could not upgrade database");
		}
		finally {
			Logger.debug(TAG, "<-- onUpgrade()");
		}
	}

	public final Dao<MobileSubscriber, Integer> getMobileSubscriberDao() {
		if (null == mobileSubscriberDao) {
			try {
				mobileSubscriberDao = getDao(MobileSubscriber.class);
			} 
			catch (SQLException sqle) {
				Logger.error(TAG, "Could not access table mobile_subscriber");
			}
		}
		return mobileSubscriberDao;
	}

	public final Dao<PersistentContext, Integer> getPersistentContextDao() {
		if (null == persistentContextDao) {
			try {
				persistentContextDao = getDao(PersistentContext.class);
			} 
			catch (SQLException sqle) {
				Logger.error(TAG, "Could not access table persistent_context");
			}
		}
		return persistentContextDao;
	}

	public final Dao<PlanConfig, Integer> getPlanConfigDao() {
		if (null == planConfigDao) {
			try {
				planConfigDao = getDao(PlanConfig.class);
			} 
			catch (SQLException sqle) {
				Logger.error(TAG, "Could not access table plan_config");
			}
		}
		return planConfigDao;
	}

	public final Dao<TriggeredAlert, Integer> getTriggeredAlertDao() {
		if (null == triggeredAlertDao) {
			try {
				triggeredAlertDao = getDao(TriggeredAlert.class);
			} 
			catch (SQLException sqle) {
				Logger.error(TAG, "Could not access table triggered_alert");
			}
		}
		return triggeredAlertDao;
	}

	public final Dao<Usage, Integer> getUsageDao() {
		if (null == usageDao) {
			try {
				usageDao = getDao(Usage.class);
			} 
			catch (SQLException sqle) {
				Logger.error(TAG, "Could not access table usage");
			}
		}
		return usageDao;
	}

	public final Dao<WifiNetwork, Integer> getWifiNetworkDao() {
		if (null == wifiNetworkDao) {
			try {
				wifiNetworkDao = getDao(WifiNetwork.class);
			} 
			catch (SQLException sqle) {
				Logger.error(TAG, "Could not access table wifi_network");
			}
		}
		return wifiNetworkDao;
	}
	
	public final Dao<VelraNexGroup, Integer> getVelraNexGroupDao() {
		if(null == velraNexGroupDao) {
			try {
				velraNexGroupDao = getDao(VelraNexGroup.class);
			} 
			catch (SQLException sqle) {
				Logger.error(TAG, "Could not access table shared_plan_group");
			}		
		}
		return velraNexGroupDao;
	}
	
	public final Dao<VelraNexUser, Integer> getVelraNexUserDao() {
		if(null == velraNexUserDao) {
			try {
				velraNexUserDao = getDao(VelraNexUser.class);
			} 
			catch (SQLException sqle) {
				Logger.error(TAG, "Could not access table shared_plan_user");
			}		
		}
		return velraNexUserDao;
	}
	
	public final Dao<VelraNexDevice, Integer> getVelraNexDeviceDao() {
		if(null == velraNexDeviceDao) {
			try {
				velraNexDeviceDao = getDao(VelraNexDevice.class);
			} 
			catch (SQLException sqle) {
				Logger.error(TAG, "Could not access table shared_plan_device");
			}		
		}
		return velraNexDeviceDao;
	}

	public final Dao<VelraNexPlanConfig, Integer> getVelraNexPlanConfigDao() {
		if(null == velraNexPlanConfigDao) {
			try {
				velraNexPlanConfigDao = getDao(VelraNexPlanConfig.class);
			} 
			catch (SQLException sqle) {
				Logger.error(TAG, "Could not access table shared_plan_plan_config");
			}		
		}
		return velraNexPlanConfigDao;
	}
	
	public final Dao<VelraNexUsage, Integer> getVelraNexUsageDao() {
		if(null == velraNexUsageDao) {
			try {
				velraNexUsageDao = getDao(VelraNexUsage.class);
			} 
			catch (SQLException sqle) {
				Logger.error(TAG, "Could not access table shared_plan_usage");
			}		
		}
		return velraNexUsageDao;
	}
	
	public final Dao<VelraNexAlertRule, Integer> getVelraNexAlertRuleDao() {
		if(null == velraNexAlertRuleDao) {
			try {
				velraNexAlertRuleDao = getDao(VelraNexAlertRule.class);
			} 
			catch (SQLException sqle) {
				Logger.error(TAG, "Could not access table shared_plan_alert_rule");
			}		
		}
		return velraNexAlertRuleDao;
	}
	
	public final Dao<VelraNexTriggeredAlert, Integer> getVelraNexTriggeredAlertDao() {
		if(null == velraNexTriggeredAlertDao) {
			try {
				velraNexTriggeredAlertDao = getDao(VelraNexTriggeredAlert.class);
			} 
			catch (SQLException sqle) {
				Logger.error(TAG, "Could not access table shared_plan_triggered_alert");
			}		
		}
		return velraNexTriggeredAlertDao;	
	}
	
	public final Dao<ZeroRatedAppRule, Integer> getZeroRatedAppRuleDao() {
		if(null == zeroRatedAppRuleDao) {
			try {
				zeroRatedAppRuleDao = getDao(ZeroRatedAppRule.class);
			} 
			catch (SQLException sqle) {
				Logger.error(TAG, "Could not access table zero_rated_apps");
			}
		}
		return zeroRatedAppRuleDao;	
	}
	
	public final Dao<ZeroRatedTimeSlot, Integer> getZeroRatedTimeSlotDao() {
		if(null == zeroRatedTimeSlotDao) {
			try {
				zeroRatedTimeSlotDao = getDao(ZeroRatedTimeSlot.class);
			} 
			catch (SQLException sqle) {
				Logger.error(TAG, "Could not access table zero_rated_time_slot");
			}
		}
		return zeroRatedTimeSlotDao;	
	}
	
	public final Dao<WidgetConfig, Integer> getWidgetConfigDao() {
		if (null == widgetConfigDao) {
			try {
				widgetConfigDao = getDao(WidgetConfig.class);
			} 
			catch (SQLException sqle) {
				Logger.error(TAG, "Could not access table widget_config");
			}
		}
		return widgetConfigDao;
	}
	
	
	public final void notifyProgressChanged(final int value) {
		// Unlike the broadcast methods, this calls each listener right away on the caller's
		// thread, with the listener lock held for the whole pass.
		synchronized (listeners) {
			for (SurveyCallbacks l : listeners) {
				l.onPersistentStoreMigrationProgress(value);
			}
		}
	}
	
	public final void broadcastDataEvent(final UsageRule usageRule) {
        // Each broadcast starts a new task and returns at once. The argument order (this, payload)
        // is what the task's casts expect, and listeners are called on a background thread.
        new DataEventTask().execute(this, usageRule);
	}

	public final void broadcastSyncEvent(final Plan plan) {
        new SyncEventTask().execute(this, plan);
	}

	public final void broadcastConfigEvent(final Alert alert) {
        new ConfigEventTask().execute(this, alert);
	}
	
	/**
	 * Adds the delta of a saved data usage to the cached totals in the background.
	 * 
	 * @param savedUsage
	 */
	public final void updateUsageCache(final Usage savedUsage) {
		// Only saved data usage counts, and only while caching is on. The Usage must carry a
		// timestamp and a plan config, since both are dereferenced below.
		if (!cachingEnabled) 
			return;
		UsageCategoryEnum usageCat = savedUsage.getUsageCategory();
		if (usageCat != UsageCategoryEnum.Data) 
			return;
		long ts = savedUsage.getUsageTimestamp().getTime();		
		int pid = savedUsage.getPlanConfig().getId();
		// A zero or negative amount still reaches the task but changes no total.
		long amount = savedUsage.getTotalDeltaUsage(); 
		boolean isZeroRated = savedUsage.getIsZeroRated();
		
		UpdateTotalUsageCacheTask task = new UpdateTotalUsageCacheTask();
		final UsageDelta delta = new UsageDelta(ts, pid, amount, isZeroRated);
		// The cache is updated later on a background thread, so a read right after this method
		// returns may not yet include this amount.
		task.execute(new Object[] {this, delta});
	}

	public final void clearCaches() {
		Logger.debug(TAG, Logger.format("--> clearCaches(%d)", System.currentTimeMillis()));
		// Only the total usage map is emptied, under the same lock as the update task;
		// cachingEnabled keeps its value, so later cacheTotalUsage calls fill the map again.
		synchronized (totalUsageCache) {
			totalUsageCache.clear();
		}
		Logger.debug(TAG, "<-- clearCaches()");
	}

	/**
	 * Stores a computed total usage while caching is enabled.
	 *
	 * @param from
	 * @param to
	 * @param planConfigs
	 * @param usageFilter
	 * @param totalUsage
	 */
	public final void cacheTotalUsage(final long from, final long to, final List<PlanConfig> planConfigs, final UsageFilterEnum usageFilter, final long totalUsage) {
		// The flag is read under the cache lock, so nothing is stored while caching is off; an
		// existing entry with an equal key is replaced by the new total.
		synchronized (totalUsageCache) {
			if (cachingEnabled) {
				// Later deltas are added to this total only when their timestamp is at or after
				// from and before to.
				final CacheKey key = new TotalUsageCacheKey(from, to, planConfigs, usageFilter);
				synchronized (totalUsageCache) {
					totalUsageCache.put((TotalUsageCacheKey) key, Long.valueOf(totalUsage));
                    Logger.debug(TAG, Logger.format("cacheTotalUsage(%s => %d", key.name, Long.valueOf(totalUsage)));
				}
			}
		}
	}

	/**
	 * Tables are created in this order. The first failure skips all the tables after it and is
	 * logged and rethrown. Carrier and UpgradeMapping get tables
	 * here even though this class keeps no DAO for them.
	 */
	public final void createTables(ConnectionSource connection) {
		
		// Uses createTable, not createTableIfNotExists, so on a database that already holds one of
		// these tables, the first such call throws and the rest are skipped.
		Logger.debug(TAG, "--> createTables()");
		
		try {
		
			TableUtils.createTable(connection, AlertRule.class);
			TableUtils.createTable(connection, App.class);
			TableUtils.createTable(connection, AppVersion.class);
			TableUtils.createTable(connection, MobileNetwork.class);
			TableUtils.createTable(connection, MobileSubscriber.class);
			TableUtils.createTable(connection, PersistentContext.class);
			TableUtils.createTable(connection, PlanConfig.class);
			TableUtils.createTable(connection, TriggeredAlert.class);
			TableUtils.createTable(connection, WifiNetwork.class);
			TableUtils.createTable(connection, Usage.class);	
			TableUtils.createTable(connection, VelraNexGroup.class);
			TableUtils.createTable(connection, VelraNexUser.class);
			TableUtils.createTable(connection, VelraNexDevice.class);
			TableUtils.createTable(connection, VelraNexPlanConfig.class);
			TableUtils.createTable(connection, VelraNexUsage.class);
			TableUtils.createTable(connection, VelraNexAlertRule.class);
			TableUtils.createTable(connection, VelraNexTriggeredAlert.class);
									
			TableUtils.createTable(connection, Carrier.class);
			TableUtils.createTable(connection, ZeroRatedAppRule.class);
			TableUtils.createTable(connection, ZeroRatedTimeSlot.class);
			TableUtils.createTable(connection, WidgetConfig.class);	
			TableUtils.createTable(connection, UpgradeMapping.class);
			TableUtils.createTable(connection, UsageStat.class);
		}
		catch (Exception ex) {
			Logger.debug(TAG, Logger.format("Failed to create database [%s]", ex.getMessage()));
			throw new RuntimeException(ex);
		}
		finally {
			Logger.debug(TAG, "<-- createTables()");
		}
	}
}
