/*
 * Exposes the engine to the app through a single lazily created controller that delegates almost
 * every call to shared singletons: DatabaseHelper for persisted plans, users, devices, usage and
 * key/value context, and AppContext for monitors, the alert store, the notification controller and
 * the shared-plan state (cast to SharedPlanState). Plan lists come from a PlanStoreImpl held in a
 * field, while DateUtils supplies rule lookup, validation and period maths. Writing the
 * "wifi_alignment" context key through setContextValue immediately reruns fixWifiAlignment, which
 * rewrites the period settings of every wifi plan to match either the active mobile plan or the
 * current calendar month. Device and user edits change the cached shared state and persist it in
 * the same call.
 */
package com.velnovel.android.mdm.service.controllers;

import android.text.TextUtils;

import com.velnovel.android.mdm.service.entities.AlertRule;
import com.velnovel.android.mdm.service.entities.AppVersion;
import com.velnovel.android.mdm.service.entities.IntervalTypeEnum;
import com.velnovel.android.mdm.service.entities.PersistentContext;
import com.velnovel.android.mdm.service.entities.PersistentNotificationComponentEnum;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexAlertRule;
import com.velnovel.android.mdm.service.entities.VelraNexDevice;
import com.velnovel.android.mdm.service.entities.VelraNexGroup;
import com.velnovel.android.mdm.service.entities.VelraNexPlanConfig;
import com.velnovel.android.mdm.service.entities.VelraNexTriggeredAlert;
import com.velnovel.android.mdm.service.entities.VelraNexUser;
import com.velnovel.android.mdm.service.entities.TriggeredAlert;
import com.velnovel.android.mdm.service.entities.UsageCategoryEnum;
import com.velnovel.android.mdm.service.entities.UsageFilterEnum;
import com.velnovel.android.mdm.service.entities.WidgetConfig;
import com.velnovel.android.mdm.service.entities.ZeroRatedAppRule;
import com.velnovel.android.mdm.service.entities.ZeroRatedTimeSlot;

import sdk.phoenix.core.service.engine.plan.PlanStoreImpl;
import sdk.phoenix.core.service.engine.runtime.AppContext;
import sdk.phoenix.core.service.engine.runtime.config.Monitors;
import sdk.phoenix.core.service.engine.runtime.managers.alert.AlertStore;
import sdk.phoenix.core.service.engine.runtime.managers.sharedplan.SharedPlanState;
import sdk.phoenix.core.service.engine.runtime.database.DatabaseHelper;
import sdk.phoenix.core.service.engine.runtime.database.util.DateUtils;
import sdk.phoenix.core.service.engine.runtime.monitors.network.NetworkMonitor;
import sdk.phoenix.core.service.engine.runtime.monitors.packages.AppVersionMonitor;
import sdk.phoenix.core.service.engine.runtime.state.AppState;
import sdk.phoenix.core.service.engine.runtime.types.AppEvent;
import sdk.phoenix.core.service.engine.runtime.types.MonitorType;
import sdk.phoenix.core.service.engine.api.Plan;
import sdk.phoenix.core.service.engine.api.PlanStore;
import sdk.phoenix.core.service.engine.api.PhoenixController;
import sdk.phoenix.core.service.engine.common.BoundaryType;
import sdk.phoenix.core.service.engine.common.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SyncPhoenixController implements PhoenixController {

	/**
	 * Public and volatile, so the field can also be assigned or read directly; getInstance only
	 * creates a controller when it is still null.
	 */
	public static volatile SyncPhoenixController instance;

	/**
	 * Synchronized so that concurrent first calls cannot build two controllers.
	 */
	public static synchronized PhoenixController getInstance() {
		if (instance == null) {
			instance = new SyncPhoenixController();
		}

		return instance;
	}

	/**
	 * Declared as the interface but always built as PlanStoreImpl, which is what lets
	 * getPlanConfigs, getAllPlanConfigs and getPeriodStart cast it without failing.
	 */
	public final PlanStore planStore = new PlanStoreImpl();

	/**
	 * Left null until the first getAppVersions call resolves it from AppContext and caches it
	 * here.
	 */
	public AppVersionMonitor appVersionMonitor;

	@Override
	public List<PlanConfig> getPlanConfigs(PlanModeTypeEnum planMode) {
		return ((PlanStoreImpl) planStore).getPlanConfigs(planMode);
	}

	@Override
	public int getPlanCount() {
		// Loads the full plan list from the database just to count it, so each call costs a query.
		return DatabaseHelper.getInstance().getPlans().size();
	}

	@Override
	public boolean isReady() {
		return AppContext.get().isReady(0L);
	}

	@Override
	public List<AlertRule> getAlertRules(PlanConfig plan) {
		List<AlertRule> rules = new ArrayList<AlertRule>();
		// The raw List cast reinterprets the element type without checking; the for-each then
		// casts each element to AlertRule, so a foreign element throws here, and the caller
		// receives a fresh ArrayList it can change freely.
		for (AlertRule rule : (List<AlertRule>) (List) DateUtils.getAlertRules((Plan) plan)) {
			rules.add(rule);
		}
		return rules;
	}

	@Override
	public PlanConfig normalizePlan(PlanConfig plan) {
		// Refreshes the given object in place and returns that same reference, not a new one.
		DateUtils.refreshPlan(plan);
		return plan;
	}

	@Override
	public long getLastUpdate() {
		DatabaseHelper dbh = DatabaseHelper.getInstance();
		// Refreshes the stored timestamp with AppContext's clock before the field is read; when it
		// is still null afterwards, 0 is returned.
		dbh.refreshLastUpdate(AppContext.get().currentTimeMillis());
		Date lastUpdate = dbh.lastUpdate;

		if (lastUpdate == null) {
			return 0;
		} else {
			return lastUpdate.getTime();
		}
	}

	@Override
	public VelraNexPlanConfig getVelraNexConfig() {
		SharedPlanState state = (SharedPlanState) getVelraNexState();
		boolean hasPlan = state.hasVelraNex();
		// The config is always built in Mobile mode; the limit is copied from the primary device's
		// user only when a shared plan exists, so otherwise it keeps whatever buildPlanConfig set.
		VelraNexPlanConfig planConfig = state.buildPlanConfig(PlanModeTypeEnum.Mobile);
		if (hasPlan) {
			planConfig.setLimit(state.getPrimaryDevice().getUser().getLimit());
		}

		return planConfig;
	}

	@Override
	public void fixWifiAlignment() {
		// A missing key yields "" and so counts as not aligned; only the exact value "mobile"
		// makes wifi plans follow the mobile plan.
		boolean mobileAligned = getContextValue("wifi_alignment", "").equals("mobile");
		List<PlanConfig> planConfigs = getAllPlanConfigs();
		int planConfigCount = planConfigs.size();

		Date alignmentDate = null;
		int alignmentOffset = 1;
		IntervalTypeEnum alignmentType = IntervalTypeEnum.Monthly;
		PlanConfig mobilePlan = null;
		// Keep only the wifi plans; remember an active non-wifi plan, preferring a mobile one
		for (int i = planConfigCount - 1; i >= 0; i--) {
			PlanConfig planConfig = planConfigs.get(i);
			PlanModeTypeEnum planMode = planConfig.getPlanMode();

			if (planMode != PlanModeTypeEnum.Wifi) {
				if (planConfig.isActive() && (mobilePlan == null || planMode == PlanModeTypeEnum.Mobile)) {
					mobilePlan = planConfig;
				}
				planConfigs.remove(i);
			}
		}

		if (mobilePlan != null && mobileAligned) {
			alignmentDate = mobilePlan.getStartDate();
			alignmentType = mobilePlan.getIntervalType();
			alignmentOffset = mobilePlan.getIntervalCount();
		} else {
			// Without an aligned mobile plan, wifi plans fall back to a one-month interval
			// starting at the start boundary of the current monthly period computed from now.
			alignmentDate = DateUtils.getPeriodBoundary(new Date(), IntervalTypeEnum.Monthly, 1, null, BoundaryType.StartBoundary);
		}

		for (PlanConfig planConfig : planConfigs) {
			Date planAlignment = planConfig.getStartDate();
			// Only plans that differ in start date, interval type or interval count are rewritten
			// and saved, so a rerun with nothing changed writes nothing.
			if (!alignmentDate.equals(planAlignment) || alignmentType != planConfig.getIntervalType()
					|| alignmentOffset != planConfig.getIntervalCount()) {
				planConfig.setStartDate(alignmentDate);
				planConfig.setIntervalType(alignmentType);
				planConfig.setIntervalCount(alignmentOffset);
				savePlanConfig(planConfig);
			}
		}
	}

	@Override
	public VelraNexDevice getVelraNexDevice() {
		return ((SharedPlanState) getVelraNexState()).getCurrentDevice();
	}

	@Override
	public List<AppVersion> getAppVersions() {
		if (appVersionMonitor == null) {
			// Resolved by monitor type and cast; a monitor of another class would throw
			// ClassCastException here.
			appVersionMonitor = (AppVersionMonitor) AppContext.get().getMonitor(MonitorType.InstalledPackageMonitor);
		}
		return appVersionMonitor.getAppVersions();
	}

	@Override
	public List<PlanConfig> getAllPlanConfigs() {
		return ((PlanStoreImpl) planStore).getAllPlanConfigs();
	}

	@Override
	public List<VelraNexDevice> getVelraNexDevices() {
		SharedPlanState state = (SharedPlanState) getVelraNexState();
		return state.getDevices();
	}

	@Override
	public boolean isSupportedType() {
		String netType = getNetworkType();
		// The network type is held as a decimal string; null maps to 0, and a non-numeric string
		// makes Integer.parseInt throw.
		int netTypeValue = netType != null ? Integer.parseInt(netType) : 0;

		return Monitors.SUPPORTED.contains(netTypeValue);
	}

	@Override
	public boolean isVelraNexActive() {
		return ((SharedPlanState) getVelraNexState()).isVelraNexActive();
	}

	@Override
	public boolean hasVelraNex() {
		return ((SharedPlanState) getVelraNexState()).hasVelraNex();
	}

	@Override
	public void requestNetworkRefresh() {
		NetworkMonitor monitor = (NetworkMonitor) AppContext.get().getMonitor(MonitorType.NetworkContextMonitor);
		// Posts an event to the network monitor with no payload; the monitor does the refresh work
		// asynchronously to this call.
		monitor.postEvent(4, null);
	}

	@Override
	public boolean isAvailable() {
		// Availability is simply the inverse of the shared state's busy flag.
		return !((SharedPlanState) getVelraNexState()).busy;
	}

	public final AlertStore getAlertStore() {
		return AppContext.get().alertStore;
	}

	public final AppState getVelraNexState() {
		return AppContext.get().state;
	}

	public String getNetworkType() {
		NetworkMonitor monitor = (NetworkMonitor) AppContext.get().getMonitor(MonitorType.NetworkContextMonitor);
		// Reads the type straight from the monitor's current networkInfo field, so it may be null
		// before any network has been seen.
		return monitor.networkInfo.networkType;
	}

	@Override
	public boolean isValidRule(final AlertRule rule) {
		return DateUtils.isValidRule(rule);
	}

	@Override
	public String getContextValue(final String key, final String defaultValue) {
		final PersistentContext persistentContext = DatabaseHelper.getInstance().getPersistentContext(key);
		// An absent record returns the caller's default, but a stored record with a null value is
		// returned as null.
		return persistentContext != null ? persistentContext.getValue() : defaultValue;
	}

	@Override
	public boolean savePlanConfig(final PlanConfig planConfig) {
		return DatabaseHelper.getInstance().savePlanConfig(planConfig);
	}

	@Override
	public void resetAlerts() {
		final AppContext appContext = AppContext.get();
		// The same identifier is used for the stored alert and the posted notification, so both
		// are cleared together.
		appContext.alertStore.dismissAlert(2005, null);
		appContext.notificationController.cancel(2005);
	}

	@Override
	public boolean setAlertsEnabled(final boolean enabled) {
		// The old value defaults to true when unset; it is read before being overwritten so the
		// caller can restore it.
		final boolean prevEnabled = ((DatabaseHelper) getAlertStore().dataStore).getBoolean("alerts_enabled", true);
		((DatabaseHelper) getAlertStore().dataStore).setPersistentContext("alerts_enabled", String.valueOf(enabled));
		return prevEnabled;
	}

	@Override
	public void markDirty(final VelraNexPlanConfig velraNexPlanConfig) {
		((SharedPlanState) getVelraNexState()).dirty = true;
	}

	@Override
	public void onDeviceRemoved() {
		final AppContext appContext = AppContext.get();
		appContext.notificationController.onEvent(AppEvent.DeviceRemoved);
	}

	@Override
	public VelraNexPlanConfig getVelraNexConfig(final PlanModeTypeEnum planMode) {
		final SharedPlanState state = (SharedPlanState) getVelraNexState();
		return state.getPlanConfig(planMode);
	}

	@Override
	public void setTermsAccepted(final boolean accepted) {
		final String acceptedValue = accepted ? "1" : "0";
		// Acceptance stores the formatted current time, while refusal stores "0".
		DatabaseHelper.getInstance().setPersistentContext("terms_of_use_accepted", accepted ? DateUtils.formatDate(AppContext.get().currentTimeMillis()) : acceptedValue);

		// Refreshed after the write so the notification reflects the new terms state.
		AppContext.get().notificationController.refresh();

		final DatabaseHelper dbh = DatabaseHelper.getInstance();
		// Keeps the helper's cached flag in step with the persisted value without rewriting it
		// when it already matches.
		if (dbh.isTermsAccepted() != accepted) {
			dbh.termsAccepted = accepted;
		}
	}

	@Override
	public boolean saveVelraNexConfig(final VelraNexPlanConfig planConfig) {
		final SharedPlanState state = (SharedPlanState) getVelraNexState();
		// The cache is keyed by plan mode and created on first use.
		if (state.sharedConfigs == null) {
			state.sharedConfigs = new HashMap<>();
		}

		final VelraNexPlanConfig currentPlanConfig = state.sharedConfigs.get(planConfig.getPlanMode());
		boolean result = true;

		// A copy is cached and saved only when the user has no name, no config is cached or the
		// enabled state changed; otherwise the cached config stays and true is returned.
		if (TextUtils.isEmpty(planConfig.getUser().getName()) || currentPlanConfig == null ||
				currentPlanConfig.isEnabled() != planConfig.isEnabled()) {
			// A copy is cached and persisted rather than the caller's instance, so the caller's
			// object is not placed in the cache.
			final VelraNexPlanConfig copy = (VelraNexPlanConfig) planConfig.copy();
			state.sharedConfigs.put(planConfig.getPlanMode(), copy);
			result = ((DatabaseHelper) state.dataStore).saveVelraNexConfig(copy, true);
		}

		// Enabling a shared config also re-normalises the local plan, but only when that local
		// plan is itself enabled.
		if (planConfig.isEnabled()) {
			final PlanConfig planConfig1 = state.getLocalPlanConfig();
			if (planConfig1.isEnabled()) {
				DateUtils.refreshPlan(planConfig1);
			}
		}

		return result;
	}

	@Override
	public AlertRule getAlertRule(final PlanConfig plan, final String alertType, final boolean createOnNull) {
		// The generic lookup result is cast to AlertRule; createOnNull is passed through to let
		// DateUtils build a rule when none exists.
		return (AlertRule) DateUtils.getAlertRule(plan, alertType, createOnNull);
	}

	@Override
	public boolean saveTriggeredAlert(final TriggeredAlert triggeredAlert) {
		// Always reports true; the store's outcome is not checked.
		getAlertStore().addTriggeredAlert(triggeredAlert);
		return true;
	}

	@Override
	public boolean setContextValue(final String key, final String value) {
		// Persisted first so that fixWifiAlignment, which reads the same key, sees the new value.
		final PersistentContext persistentContext = DatabaseHelper.getInstance().setPersistentContext(key, value);

		if (key.equals("wifi_alignment")) {
			fixWifiAlignment();
		}

		// Success means a record came back with a non-zero id, i.e. it exists in the database.
		return (persistentContext != null && persistentContext.getId() != 0);
	}

	@Override
	public boolean updateDevice(final String deviceName) {
		SharedPlanState state = (SharedPlanState) getVelraNexState();
		DatabaseHelper dataStore = (DatabaseHelper) state.getDataStore();
		VelraNexUser unassignedUser = state.getUnassignedUser();
		VelraNexGroup planGroup = state.getGroup();

		// Looks up a user in the current group whose name matches the new device name.
		final VelraNexUser deviceUser = dataStore.findUser(planGroup, deviceName);
		boolean result = false;
		if (deviceUser == null) {
			VelraNexDevice currentDevice = state.getCurrentDevice();
			currentDevice.setName(deviceName);
			// With no matching user, a device whose user carries a different non-null name is
			// moved to the unassigned user, preferring the stored one over the in-memory one.
			if (currentDevice.getUser().getName() != null && !currentDevice.getUser().getName().equals(deviceName)) {
				VelraNexUser dbUnassignedUser = dataStore.findUser(state.getGroup(), null);
				if (dbUnassignedUser != null) {
					unassignedUser = dbUnassignedUser;
				}
				currentDevice.setUser(unassignedUser);
			}

			// The cached current device is replaced only when the save succeeds.
			if (((DatabaseHelper) state.dataStore).saveDevice(currentDevice)) {
				state.currentDevice = currentDevice;
			}
			// In this branch the result stays false unless the unassigned user lacked a nickname
			// and was saved with the device name.
			if (TextUtils.isEmpty(unassignedUser.getNickname())) {
				unassignedUser.setNickname(deviceName);
				result = ((DatabaseHelper) state.dataStore).saveUser(unassignedUser);
			}
		} else {
			VelraNexDevice currentDevice = state.getCurrentDevice();
			// A matching user is attached to the device, the result is the device save, and any
			// stored unassigned user is then removed.
			currentDevice.setUser(deviceUser);
			currentDevice.setName(deviceName);
			result = dataStore.saveDevice(currentDevice);
			VelraNexUser dbUnassignedUser = dataStore.findUser(state.getGroup(), null);
			if (dbUnassignedUser != null) {
				((DatabaseHelper) state.dataStore).removeUser(dbUnassignedUser);
			}
		}
		return result;
	}

	@Override
	public List<ZeroRatedAppRule> getZeroRatedAppRules(final PlanConfig plan) {
		return DatabaseHelper.getInstance().getZeroRatedAppRules(plan);
	}

	@Override
	public void setNotificationsEnabled(final boolean enabled) {
		AppContext.get().notificationController.update(enabled);
	}

	@Override
	public boolean isValidSharedRule(final VelraNexAlertRule rule) {
		return DateUtils.isValidRule(rule);
	}

	@Override
	public List<VelraNexAlertRule> getSharedAlertRules(final VelraNexPlanConfig planConfig) {
		List<VelraNexAlertRule> rules = new ArrayList<VelraNexAlertRule>();
		for (VelraNexAlertRule rule : (List<VelraNexAlertRule>) (List) DateUtils.getAlertRules(planConfig)) {
			rules.add(rule);
		}
		return rules;
	}

	@Override
	public VelraNexAlertRule getSharedAlertRule(VelraNexPlanConfig velraNexConfig, String ruleId, boolean createOnNull) {
		return (VelraNexAlertRule) DateUtils.getAlertRule(velraNexConfig, ruleId, createOnNull);
	}

	@Override
	public boolean rescaleDevices(final long factor, final long limit) {
		boolean success = false;
		final SharedPlanState state = (SharedPlanState) getVelraNexState();
		List<VelraNexDevice> devices = state.getDevices();
		// Returns false without touching anything when DateUtils reports the device list as empty.
		if (!DateUtils.isNotEmpty(devices)) {
			return false;
		}

		// The result reflects whether the last device could be saved
		for (VelraNexDevice device : devices) {
			// Divides in floating point before scaling, e.g. limit 500, factor 1000, new limit
			// 2000 gives 500/1000*2000 = 1000; a zero factor turns a positive limit into
			// Long.MAX_VALUE and a zero limit into 0.
			device.setDataLimit((long) (((double) device.getDataLimit() / factor) * limit));
			// Each device is written through the shared state without the flag, and a null return
			// counts as a failed save.
			success = state.updateDevice(device, false) != null;
		}
		return success;
	}

	@Override
	public long getPeriodStart(final List<PlanConfig> configs, final UsageCategoryEnum historyPeriodType) {
		// A null list means every plan is considered.
		final List<PlanConfig> planConfigs = configs == null ? ((PlanStoreImpl) planStore).getAllPlanConfigs() : configs;
		return DatabaseHelper.getInstance().getPeriodStart(planConfigs, historyPeriodType).getTime();
	}

	@Override
	public long getUsage(final long intervalStart, final long intervalEnd, final List<PlanConfig> planConfigs, final UsageCategoryEnum historyPeriod, final UsageFilterEnum networkTypeFilter) {
		long usage;
		// Only the first category constant is queried; any other category is logged and reported
		// as zero usage.
		if (historyPeriod.ordinal() != 0) {
			Logger.warn("SyncPhoenixController", "SDK currently only supports Data");
			usage = 0;
		} else {
			usage = DatabaseHelper.getInstance().getUsage(intervalStart, intervalEnd, planConfigs, networkTypeFilter, historyPeriod);
		}
		return usage;
	}

	@Override
	public boolean setAppZeroRated(final ZeroRatedAppRule rule, final boolean enabled) {
		// Enabling inserts a rule whose id is 0 and updates any other; disabling deletes it.
		return enabled ? (rule.getId() == 0 ? DatabaseHelper.getInstance().insertZeroRatedAppRule(rule)
				: DatabaseHelper.getInstance().updateZeroRatedAppRule(rule)) : DatabaseHelper.getInstance().deleteZeroRatedAppRule(rule);
	}

	@Override
	public List<ZeroRatedTimeSlot> getZeroRatedTimeSlots(final PlanConfig plan) {
		return DatabaseHelper.getInstance().getZeroRatedTimeSlots(plan);
	}

	@Override
	public boolean setTimeSlotEnabled(final ZeroRatedTimeSlot timeSlot, final boolean enabled) {
		// Same insert, update or delete choice as for app rules, keyed on the slot's id.
		return enabled ? (timeSlot.getId() == 0 ? DatabaseHelper.getInstance().insertZeroRatedTimeSlot(timeSlot)
				: DatabaseHelper.getInstance().updateZeroRatedTimeSlot(timeSlot)) : DatabaseHelper.getInstance().deleteZeroRatedTimeSlot(timeSlot);
	}

	@Override
	public int getTimeSlotState(final ZeroRatedTimeSlot timeSlot) {
		// Only an unsaved slot (id 0) is inserted, and then its id is read back; a slot with a
		// non-zero id returns -1 without any database access.
		final boolean isActive = timeSlot.getId() == 0 ? DatabaseHelper.getInstance().insertZeroRatedTimeSlot(timeSlot) : false;
		return isActive ? timeSlot.getId() : -1;
	}

	@Override
	public boolean saveWidgetConfig(final WidgetConfig config) {
		// The notification is updated with the widget's enabled flag only after a successful save.
		final boolean result = DatabaseHelper.getInstance().saveWidgetConfig(config);
		if (result) {
			AppContext.get().notificationController.update(config.isEnabled());
		}
		return result;
	}

	@Override
	public boolean isMonitoringActive() {
		NetworkMonitor monitor = (NetworkMonitor) AppContext.get().getMonitor(MonitorType.NetworkContextMonitor);
		// Monitoring counts as active only while connected and not roaming.
		return monitor.isConnected() && !monitor.isRoaming();
	}

	@Override
	public void setNotificationEnabled(final PersistentNotificationComponentEnum component, final boolean enabled) {
		// Toggles one notification component without changing the overall notification setting.
		AppContext.get().notificationController.setComponentEnabled(component, enabled);
	}

	@Override
	public boolean saveSharedTriggeredAlert(final VelraNexTriggeredAlert velraNexTriggeredAlert) {
		// Always returns true, whatever the alert store does with the alert.
		AppContext.get().alertStore.addTriggeredAlert(velraNexTriggeredAlert);
		return true;
	}

}
