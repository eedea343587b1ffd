/*
 * Stores a usage-stats response. Each entry, keyed by server device id, is matched to a stored
 * device in the current subscriber's group. A usage row for that device at the request's start
 * date is then created or overwritten, and the device's last-update time is saved. Entries for
 * unknown devices, or ones that fail a query, are logged and skipped. After a non-empty body, the
 * response's last-modified marker is saved on the group. Whatever the body, the HTTP status is
 * then passed upstream as a ServerResponseCodeEnum.
 */
package app.velranex.handler;

import com.j256.ormlite.stmt.ColumnArg;
import com.j256.ormlite.stmt.QueryBuilder;
import com.velnovel.android.mdm.service.entities.MobileSubscriber;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.ServerResponseCodeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexDevice;
import com.velnovel.android.mdm.service.entities.VelraNexGroup;
import com.velnovel.android.mdm.service.entities.VelraNexUsage;
import com.velnovel.android.mdm.service.utils.TimeUtils;

import app.callback.ResponseCallback;
import app.hibernation.Logger;
import com.velnovel.android.mdm.service.engine.manager.velraNex.Entities.StatsResponse;
import com.velnovel.android.mdm.service.engine.manager.velraNex.Entities.UsageEntry;
import app.db.upgrade.PersistentStoreManager;
import app.velranex.VelraNexManager;

import java.sql.SQLException;
import java.util.Date;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Responsible for the logic within a 'get usage' response.
 */
public final class UsageResponseCallback implements Callback<StatsResponse> {

    /**
     * The handler for which the this callback runs.
     */
    public final StatsHandler handler;

    /**
     * The timestamp given to every usage row from this response. It is also the lookup key, so two
     * responses for the same device and start date overwrite one row instead of adding two.
     */
    private final Date startDate;

    /**
     * The response callback upstream of the handler.
     */
    public final ResponseCallback callback;

    /**
     * callback is given as a UsageUpdateNotifier and stored as a ResponseCallback, which the code
     * requires that type to be.
     */
    public UsageResponseCallback(StatsHandler handler, Date startDate, VelraNexManager.UsageUpdateNotifier callback) {
        this.handler = handler;
        this.startDate = startDate;
        this.callback = callback;
    }

    @Override
    public final void onResponse(Call<StatsResponse> call, Response<StatsResponse> value) {
        StatsResponse response = value.body();
        // A missing or empty body, or missing entries, skips all storing, but the status code is
        // still forwarded below.
        if (response != null && !response.isEmpty() && response.getEntries() != null) {
            for (Map.Entry<String, UsageEntry> entry : response.getEntries().entrySet()) {
                // Transient carriers for one entry. Neither is saved; their values are copied onto
                // stored objects below.
                final VelraNexUsage usage = new VelraNexUsage();
                final VelraNexDevice device = new VelraNexDevice();

                // The flag value 1 goes only into a newly created row; an existing row keeps its
                // own flags.
                usage.setFlags(1);
                usage.setUsage(entry.getValue().getMobileUsage());

                device.setServerDeviceId(entry.getKey());
                device.setLastUpdateTimestamp(
                        TimeUtils.parseCompactDate(entry.getValue().getLastUpdate()));

                usage.setVelraNexDevice(device);
                usage.setTimestamp(startDate);

                Logger.debug("StatsHandler", "mStartDate: " + startDate);

                VelraNexManager planManager = (VelraNexManager) VelraNexHelper.manager;
                PersistentStoreManager persistentStore = planManager.getPersistentStore();
                String serverDeviceId = usage.getVelraNexDevice().getServerDeviceId();
                MobileSubscriber subscriber = planManager.getSubscriber();

                // Look up the stored device of this subscriber's group with the reported server id.
                VelraNexDevice storedDevice = null;
                try {
                    QueryBuilder<VelraNexDevice, Integer> deviceQuery =
                            persistentStore.helper.getVelraNexDeviceDao().queryBuilder();
                    // Three joined queries: groups of the current subscriber, users in those
                    // groups, and the device with this server id among those users. queryForFirst
                    // gives null when nothing matches.
                    QueryBuilder userQuery = persistentStore.helper.getVelraNexUserDao().queryBuilder();
                    QueryBuilder groupQuery = persistentStore.helper.getVelraNexGroupDao().queryBuilder();
                    groupQuery.where().eq("mobile_subscriber_id", subscriber);
                    userQuery.where().in("shared_plan_group_id", new ColumnArg("shared_plan_group", "id"));
                    deviceQuery.where().eq("server_device_id", serverDeviceId).and()
                            .in("shared_plan_user_id", new ColumnArg("shared_plan_user", "id"));
                    storedDevice = deviceQuery.join(userQuery.join(groupQuery)).queryForFirst();
                    Logger.debug("PersistentStoreManager",
                            Logger.format("<--> fetchVelraNexDeviceForMobileSubscriber(%s,%d) => [%s]",
                            serverDeviceId, subscriber.getId(), storedDevice == null ? "null" : storedDevice.toString()));
                } catch (SQLException e) {
                    Logger.warn("PersistentStoreManager",
                            Logger.format("<--> fetchVelraNexDeviceForMobileSubscriber(error [%s])", e.getMessage()));
                }

                // Devices not already stored are never created from a stats entry.
                if (storedDevice == null) {
                    Logger.warn("StatsHandler", "No stored device for server device id: " + serverDeviceId);
                    continue;
                }

                Date lastUpdateTimestamp = usage.getVelraNexDevice().getLastUpdateTimestamp();
                // A null parsed last-update time keeps the stored device's value.
                if (lastUpdateTimestamp != null) {
                    storedDevice.setLastUpdateTimestamp(lastUpdateTimestamp);
                }

                long time = usage.getTimestamp().getTime();
                VelraNexUsage storedUsage = null;
                try {
                    QueryBuilder<VelraNexUsage, Integer> usageQuery =
                            persistentStore.helper.getVelraNexUsageDao().queryBuilder();
                    // Matches on exact equality of the start-date timestamp plus the device's
                    // foreign key.
                    usageQuery.where().eq("timestamp", new Date(time)).and().eq("shared_plan_device_id", storedDevice);
                    storedUsage = usageQuery.queryForFirst();
                    Logger.debug("PersistentStoreManager",
                            Logger.format("<--> fetchVelraNexUsage(%d,%d => [%s])", time, storedDevice.getId(),
                            storedUsage == null ? "null" : storedUsage.toString()));
                } catch (SQLException e) {
                    Logger.warn("PersistentStoreManager",
                            Logger.format("<--> fetchVelraNexUsage(error [%s])", e.getMessage()));
                }

                // A new row is linked to the stored device and to the Mobile plan config, and is
                // dated at the start date.
                if (storedUsage == null) {
                    storedUsage = new VelraNexUsage();
                    storedUsage.setVelraNexDevice(storedDevice);
                    storedUsage.setFlags(usage.getFlags());
                    storedUsage.setVelraNexPlanConfig(planManager.fetchPlanConfig(PlanModeTypeEnum.Mobile));
                    storedUsage.setTimestamp(usage.getTimestamp());
                }
                // The reported usage replaces the stored value rather than adding to it. Example:
                // stored 500, reported 800, saved 800.
                storedUsage.setUsage(usage.getUsage());

                boolean persisted = false;
                // Id 0 means the row has not been created yet. For both create and update, success
                // means exactly one affected row.
                if (storedUsage.getId() == 0) {
                    try {
                        persisted = persistentStore.helper.getVelraNexUsageDao().create(storedUsage) == 1;
                        Logger.debug("PersistentStoreManager",
                                Logger.format("<--> createVelraNexUsage(%s)", storedUsage.toString()));
                    } catch (SQLException e) {
                        Logger.warn("PersistentStoreManager",
                                Logger.format("<--> createVelraNexUsage(error [%s])", e.getMessage()));
                    }
                } else {
                    try {
                        persisted = persistentStore.helper.getVelraNexUsageDao().update(storedUsage) == 1;
                        Logger.debug("PersistentStoreManager",
                                Logger.format("<--> updateVelraNexUsage(%s)", storedUsage.toString()));
                    } catch (SQLException e) {
                        Logger.warn("PersistentStoreManager",
                                Logger.format("<--> updateVelraNexUsage(error [%s])", e.getMessage()));
                    }
                }

                if (storedDevice != null) {
                    // The device is saved whether or not the usage save worked, so its last-update
                    // time is kept either way.
                    persistentStore.updateVelraNexDevice(storedDevice);
                }

                if (!persisted) {
                    Logger.warn("StatsHandler", "Failed to persist shared plan usage: " + usage.toString());
                }
            }

            VelraNexManager planManager = (VelraNexManager) VelraNexHelper.manager;
            VelraNexGroup group = planManager.getGroup();
            // Set after the loop, even when some entries were skipped or failed to save.
            group.setServerGroupStatsLastModifiedTime(response.getLastModified());
            planManager.getPersistentStore().updateVelraNexGroup(group);
        }

        // Runs for both empty and non-empty bodies, after any storing is done.
        callback.onResponse(ServerResponseCodeEnum.fromCode(value.code()));
    }

    @Override
    public final void onFailure(Call<StatsResponse> call, Throwable t) {

    }
}
