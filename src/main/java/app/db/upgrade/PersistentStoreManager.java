/*
 * Singleton data-access layer over an ORMLite helper: each method runs a query, insert, update or
 * delete through a DAO handed out by PersistentStoreHelper, logs the outcome, and turns
 * SQLException into a false, null, zero or empty result instead of throwing. initialize must
 * follow the call that creates the instance, because it builds the helper and sets started, which
 * later getInstance calls check. Multi-table deletes and the default-plan insert run inside
 * TransactionManager.callInTransaction, so their writes commit or roll back together. State shared
 * between calls lives in the helper: the per-PlanConfig zero-rated rule and time-slot caches
 * guarded by this object's lock, the total-usage cache and the listeners. This object also keeps a
 * cached terms-of-use flag and date. Usage totals and buckets are read with raw SQL built by the
 * static builders at the end, which combine a category, a half-open time window, a plan-config IN
 * list and a flag clause.
 */
package app.db.upgrade;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.ColumnArg;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.velnovel.android.mdm.service.entities.AlertRule;
import com.velnovel.android.mdm.service.entities.App;
import com.velnovel.android.mdm.service.entities.AppVersion;
import com.velnovel.android.mdm.service.entities.IntervalTypeEnum;
import com.velnovel.android.mdm.service.entities.MobileNetwork;
import com.velnovel.android.mdm.service.entities.MobileSubscriber;
import com.velnovel.android.mdm.service.entities.PersistentContext;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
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
import com.velnovel.android.mdm.service.entities.WifiNetwork;
import com.velnovel.android.mdm.service.entities.ZeroRatedAppRule;
import com.velnovel.android.mdm.service.entities.ZeroRatedTimeSlot;
import com.velnovel.android.mdm.service.utils.AlarmRuleType;
import com.velnovel.android.mdm.service.utils.TimeUtils;
import com.velnovel.android.mdm.service.utils.FileUtils;
import com.velnovel.android.mdm.service.utils.PeriodBoundary;
import com.velnovel.android.mdm.service.utils.RemainingUsageCalculator;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import engine.EngineContext;
import engine.PersistentStore;

import app.context2.ServiceLocator;

import app.hibernation.Logger;

import plans.Plan;

import provider.ForecastUtil;

import storage.AlertRuleStore;

import util.StringUtils;

import usage.trim.DbTrimHelper;
import usage.trim.UsageTableTrim;

import usagecache.TotalUsageCacheKey;

/**
 * Access point for the persistent store.
 */
public final class PersistentStoreManager implements PersistentStore, AlertRuleStore {
	
	private static final String TAG = "PersistentStoreManager";
	/**
	 * Written under the class lock in getInstance and read without it; volatile lets the unlocked
	 * read in the double-checked pattern see a fully built instance.
	 */
	public static volatile PersistentStoreManager instance;
	/**
	 * Set only by initialize; until it is true, every getInstance call after the creating one
	 * throws.
	 */
	public boolean started;
	
	// Helper that does all the work for us
	public PersistentStoreHelper helper;
	// Date we store in the PersistentContext table - Long
	public Date termsAcceptedDate = null;
	// Value indicating validated accepted Terms of Use - Boolean
	public Boolean termsAccepted;
	
	/**
	 * The call that creates the instance returns it without checking started. Any later call
	 * throws IllegalStateException until initialize has run, so initialize must follow the
	 * creating call before any other caller asks for the instance.
	 */
	public static PersistentStoreManager getInstance() {
		if (null == PersistentStoreManager.instance) {
			synchronized (PersistentStoreManager.class) {
				if (null == PersistentStoreManager.instance) {
					Logger.debug(TAG, "<--> getInstance(++ CREATED ++)");
					PersistentStoreManager.instance = new PersistentStoreManager();
				}
			}
		}
		else if (!PersistentStoreManager.instance.started)
			throw new IllegalStateException("The " + TAG + " has not been started yet!");
		return PersistentStoreManager.instance;
	}
	
	/**
	 * @param locator must be a {@link ServiceLocator} instance; anything else will cause a 
	 * ClassCastException. 
	 * */
	@Override
	public final void initialize(EngineContext locator) {
		// Any EngineContext that is not a ServiceLocator fails here with ClassCastException.
		// started is set only after the helper exists, so if the helper constructor throws,
		// getInstance keeps throwing.
		this.helper = new PersistentStoreHelper(((ServiceLocator)locator).getContext());
		this.started = true;
	}
	
	/**
	 * Null until initialize has run; every DAO call in this class goes through this helper.
	 */
	@Override
	public final PersistentStoreHelper getHelper() {
		return this.helper;
	}
	
	///////////////////////////////////////////////////////////////////////////
	// App
	///////////////////////////////////////////////////////////////////////////
	
	@Override
	public final App fetchAppByPackageName(final String packageName) {
		// Returns the first row whose package_name equals the argument, or null when none matches
		// or the query fails.
		App rv = null;
		try {
			QueryBuilder<App, Integer> queryBuilder = helper.getAppDao().queryBuilder();
			queryBuilder.where().eq("package_name", packageName);
			rv = queryBuilder.queryForFirst();
			Logger.debug(TAG, Logger.format("<--> fetchAppByPackageName(%s)", null == rv ? "null" : rv.toString()));
		}
		catch (SQLException e) {
			Logger.error(TAG, Logger.format("<--> fetchAppByPackageName(error [%s])", e.getMessage()));
		}
		return rv;
	}
	
	@Override
	public final boolean createAppVersion(final AppVersion appVersion) {
		boolean rv = false;
		
		try {
			// create returns the number of rows inserted, so true means exactly one row was
			// written.
			int result = helper.getAppVersionDao().create(appVersion);
			rv = (result == 1);
			Logger.debug(TAG, Logger.format("<--> createAppVersion(%s)", appVersion.toString()));
		}
		catch (SQLException e) {
			Logger.error(TAG, Logger.format("<--> createAppVersion(error [%s])", e.getMessage()));
		}
		return rv;
	}
	
	@Override
	public final boolean updateApp(final App app) {
		boolean rv = false;
		
		try {
			// update returns the number of rows changed, so an App whose id is not stored gives
			// false without an exception.
			int result = helper.getAppDao().update(app);
			rv = (result == 1);
			Logger.debug(TAG, Logger.format("<--> updateApp(%s)", app.toString()));
		}
		catch (SQLException e) {
			Logger.error(TAG, Logger.format("<--> updateApp(error [%s])", e.getMessage()));
		}
		return rv;
	}
	
	public final ArrayList<AppVersion> fetchAllDistinctAppVersions() {
		ArrayList<AppVersion> rv = new ArrayList<>();
		
		try {
			// Groups on the five columns and keeps the lowest id of each group, so one AppVersion
			// comes back per distinct combination; e.g. three rows sharing all five values with
			// ids 4, 9 and 12 yield only id 4. AppVersionRowMapper turns each id row into an
			// AppVersion.
			String distinctAppVersionSql = "SELECT MIN(id) FROM app_version " +
					"GROUP BY version_string, app_id, locale, market_type, installer_package";
			Dao<AppVersion, Integer> dao = helper.getAppVersionDao();
			RawRowMapper<AppVersion> rowMapper = new AppVersionRowMapper(dao);
			GenericRawResults<AppVersion> queryResults = dao.queryRaw(distinctAppVersionSql, rowMapper);
			rv.addAll(queryResults.getResults());
			
			Logger.debug(TAG, Logger.format("<--> fetchAllDistinctAppVersions([%d])", rv.size()));
		}
		catch (Exception e) {
			// Any exception, not only SQLException, ends here; the results are added only after
			// getResults returns, so the list is then empty.
			Logger.error(TAG, Logger.format("<--> fetchAllDistinctAppVersions(error [%s])", e.getMessage()));
		}
		return rv;
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Shared Plan Config
	///////////////////////////////////////////////////////////////////////////
	
	@Override
	public final boolean updateVelraNexAlertRule(final VelraNexAlertRule velraNexAlertRule) {
		boolean rv = false;
		
		try {
			// The data event is broadcast after any update that does not throw, even when no row
			// matched and rv is false.
			rv = helper.getVelraNexAlertRuleDao().update(velraNexAlertRule) == 1;
			Logger.debug(TAG, Logger.format("<--> updateVelraNexAlertRule(%s)", velraNexAlertRule.toString()));
			this.helper.broadcastDataEvent(velraNexAlertRule);
		}
		catch (SQLException e) {
			Logger.error(TAG, Logger.format("<--> updateVelraNexAlertRule(error [%s])", e.getMessage()));
		}
		return rv;
	}
	
	@Override
	public final boolean deleteVelraNexAlertRule(final VelraNexAlertRule alertRule) {
		boolean rv = false;
		
		try {
			// Both deletes run in one transaction: triggered alerts that point at the rule go
			// before the rule itself, and a rule that no longer exists still commits the
			// triggered-alert delete with a false result. Any exception in the callable rolls both
			// deletes back and reaches the catch as an SQLException.
			rv = TransactionManager.callInTransaction(this.helper.getConnectionSource(), new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					DeleteBuilder<VelraNexTriggeredAlert, Integer> triggeredAlertDeleter = helper.getVelraNexTriggeredAlertDao().deleteBuilder();
					triggeredAlertDeleter.where().eq("shared_plan_alert_rule_id", alertRule);
					int deletedCount = triggeredAlertDeleter.delete();
					
					int numDeleted = helper.getVelraNexAlertRuleDao().delete(alertRule);				
					Logger.debug(TAG, Logger.format("<--> deleteVelraNexAlertRule(Id [%d] => TriggeredAlerts [%d], Rule [%d])", alertRule.getId(), deletedCount, numDeleted));
					// The broadcast is sent inside the callable, before the transaction commits.
					helper.broadcastDataEvent(alertRule);
					
					return numDeleted == 1;
				}
			}).booleanValue();
		}
		catch (SQLException e) {
			Logger.error(TAG, Logger.format("<--> deleteVelraNexAlertRule(Id [%d], Error [%s])", alertRule.getId(), e.getMessage()));
		}
		return rv; 
	}
	
	@Override
	public final boolean createVelraNexAlertRule(final VelraNexAlertRule velraNexAlertRule) {
		boolean rv = false;
		
		try {
			// As in updateVelraNexAlertRule, the broadcast follows any insert that does not throw,
			// whatever the row count.
			rv = helper.getVelraNexAlertRuleDao().create(velraNexAlertRule) == 1;
			Logger.debug(TAG, Logger.format("<--> createVelraNexAlertRule(%s)", velraNexAlertRule.toString()));
			this.helper.broadcastDataEvent(velraNexAlertRule);
		}
		catch (SQLException e) {
			Logger.error(TAG, Logger.format("<--> createVelraNexAlertRule(error [%s])", e.getMessage()));
		}
		return rv;
	}
	
	public final boolean updateVelraNexTriggeredAlert(final VelraNexTriggeredAlert triggeredAlert) {
		boolean rv = false;
		
		try {
			rv = helper.getVelraNexTriggeredAlertDao().update(triggeredAlert) == 1;
			Logger.debug(TAG, Logger.format("<--> updateVelraNexTriggeredAlert(%s)", triggeredAlert.toString()));
			// Unlike the rule methods, a triggered-alert update broadcasts a config event rather
			// than a data event.
			this.helper.broadcastConfigEvent(triggeredAlert);
		}
		catch (SQLException e) {
			Logger.error(TAG, Logger.format("<--> updateVelraNexTriggeredAlert(error [%s])", e.getMessage()));
		}
		return rv;
	}
	
	public final boolean updateVelraNexPlanConfig(final VelraNexPlanConfig velraNexPlanConfig) {
		boolean rv = false;
		
		try {
			rv = helper.getVelraNexPlanConfigDao().update(velraNexPlanConfig) == 1;
			Logger.debug(TAG, Logger.format("<--> updateVelraNexPlanConfig(%s)", velraNexPlanConfig.toString()));
			// The helper caches are cleared before the sync event is sent, and both steps run
			// whether or not a row was updated.
			this.helper.clearCaches();
			this.helper.broadcastSyncEvent(velraNexPlanConfig);
		}
		catch (SQLException e) {
			Logger.error(TAG, Logger.format("<--> updateVelraNexPlanConfig(error [%s])", e.getMessage()));
		}
		return rv;
	}
	
	public final boolean updateVelraNexGroup(final VelraNexGroup group) {
		boolean rv = false;
		
		try {
			rv = helper.getVelraNexGroupDao().update(group) == 1;
			Logger.debug(TAG, Logger.format("<--> updateVelraNexGroup(%s)", group.toString()));
		}
		catch (SQLException e) {
			Logger.error(TAG, Logger.format("<--> updateVelraNexGroup(error [%s])", e.getMessage()));
		}
		return rv;
	}
	
	public final boolean updateVelraNexUser(final VelraNexUser user) {
		boolean rv = false;
		
		try {
			// The row count from update is ignored, so any call that does not throw returns true.
			helper.getVelraNexUserDao().update(user);
			Logger.debug(TAG, Logger.format("<--> updateVelraNexUser(%s)", user.toString()));
			rv = true;
		}
		catch (SQLException e) {
			Logger.error(TAG, Logger.format("<--> updateVelraNexUser(error [%s])", e.getMessage()));
		}
		return rv;
	}
	
	public final List<VelraNexGroup> fetchAllVelraNexGroups() {
		List<VelraNexGroup> rv = new ArrayList<>();
		
		try {
			// On failure the empty list made above is returned; on success it is the DAO's own
			// list.
			rv = helper.getVelraNexGroupDao().queryForAll();
			Logger.debug(TAG, Logger.format("<--> fetchAllVelraNexGroups(=> [%d])", rv.size()));
		}
		catch (SQLException e) {
			Logger.error(TAG, Logger.format("<--> fetchAllVelraNexGroups(error [%s])", e.getMessage()));
		}
		return rv;
	}
	
	public final VelraNexUser fetchVelraNexUserByGroupAndName(final VelraNexGroup group, final String displayName) {
		VelraNexUser rv = null;
		
		try {
			QueryBuilder<VelraNexUser, Integer> queryBuilder = helper.getVelraNexUserDao().queryBuilder();
			// A non-null name is matched with LIKE and no wildcards are added, so only wildcard
			// characters inside the name itself widen the match. A null name matches only rows
			// whose display_name IS NULL. The first matching user, or null, is returned.
			if (null != displayName) {
				queryBuilder.where().in("shared_plan_group_id", group).and().like("display_name", displayName);
			}
			else {
				queryBuilder.where().in("shared_plan_group_id", group).and().isNull("display_name");
			}
			rv = queryBuilder.queryForFirst();
			Logger.debug(TAG, Logger.format("<--> fetchVelraNexUserByGroupAndName(%d,%s => [%s])", group.getId(), displayName, null == rv ? "null" : rv.toString()));
		}
		catch (SQLException e) {
			Logger.error(TAG, Logger.format("<--> fetchVelraNexUserByGroupAndName(error [%s])", e.getMessage()));
		}
		return rv;
	}
	
	@Override
	public final VelraNexAlertRule fetchVelraNexAlertRuleByName(final VelraNexPlanConfig velraNexConfig, final String ruleName) {
		VelraNexAlertRule rv = null;
		
		try {
			QueryBuilder<VelraNexAlertRule, Integer> queryBuilder = helper.getVelraNexAlertRuleDao().queryBuilder();
			// Matches on both the shared plan config and the exact rule name; the first such rule
			// or null is returned.
			queryBuilder.where()
			.eq("shared_plan_plan_config_id", velraNexConfig)
			.and().eq("name", ruleName);
			rv = queryBuilder.queryForFirst();
			Logger.debug(TAG, Logger.format("<--> fetchVelraNexAlertRuleForVelraNexConfigByName(%d,%s => [%s])", velraNexConfig.getId(), ruleName, null == rv ? "null" : rv.toString()));
		}
		catch (SQLException e) {
			Logger.error(TAG, Logger.format("<--> fetchVelraNexAlertRuleForVelraNexConfigByName(error [%s])", e.getMessage()));
		}
		return rv;
	}
		
	public final boolean createMobileSubscriber2(final MobileSubscriber mobileSubscriber) {
		boolean rv = false;
		
		final SubscriberSaveCallable saveCallable = new SubscriberSaveCallable(this, mobileSubscriber);
		
		try {
			// SubscriberSaveCallable does the saving; running it through callInTransaction makes
			// its writes commit or roll back together, and any failure ends here as false.
			rv = TransactionManager.callInTransaction(this.helper.getConnectionSource(), saveCallable).booleanValue();
		}
		catch (SQLException e) {
			Logger.error(TAG, Logger.format("<--> createMobileSubscriber(error [%s])", e.getMessage()));
		}
		return rv;
	}
	
	public final boolean deleteZeroRatedAppRulesForPlanConfig(final PlanConfig planConfig) {
		boolean rv = false;
		
		try {
			rv = TransactionManager.callInTransaction(this.helper.getConnectionSource(), new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					// The cache refresh runs inside the callable right after the delete, so the
					// cached rules for this plan config are rebuilt in the same call. TRUE is
					// returned whenever nothing throws, whatever the number of rows deleted.
					DeleteBuilder<ZeroRatedAppRule, Integer> deleteBuilder = helper.getZeroRatedAppRuleDao().deleteBuilder();
					deleteBuilder.where().eq("plan_config_id", planConfig);
					deleteBuilder.delete();
					Logger.debug(TAG, "<--> deleteZeroRatedAppRulesForPlanConfig");
					
					refreshZeroRatedAppRulesMap(planConfig);
					
					return Boolean.TRUE;
				}
			}).booleanValue();
		}
		catch (Exception e) {
			Logger.error(TAG, Logger.format("<--> deleteZeroRatedAppRulesForPlanConfig(error [%s])", e.getMessage()));
		}
		return rv;
	}
	
	@Override
	public final List<PlanConfig> fetchAllPlans() {
		List<PlanConfig> rv = new ArrayList<>();
		
		try {
			QueryBuilder<PlanConfig, Integer> queryBuilder = helper.getPlanConfigDao().queryBuilder();
			// Plans without a usage limit are left out
			queryBuilder.where().ne("usage_limit", 0);
			// An error leaves the empty list made above.
			rv = queryBuilder.query();
			Logger.debug(TAG, Logger.format("<--> fetchAllPlans(=> [%d])", rv.size()));
		}
		catch (SQLException e) {
			Logger.error(TAG, Logger.format("<--> fetchAllPlans(error [%s])", e.getMessage()));
		}
		return rv;
	}
	
	/**
	 * The plans the user has configured, out of all stored plans.
	 */
	public final List<PlanConfig> fetchUserPlans() {
		List<PlanConfig> rv = new ArrayList<>();
		// Built on fetchAllPlans, so a configured plan whose usage_limit is 0 is left out as well.
		for (PlanConfig planConfig : fetchAllPlans()) {
			if (planConfig.getIsConfigured()) {
				rv.add(planConfig);
			}
		}
		return rv;
	}
	
	public final List<PlanConfig> fetchPlansForMobileSubscriber(final MobileSubscriber mobileSubscriber) {
		List<PlanConfig> rv = new ArrayList<>();
		
		try {
			// The read of existing plans and the insert of missing defaults run in one
			// transaction; a failure rolls the inserts back and the method returns the empty list.
			rv = TransactionManager.callInTransaction(this.helper.getConnectionSource(), new Callable<List<PlanConfig>>() {
				@Override
				public List<PlanConfig> call() throws Exception {
					Dao<PlanConfig, Integer> planConfigDao = helper.getPlanConfigDao();
					
					// all the plans we already have
					List<PlanConfig> currentPlans = planConfigDao.queryForEq("mobile_subscriber_id", mobileSubscriber);
					// all the plans that we're going to want to add
					ArrayList<PlanConfig> newPlans = new ArrayList<PlanConfig>();
					//// Configure the date clamp values for new plans ////
					Date now = new Date(System.currentTimeMillis());
					final int initInterval = 1;
					final Date initPeriodStartTime = null;
					final PeriodBoundary initPeriodBoundary = PeriodBoundary.StartBoundary;
					// Every default plan made in this call gets the same start date: now, clamped
					// by TimeUtils for a monthly interval of count 1 at its start boundary, with
					// no period start time given.
					final Date clampedDate = TimeUtils.clampDateToIntervalBoundary(now, IntervalTypeEnum.Monthly, initInterval, initPeriodStartTime, initPeriodBoundary);
					
					// Add each plan type if it doesn't exist in the database already
					addDefaultPlan(PersistentStoreManager.this, currentPlans, newPlans, mobileSubscriber, PlanModeTypeEnum.Mobile, clampedDate, false);
					// Together with the Mobile call above, four mode and roaming pairs are
					// checked: Mobile not roaming, Roaming roaming, Wifi not roaming and Wifi
					// roaming. A pair is added only when no existing plan has that mode and
					// roaming flag; e.g. a subscriber with only a Mobile non-roaming plan gets the
					// other three.
					addDefaultPlan(PersistentStoreManager.this, currentPlans, newPlans, mobileSubscriber, PlanModeTypeEnum.Roaming, clampedDate, true);
					addDefaultPlan(PersistentStoreManager.this, currentPlans, newPlans, mobileSubscriber, PlanModeTypeEnum.Wifi, clampedDate, false);
					addDefaultPlan(PersistentStoreManager.this, currentPlans, newPlans, mobileSubscriber, PlanModeTypeEnum.Wifi, clampedDate, true);
					
					// Now, make sure we store the new plans in the database
					if (newPlans.size() > 0) {
						// The batch insert runs only when something is missing;
						// PlanConfigBatchInsert writes the new plans through planConfigDao.
						planConfigDao.callBatchTasks(new PlanConfigBatchInsert(newPlans, planConfigDao));
					}
					
					Logger.debug(
							TAG, 
							Logger.format("<--> fetchPlansForMobileSubscriber(%d => [%d + %d])", mobileSubscriber.getId(), currentPlans.size(), newPlans.size()));
					// add and return our combined collection
					currentPlans.addAll(newPlans);
					// Existing plans come first in the returned list, then the new ones in the
					// order they were added.
					return currentPlans;
				}
			});
		}
		catch (SQLException e) {
			Logger.error(TAG, Logger.format("<--> fetchPlansForMobileSubscriber(error [%s])", e.getMessage()));
		}
		return rv;
	}
	
	////////////////////////////////////////////////////////////////////////
	// Mobile Subscriber
	////////////////////////////////////////////////////////////////////////
	
	public final MobileSubscriber fetchMobileSubscriber(final String subscriberId) {
		MobileSubscriber mobileSubscriber = null;
		
		try {
			QueryBuilder<MobileSubscriber, Integer> queryBuilder = helper.getMobileSubscriberDao().queryBuilder();
			mobileSubscriber = queryBuilder.queryForFirst();
			Logger.debug(TAG, Logger.format("<--> fetchMobileSubscriber(%s => [%s])", subscriberId, null == mobileSubscriber ? "null" : mobileSubscriber.toString()));
		}
		catch (SQLException e) {
			Logger.error(TAG, Logger.format("<--> fetchMobileSubscriber(error [%s])", e.getMessage()));
		}
		return mobileSubscriber;
	}
	
	public final boolean deleteExistingSubscribers() {
		boolean rv = false;
		
		try {
			// The delete builder has no where clause, so every row of the table goes; true means
			// the statement ran, even if it removed zero rows.
			long numSubscribersDeleted = helper.getMobileSubscriberDao().deleteBuilder().delete();
			Logger.debug(TAG, Logger.format("<--> deleteExistingSubscribers([%d])", numSubscribersDeleted));
			rv = true;
		}
		catch (SQLException e) {
			Logger.error(TAG, Logger.format("<--> deleteExistingSubscribers(error [%s])", e.getMessage()));
		}
		return rv;
	}
	
	////////////////////////////////////////////////////////////////////////
	// Plan Config
	////////////////////////////////////////////////////////////////////////
	
	public final boolean updatePlanConfig(final PlanConfig config) {
		boolean rv = false;
		
		try {
			// RemainingUsageCalculator's static cache and the helper caches are cleared, and the
			// sync event is sent, after any update that does not throw.
			rv = helper.getPlanConfigDao().update(config) == 1;
			Logger.debug(TAG, Logger.format("<--> updatePlanConfig(%s)", config.toString()));
			RemainingUsageCalculator.cache.clear();
			this.helper.clearCaches();
			this.helper.broadcastSyncEvent(config);
		}
		catch (SQLException e) {
			Logger.error(TAG, Logger.format("<--> updatePlanConfig(error [%s])", e.getMessage()));
		}
		return rv;
	}
	
	public final boolean wipeZeroRatedTimeSlotsForPlanConfig(final PlanConfig planConfig) {
		boolean rv = false;
		
		try {
			// Same shape as deleteZeroRatedAppRulesForPlanConfig: the delete and the cache call
			// run in one transaction, and the result is TRUE unless something throws.
			rv = TransactionManager.callInTransaction(this.helper.getConnectionSource(), new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					DeleteBuilder<ZeroRatedTimeSlot, Integer> builder = helper.getZeroRatedTimeSlotDao().deleteBuilder();
					builder.where().eq("plan_config_id", planConfig);
					builder.delete();
					Logger.debug(TAG, "<--> wipeZeroRatedTimeSlotsForPlanConfig");
					
					refreshZeroRatedTimeSlotMap(planConfig);
					
					return Boolean.TRUE;
				}
			}).booleanValue();
		}
		catch (Exception ex) {
			Logger.error(
					TAG, 
					Logger.format("<--> wipeZeroRatedTimeSlotsForPlanConfig(error [%s])", ex.getMessage()));
		}
		return rv;
	}
	
	/**
	 * Rules are cached per PlanConfig in helper.zeroRatedAppRuleCache under this object's lock. The list
	 * returned is the cached list itself, shared by every caller. A failed query returns an empty
	 * list that is not cached, so the next call queries again.
	 */
	public final List<ZeroRatedAppRule> fetchAllZeroRatedAppRulesForPlanConfig(final PlanConfig planConfig) {
		Logger.debug(
				TAG,
				"fetchAllZeroRatedAppRulesForPlanConfig. PlanConfig: " + planConfig);
		
		List<ZeroRatedAppRule> rulesList;
		// The HashMap itself is not thread-safe; every read and write of it in this class happens
		// inside synchronized (this).
		final HashMap<PlanConfig, List<ZeroRatedAppRule>> cache = helper.zeroRatedAppRuleCache;
		
		// The lookup and the query run under one lock, so two callers that miss the same plan
		// config load it only once; the lock is held for the whole database query.
		synchronized (this) {
			// Get cache if we have it
			rulesList = cache.get(planConfig);
			
			// Cache doesn't contain reqd list
			if (null == rulesList) {
				try {
					// Tell Dao which object we're going to query
					QueryBuilder<ZeroRatedAppRule, Integer> queryBuilder = helper.getZeroRatedAppRuleDao().queryBuilder();
					// in with a single object gives an IN list of one id, matching the same rows
					// as eq on plan_config_id.
					queryBuilder.where().in("plan_config_id", planConfig);
					
					// Get the results from our query
					List<ZeroRatedAppRule> dbRulesList = queryBuilder.query();
					
					// Add to our cache
					rulesList = dbRulesList;
					cache.put(planConfig, rulesList);
					Logger.debug(TAG, Logger.format("<--> fetchAllZeroRatedAppRulesForPlanConfig(planConfig [%d] > [%d])", planConfig.getId(), rulesList.size()));
				}
				catch (SQLException e) {
					rulesList = new ArrayList<>();
					Logger.error(TAG, Logger.format("<--> fetchAllZeroRatedAppRulesForPlanConfig(SQLException [%s])", e.getMessage()));
				}
				catch (Exception ex) {
					rulesList = new ArrayList<>();
					Logger.error(TAG, Logger.format("<--> fetchAllZeroRatedAppRulesForPlanConfig(error [%s])", ex.getMessage()));
				}
			}
		}
		
		return rulesList;
	}
	
	/**
	 * Drops the cached zero-rated app rules of the plan config and loads them again.
	 */
	public final void refreshZeroRatedAppRulesMap(final PlanConfig planConfig) {
		Logger.debug(
				TAG, 
				"refreshZeroRatedAppRulesMapForPlanConfig planConfig: " + planConfig);
		// The entry is dropped under the lock. The reload then takes the lock again inside
		// fetchAllZeroRatedAppRulesForPlanConfig, so the two steps are separate critical
		// sections.
		final HashMap<PlanConfig, List<ZeroRatedAppRule>> cache = helper.zeroRatedAppRuleCache;
		
		synchronized (this) {
			// Get cache if we have it
			final List<ZeroRatedAppRule> rulesList = cache.get(planConfig);
			
			// Cache contains reqd list
			if (null != rulesList) {
				// Remove the existing cache so we reload the data
				cache.remove(planConfig);
			}
		}
		
		// Force refresh of cache
		fetchAllZeroRatedAppRulesForPlanConfig(planConfig);
	}
	
	/**
	 * Uses the same caching rules as the app-rule cache, but stored in helper.zeroRatedTimeSlotCache.
	 */
	public final List<ZeroRatedTimeSlot> fetchAllZeroRatedTimeSlotsForPlanConfig(final PlanConfig planConfig) {
		Logger.debug(
				TAG, 
				"fetchAllZeroRatedTimeSlotsForPlanConfig. PlanConfig: " + planConfig);
		
		List<ZeroRatedTimeSlot> timeSlotList;
		// This is the same lock as the app-rule cache, so a time-slot load and an app-rule load
		// never run at the same time.
		final HashMap<PlanConfig, List<ZeroRatedTimeSlot>> cache = helper.zeroRatedTimeSlotCache;
		
		synchronized (this) {
			// Get cache if we have it
			timeSlotList = cache.get(planConfig);
			
			// Cache doesn't contain reqd list
			if (null == timeSlotList) {
				try {
					// Tell Dao which object we're going to query
					QueryBuilder<ZeroRatedTimeSlot, Integer> queryBuilder = helper.getZeroRatedTimeSlotDao().queryBuilder();
					queryBuilder
					.where()
					.in("plan_config_id", planConfig);
					// orderBy with false sorts by id descending, so the most recently inserted
					// slot comes first in the cached list.
					queryBuilder.orderBy("id", false);
					
					// Get the results from our query
					List<ZeroRatedTimeSlot> dbTimeSlotList = queryBuilder.query();
					
					// Add to our cache
					timeSlotList = dbTimeSlotList;
					cache.put(planConfig, timeSlotList);
					Logger.debug(
							TAG, 
							Logger.format("<--> fetchAllZeroRatedTimeSlotsForPlanConfig(planConfig [%d] > [%d])",
									planConfig.getId(), 
									timeSlotList.size()));
				}
				catch (SQLException e) {
					timeSlotList = new ArrayList<>();
					Logger.error(
							TAG, 
							Logger.format("<--> fetchAllZeroRatedTimeSlotsForPlanConfig(SQLException [%s])", e.getMessage()));
				}
				catch (Exception ex) {
					timeSlotList = new ArrayList<>();
					Logger.error(
							TAG,
							Logger.format("<--> fetchAllZeroRatedTimeSlotsForPlanConfig(error [%s])", ex.getMessage()));
				}
			}
		}
		return timeSlotList;
	}
	
	/**
	 * Drops the cached zero-rated time slots of the plan config.
	 */
	public final void refreshZeroRatedTimeSlotMap(final PlanConfig planConfig) {
		Logger.debug(
				TAG, 
				"refreshZeroRatedTimeSlotMapForPlanConfig planConfig: " + planConfig);
		// Drops this plan config's cached time slots under this object's lock, so the next
		// fetchAllZeroRatedTimeSlotsForPlanConfig call reloads them.
		final HashMap<PlanConfig, List<ZeroRatedTimeSlot>> cache = helper.zeroRatedTimeSlotCache;
		
		synchronized (this) {
			// Get cache if we have it
			final List<ZeroRatedTimeSlot> rulesList = cache.get(planConfig);
			
			// Cache contains reqd list
			if (null != rulesList) {
				// Remove the existing cache so we reload the data
				cache.remove(planConfig);
			}
		}
		
		fetchAllZeroRatedAppRulesForPlanConfig(planConfig);
	}
	
	public final boolean deleteExistingPlans() {
		boolean rv = false;
		
		try {
			// Deletes every PlanConfig row; true means the statement ran, whatever the count.
			long numPlansDeleted = helper.getPlanConfigDao().deleteBuilder().delete();
			Logger.debug(TAG, Logger.format("<--> deleteExistingPlans([%d])", numPlansDeleted));
			rv = true;
		}
		catch (SQLException e) {
			Logger.error(TAG, Logger.format("<--> deleteExistingPlans(error [%s])", e.getMessage()));
		}
		return rv;
	}
	
	public final boolean deleteExistingVelraNexConfigs() {
		boolean rv = false;
		
		try {
			// Deletes every VelraNexPlanConfig row; no rule, user or usage rows are touched by
			// this method.
			long numPlansDeleted = helper.getVelraNexPlanConfigDao().deleteBuilder().delete();
			Logger.debug(TAG, Logger.format("<--> deleteExistingVelraNexConfig([%d])", numPlansDeleted));
			rv = true;
		}
		catch (SQLException e) {
			Logger.error(TAG, Logger.format("<--> deleteExistingVelraNexConfig(error [%s])", e.getMessage()));
		}
		return rv;
	}
	
	public final List<VelraNexPlanConfig> fetchVelraNexPlansForMobileSubscriber(final MobileSubscriber mobileSubscriber) {
		List<VelraNexPlanConfig> rv = new ArrayList<>();
		
		try {
			// The group subquery keeps this subscriber's groups, and the ColumnArg condition ties
			// each plan's shared_plan_group_id to the joined shared_plan_group.id, so only plans
			// of those groups are returned.
			QueryBuilder<VelraNexPlanConfig, Integer> queryBuilder = helper.getVelraNexPlanConfigDao().queryBuilder();
			QueryBuilder<VelraNexGroup, Integer> subQueryBuilder = helper.getVelraNexGroupDao().queryBuilder();
			subQueryBuilder.where().in("mobile_subscriber_id", mobileSubscriber);
			queryBuilder.where().in("shared_plan_group_id", new ColumnArg("shared_plan_group", "id"));
			rv = queryBuilder.join(subQueryBuilder).query();
			Logger.debug(TAG, Logger.format("<--> fetchVelraNexPlansForMobileSubscriber(%d => [%d])", mobileSubscriber.getId(), rv.size()));
		}
		catch (SQLException e) {
			Logger.error(TAG, Logger.format("<--> fetchVelraNexPlansForMobileSubscriber(error [%s])", e.getMessage()));
		}
		return rv;
	}
	
	public final List<AlertRule> fetchAlertRulesForMobileSubscriber(final MobileSubscriber mobileSubscriber) {
		List<AlertRule> rv = new ArrayList<>();
		
		try {
			QueryBuilder<AlertRule, Integer> alertRuleQueryBuilder = helper.getAlertRuleDao().queryBuilder();
			QueryBuilder<PlanConfig, Integer> planConfigSubQueryBuilder = helper.getPlanConfigDao().queryBuilder();
			planConfigSubQueryBuilder.where().in("mobile_subscriber_id", mobileSubscriber);
			// join links alert rules to their plan configs through the foreign key ORMLite finds
			// between the two tables, and the plan-config where clause limits the result to this
			// subscriber's plans.
			rv =  alertRuleQueryBuilder.join(planConfigSubQueryBuilder).query();
			Logger.debug(TAG, Logger.format("<--> fetchAlertRulesForMobileSubscriber(%d => [%d])", mobileSubscriber.getId(), rv.size()));
		}
		catch (SQLException e) {
			Logger.error(TAG, Logger.format("<--> fetchAlertRulesForMobileSubscriber(error [%s])", e.getMessage()));
		}
		return rv;
	}
	
	public final List<VelraNexAlertRule> fetchVelraNexAlertRulesForMobileSubscriber(final MobileSubscriber mobileSubscriber) {
		List<VelraNexAlertRule> rv = new ArrayList<>();
		
		try {
			QueryBuilder<VelraNexAlertRule, Integer> alertRuleQueryBuilder = helper.getVelraNexAlertRuleDao().queryBuilder();
			QueryBuilder<VelraNexPlanConfig, Integer> planConfigSubQueryBuilder = helper.getVelraNexPlanConfigDao().queryBuilder();
			QueryBuilder<VelraNexGroup, Integer> planGroupSubSubQueryBuilder = helper.getVelraNexGroupDao().queryBuilder();
			planGroupSubSubQueryBuilder.where().eq("mobile_subscriber_id", mobileSubscriber);
			planConfigSubQueryBuilder.where().in("shared_plan_group_id", new ColumnArg("shared_plan_group", "id"));
			alertRuleQueryBuilder.where().in("shared_plan_plan_config_id", new ColumnArg("shared_plan_plan_config", "id"));
			// Two joins chain alert rule to plan config to group. Only the group level filters by
			// subscriber; the ColumnArg clauses tie each level's foreign-key column to the id of
			// the table joined beneath it.
			rv =  alertRuleQueryBuilder.join(planConfigSubQueryBuilder.join(planGroupSubSubQueryBuilder)).query();	
			Logger.debug(TAG, Logger.format("<--> fetchVelraNexAlertRulesForMobileSubscriber(%d => [%d])", mobileSubscriber.getId(), rv.size()));
		}
		catch (SQLException e) {
			Logger.error(TAG, Logger.format("<--> fetchVelraNexAlertRulesForMobileSubscriber(error [%s])", e.getMessage()));
		}
		return rv;
	}
	
	@Override
	public final boolean createWifiNetwork(final WifiNetwork wifiNetwork) {
		boolean rv = false;
		
		try {
			rv = helper.getWifiNetworkDao().create(wifiNetwork) == 1;
			Logger.debug(TAG, Logger.format("<--> createWifiNetwork(%s)", wifiNetwork.toString()));
		}
		catch (SQLException e) {
			// The whole cause chain is logged, so nested driver errors show up beside the
			// top-level message.
			Logger.error(TAG, Logger.format("<--> createWifiNetwork(error [%s], cause [%s])", e.getMessage(), PersistentStoreManager.formatCauseChain(e.getCause())));
		}
		return rv;
	}
	
	/**
	 * Recurses down getCause and nests each message in brackets; e.g. A caused by B gives "A [B
	 * []]", a null Throwable gives an empty string, and a null message prints as null.
	 */
	public static String formatCauseChain(final Throwable t) {
		StringBuilder builder = new StringBuilder();
		if (null != t) {
			builder.append(String.format("%s [%s]", t.getMessage(), PersistentStoreManager.formatCauseChain(t.getCause())));
		}
		return builder.toString();
	}
	
	@Override
	public final boolean updateWifiNetwork(final WifiNetwork wifiNetwork) {
		boolean rv = false;
		
		try {
			rv = helper.getWifiNetworkDao().update(wifiNetwork) == 1;
			Logger.debug(TAG, Logger.format("<--> updateWifiNetwork(%s)", wifiNetwork.toString()));
		}
		catch (SQLException e) {
			Logger.error(TAG, Logger.format("<--> updateWifiNetwork(error [%s], cause [%s])", e.getMessage(), PersistentStoreManager.formatCauseChain(e.getCause())));
		}
		return rv;
	}
	
	public final WifiNetwork fetchWifiNetworkBySsid(String ssid) {
		WifiNetwork rv = null;
		
		try {
			QueryBuilder<WifiNetwork, Integer> builder = helper.getWifiNetworkDao().queryBuilder();
			builder.where().eq("ssid", ssid);
			// Sorting is_public descending puts a public row first when one SSID is stored as both
			// public and private, so queryForFirst prefers the public one.
			builder.orderBy("is_public", false);
			rv = builder.queryForFirst();
			Logger.debug(TAG, Logger.format("<--> fetchWifiNetworkBySsid(%s => [%s])", ssid, null == rv ? "null" : rv.toString()));
		}
		catch (SQLException e) {
			Logger.error(TAG, Logger.format("<--> fetchWifiNetworkBySsid(error [%s])", e.getMessage()));
		}
		return rv;
	}
	
	public final MobileNetwork fetchMobileNetwork(String mcc, String mnc) {
		MobileNetwork rv = null;
		
		try {
			QueryBuilder<MobileNetwork, Integer> builder = helper.getMobileNetworkDao().queryBuilder();
			// Both codes must match; the first such network or null is returned.
			builder.where().eq("mcc", mcc).and().eq("mnc", mnc);
			rv = builder.queryForFirst();
			Logger.debug(TAG, Logger.format("<--> fetchMobileNetwork(%s,%s => [%s])", mcc, mnc, null == rv ? "null" : rv.toString()));
		}
		catch (SQLException e) {
			Logger.error(TAG, Logger.format("<--> fetchMobileNetwork(error [%s])", e.getMessage()));
		}
		return rv;
	}
	
	public final boolean createMobileNetwork(final MobileNetwork mobileNetwork) {
		boolean rv = false;
		
		try {
			rv = helper.getMobileNetworkDao().create(mobileNetwork) == 1;
			Logger.debug(TAG, Logger.format("<--> createMobileNetwork(%s)", mobileNetwork.toString()));
		}
		catch (SQLException e) {
			Logger.error(TAG, Logger.format("<--> createMobileNetwork(error [%s])", e.getMessage()));
		}
		return rv;
	}
	
	public final boolean createUsage(final Usage usage) {
		// Usage is only stored once the terms of use are accepted
		boolean termsOfUseAccepted = hasAcceptedTerms(null);
		boolean rv = false;
		
		if (termsOfUseAccepted) {
			try {
				rv = helper.getUsageDao().create(usage) == 1;
				Logger.debug(TAG, Logger.format("<--> createUsage(%s)", usage.toString()));
				// The usage cache is updated after any insert that does not throw; it is skipped
				// when terms are not accepted or the insert throws.
				this.helper.updateUsageCache(usage);
			}
			catch (SQLException e) {
				Logger.error(TAG, Logger.format("<--> createUsage(error [%s], cause [%s])", e.getMessage(), PersistentStoreManager.formatCauseChain(e.getCause())));
			}
		}
		return rv;
	}
	
	public final boolean createZeroRatedTimeSlot(final ZeroRatedTimeSlot timeSlot) {
		boolean rv = false;
		
		try {
			// The plan config is read before the insert so its cached time slots can be dropped
			// right after it.
			final PlanConfig planconfig = timeSlot.getPlanConfig();
			int result = helper.getZeroRatedTimeSlotDao().create(timeSlot);
			rv = (result == 1);
			refreshZeroRatedTimeSlotMap(planconfig);
			Logger.debug(
					TAG,
					Logger.format("<--> createZeroRatedTimeSlot(%s)", timeSlot.toString()));
		}
		catch (SQLException e) {
			// Failures here are logged at debug level, not as errors, and the method returns
			// false.
			Logger.debug(
					TAG,
					Logger.format("<--> createZeroRatedTimeSlot(error [%s])", e.getMessage()));
		}
		return rv;
	}
	
	@Override
	public final String getStringContext(final String name, final String defaultValue) {
		// A missing key gives defaultValue; a stored value, even an empty one, is returned as is.
		PersistentContext persistentContext = this.fetchPersistentContext(name);
		return null != persistentContext ? persistentContext.getValue() : defaultValue;
	}

	public final int getIntContext(final int defaultValue, final String name) {
		PersistentContext persistentContext = this.fetchPersistentContext(name);
		// Takes the default first, unlike the other getters. A stored value that is not an integer
		// throws NumberFormatException to the caller.
		return null != persistentContext ? Integer.parseInt(persistentContext.getValue()) : defaultValue;
	}

	@Override
	public final long getLongContext(final String name) {
		PersistentContext persistentContext = this.fetchPersistentContext(name);
		// A missing key gives 0; hasAcceptedTerms treats 0 as no stored timestamp. A non-numeric
		// value throws NumberFormatException.
		return null != persistentContext ? Long.parseLong(persistentContext.getValue()) : 0;
	}

	public final boolean getBooleanContext(final String name, final boolean defaultValue) {
		PersistentContext persistentContext = this.fetchPersistentContext(name);
		// Boolean.parseBoolean gives true only for "true" in any letter case, so a stored "1"
		// reads as false.
		return null != persistentContext ? Boolean.parseBoolean(persistentContext.getValue()) : defaultValue;
	}

	public final PersistentContext fetchPersistentContext(final String name) {
		PersistentContext persistentContext = null;
		// Returning null before initialize, rather than throwing, lets the getters above fall back
		// to their defaults.
		if (null == this.helper) {
			// Not initialized yet
			return null;
		}

		try {
			final List<PersistentContext> persistentContexts = helper.getPersistentContextDao().queryForEq("key", name);
			// If several rows share the key, the first row returned wins.
			if (null != persistentContexts && 0 < persistentContexts.size()) {
				persistentContext = persistentContexts.get(0);
			}
			Logger.debug(TAG, Logger.format("<--> fetchPersistentContext(%s => [%s])", name, null == persistentContext ? "null" : persistentContext.getValue()));
		}
		catch (SQLException e) {
			Logger.error(TAG, Logger.format("<--> fetchPersistentContext(error [%s]", e.getMessage()));
		}
		return persistentContext;
	}
	
	@Override
	public final PersistentContext updatePersistentContext(final String key, final String value) {
		// An existing row is changed in place; otherwise a new PersistentContext is built, and
		// createOrUpdate then inserts or updates depending on whether its id is already stored.
		PersistentContext toBeUpdated = fetchPersistentContext(key);
		if (null == toBeUpdated) {
			toBeUpdated = new PersistentContext(key, value);
		}
		else {
			toBeUpdated.setValue(value);
		}
		
		try {
			Dao.CreateOrUpdateStatus status = helper.getPersistentContextDao().createOrUpdate(toBeUpdated);
			Logger.debug(
					TAG, 
					Logger.format("<--> updatePersistentContext(%s,%s => created [%s], updated [%s], rowsChanged [%d] => %s",
							key, 
							value,
							status.isCreated(),
							status.isUpdated(),
							status.getNumLinesChanged(),
							toBeUpdated.toString()));
		}
		catch (SQLException e) {
			Logger.error(TAG, Logger.format("<--> updatePersistentContext(error [%s]", e.getMessage()));
		}
		// The object is returned even when the write failed, so its value may not be in the
		// database.
		return toBeUpdated;
	}
	
	public final void removePersistentContext(final String key) {
		try {
			// Looking the row up first lets a missing key be logged instead of issuing a delete.
			PersistentContext pContext = this.fetchPersistentContext(key);
			if (null != pContext) {
				this.helper.getPersistentContextDao().delete(pContext);
				Logger.debug(TAG, Logger.format("<--> removePersistentContext(%s)", key));
			}
			else {
				Logger.debug(
						TAG,
						Logger.format("<--> removePersistentContext(nothing to remove %s)", key));
			}
		}
		catch (SQLException e) {
			Logger.error(TAG, Logger.format("<--> removePersistentContext(error [%s])", e.getMessage()));
		}
	}
	
	@Override
	public final AlertRule fetchAlertRuleByName(final PlanConfig planConfig, final String ruleName) {
		AlertRule rv = null;
		
		try {
			QueryBuilder<AlertRule, Integer> queryBuilder = helper.getAlertRuleDao().queryBuilder();
			queryBuilder
			.where()
			.eq("plan_config_id", planConfig)
			.and().eq("name", ruleName);
			rv = queryBuilder.queryForFirst();
			// Returns the first rule of this plan config with exactly this name, or null.
			Logger.debug(TAG, Logger.format("<--> fetchAlertRuleForPlanConfigByName(%d,%s => [%s])", planConfig.getId(), ruleName, null == rv ? "null" : rv.toString()));
		}
		catch (SQLException e) {
			Logger.error(TAG, Logger.format("<--> fetchAlertRulesForPlanConfig(error [%s])", e.getMessage()));
		}
		return rv;
	}
	
	@Override
	public final boolean updateAlertRule(final AlertRule alertRule) {
		boolean rv = false;
		
		try {
			rv = helper.getAlertRuleDao().update(alertRule) == 1;
			Logger.debug(TAG, Logger.format("<--> updateAlertRule(%s)", alertRule.toString()));
			this.helper.broadcastDataEvent(alertRule);
		}
		catch (SQLException e) {
			Logger.error(TAG, Logger.format("<--> updateAlertRule(error [%s])", e.getMessage()));
		}
		return rv;
	}
	
	@Override
	public final boolean deleteAlertRule(final AlertRule alertRule) {
		boolean rv = false;
		
		try {
			// Follows the same order and transaction rules as deleteVelraNexAlertRule:
			// triggered alerts go first, then the rule, and a false result still commits.
			rv = TransactionManager.callInTransaction(this.helper.getConnectionSource(), new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					DeleteBuilder<TriggeredAlert, Integer> triggeredAlertDeleter = helper.getTriggeredAlertDao().deleteBuilder();
					triggeredAlertDeleter.where().eq("alert_rule_id", alertRule);
					int deletedCount = triggeredAlertDeleter.delete();
					
					int numDeleted = helper.getAlertRuleDao().delete(alertRule);				
					Logger.debug(TAG, Logger.format("<--> deleteAlertRule(Id [%d] => TriggeredAlerts [%d], Rule [%d])", alertRule.getId(), deletedCount, numDeleted));
					helper.broadcastDataEvent(alertRule);
					
					return numDeleted == 1;
				}
			}).booleanValue();
		}
		catch (SQLException e) {
			Logger.error(TAG, Logger.format("<--> deleteAlertRule(Id [%d], Error [%s])", alertRule.getId(), e.getMessage()));
		}
		return rv; 
	}
	
	public final boolean updateTriggeredAlert(TriggeredAlert triggeredAlert) {
		boolean rv = false;
		
		try {
			rv = helper.getTriggeredAlertDao().update(triggeredAlert) == 1;
			Logger.debug(TAG, Logger.format("<--> updateTriggeredAlert(%s)", triggeredAlert.toString()));
			this.helper.broadcastConfigEvent(triggeredAlert);
		}
		catch (SQLException e) {
			Logger.error(TAG, Logger.format("<--> updateTriggeredAlert(error [%s])", e.getMessage()));
		}
		return rv;
	}
	
	public final boolean deleteTriggeredAlert(TriggeredAlert triggeredAlert) {
		boolean rv = false;
		
		try {
			// Only the triggered-alert row is deleted, and no event is broadcast.
			rv = helper.getTriggeredAlertDao().delete(triggeredAlert) == 1;
			Logger.debug(TAG, Logger.format("<--> deleteTriggeredAlert(%s)", triggeredAlert.toString()));
		}
		catch (SQLException e) {
			Logger.error(TAG, Logger.format("<--> deleteTriggeredAlert(error [%s])", e.getMessage()));
		}
		return rv;
	}
	
	@Override
	public final boolean createAlertRule(AlertRule alertRule) {
		boolean rv = false;
		
		try {
			rv = helper.getAlertRuleDao().create(alertRule) == 1;
			Logger.debug(TAG, Logger.format("<--> createAlertRule(%s)", alertRule.toString()));
			this.helper.broadcastDataEvent(alertRule);
		}
		catch (SQLException e) {
			Logger.error(TAG, Logger.format("<--> createAlertRule(error [%s])", e.getMessage()));
		}
		return rv;
	}
	
	public final List<TriggeredAlert> fetchTriggeredAlertsByDateRange(AlertRule alertRule, long timeLowerBound, long timeUpperBound) {
		List<TriggeredAlert> rv = new ArrayList<>();
		
		try {
			QueryBuilder<TriggeredAlert, Integer> queryBuilder = this.helper.getTriggeredAlertDao().queryBuilder();
			// ge on the lower bound and lt on the upper bound make a half-open window: with bounds
			// 1000 and 2000, a timestamp of 1000 is included and 2000 is not.
			queryBuilder
				.where()
					.eq("alert_rule_id", alertRule)
					.and().ge("timestamp", new Date(timeLowerBound))
					.and().lt("timestamp", new Date(timeUpperBound));
			rv = queryBuilder.query();
			Logger.debug(TAG, Logger.format("<--> fetchTriggeredAlertsForAlertRuleByDateRange(%d,%d,%d => [%d])", alertRule.getId(), timeLowerBound, timeUpperBound, rv.size()));
		}
		catch (SQLException e) {
			Logger.error(TAG, Logger.format("<--> fetchTriggeredAlertsForAlertRuleByDateRange(error [%s])", e.getMessage()));
		}
		return rv;
	}
	
	public final List<VelraNexTriggeredAlert> fetchVelraNexTriggeredAlertsByDateRange(VelraNexAlertRule velraNexAlertRule, long timeLowerBound, long timeUpperBound) {
		List<VelraNexTriggeredAlert> rv = new ArrayList<>();
		
		try {
			QueryBuilder<VelraNexTriggeredAlert, Integer> queryBuilder = this.helper.getVelraNexTriggeredAlertDao().queryBuilder();
			// Same half-open window as fetchTriggeredAlertsByDateRange, keyed on the shared-plan
			// rule.
			queryBuilder
				.where()
					.eq("shared_plan_alert_rule_id", velraNexAlertRule)
					.and()
					.ge("timestamp", new Date(timeLowerBound))
					.and()
					.lt("timestamp", new Date(timeUpperBound));
			rv = queryBuilder.query();
			Logger.debug(TAG, Logger.format("<--> fetchVelraNexTriggeredAlertsForVelraNexAlertRuleByDateRange(%d,%d,%d => [%d])", velraNexAlertRule.getId(), timeLowerBound, timeUpperBound, rv.size()));
		}
		catch (SQLException e) {
			Logger.error(TAG, Logger.format("<--> fetchVelraNexTriggeredAlertsForVelraNexAlertRuleByDateRange(error [%s])", e.getMessage()));
		}
		return rv;
	}
	
	public final boolean hasAcceptedTerms(Context context) {
		
		// termsAccepted is null until the first call; after that the stored value is not read
		// again, so a later change to terms_of_use_accepted is seen only if the field is reset.
		if (null == termsAccepted) {
			String termsAcceptedValue = getStringContext("terms_of_use_accepted", "");
			// A missing or empty value and the string "0" mean not accepted; any other non-empty
			// value, such as "1", means accepted.
			termsAccepted = StringUtils.isNotEmpty(termsAcceptedValue) && !"0".equals(termsAcceptedValue);
			
			if (false == termsAccepted.booleanValue()) {
				// Drop any stored acceptance timestamp if the terms weren't accepted
				removePersistentContext("terms_of_use_accepted_timestamp");
				termsAcceptedDate = null;
			}
		}
		
		// If we've got a null date then try to get a value from the database
		if (null == termsAcceptedDate && termsAccepted.booleanValue()) {
			// A stored timestamp above 0 becomes the date; 0, also the result for a missing key,
			// leads to the install-time fallback.
			long termsAcceptedDateTimestamp = getLongContext("terms_of_use_accepted_timestamp");
			if (termsAcceptedDateTimestamp > 0)
				termsAcceptedDate = new Date(termsAcceptedDateTimestamp);
			// Nothing stored yet: use the install time from the package manager
			else if (null != context) {
				// With a context, the package's first install time becomes the acceptance date and
				// is stored, so later calls read it back without the package manager. Without a
				// context, or if the package is not found, the date stays null and the next call
				// tries again.
				String packageName = context.getApplicationContext().getPackageName();
				PackageManager packageManager = context.getPackageManager();
				try {
					termsAcceptedDate = new Date(packageManager.getPackageInfo(packageName, 0).firstInstallTime);
					updatePersistentContext("terms_of_use_accepted_timestamp", String.valueOf(termsAcceptedDate.getTime()));
				}
				catch (PackageManager.NameNotFoundException e) {
					termsAcceptedDate = null;
				}
			}
		}
		
		// Only the flag is returned; the date is left in termsAcceptedDate for other readers.
		return termsAccepted.booleanValue();
	}
	
	@Override
	public final long fetchTotalUsage(long timeLowerBound, long timeUpperBound, UsageCategoryEnum category, UsageFilterEnum filter, List planConfigs) {
		long resultBytes = 0;
		
		try {
			// Try to get the cached result if we're looking for data usage
			Long cachedResult = null;
			// Only the Data category is cached; other categories always query. The lookup runs
			// under the totalUsageCache lock and only while caching is enabled.
			if (UsageCategoryEnum.Data == category) {
				synchronized (this.helper.totalUsageCache) {
					if (this.helper.cachingEnabled) {
						TotalUsageCacheKey totalUsageCacheKey = new TotalUsageCacheKey(timeLowerBound, timeUpperBound, planConfigs, filter);
						cachedResult = this.helper.totalUsageCache.get(totalUsageCacheKey);
					}
				}
			}
			
			if (null == cachedResult) {
				final String queryString = buildTotalUsageQuery(timeLowerBound, timeUpperBound, category, filter, planConfigs);
				GenericRawResults<String[]> queryResults = helper.getUsageDao().queryRaw(queryString);
				
				String[] rawResults = queryResults.getFirstResult();	
				// SUM over no rows gives NULL, so both columns must be non-null before adding;
				// e.g. ingress 1000 and egress 250 give 1250, while no matching rows leave 0.
				if (null != rawResults && null != rawResults[0] && null != rawResults[1]) {
					resultBytes = Long.parseLong(rawResults[0]);
					resultBytes += Long.parseLong(rawResults[1]);
				}
				
				if (UsageCategoryEnum.Data == category) {
					// The computed total, including 0, is handed to the helper's cache for Data
					// queries.
					this.helper.cacheTotalUsage(timeLowerBound, timeUpperBound, planConfigs, filter, resultBytes);
				}
			}
			else {
				resultBytes = (long) cachedResult;
			}

			Logger.debug(
					TAG, 
					Logger.format("<--> fetchTotalUsage(%d,%d,%s => [%d], Cache [%s])", 
							timeLowerBound, 
							timeUpperBound, 
							PersistentStoreManager.planConfigIdList(planConfigs), 
							resultBytes,
							String.valueOf(null != cachedResult)));
		}
		catch (SQLException e) {
			Logger.error(TAG, Logger.format("<--> fetchTotalUsage(error [%s])", e.getMessage()));
		}
		return resultBytes;
	}
	
	public final ArrayList fetchBucketedUsage(
			final long rangeStart, 
			final long rangeEnd, 
			final List<PlanConfig> planConfigs,
			final IntervalTypeEnum intervalType,
			final int intervalCount,
			final UsageFilterEnum filter) {
		ArrayList rv = new ArrayList<>();
		
		try {
			// Buckets are aligned to the default time zone
			long offsetMillis = TimeZone.getDefault().getOffset(rangeStart);
			long intervalMillis;
			switch (intervalType) {
			case Hourly:
				intervalMillis = TimeUnit.HOURS.toMillis(1L);
				break;
			case Daily:
				intervalMillis = TimeUnit.DAYS.toMillis(1L);
				break;
			case Weekly:
				intervalMillis = TimeUnit.DAYS.toMillis(7L);
				break;
			// Only hourly, daily and weekly buckets are supported. Any other type throws
			// IllegalArgumentException, which is not an SQLException and so leaves this method.
			default:
				throw new IllegalArgumentException("Invalid interval type");
			}
			
			// Bucket width is intervalCount times the unit in long arithmetic; e.g. Hourly with a
			// count of 6 gives 21,600,000 ms.
			String queryString = buildBucketedUsageQuery(rangeStart, rangeEnd, planConfigs, offsetMillis, intervalCount * intervalMillis, filter);
			// UsageRowMapper, built with the plan configs, turns each clamped_timestamp group into
			// one result row.
			rv.addAll(helper.getUsageDao().queryRaw(queryString, new UsageRowMapper(planConfigs)).getResults());
			Logger.debug(TAG, Logger.format("<--> fetchBucketedUsage(%d,%d,%s,%s,%d => [%d]", rangeStart, rangeEnd, PersistentStoreManager.planConfigIdList(planConfigs), intervalType.name(), intervalCount, rv.size()));
		}
		catch (SQLException e) {
			Logger.error(TAG, Logger.format("<--> fetchBucketedUsage(error [%s])", e.getMessage()));
		}
		return rv;
	}
	
	public static String buildTotalUsageQuery(
			final long startUTCTimestamp,
			final long endUTCTimestamp,
			final UsageCategoryEnum category,
			final UsageFilterEnum filter,
			final List<PlanConfig> planConfigs) {
		
		// The category is compared by its enum ordinal, so the stored usage_category column holds
		// ordinals and reordering the enum would change which rows match.
		final int categoryOrdinal = category.ordinal();
		// The flag clause starts with " AND" or is empty, so it can follow the category test
		// directly; the time window is half-open like the other range queries.
		final String queryString = "SELECT SUM(u.ingress_usage) as ingress, SUM(u.egress_usage) as egress " +
				"FROM usage as u " +
				"WHERE u.usage_category = " + categoryOrdinal + 
				PersistentStoreManager.flagsFilterClause(filter) +
				" AND u.timestamp >= " + startUTCTimestamp + " AND u.timestamp < " + endUTCTimestamp + 
				" AND " + PersistentStoreManager.planConfigFilter(planConfigs);
		
		return queryString;
	}
	
	@Override
	public final long fetchTotalVelraNexUsageForDevice(long startTimeInUTC, long endTimeInUTC, VelraNexDevice device) {
		long rv = 0;
		
		try {
			// Tell Dao which object we're going to query
			Dao<VelraNexUsage, Integer> velraNexUsageDao = this.helper.getVelraNexUsageDao();
			
			QueryBuilder<VelraNexUsage, Integer> queryBuilder = velraNexUsageDao.queryBuilder();
			queryBuilder
				.where()
					.ge("timestamp", new Date(startTimeInUTC))
					.and()
					.lt("timestamp", new Date(endTimeInUTC))
					.and()
					.in("shared_plan_device_id", device);
			// selectRaw replaces the selected columns with the sum, and the prepared string runs
			// as a raw query so the single String[] row can be read; no matching rows give a NULL
			// sum and rv stays 0.
			queryBuilder.selectRaw("SUM(usage)");
			
			GenericRawResults<String[]> queryResults = velraNexUsageDao.queryRaw(queryBuilder.prepareStatementString());
			String[] result = queryResults.getFirstResult();
			if (null != result && null != result[0]) {
				rv += Long.parseLong(result[0]);
			}
			Logger.debug(TAG, Logger.format("<--> fetchTotalVelraNexUsageForDevice(%d,%d,%d => [%d])", startTimeInUTC, endTimeInUTC, device.getId(), rv));
		}
		catch (SQLException e) {
			Logger.error(TAG, Logger.format("<--> fetchTotalVelraNexUsageForDevice(error [%s])", e.getMessage()));
		}
		return rv;
	}
	
	
	public final boolean deleteVelraNexDevice(final VelraNexDevice device) {
		boolean rv = false;
		
		try {
			// Only the device row is deleted; its usage rows are removed separately by
			// deleteVelraNexUsageForDevice.
			rv = helper.getVelraNexDeviceDao().delete(device) == 1;
			Logger.debug(TAG, Logger.format("<--> deleteVelraNexDevice(%s)", device.toString()));
		}
		catch (SQLException e) {
			Logger.error(TAG, Logger.format("<--> deleteVelraNexDevice(error [%s])", e.getMessage()));
		}
		return rv;
	}
	
	public final boolean updateVelraNexDevice(final VelraNexDevice device) {
		boolean rv = false;
		
		try {
			rv = helper.getVelraNexDeviceDao().update(device) == 1;
			Logger.debug(TAG, Logger.format("<--> updateVelraNexDevice(%s)", device.toString()));
		}
		catch (SQLException e) {
			Logger.error(TAG, Logger.format("<--> updateVelraNexDevice(error [%s])", e.getMessage()));
		}
		return rv;
	}
	
	public final boolean deleteVelraNexUsageForDevice(VelraNexDevice device) {
		boolean rv = false;
		
		try {
			DeleteBuilder<VelraNexUsage, Integer> db = helper.getVelraNexUsageDao().deleteBuilder();
			db.where().eq("shared_plan_device_id", device);
			// true means the delete ran, whatever the number of rows removed.
			final int numDeleted = db.delete();
			Logger.debug(TAG, Logger.format("<--> deleteVelraNexUsageForDevice(%d)", numDeleted));
			rv = true;
		}
		catch (SQLException e) {
			Logger.error(TAG, Logger.format("<--> deleteVelraNexUsageForDevice(error [%s])", e.getMessage()));
		}
		return rv;
	}
	
	public final boolean createVelraNexDevice(final VelraNexDevice device) {
		boolean rv = false;
		
		try {
			rv = helper.getVelraNexDeviceDao().create(device) == 1;
			Logger.debug(TAG, Logger.format("<--> createVelraNexDevice(%s)", device.toString()));
		}
		catch (SQLException e) {
			Logger.error(TAG, Logger.format("<--> createVelraNexDevice(error [%s])", e.getMessage()));
		}
		return rv;
	}
	
	public final List<VelraNexDevice> fetchVelraNexDevices(final VelraNexGroup velraNexGroup) {
		// Starts as null, so a failed query returns null rather than an empty list.
		List<VelraNexDevice> rv = null;
		
		try {
			QueryBuilder<VelraNexDevice, Integer> queryBuilder = helper.getVelraNexDeviceDao().queryBuilder();
			QueryBuilder<VelraNexUser, Integer> userSubQueryBuilder = helper.getVelraNexUserDao().queryBuilder();
			// Devices are picked through their users: the user subquery keeps this group's users,
			// and the ColumnArg ties shared_plan_user_id to the joined user id.
			userSubQueryBuilder.where().eq("shared_plan_group_id", velraNexGroup);
			queryBuilder.where().in("shared_plan_user_id", new ColumnArg("shared_plan_user", "id"));
			rv = queryBuilder.join(userSubQueryBuilder).query();
			Logger.debug(TAG, Logger.format("<--> fetchVelraNexDevices(%s => [%d])", velraNexGroup.getId(), null == rv ? 0 : rv.size()));
		}
		catch (SQLException e) {
			Logger.error(TAG, Logger.format("<--> fetchVelraNexDevices(error [%s])", e.getMessage()));
		}
		return rv;
	}
	
	public final boolean deleteVelraNexTriggeredAlert(VelraNexTriggeredAlert triggeredAlert) {
		boolean rv = false;
		
		try {
			rv = helper.getVelraNexTriggeredAlertDao().delete(triggeredAlert) == 1;
			Logger.debug(TAG, Logger.format("<--> deleteVelraNexTriggeredAlert(%s)", triggeredAlert.toString()));
		}
		catch (SQLException e) {
			Logger.error(TAG, Logger.format("<--> deleteVelraNexTriggeredAlert(error [%s])", e.getMessage()));
		}
		return rv;
	}
		
	@Override
	public final long fetchTotalVelraNexUsageForGroup(long startTimeInUTC, long endTimeInUTC, VelraNexGroup group) {
		long rv = 0;
		
		try {
			// Tell Dao which object we're going to query
			Dao<VelraNexUsage, Integer> velraNexUsageDao = this.helper.getVelraNexUsageDao();
			
			QueryBuilder<VelraNexUsage, Integer> queryBuilder = velraNexUsageDao.queryBuilder();
			QueryBuilder<VelraNexDevice, Integer> deviceQueryBuilder = this.helper.getVelraNexDeviceDao().queryBuilder();
			QueryBuilder<VelraNexUser, Integer> userQueryBuilder = this.helper.getVelraNexUserDao().queryBuilder();
			userQueryBuilder.where().eq("shared_plan_group_id", group);
			// Usage rows reach the group through device and user: usage joins device, device joins
			// user, and only the user level filters by group.
			deviceQueryBuilder.where().in("shared_plan_user_id", new ColumnArg("shared_plan_user", "id"));
			queryBuilder
				.where()
					.in("shared_plan_device_id", new ColumnArg("shared_plan_device", "id"))
					.and()
					.ge("timestamp", new Date(startTimeInUTC))
					.and()
					.lt("timestamp", new Date(endTimeInUTC));
			queryBuilder.join(deviceQueryBuilder.join(userQueryBuilder));
			queryBuilder.selectRaw("SUM(usage)");
			
			GenericRawResults<String[]> queryResults = velraNexUsageDao.queryRaw(queryBuilder.prepareStatementString());
			String[] result = queryResults.getFirstResult();
			if (null != result && null != result[0]) {
				rv += Long.parseLong(result[0]);
			}
			Logger.debug(TAG, Logger.format("<--> fetchTotalVelraNexUsageForGroup(%d,%d,%d => [%d])", startTimeInUTC, endTimeInUTC, group.getId(), rv));
		}
		catch (SQLException e) {
			Logger.error(TAG, Logger.format("<--> fetchTotalVelraNexUsageForGroup(error [%s])", e.getMessage()));
		}
		return rv;
	}
	
	@Override
	public final Date fetchEarliestUsageDate(List<PlanConfig> planConfigs, final UsageCategoryEnum usageCategoryEnum) {
		// Stays 0 when no row matches or the query fails, so the result is then the epoch,
		// Date(0).
		long timeInMillis = 0;
		
		try {
			Dao<Usage, Integer> usageDao = this.helper.getUsageDao();
			QueryBuilder<Usage, Integer> queryBuilder = usageDao.queryBuilder();
			queryBuilder
				.where()
					.in("plan_config_id", planConfigs)
					.and()
					.eq("usage_category", usageCategoryEnum);
			// MIN(timestamp) is parsed as a long, so the column holds epoch milliseconds.
			queryBuilder.selectRaw("MIN(timestamp)");
			
			GenericRawResults<String[]> queryResults = usageDao.queryRaw(queryBuilder.prepareStatementString());
			String[] result = queryResults.getFirstResult();
			if (null != result && null != result[0])
				timeInMillis = Long.parseLong(result[0]);
			Logger.debug(TAG, Logger.format("<--> fetchEarliestUsageDate([%d])", timeInMillis));
		}
		catch (SQLException e) {
			Logger.error(TAG, Logger.format("<--> fetchEarliestUsageDate(error [%s])", e.getMessage()));
		}
		
		return new Date(timeInMillis);
	}
	
	@Override
	public final Date fetchEarliestUsageStatDate(List planConfigs) {
		long timeInMillis = 0;
		
		try {
			PersistentStoreHelper storeHelper = this.helper;
			// The UsageStat dao is created on first use
			if (null == storeHelper.usageStatDao) {
				try {
					storeHelper.usageStatDao = storeHelper.getDao(UsageStat.class);
				}
				catch (SQLException e) {
					Logger.warn("PersistentStoreHelper", "Could not access table call");
				}
			}
			Dao<UsageStat, Integer> usageDao = storeHelper.usageStatDao;
			QueryBuilder<UsageStat, Integer> queryBuilder = usageDao.queryBuilder();
			// A null or empty list skips the query and returns Date(0).
			if (null != planConfigs && 0 < planConfigs.size()) {
				queryBuilder
					.where()
						.in("plan_config_id", planConfigs);
				// The earliest end_time, not a start time, is what is returned.
				queryBuilder.selectRaw("MIN(" + "end_time" + ")");
				
				GenericRawResults<String[]> queryResults = usageDao.queryRaw(queryBuilder.prepareStatementString());
				
				String[] result = queryResults.getFirstResult();
				if (null != result && null != result[0])
					timeInMillis = Long.parseLong(result[0]);
				Logger.debug(TAG, Logger.format("<--> fetchEarliestUsageStatDate(%s => [%d])", "end_time", timeInMillis));
			}
		}
		catch (SQLException e) {
			Logger.error(TAG, Logger.format("<--> fetchEarliestUsageStatDate(error [%s])", e.getMessage()));
		}
		
		return new Date(timeInMillis);
	}
	
	public final ZeroRatedAppRule fetchZeroRatedAppRule(App app, PlanConfig planConfig) {
		ZeroRatedAppRule rv = null;
		
		// Get all rules we have for the plan config
		final List<ZeroRatedAppRule> zeroRatedAppRuleList = fetchAllZeroRatedAppRulesForPlanConfig(planConfig);
		// Scans the cached list and returns the first rule whose app uid equals the given app's
		// uid, compared with ==, or null if none does.
		for (ZeroRatedAppRule zeroRatedAppRule : zeroRatedAppRuleList) {
			// Check if there's a rule with matching uid
			if (zeroRatedAppRule.getApp().getUid() == app.getUid()) {
				rv = zeroRatedAppRule;
				break;
			}
		}
		
		return rv;
	}

	public final void addListener(SurveyCallbacks listener) {
		// Adds to the helper's listener collection; duplicates are not checked here.
		this.helper.listeners.add(listener);
	}

	public final void collapseUsageAsync() {
		DbTrimHelper trimHelper = DbTrimHelper.getInstance();
		Logger.debug("DbTrimHelper", Logger.format("--> performAsyncCollapsing"));
		boolean collapsing;
		// trimRunning is read under the UsageTableTrim class lock, and a CollapseTask is started
		// only when it is false, with this manager passed as its AlertRuleStore.
		synchronized (UsageTableTrim.class) {
			collapsing = UsageTableTrim.trimRunning;
		}
		// Only one collapse runs at a time
		if (!collapsing) {
			trimHelper.new CollapseTask().execute(new AlertRuleStore[]{this});
		}
		Logger.debug("DbTrimHelper", "<-- performAsyncCollapsing()");
	}
	
	public final boolean deleteVelraNexGroup(final VelraNexGroup group, final boolean excludeLocalUsers) {
		// The id is read up front and used for the log line inside the callable.
		final int groupId = group.getId();
		boolean rv = false;
		
		// We need to delete the following shared plan related objects if we're deleting a group:
		// 1) PlanGroup
		// 2) PlanConfig
		// 3) AlertRules
		// 4) TriggeredAlerts
		// 5) Users
		// 6) Devices
		// 7) DeviceUsage
		
		try {
			rv = TransactionManager.callInTransaction(this.helper.getConnectionSource(), new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					Dao<VelraNexPlanConfig, Integer> planConfigDao = helper.getVelraNexPlanConfigDao();
					Dao<VelraNexUser, Integer> userDao = helper.getVelraNexUserDao();
					Dao<VelraNexAlertRule, Integer> alertRuleDao = helper.getVelraNexAlertRuleDao();
					Dao<VelraNexDevice, Integer> velraNexDeviceDao = helper.getVelraNexDeviceDao();
					Dao<VelraNexTriggeredAlert, Integer> velraNexTriggeredAlertDao = helper.getVelraNexTriggeredAlertDao();
					Dao<VelraNexUsage, Integer> velraNexUsageDao = helper.getVelraNexUsageDao();
					
					// Get the list of associated sub-parents so we can delete them, and their children, explicitly
					VelraNexPlanConfig velraNexConfig = planConfigDao.queryForEq("shared_plan_group_id", group).get(0);
					List<VelraNexUser> users = userDao.queryForEq("shared_plan_group_id", group);
					List<VelraNexAlertRule> alertRules = alertRuleDao.queryForEq("shared_plan_plan_config_id", velraNexConfig);
					// Usage rows are found through the plan config, not the users, so they are
					// deleted even for users kept by excludeLocalUsers.
					List<VelraNexUsage> usages = velraNexUsageDao.queryForEq("shared_plan_plan_config_id", velraNexConfig);
					
					// Clean up any alerts that exist for this group
					for (VelraNexAlertRule alertRule : alertRules) {
						// Clean up any triggered alerts for this alert
						List<VelraNexTriggeredAlert> triggeredAlerts = velraNexTriggeredAlertDao.queryForEq("shared_plan_alert_rule_id", alertRule);
						// Triggered alerts go before their rule, so none is left pointing at a
						// deleted rule.
						velraNexTriggeredAlertDao.delete(triggeredAlerts);
						
						// Delete the alert
						alertRuleDao.delete(alertRule);
					}
					
					// Clean up the usages
					velraNexUsageDao.delete(usages);
					
					// With excludeLocalUsers, users whose server user id is empty keep their rows
					// and devices; every other user is deleted after their devices.
					for (VelraNexUser user : users) {
						// Exclude any users without a server id when we're excluding local users
						if (excludeLocalUsers && TextUtils.isEmpty(user.getServerUserId()))
							continue;
						
						// Clean up the devices
						List<VelraNexDevice> devices = velraNexDeviceDao.queryForEq("shared_plan_user_id", user);
						velraNexDeviceDao.delete(devices);
						
						// Clean up the user
						userDao.delete(user);
					}
					
					// if we're not excluding local users then we delete everything,
					// including the shared plan config and shared plan group
					if (excludeLocalUsers == false) {
						// Clean up the shared PlanConfig
						planConfigDao.delete(velraNexConfig);
						
						// Clean up the PlanGroup
						helper.getVelraNexGroupDao().delete(group);
					}
					
					Logger.debug(TAG, Logger.format("<--> deleteVelraNexGroup(%d)", groupId));
					
					// TRUE is returned whenever nothing throws; the counts of deleted rows are not
					// checked.
					return Boolean.TRUE;
				}
			}).booleanValue();
		}
		catch (Exception ex) {
			Logger.error(TAG, Logger.format("<--> deleteVelraNexGroup(error [%s])", ex.getMessage()));
		}
		return rv;
	}
	
	/**
	 * Removes every alert rule of planConfig and their triggered alerts in one transaction.
	 * planConfigToDeduce is read only when snapshot is true and at least one legacy rule was
	 * found, so it may be null otherwise. When it is read and getIsShared() is true, it must be a
	 * VelraNexPlanConfig, because it is cast to one.
	 */
	public final boolean wipeAlertsAndTriggeredAlertsForPlanConfig(final Plan planConfig, final boolean snapshot, final Plan planConfigToDeduce) {
		boolean rv = false;
		
		try {
			rv = TransactionManager.callInTransaction(this.helper.getConnectionSource(), new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					// Plans that are not shared use the AlertRule tables; shared plans use the
					// VelraNex tables and skip the snapshot copy.
					if (planConfig.getIsShared() == false) {
						Dao<AlertRule, Integer> alertRuleDatabaseManager = helper.getAlertRuleDao();
						Dao<TriggeredAlert, Integer> triggeredAlertDatabaseManager = helper.getTriggeredAlertDao();
						
						List<AlertRule> currentAlertRules = alertRuleDatabaseManager.queryBuilder().where().eq("plan_config_id", planConfig).query();
						// Keep our reference to legacy alert rules that need bifurcating
						List<AlertRule> alertRulesToBifurcate = new ArrayList<>();
						
						for (AlertRule alertRule : currentAlertRules) {
							// Rules to copy are collected in the same pass that removes each
							// rule's triggered alerts.
							if (snapshot) {
								// Legacy plan alert rules are also applied to the shared plan
								if (alertRule.getRuleName().endsWith(AlarmRuleType.LEGACY_RULE_PLAN_LOWER.getAlarmNameSuffix()) ||
										alertRule.getRuleName().endsWith(AlarmRuleType.LEGACY_RULE_PLAN_UPPER.getAlarmNameSuffix())) {
									alertRulesToBifurcate.add(alertRule);
								}
							}
							
							DeleteBuilder<TriggeredAlert, Integer> triggeredAlertsForAlertRuleDeleteBuilder = triggeredAlertDatabaseManager.deleteBuilder();
							triggeredAlertsForAlertRuleDeleteBuilder.where().eq("alert_rule_id", alertRule);
							triggeredAlertsForAlertRuleDeleteBuilder.delete();
						}
						
						// If we have alert rules to bifurcate and have a shared plan config to bifurcate map our alert rules to
						if (alertRulesToBifurcate.size() > 0 && planConfigToDeduce.getIsShared()) {
							Dao<VelraNexAlertRule, Integer> sharedAlertRuleDatabaseManager = helper.getVelraNexAlertRuleDao();
							
							for (AlertRule alertRuleToBifurcate : alertRulesToBifurcate) {
								// Each copy is built from the legacy rule and the shared plan
								// config.
								VelraNexPlanConfig velraNexPlanConfig = (VelraNexPlanConfig)planConfigToDeduce;
								sharedAlertRuleDatabaseManager.create(new VelraNexAlertRule(velraNexPlanConfig, alertRuleToBifurcate));
							}
						}
						
						// Every rule of the plan config, copied or not, is deleted at the end.
						DeleteBuilder<AlertRule, Integer> alertRulesDeleteBuilder = alertRuleDatabaseManager.deleteBuilder();
						alertRulesDeleteBuilder.where().eq("plan_config_id", planConfig);
						alertRulesDeleteBuilder.delete();	
					}
					else {
						Dao<VelraNexAlertRule, Integer> alertRuleDatabaseManager = helper.getVelraNexAlertRuleDao();
						Dao<VelraNexTriggeredAlert, Integer> triggeredAlertDatabaseManager = helper.getVelraNexTriggeredAlertDao();
						
						List<VelraNexAlertRule> currentSharedAlertRules = alertRuleDatabaseManager.queryBuilder().where().eq("shared_plan_plan_config_id", planConfig).query();
						for (VelraNexAlertRule alertRule : currentSharedAlertRules) {
							DeleteBuilder<VelraNexTriggeredAlert, Integer> triggeredAlertsForAlertRuleDeleteBuilder = triggeredAlertDatabaseManager.deleteBuilder();
							triggeredAlertsForAlertRuleDeleteBuilder.where().eq("shared_plan_alert_rule_id", alertRule);
							triggeredAlertsForAlertRuleDeleteBuilder.delete();
						}
						
						DeleteBuilder<VelraNexAlertRule, Integer> alertRulesDeleteBuilder = alertRuleDatabaseManager.deleteBuilder();
						alertRulesDeleteBuilder.where().eq("shared_plan_plan_config_id", planConfig);
						alertRulesDeleteBuilder.delete();	
					}
					
					Logger.debug(TAG, "<--> wipeAlertsAndTriggeredAlertsForPlanConfig");
					
					return Boolean.TRUE;
				}
			}).booleanValue();
		}
		catch (Exception ex) {
			Logger.error(TAG, Logger.format("<--> wipeAlertsAndTriggeredAlertsForPlanConfig(error [%s])", ex.getMessage()));
		}
		return rv;
	}
	
	/**
	 * Copies the database file to the backup folder in the external files directory.
	 * 
	 * @param databaseName database to copy; <code>null</code> means the helper's database.
	 * @param fileName name of the copy.
	 */
	public final boolean dump(String databaseName, String fileName) {
		PersistentStoreHelper storeHelper = this.helper;
		Logger.debug("PersistentStoreHelper", "--> dump()");
		File databaseFile = null;
		Context context = storeHelper.context;
		// The backup folder sits under the app's external files directory; the result of mkdirs is
		// not checked.
		File backupDir = new File(context.getExternalFilesDir(null) + "/mdm/backup");
		backupDir.mkdirs();
		File backupFile = new File(backupDir, fileName);
		// A null name falls back to the helper's own database name.
		if (null == databaseName) {
			databaseName = storeHelper.databaseName;
		}
		
		Logger.debug("PersistentStoreHelper", "--> getDatabasePath()");
		String packageName = context.getPackageName();
		try {
			// The path is the package data directory plus /databases/ plus the name. If the lookup
			// fails, databaseFile stays null and is still passed to copyFile.
			String databasePath = String.format("%s/databases/%s",
					context.getPackageManager().getPackageInfo(packageName, 0).applicationInfo.dataDir, databaseName);
			databaseFile = new File(databasePath);
		}
		catch (Exception e) {
			Logger.debug("PersistentStoreHelper", Logger.format("Package [%s] not found", packageName));
		}
		finally {
			Logger.debug("PersistentStoreHelper", "<-- getDatabasePath()");
		}
		
		// The returned value is copyFile's result.
		boolean copied = FileUtils.copyFile(databaseFile, backupFile);
		Logger.debug("PersistentStoreHelper", Logger.format("<-- dump(%s)", String.valueOf(copied)));
		return copied;
	}
	
	//////////////////////////////////////////////////////////////////////
	// Query building, default plans
	//////////////////////////////////////////////////////////////////////
	
	/**
	 * Returns a comma-separated list of the result of {@link PlanConfig#getId()}
	 * to use with the SQL |IN| predicate.
	 * 
	 * @param planConfigs - {List} set of {@link PlanConfig} instances.
	 */
	public static String planConfigIdList(List<?> planConfigs) {
		final List<Integer> ids = new ArrayList<>(); 
		// Each element is cast to PlanConfig, so any other element type throws ClassCastException;
		// ids 3 and 7 give "3,7".
		for (Object planConfig : planConfigs)
			ids.add(((PlanConfig)planConfig).getId());
		
		return StringUtils.join(ids, ","); 
	}
	
	public static String planConfigFilter(List<PlanConfig> planConfigs) {
		// The u alias ties this clause to queries that read usage as u.
		return "(u.plan_config_id IN (" + PersistentStoreManager.planConfigIdList(planConfigs) + "))";
	}
	
	public static String flagsFilterClause(final UsageFilterEnum filter) {
		final byte mask1 = 0x8;
		final byte mask2 = 0x10;
		final byte mask3 = 0x40;
		
		String flagsFilterClause = "";
		
		// The clause is chosen by the filter's ordinal: ordinals 0, 1 and 2 each add their own bit
		// tests on u.flags, and any other ordinal adds nothing, leaving the rows unfiltered by
		// flags. Each clause starts with " AND" so it can follow another condition.
		switch (filter.ordinal()) {
		case 0:
			final byte flags2 = 0x20;
			flagsFilterClause = ForecastUtil.format(" AND (u.flags & %d <> 0 OR (u.flags & %d <> 0 AND (u.flags & %d = 0 OR u.flags & %d <> 0)))", flags2, mask1, mask2, mask3);
			break;
		case 1:
			flagsFilterClause = ForecastUtil.format(" AND (u.flags & %d = 0 OR (u.flags & %d <> 0 AND u.flags & %d <> 0))", 40, mask1, mask2);
			break;
		case 2:
			flagsFilterClause = ForecastUtil.format(" AND (u.flags & %d = 0 OR u.flags & %d = %d)", 56, 104, mask3);
			break;
		default:
			break;
		}
		
		return flagsFilterClause;
	}
	
	public static String buildBucketedUsageQuery(
			final long rangeStart, 
			final long rangeEnd, 
			final List<PlanConfig> planConfigs,
			final long offsetMillis,
			final long bucketDurationMillis,
			final UsageFilterEnum filter) {
		
		// The doubled %% becomes the SQL modulo operator after formatting. Each timestamp moves
		// down to the start of its local bucket; e.g. offset 3,600,000 with daily buckets of
		// 86,400,000 turns timestamp 90,000,000 into 90,000,000 minus (93,600,000 % 86,400,000 =
		// 7,200,000), which is 82,800,000, local midnight in UTC+1.
		final String clampedTimestampClause = "(u.timestamp - ((u.timestamp + %d)  %% %d))";
		
		// Rows are summed per bucket, so a bucket with no usage produces no row at all.
		final String queryString = "SELECT " + ForecastUtil.format(clampedTimestampClause + " as clamped_timestamp, ", offsetMillis, bucketDurationMillis) + 
				"SUM(u.ingress_usage) as ingress, SUM(u.egress_usage) as egress " + 
				"FROM usage as u " + 
				"WHERE u.usage_category = " + UsageCategoryEnum.Data.ordinal() + 
				" AND u.timestamp >= " + rangeStart + " AND u.timestamp < " + rangeEnd +  
				" AND " + planConfigFilter(planConfigs) +
				PersistentStoreManager.flagsFilterClause(filter) +
				" GROUP BY clamped_timestamp";
		
		return queryString;
	}
	
	public static String buildAppUsageQuery(
			final long startUTCTimestamp, 
			final long endUTCTimestamp, 
			final List<PlanConfig> planConfigs, 
			final UsageFilterEnum filter) {
		
		// Usage joins app_version and app with LEFT JOINs and is grouped by app uid, so all
		// versions of one app add up together; MAX picks one version id and one display name per
		// uid. The IS NOT NULL test leaves out rows with no app version.
		String queryString = "SELECT SUM(u.ingress_usage) as ingress, SUM(u.egress_usage) as egress, MAX(av.id) as app_version_id, MAX(a.display_name) as display_name, a.uid as uid " + 
				"FROM usage as u LEFT JOIN app_version as av on u.app_version_id=av.id LEFT JOIN app as a on av.app_id=a.id " +
				"WHERE u.usage_category = " + UsageCategoryEnum.Data.ordinal() + 
				" AND u.app_version_id IS NOT NULL" + 
				" AND u.timestamp >= " + startUTCTimestamp + " AND u.timestamp < " + endUTCTimestamp +
				" AND " + PersistentStoreManager.planConfigFilter(planConfigs) + PersistentStoreManager.flagsFilterClause(filter) +
				" GROUP BY uid";
		
		return queryString;
	}
			
	
	public static String buildTopAppUsageQuery(
			final long startUTCTimestamp, 
			final long endUTCTimestamp, 
			final List<PlanConfig> planConfigs, 
			final UsageFilterEnum filter) {
		
		String queryString = PersistentStoreManager.buildAppUsageQuery(startUTCTimestamp, endUTCTimestamp, planConfigs, filter);
		// Ordering by total ingress plus egress, largest first, and LIMIT 3 keep the three
		// heaviest apps.
		queryString += " ORDER BY SUM(u.ingress_usage) + SUM(u.egress_usage) DESC ";
		queryString += " LIMIT 3 ";
		
		return queryString;
	}
	
	public static void addDefaultPlan(PersistentStoreManager persistentStoreManager, final List<PlanConfig> existingPlans, final ArrayList<PlanConfig> newPlans, final MobileSubscriber subscriber, final PlanModeTypeEnum planModeTypeEnum, final Date clampStartDate, final boolean isRoaming) {
		boolean createNewPlan = true;
		
		// Any plan with the same mode and roaming flag counts as existing, whatever its other
		// settings, and blocks the default.
		for (PlanConfig plan : existingPlans) {
			if (plan.getPlanModeType() == planModeTypeEnum && plan.getIsRoaming() == isRoaming) {
				createNewPlan = false;
				break;
			}
		}
		
		// New defaults are only added to newPlans here; the caller inserts them.
		if (createNewPlan) {
			PlanConfig planConfig = new PlanConfig();
			planConfig.setPlanModeType(planModeTypeEnum);
			planConfig.setSubscriber(subscriber);
			planConfig.setUsageCategory(UsageCategoryEnum.Data);
			// A usage limit of 0 keeps the default plan out of fetchAllPlans() until a limit is
			// set.
			planConfig.setUsageLimit(0L);
			planConfig.setUsageLimitAdjustment(0L);
			planConfig.setUsageLimitAdjustmentDate(null);
			planConfig.setStartDate(clampStartDate);
			planConfig.setIntervalType(IntervalTypeEnum.Monthly);
			planConfig.setIntervalCount(1);
			planConfig.setIsRecurring(true);
			planConfig.setIsRoaming(isRoaming);
			// Only Wifi defaults start as configured; Mobile and Roaming defaults do not.
			planConfig.setIsConfigured(planModeTypeEnum == PlanModeTypeEnum.Wifi);
			newPlans.add(planConfig);
		}
	}

}
