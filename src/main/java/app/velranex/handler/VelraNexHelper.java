/*
 * Converts stored shared-plan settings into the PlanConfig response model, and merges one server
 * user with its devices into the local database. Both methods read the static manager, which each
 * constructor call overwrites, so the manager last passed to any subclass constructor is the one
 * used. buildVelraNexDevices runs in a fixed order: load the group's users, find or create the
 * matching user, persist it, relink the current device's user, then save one device per server
 * entry.
 */
package app.velranex.handler;

import android.text.TextUtils;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.velnovel.android.mdm.service.entities.VelraNexDevice;
import com.velnovel.android.mdm.service.entities.VelraNexGroup;
import com.velnovel.android.mdm.service.entities.VelraNexInterfaceTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexIntervalTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexPlanConfig;
import com.velnovel.android.mdm.service.entities.VelraNexUser;
import com.velnovel.android.mdm.service.utils.TimeUtils;

import app.hibernation.Logger;
import app.db.upgrade.PersistentStoreManager;
import listeners.ScreenListener;
import app.velranex.VelraNexManager;
import com.velnovel.android.mdm.service.engine.manager.velraNex.Entities.DeviceResponse;
import com.velnovel.android.mdm.service.engine.manager.velraNex.Entities.PlanConfig;
import com.velnovel.android.mdm.service.engine.manager.velraNex.Entities.UserResponse;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Static helpers that map stored shared-plan entities to response models and merge server user and
 * device data into the local store. They cast manager to VelraNexManager, so it must be one.
 */
public class VelraNexHelper {

    /**
     * Shared by every instance and every static method; it must hold a VelraNexManager before any
     * static helper runs, or the casts and calls below throw.
     */
    public static ScreenListener manager;

    public VelraNexHelper(ScreenListener manager) {
        this.manager = manager;
    }

    /**
     * Copies limits, count and recurrence as they are, turns plan mode and interval type into enum
     * constant names, and writes each date as a UTC string of year, month, day and 24-hour hour,
     * dropping minutes and seconds; a null date stays null.
     */
    public static PlanConfig buildPlanConfigEntry(VelraNexPlanConfig velraNexPlanConfig) {
        Logger.debug("BaseHandler", "buildPlanConfigEntry");
        PlanConfig rtPlanConfig = new PlanConfig();
        rtPlanConfig.setInterfaceType(VelraNexInterfaceTypeEnum.fromPlanModeType(velraNexPlanConfig.getPlanModeType()).name());
        rtPlanConfig.setUsageLimit(velraNexPlanConfig.getUsageLimit());
        rtPlanConfig.setUsageLimitAdjustment(velraNexPlanConfig.getUsageLimitAdjustment());

        String usageLimitAdjustmentDate = null;
        if (velraNexPlanConfig.getUsageLimitAdjustmentDate() != null) {

            // A fresh formatter per call, pinned to UTC, so the text does not depend on the device
            // time zone; an instant at 14:59 UTC gives the hour digits 14.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH", Locale.ENGLISH);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            usageLimitAdjustmentDate = sdf.format(velraNexPlanConfig.getUsageLimitAdjustmentDate());
        }

        rtPlanConfig.setUsageLimitAdjustmentDate(usageLimitAdjustmentDate);
        rtPlanConfig.setIntervalType(VelraNexIntervalTypeEnum.fromIntervalType(velraNexPlanConfig.getIntervalType()).name());
        rtPlanConfig.setIntervalCount(velraNexPlanConfig.getIntervalCount());
        rtPlanConfig.setIsRecurring(velraNexPlanConfig.getIsRecurring());


        String startDate = null;
        if (velraNexPlanConfig.getStartDate() != null) {

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHH", Locale.ENGLISH);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            startDate = dateFormat.format(velraNexPlanConfig.getStartDate());
        }

        rtPlanConfig.setStartDate(startDate);
        return rtPlanConfig;
    }

    /**
     * Returns the devices as saved by the manager, in map iteration order; the list is empty when
     * the user could not be stored or the response has no devices.
     */
    public static ArrayList buildVelraNexDevices(UserResponse user) {
        ArrayList devices = new ArrayList();
        VelraNexUser userToUpdate = null;
        VelraNexUser tempUser = new VelraNexUser();
        tempUser.setDisplayName(user.getUserDisplayName());
        tempUser.setServerUserId(user.getUserId());

        List<VelraNexUser> velraNexUsers = null;
        VelraNexUser matchingUser = null;
        PersistentStoreManager persistentStoreManager = ((VelraNexManager)manager).getPersistentStore();
        VelraNexGroup group = ((VelraNexManager)manager).getGroup();

        try {
            QueryBuilder<VelraNexUser, Integer> userQb = persistentStoreManager.helper.getVelraNexUserDao().queryBuilder();
            Where<VelraNexUser, Integer> whereClause = userQb.where();
            // Restricts the query to users whose group column matches the manager's current group.
            whereClause.in("shared_plan_group_id", group);
            velraNexUsers = userQb.query();
            Logger.debug("PersistentStoreManager", Logger.format("<--> fetchVelraNexUser(%d => [%d])", group.getId(), velraNexUsers.size()));

        } catch (SQLException e) {
            // On a query error velraNexUsers stays null, so no match is found and a new user is
            // created below.
            Logger.error("PersistentStoreManager", Logger.format("<--> fetchVelraNexUsers(error [%s])", e.getMessage()));
        }

        if(velraNexUsers != null && velraNexUsers.size() > 0) {
            // Loop through each user and see if they are already in the list
            for (VelraNexUser existingUser : velraNexUsers) {
                String displayName = existingUser.getDisplayName();
                // The first user with a non-empty display name equal to the server's name wins,
                // later equal names are skipped, and the server user id plays no part in matching.
                if (matchingUser != null) {
                    // no-op
                } else if (!TextUtils.isEmpty(displayName) && displayName.equals(tempUser.getDisplayName())) {
                    matchingUser = existingUser;
                }
            }
        }

        // If existing user wasnt found create a new one
        if(matchingUser == null) {
            // A new user belongs to the current group and keeps id 0 until it is created below.
            matchingUser = new VelraNexUser();
            matchingUser.setDisplayName(tempUser.getDisplayName());
            matchingUser.setVelraNexGroup(group);
        }

        // Update the server user id from the server response user
        matchingUser.setServerUserId(tempUser.getServerUserId());

        // Persist changes
        boolean isSuccess = false;

        // Id 0 marks a user never written to the database; create returns the number of rows
        // inserted, so exactly 1 counts as success.
        if (matchingUser.getId() == 0) {
            try {
                int nNumResult = persistentStoreManager.helper.getVelraNexUserDao().create(matchingUser);
                isSuccess = (nNumResult == 1);
                Logger.debug("PersistentStoreManager", Logger.format("<--> createVelraNexUser(%s)", matchingUser.toString()));
            } catch (SQLException e) {
                Logger.error("PersistentStoreManager", Logger.format("<--> createVelraNexUser(error [%s])", e.getMessage()));
            }
        } else {
            // Existing users are updated through the store manager, which reports success itself.
            isSuccess = persistentStoreManager.updateVelraNexUser(matchingUser);
        }

        // When the current device's user has the same display name, the device is pointed at the
        // matched user object, which carries the new server id.
        String savedName = ((VelraNexManager)manager).getDevice().getVelraNexUser().getDisplayName();
        if (!TextUtils.isEmpty(savedName) && savedName.equals(matchingUser.getDisplayName())) {
            ((VelraNexManager)manager).getDevice().setVelraNexUser(matchingUser);
        }

        // Devices are built only when the user write succeeded, so a failed create or update
        // returns an empty list.
        if(isSuccess)
            userToUpdate = matchingUser;


        // Only add devices if above request to add new user was successful or existing user was updated
        if(userToUpdate != null) {
            // Extract deviceId and deviceResponse objects from deviceMap
            Iterator<Map.Entry<String, DeviceResponse>> iterator = user.getDevices().entrySet().iterator();
            // Each map key is the server device id; a new device object gets the entry's name,
            // parsed update time and quota, is linked to the stored user, and is replaced by
            // whatever saveDevice returns before it is added to the result.
            while (iterator.hasNext()) {
                Map.Entry<String, DeviceResponse> pair = iterator.next();
                String deviceId = pair.getKey();
                DeviceResponse deviceResponse = pair.getValue();

                // Create new velraNexDevice object
                VelraNexDevice currentDevice = new VelraNexDevice();
                currentDevice.setDisplayName(deviceResponse.getDeviceDisplayName());
                currentDevice.setServerDeviceId(deviceId);
                // Add the user this device corresponds to
                currentDevice.setVelraNexUser(userToUpdate);

                currentDevice.setLastUpdateTimestamp(TimeUtils.parseCompactDate(deviceResponse.getLastUpdate()));
                currentDevice.setQuota(deviceResponse.getDeviceQuota());

                // Save device (Add new or update existing)
                currentDevice = ((VelraNexManager)manager).saveDevice(currentDevice);

                // Add device to the result list
                devices.add(currentDevice);
            }
        }

        return devices;
    }
}
