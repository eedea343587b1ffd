/*
 * Takes a group response from the server and writes it into the local store: the group record, the
 * plan config, the list of devices and the admin flags. It also builds and sends the group get and
 * group update requests. processGroupResponse runs in a fixed order. It parses the plan config
 * JSON, then rewrites the stored group and then the stored plan config, clearing usage and sync
 * state when the plan period changes. Next it handles stored devices the response no longer lists,
 * ends the refresh, and marks admin devices in every stored group. Every step reaches the shared
 * VelraNexHelper.manager, cast to VelraNexManager. The two request methods enqueue calls
 * asynchronously and hand the results to GroupSyncCallback or PlanRefreshCallback.
 */
package app.velranex.handler;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.velnovel.android.mdm.service.engine.rest.NarwhalApi;
import com.velnovel.android.mdm.service.entities.IntervalTypeEnum;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.ServerResponseCodeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexDevice;
import com.velnovel.android.mdm.service.entities.VelraNexGroup;
import com.velnovel.android.mdm.service.entities.VelraNexInterfaceTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexIntervalTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexPlanConfig;
import com.velnovel.android.mdm.service.entities.VelraNexQuotaTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexUsage;
import com.velnovel.android.mdm.service.utils.ResourceUtil;
import com.velnovel.android.mdm.service.utils.VelraNexUtil;
import com.velnovel.android.mdm.service.utils.TimeUtils;

import app.context2.ServiceLocator;
import app.callback.ResponseCallback;
import listeners.ScreenListener;
import app.hibernation.Logger;
import com.velnovel.android.mdm.service.engine.manager.velraNex.Entities.GroupRequest;
import com.velnovel.android.mdm.service.engine.manager.velraNex.Entities.GroupResponse;
import com.velnovel.android.mdm.service.engine.manager.velraNex.Entities.PlanConfig;
import com.velnovel.android.mdm.service.engine.manager.velraNex.Entities.UserResponse;
import app.notification.AlertNotificationManager;
import events.EventType;
import app.db.upgrade.PersistentStoreManager;
import restclient.NarwhalApiFactory;
import app.velranex.VelraNexManager;
import util.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * Handles communications to the Data Group API.
 */
public final class GroupHandler extends VelraNexHelper {

    /**
     * API client used for requests.
     */
    public final NarwhalApi api;

    /**
     * Passes the listener to VelraNexHelper and gives this handler its own API client.
     */
    public GroupHandler(ScreenListener manager) {
        super(manager);

        api = NarwhalApiFactory.create();
    }

    /**
     * Requires a non-null response and a VelraNexManager in VelraNexHelper.manager that already
     * holds a group and a plan config for the chosen mode. Throws IllegalArgumentException when no
     * plan config can be parsed, or when the plan config row can't be saved; the group row may
     * already have been rewritten by then.
     */
    public static void processGroupResponse(GroupHandler handler, GroupResponse groupResponse) {
        Gson gson = new Gson();

        PlanConfig currentPlanConfig = null;

        // Only the first plan config whose interface type is mobile (or unset) is used.
        try {
            // Any exception in the parse or the loop is swallowed, and the code falls back to a
            // single-object parse. Example: in [{"interfaceType":"mobile"}] the first entry is
            // picked. An interfaceType that isn't an enum constant makes valueOf throw, which ends
            // the loop and skips any later entries.
            List<PlanConfig> asList = gson.fromJson(groupResponse.getPlanConfig(), new PlanConfigListToken().getType());
            for (PlanConfig planConfig : asList) {
                if (planConfig.getInterfaceType() == null ||
                        VelraNexInterfaceTypeEnum.valueOf(planConfig.getInterfaceType()) == VelraNexInterfaceTypeEnum.mobile) {
                    currentPlanConfig = planConfig;
                    break;
                }
            }
        } catch (Exception ignore) {
        }

        if (currentPlanConfig == null) {
            //handle case where plan config is just a single entry, not an array.
            currentPlanConfig = gson.fromJson(groupResponse.getPlanConfig(), PlanConfig.class);
        }

        // Gson returns null for null or empty input, which lands here. A JSON array with no
        // matching entry never gets this far, because the object parse above throws Gson's
        // JsonSyntaxException, which is not caught.
        if (currentPlanConfig == null) {
            throw new IllegalArgumentException("Unable to parse group response");
        }

        // Records in persistent context how many devices the manager held before this refresh,
        // stored as a decimal string (for example "3").
        VelraNexManager planManager = (VelraNexManager) VelraNexHelper.manager;
        Logger.debug("VelraNexManager", "<--> beginRefreshingGroupDetails()");
        planManager.getPersistentStore().updatePersistentContext("last_number_shared_plan_devices",
                Integer.toString(planManager.getDevices().size()));

        // A transient group built only from the response. It is never saved itself; its values are
        // copied onto the stored group below so the stored object and its row stay the same. A
        // true useRelativeQuotas selects Relative, anything else Absolute.
        VelraNexGroup velraNexGroup = new VelraNexGroup();
        velraNexGroup.setServerGroupId(groupResponse.getGroupId());
        velraNexGroup.setGroupPin(groupResponse.getGroupPin());
        velraNexGroup.setHashedAdminPassword(groupResponse.getAdminPassword());
        velraNexGroup.setServerGroupDetailsLastModifiedTime(groupResponse.getLastModified());
        velraNexGroup.setPinExpiryTimestamp(TimeUtils.parseCompactDate(groupResponse.getPinExpirationTimestamp()));
        velraNexGroup.setAmGroupOwner(groupResponse.getIsPasswordValid());
        velraNexGroup.setQuotaType(groupResponse.getUseRelativeQuotas() ?
                VelraNexQuotaTypeEnum.Relative : VelraNexQuotaTypeEnum.Absolute);

        planManager = (VelraNexManager) VelraNexHelper.manager;
        // The stored group must not be null, since its server id is read right away.
        VelraNexGroup storedGroup = planManager.getGroup();
        String serverGroupId = storedGroup.getServerGroupId();
        // The stored group is reset when the server reports a different group.
        if (!TextUtils.isEmpty(serverGroupId) && !serverGroupId.equals(velraNexGroup.getServerGroupId())) {
            // An empty stored id (a group not yet joined) skips the delete. After the delete, the
            // same object is filled in and handed to updateVelraNexGroup.
            planManager.getPersistentStore().deleteVelraNexGroup(storedGroup, true);
        }
        storedGroup.setServerGroupId(velraNexGroup.getServerGroupId());
        storedGroup.setGroupPin(velraNexGroup.getGroupPin());
        storedGroup.setHashedAdminPassword(velraNexGroup.getHashedAdminPassword());
        storedGroup.setServerGroupDetailsLastModifiedTime(velraNexGroup.getServerGroupDetailsLastModifiedTime());
        storedGroup.setPinExpiryTimestamp(velraNexGroup.getPinExpiryTimestamp());
        storedGroup.setAmGroupOwner(velraNexGroup.getAmGroupOwner());
        storedGroup.setQuotaType(velraNexGroup.getQuotaType());
        // If the save fails, storedGroup becomes null, so the transient plan config below gets no
        // group. The stored plan config later takes planManager.getGroup() instead.
        if (!planManager.getPersistentStore().updateVelraNexGroup(storedGroup)) {
            storedGroup = null;
        }

        // A transient plan config from the chosen entry, used only for the period comparison and
        // as the source of the values copied below.
        VelraNexPlanConfig velraNexPlanConfig = new VelraNexPlanConfig();
        velraNexPlanConfig.setStartDate(TimeUtils.parseHourlyDate(currentPlanConfig.getStartDate()));
        // The mode picked here, with Mobile as the fallback, decides which stored plan config is
        // fetched and updated below.
        velraNexPlanConfig.setPlanModeType(GroupHandler.getPlanModeType(currentPlanConfig.getInterfaceType()));
        velraNexPlanConfig.setVelraNexGroup(storedGroup);
        velraNexPlanConfig.setIsRecurring(currentPlanConfig.getIsRecurring());
        velraNexPlanConfig.setIntervalCount(currentPlanConfig.getIntervalCount());
        velraNexPlanConfig.setIntervalType(GroupHandler.getIntervalType(currentPlanConfig.getIntervalType()));
        velraNexPlanConfig.setUsageLimit(currentPlanConfig.getUsageLimit());
        velraNexPlanConfig.setUsageLimitAdjustment(currentPlanConfig.getUsageLimitAdjustment());
        velraNexPlanConfig.setUsageLimitAdjustmentDate(
                TimeUtils.parseHourlyDate(currentPlanConfig.getUsageLimitAdjustmentDate()));

        planManager = (VelraNexManager) VelraNexHelper.manager;
        // Both start dates must be non-null, because compareTo is called on them. The interval
        // types are compared by identity, which is correct for enum constants.
        VelraNexPlanConfig storedPlanConfig = planManager.getPlanConfig(velraNexPlanConfig.getPlanModeType());
        // A changed plan period invalidates the stored usage and sync state.
        if (velraNexPlanConfig.getStartDate().compareTo(storedPlanConfig.getStartDate()) != 0
                || storedPlanConfig.getIntervalType() != velraNexPlanConfig.getIntervalType()) {
            // A failed usage delete is only logged; the sync markers below are reset either way.
            PersistentStoreManager persistentStore = planManager.getPersistentStore();
            try {
                DeleteBuilder<VelraNexUsage, Integer> deleteBuilder =
                        persistentStore.helper.getVelraNexUsageDao().deleteBuilder();
                // Passing the stored config entity matches rows by its id in the foreign column,
                // as ORMLite does for foreign objects.
                deleteBuilder.where().eq("shared_plan_plan_config_id", storedPlanConfig);
                // delete() returns the number of rows removed, and that count is what gets logged.
                Logger.debug("PersistentStoreManager",
                        Logger.format("<--> deleteVelraNexUsageForPlan(%d)", deleteBuilder.delete()));
            } catch (SQLException e) {
                Logger.warn("PersistentStoreManager",
                        Logger.format("<--> deleteVelraNexUsageForPlan(error [%s])", e.getMessage()));
            }
            VelraNexGroup group = planManager.getGroup();
            group.setServerGroupStatsLastModifiedTime("0");
            planManager.getPersistentStore().updateVelraNexGroup(group);
            planManager.getPersistentStore().updatePersistentContext("last_shared_plan_group_sync_time", "-1");
            planManager.getPersistentStore().updatePersistentContext("last_shared_plan_stats_report_time", "-1");
            // With this value, now - lastSyncTime is at least REGULAR_SYNC_INTERVAL for any non-negative
            // now. For example, with an interval of 3600000 and now = 0, the difference is
            // 3600000.
            planManager.lastSyncTime = -VelraNexManager.REGULAR_SYNC_INTERVAL;
        }
        // Copies the values in place so the stored row keeps its id. The plan mode type isn't
        // copied because it was the key used to look this config up.
        storedPlanConfig.setStartDate(velraNexPlanConfig.getStartDate());
        storedPlanConfig.setVelraNexGroup(planManager.getGroup());
        storedPlanConfig.setIsRecurring(velraNexPlanConfig.getIsRecurring());
        storedPlanConfig.setIntervalCount(velraNexPlanConfig.getIntervalCount());
        storedPlanConfig.setIntervalType(velraNexPlanConfig.getIntervalType());
        storedPlanConfig.setUsageLimit(velraNexPlanConfig.getUsageLimit());
        storedPlanConfig.setUsageLimitAdjustment(velraNexPlanConfig.getUsageLimitAdjustment());
        storedPlanConfig.setUsageLimitAdjustmentDate(velraNexPlanConfig.getUsageLimitAdjustmentDate());
        // finishRefreshingGroupDetails is called before throwing, so this early exit closes the
        // refresh just as the normal path does further down.
        if (!planManager.getPersistentStore().updateVelraNexPlanConfig(storedPlanConfig)) {
            ((VelraNexManager) VelraNexHelper.manager).finishRefreshingGroupDetails();
            throw new IllegalArgumentException("Unable to create or update PersistentStore record");
        }

        // Every user in the response adds its devices, so getUsers() must not return null. The
        // list built here is what stored devices are checked against below.
        List<VelraNexDevice> devices = new ArrayList<VelraNexDevice>();
        List<UserResponse> users = groupResponse.getUsers();
        for (UserResponse user : users) {
            devices.addAll(VelraNexHelper.buildVelraNexDevices(user));
        }

        planManager = (VelraNexManager) VelraNexHelper.manager;
        Logger.debug("VelraNexManager", "removeDeprecatedDevices.");
        List<VelraNexDevice> storedDevices =
                planManager.getPersistentStore().fetchVelraNexDevices(planManager.getGroup());
        // removeAll relies on VelraNexDevice.equals. It returns true only when at least one
        // stored device matched a response device; otherwise no device is removed.
        if (storedDevices.removeAll(devices)) {
            // What remains are the devices no longer in the group.
            for (VelraNexDevice device : storedDevices) {
                // Stored devices with an empty server id are skipped and kept.
                if (!TextUtils.isEmpty(device.getServerDeviceId())) {
                    // This device, not registered yet, is joining: its row stays for the join to
                    // name and register it.
                    if (StringUtils.equals(device.getServerDeviceId(), planManager.getDevice().getServerDeviceId())
                            && !planManager.getDevice().getIsRegistered()) {
                        continue;
                    }
                    // This device is registered but no longer listed. Its sync state is reset, and
                    // the result is logged as Ok or InternalError. A removal notification is
                    // raised, and the loop moves on without deleting its row.
                    if (StringUtils.equals(device.getServerDeviceId(), planManager.getDevice().getServerDeviceId())
                            && planManager.getDevice().getIsRegistered()) {
                        Logger.debug("VelraNexManager",
                                "responseCode: "
                                + (planManager.resetSyncState() ? ServerResponseCodeEnum.Ok : ServerResponseCodeEnum.InternalError));
                        // engineContext must be a ServiceLocator, or this cast throws
                        // ClassCastException.
                        AlertNotificationManager notificationManager = ((ServiceLocator) planManager.engineContext).notificationManager;
                        // Fixed to DeviceRemoved, so of the checks below only the DeviceRemoved
                        // case fires a notification.
                        EventType notificationType = EventType.DeviceRemoved;
                        Logger.debug("NotificationManager",
                                String.format(Locale.CANADA, "<--> submitNotification(%s)", notificationType.name()));
                        try {
                            if (notificationType == EventType.NewVersionAvailable) {
                                notificationManager.fireNewVersionAvailableNotification(
                                        notificationManager.getContext().getApplicationContext());
                            }
                        } catch (Exception e) {
                            Logger.report("NotificationManager", e.getMessage());
                        }
                        Context applicationContext =
                                notificationManager.getContext().getApplicationContext();
                        switch (notificationType) {
                            case Operator:
                                break;
                            case NewSim:
                                notificationManager.fireNotification(applicationContext, -100, "alarm.notification.channel",
                                        ResourceUtil.getStringByName(applicationContext, "Notification_NewSIMDetected"),
                                        ResourceUtil.getStringByName(applicationContext, "Notification_SIMUsageSaved"));
                                break;
                            case SimChanged:
                                notificationManager.fireNotification(applicationContext, -100, "default.notification.channel",
                                        ResourceUtil.getStringByName(applicationContext, "Notification_ChangeSIM"),
                                        ResourceUtil.getStringByName(applicationContext, "Notification_SIMUsageSaved"));
                                break;
                            case DeviceRemoved:
                                Logger.debug("MdmNotificationMgr", "fireDeviceRemovedNotification");
                                // Uses notification id 61001 on the default channel, with title
                                // and message looked up by resource name from the application
                                // context.
                                notificationManager.fireNotification(applicationContext, 61001, "default.notification.channel",
                                        ResourceUtil.getStringByName(applicationContext, "VelraNex_DeviceRemovedAlert_Title"),
                                        ResourceUtil.getStringByName(applicationContext, "VelraNex_Notification_DeviceRemoved_Message"));
                                break;
                            default:
                                Logger.warn("MdmNotificationMgr", "We shouldn't be here! notificationType: " + notificationType);
                                break;
                        }
                        Logger.debug("VelraNexManager", "This device was removed from the group.");
                        continue;
                    }
                    // Any other device that is gone loses its usage rows first and then its device
                    // row, since usage rows point to the device. A failed delete is logged and the
                    // loop continues.
                    Logger.debug("VelraNexManager",
                            "The device: " + device.getServerDeviceId() + " was removed from the group.");
                    planManager.getPersistentStore().deleteVelraNexUsageForDevice(device);
                    if (!planManager.getPersistentStore().deleteVelraNexDevice(device)) {
                        Logger.warn("VelraNexManager",
                                "Failed to delete a shared plan device object: " + device.toString());
                    }
                }
            }
        }

        ((VelraNexManager) VelraNexHelper.manager).finishRefreshingGroupDetails();

        // Covers every stored group, not only the current one, and runs after the refresh has been
        // closed.
        planManager = (VelraNexManager) VelraNexHelper.manager;
        Logger.debug("VelraNexManager", "updateVelraNexAdmins()");
        List<VelraNexGroup> groups = planManager.getPersistentStore().fetchAllVelraNexGroups();
        try {
            UpdateBuilder<VelraNexDevice, Integer> updateBuilder =
                    planManager.getPersistentStore().helper.getVelraNexDeviceDao().updateBuilder();
            // The builder only ever sets is_admin to true. Devices that fail the check below are
            // left as they are; none is reset to false here.
            updateBuilder.updateColumnValue("is_admin", Boolean.TRUE);
            for (int i = 0; i < groups.size(); i++) {
                VelraNexGroup group = groups.get(i);
                List<VelraNexDevice> groupDevices = planManager.getPersistentStore().fetchVelraNexDevices(group);
                for (int j = 0; j < groupDevices.size(); j++) {
                    VelraNexDevice device = groupDevices.get(j);
                    // A device counts as admin when verifyHashedKey accepts the group's hashed
                    // admin password together with the group's server id and the device's server
                    // id.
                    if (VelraNexUtil.verifyHashedKey(group.getHashedAdminPassword(), group.getServerGroupId(),
                            device.getServerDeviceId())) {
                        // The row is matched by its local id, then updated.
                        updateBuilder.where().eq("id", groupDevices.get(j).getId());
                        updateBuilder.update();
                        // Drops the cached device when it matches a device made admin but is
                        // cached as non-admin; dropped after the update, so a read meanwhile on
                        // another thread can't cache the old row again.
                        VelraNexDevice cachedDevice = planManager.velraNexDevice;
                        if (cachedDevice != null && !cachedDevice.getIsAdmin()
                                && planManager.velraNexDevice.getServerDeviceId().equals(device.getServerDeviceId())) {
                            planManager.velraNexDevice = null;
                        }
                    }
                }
            }
        } catch (SQLException e) {
            // One SQLException ends the pass for all remaining groups and devices, and it is only
            // logged.
            Logger.error("VelraNexManager", e.getMessage());
        }

        Logger.debug("GroupHandler", groupResponse.toString());
        Logger.debug("GroupHandler", currentPlanConfig.toString());
    }

    /**
     * Returns Mobile for a null interface type (valueOf throws NullPointerException) or an unknown
     * one (IllegalArgumentException). For example, "mobile" maps through
     * VelraNexInterfaceTypeEnum.mobile.toPlanModeType().
     */
    private static PlanModeTypeEnum getPlanModeType(String interfaceType) {
        try {
            return VelraNexInterfaceTypeEnum.valueOf(interfaceType).toPlanModeType();
        } catch (Exception ex) {
            Logger.warn("BaseHandler", "Invalid plan mode str: " + interfaceType);
            return PlanModeTypeEnum.Mobile;
        }
    }

    /**
     * Returns Monthly, with a warning, for a null or unknown interval type, or when toIntervalType
     * throws; a known constant maps through toIntervalType().
     */
    private static IntervalTypeEnum getIntervalType(String intervalType) {
        try {
            return VelraNexIntervalTypeEnum.valueOf(intervalType).toIntervalType();
        } catch (Exception ex) {
            Logger.warn("BaseHandler", "Invalid interval type str: " + intervalType);
            return IntervalTypeEnum.Monthly;
        }
    }

    /**
     * Identifies the group by its server id when that is non-empty, otherwise by its PIN when that
     * is not null (an empty PIN still counts), otherwise by an empty PIN with a warning. Only one
     * of id or PIN is set on the request.
     */
    public final void getGroup(String hashedAdminPassword, VelraNexGroup velraNexGroup, ResponseCallback callback) {
        Logger.debug("GroupHandler", "getGroup");

        Logger.debug("GroupHandler", "buildGroupGetRequest");
        GroupRequest groupRequest = new GroupRequest();
        if (!TextUtils.isEmpty(velraNexGroup.getServerGroupId())) {
            groupRequest.setGroupId(velraNexGroup.getServerGroupId());
        } else if (null != velraNexGroup.getGroupPin()) {
            groupRequest.setGroupPin(velraNexGroup.getGroupPin());
        } else {
            Logger.warn("GroupHandler", "Request has no group id or group pin defined.");
            groupRequest.setGroupPin("");
        }
        groupRequest.setLastModified(velraNexGroup.getServerGroupDetailsLastModifiedTime());
        groupRequest.setAdminPassword(hashedAdminPassword);

        // Every option is always present; a null becomes "". Example: with only the id set,
        // group_id is the id and group_pin is "", unless GroupRequest sets a default PIN.
        HashMap<String, String> options = new HashMap<>();
        options.put("group_id",
                groupRequest.getGroupId() == null ? "" : groupRequest.getGroupId());
        options.put("group_pin",
                groupRequest.getGroupPin() == null ? "" : groupRequest.getGroupPin());
        options.put("last_modified",
                groupRequest.getLastModified() == null ? "" : groupRequest.getLastModified());
        options.put("admin_password",
                groupRequest.getAdminPassword() == null ? "" : groupRequest.getAdminPassword());

        // Returns as soon as the call is enqueued; the response and the upstream callback are
        // handled in GroupSyncCallback.
        api.getGroup(options).enqueue(new GroupSyncCallback(this, callback));
    }

    /**
     * Sends the old and new admin passwords along with the plan config, which is serialized as one
     * JSON object rather than an array. Quotas and the relative-quota flag are sent only when
     * devices is non-empty; otherwise useRelativeQuotas has no effect.
     */
    public final void updateGroup(VelraNexGroup velraNexGroup, VelraNexPlanConfig velraNexPlanConfig,
            String oldAdminPassword, String newAdminPassword, boolean useRelativeQuotas,
            List<VelraNexDevice> devices, ResponseCallback callback) {
        Logger.debug("GroupHandler", "updateGroup");

        Logger.debug("GroupHandler", "buildUpdateGroupRequest");
        Gson gson = new Gson();
        GroupRequest groupRequest = new GroupRequest();
        groupRequest.setGroupId(velraNexGroup.getServerGroupId());
        groupRequest.setAdminPassword(oldAdminPassword);
        groupRequest.setNewAdminPassword(newAdminPassword);

        PlanConfig planConfig = VelraNexHelper.buildPlanConfigEntry(velraNexPlanConfig);

        String planConfigString = gson.toJson(planConfig);
        groupRequest.setPlanConfig(planConfigString);

        if (devices != null && !devices.isEmpty()) {
            final Hashtable<String, Long> deviceQuotas = new Hashtable<String, Long>();
            // Quotas are keyed by server device id, so when two devices share an id the later one
            // wins. Hashtable rejects a null key, so a device without a server id makes put throw
            // NullPointerException.
            for (VelraNexDevice device : devices) {
                deviceQuotas.put(device.getServerDeviceId(), device.getQuota());
            }

            groupRequest.setUseRelativeQuotas(useRelativeQuotas);
            groupRequest.setDeviceQuotas(deviceQuotas);
        }

        // Enqueued asynchronously; PlanRefreshCallback gets this handler and the upstream
        // callback.
        api.updateGroup(groupRequest).enqueue(new PlanRefreshCallback(this, callback));
    }
}
