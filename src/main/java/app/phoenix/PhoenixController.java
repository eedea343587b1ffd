package app.phoenix;

import android.text.TextUtils;

import app.hibernation.Logger;

import app.context2.ServiceLocator;
import app.db.upgrade.PersistentStoreManager;
import app.network.NetworkContextMonitor;
import app.notification.AlertNotificationManager;
import app.plan.PlanConfigLoader;
import app.plan.PlanController;
import app.plan.VelraNexController;
import app.velranex.GroupRefreshCallback;
import app.velranex.VelraNexManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velnovel.android.mdm.service.entities.AlertRule;
import com.velnovel.android.mdm.service.entities.IntervalTypeEnum;
import com.velnovel.android.mdm.service.entities.MdmDate;
import com.velnovel.android.mdm.service.entities.PersistentNotificationComponentEnum;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexAlertRule;
import com.velnovel.android.mdm.service.entities.VelraNexDevice;
import com.velnovel.android.mdm.service.entities.VelraNexPlanConfig;
import com.velnovel.android.mdm.service.entities.VelraNexUser;
import com.velnovel.android.mdm.service.entities.UsageCategoryEnum;
import com.velnovel.android.mdm.service.entities.UsageFilterEnum;
import com.velnovel.android.mdm.service.entities.WidgetSeries;
import com.velnovel.android.mdm.service.entities.ZeroRatedAppRule;
import com.velnovel.android.mdm.service.entities.ZeroRatedTimeSlot;
import com.velnovel.android.mdm.service.utils.DeviceUtils;

import database2.AlertController;
import database2.PlanConfigReset;

import events.MonitorType;
import events.EventType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import qb.FetchAllUsageTask;
import qb.FetchVelraNexDeviceUsageTask;
import qb.FetchTriggeredAlertsTask;
import qb.FetchUsageTask;
import qb.MobileSubscriberCreateTask;

import timers.TimerScheduler;

/**
 * Phoenix Facade to encapsulate callback logic, request generation and dispatch.
 */
public final class PhoenixController {
	
	/**
	 * Tag used for this class's log lines; log lines written on behalf of other components below
	 * use those components' tags.
	 */
	private static final String TAG = "PhoenixController";
	
	/**
	 * Volatile so a thread that reads a non-null reference without taking the lock also sees the
	 * fully constructed controller.
	 */
	public volatile static PhoenixController singleton;
	public final PlanController facade;
	public final VelraNexController dataManager;
	/**
	 * Starts false and is set true only by onAppResume after a successful check; nothing in this
	 * class sets it back to false.
	 */
	public volatile boolean connected;
	
	/**
	 * Constructor; use {@link #getInstance()} to obtain the shared instance.
	 */
	public PhoenixController() {
		connected = false;
		facade = PlanController.getInstance();
		VelraNexController controller;
		// Creates VelraNexController.instance on first use; the lock makes check-and-create
		// atomic only against code that locks the same class monitor.
		synchronized (VelraNexController.class) {
			if (VelraNexController.instance == null) {
				VelraNexController.instance = new VelraNexController();
			}
			controller = VelraNexController.instance;
		}
		dataManager = controller;
	}
	
	/**
	 * Creates and/or gets a PhoenixController
	 * <p>
	 * NOTE:
	 * All public methods that are Synchronous are executed
	 * on the calling thread. Caution should be taken to use these 
	 * methods only from background threads
	 * 
	 * @return the shared PhoenixController
	 */
	public static PhoenixController getInstance() {
		// Double-checked locking: the outer check skips the lock once created, and the inner check
		// stops two threads that both saw null from building two instances.
		if(singleton == null) {
			synchronized(PhoenixController.class) {
				if(singleton == null) {
					Logger.debug(TAG, "<--> getInstance(++ CREATED ++)");
					singleton = new PhoenixController();
				}
			}
		}
		return singleton;
	}
	
	/**
	 * Synchronously checks if database connection
	 * is available
	 * 
	 * Precondition: -
	 * 
	 * Triggered Callbacks: -
	 * 
	 * @return flag indicating if connection is available
	 */
	public boolean syncCheckDatabaseConnection() {
		// This local shadows the field, so this method never changes the field; onAppResume does.
		boolean connected = false;
		try {
			Logger.debug(TAG, "--> syncCheckDatabaseConnection");
			connected = ServiceLocator.getInstance() != null && ServiceLocator.getInstance().componentsStarted;

		} catch (Exception e) {
			// report the failure and treat the engine as unavailable
			Exception exception = new Exception("Caught exception when checking engine availability at app resume.", e);
			// recordException can throw when Crashlytics is not initialised; catching it here
			// keeps the method returning false instead of propagating.
			try {
				FirebaseCrashlytics.getInstance().recordException(exception);
			} catch (RuntimeException crashlyticsException) {
				Logger.debug("FirebaseCrashlytics", "Firebase Crashlytics not initialized. Skipping logging exception");
			}
			Logger.warn(TAG, "Caught exception when checking engine availability at app resume.");
			connected = false;
		}

		// dataManager is registered for engine events only on failure while a locator exists, and
		// every such failed check registers it again.
		if (!connected && ServiceLocator.getInstance() != null) {
			ServiceLocator.getInstance().serverListeners.register(dataManager);
		}
		return connected;
	}
		
	/**
	 * Synchronous request to cancel the device removed notification
	 */
	public void syncCancelNotification(){
		AlertNotificationManager notificationManager = ServiceLocator.getInstance().notificationManager;
		// The type is fixed, so only the DeviceRemoved branch ever runs here, cancelling notifier
		// id 61001.
		EventType notificationType = EventType.DeviceRemoved;
		switch (notificationType) {
		case Operator:
		case NewSim:
		case SimChanged:
		case NewVersionAvailable:
			Logger.debug("MdmNotificationMgr", "Cancel not supported. notificationType: " + notificationType);
			break;
		case DeviceRemoved:
			notificationManager.getNotificationHelper().cancel(61001);
			break;
		default:
			Logger.warn("MdmNotificationMgr", "We shouldn't be here! notificationType: " + notificationType);
			break;
		}
	}
	
	/**
	 * Synchronously creates, updates or deletes a zero rated time slot
	 * 
	 * Pre-conditions: A valid, NON-NULL zero rated time slot must be provided
	 * 
	 * @param timeSlot the zero rated time slot
	 * @param update <code>true</code> to create or update the time slot, <code>false</code> to delete it
	 * @return flag indicating if the operation was successful
	 */
	public boolean syncCreateOrUpdateZeroRatedTimeSlot(ZeroRatedTimeSlot timeSlot, boolean update) {
		Logger.debug(TAG, "--> syncCreateOrUpdateZeroRatedTimeSlot");
		boolean result;
		if (update) {
			// An id of 0 marks a slot that has not been stored yet, so it is created; any other id
			// is updated in place.
			if (timeSlot.getId() == 0) {
				result = PersistentStoreManager.getInstance().createZeroRatedTimeSlot(timeSlot);
			} else {
				PersistentStoreManager store = PersistentStoreManager.getInstance();
				result = false;
				try {
					PlanConfig planConfig = timeSlot.getPlanConfig();
					// Success means exactly one row changed; notifyPlanConfigChanged runs even
					// when the count is not 1, but a SQLException skips it and leaves result
					// false.
					result = store.helper.getZeroRatedTimeSlotDao().update(timeSlot) == 1;
					store.refreshZeroRatedTimeSlotMap(planConfig);
					Logger.debug("PersistentStoreManager", Logger.format("<--> updateZeroRatedTimeSlot(%s)", timeSlot.toString()));
				} catch (SQLException e) {
					Logger.warn("PersistentStoreManager", Logger.format("<--> updateZeroRatedTimeSlot(error [%s])", e.getMessage()));
				}
			}
		} else {
			// Delete path: it runs for any id, with the same one-row success rule and notify
			// behaviour as the update path.
			PersistentStoreManager store = PersistentStoreManager.getInstance();
			result = false;
			try {
				PlanConfig planConfig = timeSlot.getPlanConfig();
				result = store.helper.getZeroRatedTimeSlotDao().delete(timeSlot) == 1;
				store.refreshZeroRatedTimeSlotMap(planConfig);
				Logger.debug("PersistentStoreManager", Logger.format("<--> deleteZeroRatedTimeSlot(%s)", timeSlot.toString()));
			} catch (SQLException e) {
				Logger.warn("PersistentStoreManager", Logger.format("<--> deleteZeroRatedTimeSlot(error [%s])", e.getMessage()));
			}
		}
		return result;
	}
	
	/**
	 * Sets flag indicating if alerts have been enabled or disabled for all plans or shared plan.
	 * 
	 * @param enableAlerts flag indicating if alerts should be enabled or disabled
	 */
	public void syncSetAlertsEnabled(boolean enableAlerts) {
		// The flag is saved as the string "true" or "false".
		ServiceLocator.getInstance().persistentStoreManager.updatePersistentContext("alerts_enabled", String.valueOf(enableAlerts));
	}
	
	public AlertRule syncFetchAlertRuleForPlanByName(PlanConfig planConfig, String name) {
		Logger.debug(TAG, "--> syncFetchAlertRuleForPlanByName");
		// The cast assumes a PlanConfig argument yields an AlertRule; a different runtime type
		// throws ClassCastException.
		return (AlertRule) AlertController.findOrCreateAlertRule(planConfig, name);
	}

	public VelraNexAlertRule syncFetchVelraNexAlertRuleForVelraNexByName(VelraNexPlanConfig planConfig, String name) {
		Logger.debug(TAG, "--> syncFetchVelraNexAlertRuleForVelraNexByName");
		return (VelraNexAlertRule) AlertController.findOrCreateAlertRule(planConfig, name);
	}


	public List<ZeroRatedAppRule> syncFetchZeroRatedAppRulesForPlanConfig(PlanConfig planConfig) {
		Logger.debug(TAG, "--> syncFetchZeroRatedAppRulesForPlanConfig");
		return PersistentStoreManager.getInstance().fetchAllZeroRatedAppRulesForPlanConfig(planConfig);
		
	}
	
	public List<ZeroRatedTimeSlot> syncFetchZeroRatedTimeSlotsForPlanConfig(PlanConfig planConfig) {
		Logger.debug(TAG, "--> syncFetchZeroRatedTimeSlotsForPlanConfig");
		return PersistentStoreManager.getInstance().fetchAllZeroRatedTimeSlotsForPlanConfig(planConfig);
		
	}
	
	
	/**
	 * Resets the provided plan
	 * 
	 * Precondition: A NON-NULL plan must be provided
	 * 
	 * Trigger Callbacks: -
	 * 
	 * @param plan The plan to be reset
	 */
	public void syncResetPlan(PlanConfig plan){
		Logger.debug(TAG, "--> syncResetPlan");
		PlanConfigReset.resetPlanConfig(plan);
	}
	
	
	/**
	 * Sets the state of a specified persistent notification component.
	 * 
	 * @param componentType an instance of {@link PersistentNotificationComponentEnum} used to reference a specific icon or drop down.
	 * @param isEnabled a boolean flag indicating whether or not the component should be enabled.
	 */
	public void syncSetPersistentNotificationState(PersistentNotificationComponentEnum componentType, boolean isEnabled) {
		Logger.debug(TAG, "--> syncSetPersistentNotificationState");
		AlertNotificationManager notificationService = ServiceLocator.getInstance().notificationManager;
		// Each component is written and refreshed only when the requested state differs from the
		// current one, so repeated calls with the same value do nothing. A null componentType
		// throws NullPointerException at the switch.
		switch (componentType) {
		case Notification:
			if (notificationService.getBooleanSetting(1, "notif_check_box_state") != isEnabled) {
				notificationService.setBooleanSetting("notif_check_box_state", isEnabled);
				notificationService.updateNotification();
			}
			break;
		case StatusIcon:
			if (notificationService.isStatusIconEnabled() != isEnabled) {
				notificationService.statusIconEnabled = isEnabled;
				notificationService.setBooleanSetting("status_icon", isEnabled);
				notificationService.updateNotification();
			}
			break;
		case Roaming:
			// roamingCheckBoxState is a lazily filled Boolean cache; null means it has not yet been read
			// from preferences.
			if (notificationService.roamingCheckBoxState == null) {
				notificationService.roamingCheckBoxState = notificationService.getBooleanSetting(0, "roam_check_box_state");
			}
			if (notificationService.roamingCheckBoxState.booleanValue() != isEnabled) {
				notificationService.setBooleanSetting("roam_check_box_state", isEnabled);
				notificationService.roamingCheckBoxState = isEnabled;
				WidgetSeries series = notificationService.getWidgetData().getSeries(PlanModeTypeEnum.Roaming);
				// The preference and cache change even when no Roaming series exists, but the
				// notification is refreshed only when the series is present.
				if (series != null) {
					series.setIsVisible(isEnabled);
					notificationService.updateNotification();
				}
			}
			break;
		case Wifi:
			// Same lazy cache as roaming, loaded from the wifi preference on first use.
			if (notificationService.wifiCheckBoxState == null) {
				notificationService.wifiCheckBoxState = notificationService.getBooleanSetting(1, "wifi_check_box_state");
			}
			if (notificationService.wifiCheckBoxState.booleanValue() != isEnabled) {
				notificationService.setBooleanSetting("wifi_check_box_state", isEnabled);
				notificationService.wifiCheckBoxState = isEnabled;
				WidgetSeries series = notificationService.getWidgetData().getSeries(PlanModeTypeEnum.Wifi);
				if (series != null) {
					series.setIsVisible(isEnabled);
					notificationService.updateNotification();
				}
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Updates the preference specified by the provided name and value in the
	 * persistent storage
	 * 
	 * Precondition: A valid, NON-NULL prefName and prefValue must be provided
	 * 
	 * Triggered Callbacks: -
	 * 
	 * @param prefName
	 * @param prefValue
	 * @return flag indicating if preference was updated successfully
	 */
	public boolean syncUpdatePreference(String prefName, String prefValue){
		Logger.debug(TAG, "--> syncUpdatePreference");
		return facade.saveContext(prefName,prefValue);
	}
	
	/**
	 * Synchronously updates the VelraNexPlanConfig in our cache and persistent storage.
	 */
	public boolean syncUpdateVelraNexConfig(VelraNexPlanConfig velraNexPlanConfig) {
		Logger.debug(TAG, "--> syncUpdateVelraNexConfig");
		VelraNexManager manager = PlanController.getService();
		// The cache map is created on first use so the lookup below cannot fail on a null map.
		if (manager.planConfigCache == null) {
			manager.planConfigCache = new HashMap<>();
		}
		VelraNexPlanConfig cachedConfig = (VelraNexPlanConfig) manager.planConfigCache.get(velraNexPlanConfig.getPlanModeType());
		boolean updated;
		// A config with a non-empty group pin whose configured flag matches the cached one is
		// reported as updated without touching cache or store. Otherwise a copy, not the caller's
		// object, goes into the cache and the store.
		if (!TextUtils.isEmpty(velraNexPlanConfig.getGroup().getGroupPin()) && cachedConfig != null && cachedConfig.getIsConfigured() == velraNexPlanConfig.getIsConfigured()) {
			updated = true;
		} else {
			VelraNexPlanConfig configCopy = (VelraNexPlanConfig) velraNexPlanConfig.copy();
			manager.planConfigCache.put(velraNexPlanConfig.getPlanModeType(), configCopy);
			updated = manager.eventBus.updateVelraNexPlanConfig(configCopy);
		}
		// a configured shared plan resets the configured mobile plan
		if (velraNexPlanConfig.getIsConfigured()) {
			// This reset happens whether or not the shared config was written above.
			PlanConfig planConfig = manager.getMobilePlanConfig();
			if (planConfig.getIsConfigured()) {
				PlanConfigReset.resetPlanConfig(planConfig);
			}
		}
		return updated;
	}
	
	/**
	 * Updates the device's display name and the user display name in their shared plan group
	 * 
	 * Precondition: A valid, NON-NULL displayName must be provided
	 * 
	 * Triggered Callbacks: -
	 * 
	 * @param displayName the new display name
	 * @return flag indicating if device and user display name was updated successfully
	 */
	public boolean syncUpdateVelraNexDeviceAndUserDisplayName(String displayName){
		Logger.debug(TAG,"--> syncUpdateVelraNexDeviceAndUserDisplayName");
		VelraNexManager manager = PlanController.getService();
		PersistentStoreManager store = manager.getPersistentStore();
		VelraNexUser currentUser = manager.getDevice().getVelraNexUser();
		// Looks for a user in the current group that already has the requested display name.
		VelraNexUser existingUser = store.fetchVelraNexUserByGroupAndName(manager.getGroup(), displayName);
		boolean updated = false;
		// No user has this name: the device is renamed, and it moves to the group's unnamed user
		// (if one exists) when its current user has a different non-null name.
		if (existingUser == null) {
			VelraNexDevice device = manager.getDevice();
			device.setDisplayName(displayName);
			if (device.getVelraNexUser().getDisplayName() != null
					&& !device.getVelraNexUser().getDisplayName().equals(displayName)) {
				VelraNexUser unnamedUser = store.fetchVelraNexUserByGroupAndName(manager.getGroup(), null);
				if (unnamedUser != null) {
					currentUser = unnamedUser;
				}
				device.setVelraNexUser(currentUser);
			}
			// The cached device is replaced only when the store update succeeds.
			if (manager.eventBus.updateVelraNexDevice(device)) {
				manager.velraNexDevice = device;
			}
			// A user with a server id keeps its name, and then the method returns false even if
			// the device was renamed.
			if (TextUtils.isEmpty(currentUser.getServerUserId())) {
				currentUser.setDisplayName(displayName);
				updated = manager.eventBus.updateVelraNexUser(currentUser);
			}
		} else {
			// A user with this name exists: the device joins that user, and then the group's
			// unnamed user, if any, is deleted. The return value reflects only the device update.
			VelraNexDevice device = manager.getDevice();
			device.setVelraNexUser(existingUser);
			device.setDisplayName(displayName);
			updated = store.updateVelraNexDevice(device);
			VelraNexUser unnamedUser = store.fetchVelraNexUserByGroupAndName(manager.getGroup(), null);
			if (unnamedUser != null) {
				PersistentStoreManager managerStore = manager.eventBus;
				try {
					Logger.debug("PersistentStoreManager",
							Logger.format("<--> deleteVelraNexUser(%s)", String.valueOf(managerStore.helper.getVelraNexUserDao().delete(unnamedUser) == 1)));
				} catch (SQLException e) {
					Logger.warn("PersistentStoreManager", Logger.format("<--> deleteVelraNexUser(error [%s])", e.getMessage()));
				}
			}
		}
		return updated;
	}
	
	
	/**
	 * Fetches all provisioned plans
	 * 
	 * Precondition: -
	 * 
	 * Triggered Callbacks: -
	 * 
	 * @return A list of all plans
	 */
	public ArrayList<PlanConfig> syncFetchAllPlans(){
		
		Logger.debug(TAG, "--> syncFetchAllPlans");
		
		// Create the storage to hold the
		// fetched plans
		ArrayList<PlanConfig> plans = null;
		
		// Any exception is logged and replaced by an empty list, so callers cannot tell a failure
		// from having no plans.
		try{
			// ask the service for all plans
			plans = PlanConfigLoader.loadPlanConfigs();
		}catch(Exception e){
			Logger.debug(TAG, "Failed to communicate with service");
			plans = new ArrayList<PlanConfig>();
		}finally{
			Logger.debug(TAG, "<-- syncFetchAllPlans()");
		}
		return plans;
	}
	
	
	/**
	 * Fetches plan configuration for the provided plan mode type
	 * 
	 * Precondition: Valid Mode Type must be provided
	 * 
	 * Triggered Callbacks: -
	 * 
	 * @return List of corresponding PlanConfig
	 */
	public ArrayList<PlanConfig> syncFetchPlanByType(PlanModeTypeEnum planMode) {
		
		Logger.debug(TAG, "--> syncFetchPlanByType");
		ArrayList<PlanConfig> plans = null;
		
		// As with syncFetchAllPlans, a failure yields an empty list rather than an exception.
		try {
			// ask the service for plans by type
			plans = facade.getPlanConfigsByMode(planMode);
		} catch (Exception e) {
			Logger.warn(TAG, "Failed to communicate with service");
			plans = new ArrayList<PlanConfig>();
		} finally {
			Logger.debug(TAG, "<-- syncFetchPlanByType()");
		}
		return plans;	
	}
	
	
	/**
	 * Synchronously fetches all shared plan devices in the current group.
	 * 
	 * @return {@link List} of {@link VelraNexDevice}s.
	 */
	public List<VelraNexDevice> syncFetchAllVelraNexDevices() {
		Logger.debug(TAG, "--> syncFetchAllVelraNexDevices");
		
		// Create the storage to hold the
		// fetched shared plan devices
		List<VelraNexDevice> velraNexDevices = null;
		
		// Failures are turned into an empty device list.
		try	{
			// Ask the service for all shared plan devices
			velraNexDevices = PlanController.getService().getDevices();
			
		} catch	(Exception e) {
			Logger.debug(TAG, "Failed to communicate with service");
			velraNexDevices = new ArrayList<VelraNexDevice>();
			
		} finally {
			Logger.debug(TAG, "<-- syncFetchAllVelraNexDevices()");
		}
		
		return velraNexDevices;
	}

	
	/**
	 * Fetches alert rules for the provided plan
	 * 
	 * Precondition: A valid, NON-NULL Plan Config must be provided
	 * 
	 * Triggered Callbacks: -
	 * 
	 * @return List of corresponding AlertRules
	 */
	public ArrayList<AlertRule> syncFetchAlertRulesForPlan(PlanConfig plan){
		Logger.debug(TAG, "--> syncFetchAlertRulesForPlan");
		
		// Create the storage to hold the
		// fetched alert rules
		ArrayList<AlertRule> alertRules = null;
		
		// Failures are turned into an empty rule list.
		try {
			// ask the service for plan alert rules
			alertRules = facade.getAlertRules(plan);
		} catch (Exception e) {
			Logger.debug(TAG, "Failed to communicate with service");
			alertRules = new ArrayList<AlertRule>();
		} finally {
			Logger.debug(TAG, "<-- syncFetchAlertRulesForPlan()");
		}
		return alertRules;	
	}
	
	/**
	 * Synchronously fetches a stored preference for the specified preference
	 * name
	 * 
	 * Precondition: A valid prefname is expected
	 * 
	 * Triggered Callback: -
	 * 
	 * @param prefName The name of the preference
	 * @param defaultValue A default value if one is not available
	 * @return The user preference
	 */
	public String syncFetchPreference(String prefName, String defaultValue){
		Logger.debug(TAG, "--> syncFetchPreference");
		return PersistentStoreManager.getInstance().getStringContext(prefName, defaultValue);
	}
	
	
	/**
	 * Synchronouly fetches the VelraNexConfig for the given PlanModeType 
	 * 
	 * @return the VelraNexPlanConfig for the PlanModeType
	 */
	public VelraNexPlanConfig syncFetchVelraNexConfigForPlanModeType(PlanModeTypeEnum type) {
		Logger.debug(TAG, "--> syncFetchVelraNexConfigForPlanModeType");
		return PlanController.getService().fetchPlanConfig(type);
	}
	
	/**
	 * Synchronously fetches the shared plan device.
	 *
	 * @return The VelraNexDevice
	 */
	public VelraNexDevice syncFetchVelraNexDevice() {
		Logger.debug(TAG, "--> syncFetchVelraNexDevice");
		return PlanController.getService().getDevice();
	}

	/**
	 * Synchronously determines if shared plan is active.
	 * 
	 * @return <code>true</code> if the current shared plan is active, <code>false</code> otherwise.
	 */
	public boolean syncGetIsVelraNexActive() {
		Logger.debug(TAG, "--> syncGetIsVelraNexActive");
		return PlanController.getService().isPlanReady();
	}
	
	/**
	 * Force updates all widgets.
	 */
	public void syncForceUpdateWidgets() {
		Logger.debug(TAG, "--> syncForceUpdateWidgets");
		ServiceLocator serviceLocator = ServiceLocator.getInstance();
		serviceLocator.dispatcher.dispatch(2005, null);
	}
	
	/**
	 * Synchronously determines if the phone is roaming but has roaming disabled.
	 * 
	 * @return <code>true</code> if the phone is roaming but has roaming disabled, <code>false</code> otherwise.
	 */
	public boolean syncIsPhoneInRoamingOnly() {
		Logger.debug(TAG, "--> syncIsPhoneInRoamingOnly");
		NetworkContextMonitor monitor = (NetworkContextMonitor) ServiceLocator.getInstance().getMonitor(MonitorType.NetworkContextMonitor);
		// True only while roaming with roaming turned off in the monitor's state.
		return monitor.isRoaming() && !monitor.contextState.dataRoamingAllowed;
	}
	
	
	/**
	 * Asynchronously refreshes the shared plan group if a shared plan is active.
	 */
	public void asyncRefreshUsage() {
		VelraNexManager manager = VelraNexController.getService();
		// Nothing happens while no shared plan is active.
		if (manager.isPlanReady()) {
			// A pending group refresh cancels the stats report timer and reports stats at once;
			// the group details are refreshed when the report is answered Ok.
			if (manager.pendingRefresh) {
				TimerScheduler.cancel(manager.statsReportTimer);
				manager.reportStats(new GroupRefreshCallback(manager));
			} else {
				long pendingRefreshTime = manager.lastSyncTime;
				// A last sync time of 0 means no usage sync ran yet, so the report is sent now.
				if (pendingRefreshTime != 0L) {
					// Worked example: at a current time of 1,000,000 ms, a last sync time of
					// 950,000 falls within 60,000 ms and refreshes the group, while 930,000
					// reports now. Sync times after now (a clock moved back) also refresh the group.
					long currentTime = System.currentTimeMillis();
					if (currentTime <= TimeUnit.MINUTES.toMillis(1L) + pendingRefreshTime) {
						manager.refreshGroupDetails();
						return;
					}
				}
				manager.reportStats(new GroupRefreshCallback(manager));
			}
		}
	}
	
	/**
	 * Asynchronously fetches usages for all provisioned plans
	 */
	public void asyncFetchAllUsage() {
		// Without a view, no usage fetch is started.
		if (dataManager.view != null) {
			new FetchAllUsageTask(dataManager.view).execute();
		}
	}
	
	/**
	 * Asynchronously fetches usages for the specified plans
	 * 
	 * Precondition: A NON-NULL List of PlanConfig must be supplied
	 * 
	 * @param date start of the usage period
	 * @param endDate end of the usage period
	 * @param category the usage category
	 * @param filter the usage filter
	 * @param configs A valid, NON-NULL list of PlanConfig must be supplied
	 * @return A unique request Id
	 */

	public String asyncFetchUsage(long date, long endDate, UsageCategoryEnum category, UsageFilterEnum filter,List<PlanConfig> configs) {
		
		// The id is returned even when no view exists and no task is started, and then no response
		// will ever carry it.
		String requestId = DeviceUtils.generateUuid();
		if (dataManager.view != null) {
			new FetchUsageTask(requestId, date, endDate, configs, category, filter, dataManager.view).execute();
		}
		return requestId;
	}

	
	
	/**
	 * Asynchronously fetches the usage for the specified <i>PlanConfig</i>s
	 * with the given interval
	 * 
	 * @param planConfigs
	 *            A valid, NON-NULL list of plan configurations
	 * @param boundaryDate
	 *            A valid, NON-NULL date
	 * @return Id for this usage request
	 */
	public String asyncFetchUsageWithInterval(long date, long endDate, List<PlanConfig> planConfigs, UsageCategoryEnum usageCategory, UsageFilterEnum usageFilter, boolean includeAdjustment,
			boolean includeRemaining, IntervalTypeEnum interval, Date boundaryDate) {
		String requestId = DeviceUtils.generateUuid();

		// The boundary date is converted before the view check, so this conversion runs even when
		// no task is started.
		MdmDate javaDate = MdmDate.fromDate(boundaryDate);
		if (dataManager.view != null) {

			MobileSubscriberCreateTask usageTask;
			usageTask = new MobileSubscriberCreateTask(requestId, date, endDate, planConfigs, usageCategory, usageFilter, includeAdjustment, includeRemaining, interval, javaDate, dataManager.view,
					dataManager.velraNexCache);
			usageTask.execute();
		}
		return requestId;
	}

		
	/**
	 * Asynchronously fetches all pending alerts registered to the current user.
	 */
	public void asyncFetchAllVelraNexTriggeredAlerts() {
		Logger.debug(TAG, "--> asyncFetchAllVelraNexTriggeredAlerts");
		
		// Without a response handler, no request is made.
		if (dataManager.responseHandler != null) {
			new FetchTriggeredAlertsTask(dataManager.responseHandler).execute();
		}
	}
	
	public String asyncFetchUsageForVelraNexDevice(long date, long endDate, VelraNexDevice velraNexDevice) {
		Logger.debug(TAG, "--> asyncFetchUsageForVelraNexDevice");
		
		// As with asyncFetchUsage, an id is returned even when no task runs.
		String requestId = DeviceUtils.generateUuid();
		if (dataManager.responseHandler != null) {
			new FetchVelraNexDeviceUsageTask(requestId, date, endDate, dataManager.responseHandler, velraNexDevice, VelraNexController.getService()).execute();
		}
		
		return requestId;
	}
	
	/**
	 * On application resume, attempt to re-establish our connection to the engine.
	 */
	public void onAppResume() {
		/* If we're not connected at this point, attempt to reconnect. If we still aren't connected, we cannot do anything. */
		if (!connected && syncCheckDatabaseConnection()) {
			// Once set, later resumes skip the connection check entirely.
			connected = true;
		}
		
		if (connected) {
			// The UI event task is posted to dataManager's handler, not run on the calling thread.
			VelraNexController.UiEventTask uiEventTask = dataManager.new UiEventTask(1);
			dataManager.handler.post(uiEventTask);
		}
	}

	
}
