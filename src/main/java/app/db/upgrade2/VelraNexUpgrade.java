/*
 * Upgrades the shared-plan tables: it can check whether the device table lacks an is_admin column,
 * add that column, and then repair stored data. The repair makes two passes over one database
 * handle. First it walks groups, then each group's users, then each user's devices, and marks a
 * device admin when VelraNexUtil.verifyHashedKey accepts the group's hashed admin password with
 * the server group and device ids. Then, for each mobile subscriber, it moves the plan configs of
 * all groups with 32-character server ids into the lowest-id such group. The is_admin column must
 * exist before fixVelraNexData runs, because its first pass writes that column.
 */
package app.db.upgrade2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.hibernation.Logger;

import com.velnovel.android.mdm.service.utils.VelraNexUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class VelraNexUpgrade
{

    /**
     * Returns true only when the query succeeds and its cursor has no is_admin column; a
     * SQLException is logged and gives false, so a failed check reads as the column being present.
     */
    public static boolean isAdminColumnMissing(final SQLiteDatabase db)
    {
        Cursor cursor = null;
        boolean result = false;

        try
        {
            // No projection, filter or ordering is given: the cursor is used only for its column
            // names, and no row is read.
            cursor = db.query("shared_plan_device", null, null, null, null, null, null);

            // getColumnIndex returns -1 for a name that is not among the cursor's columns.
            if (cursor.getColumnIndex("is_admin") == -1)
            {
                result = true;
            }

        }
        catch (SQLException localSQLException)
        {
            Logger.error("V80_V81", "Error while fetching table " + "shared_plan_device");
        }
        finally
        {
            // Runs on success and on error; the cursor is still null if the query itself threw.
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Runs the admin pass and then the plan-config pass, each in its own try/finally, so an
     * exception from the first pass skips the second; needs is_admin on shared_plan_device.
     */
    public static void fixVelraNexData(final SQLiteDatabase db)
    {
        Logger.debug("V80_V81", "updateVelraNexAdmins() -->");

        Cursor velraNexGroupCursor = null;
        Cursor velraNexUserCursor = null;
        Cursor velraNexDeviceCursor = null;

        try
        {
            // One value set is reused for every device update and sets is_admin to true, which
            // SQLite stores as 1.
            ContentValues contentValues = new ContentValues();

            contentValues.put("is_admin", true);
            velraNexGroupCursor = db.query("shared_plan_group", new String[]{"id", "server_group_id", "hashed_admin_password"}, null, null, null, null, null);

            if (velraNexGroupCursor != null)
            {
                while (velraNexGroupCursor.moveToNext())
                {
                    //for each shared plan group, get the server_group_id and the hashed_admin_password and check the admin column for each user/devices that belong to that group
                    String hashedAdminPassword = velraNexGroupCursor.getString(velraNexGroupCursor.getColumnIndex("hashed_admin_password"));
                    String serverGroupId = velraNexGroupCursor.getString(velraNexGroupCursor.getColumnIndex("server_group_id"));
                    // The group's integer id is turned into text because query selection arguments
                    // are strings.
                    String velraNexGroupId = String.valueOf(velraNexGroupCursor.getInt(velraNexGroupCursor.getColumnIndex("id")));

                    // Users are found by their foreign key to this group, and each group opens a
                    // fresh user cursor.
                    velraNexUserCursor = db.query("shared_plan_user", new String[]{"id"}, "shared_plan_group_id = ?", new String[]{velraNexGroupId}, null, null, null);
                    if (velraNexUserCursor != null)
                    {
                        while (velraNexUserCursor.moveToNext())
                        {
                            String velraNexUserId = String.valueOf(velraNexUserCursor.getInt(velraNexUserCursor.getColumnIndex("id")));

                            //for each device of this user, mark it as admin if the hashed key verifies
                            velraNexDeviceCursor = db.query("shared_plan_device", new String[]{"id", "server_device_id"}, "shared_plan_user_id = ?", new String[]{velraNexUserId}, null, null, null);

                            if (velraNexDeviceCursor != null)
                            {
                                while (velraNexDeviceCursor.moveToNext())
                                {
                                    String serverDeviceId = velraNexDeviceCursor.getString(velraNexDeviceCursor.getColumnIndex("server_device_id"));

                                    // Devices that fail verification are not updated, so an
                                    // is_admin value already set stays set and a 0 stays 0.
                                    if (VelraNexUtil.verifyHashedKey(hashedAdminPassword, serverGroupId, serverDeviceId))
                                    {
                                        int velraNexDeviceId = velraNexDeviceCursor.getInt(velraNexDeviceCursor.getColumnIndex("id"));
                                        // Updates by primary key, one row per verified device.
                                        db.update("shared_plan_device", contentValues, "id = ?", new String[]{String.valueOf(velraNexDeviceId)});
                                    }
                                }
                                // Closed here before the next user's query reassigns the variable;
                                // the finally block only sees the last cursor held.
                                velraNexDeviceCursor.close();
                            }
                        }
                        velraNexUserCursor.close();
                    }
                }
            }
        }
        finally
        {
            // Releases any cursor still open if an exception left the loops early.
            if (velraNexGroupCursor != null)
            {
                velraNexGroupCursor.close();
            }
            if (velraNexUserCursor != null)
            {
                velraNexUserCursor.close();
            }
            if (velraNexDeviceCursor != null)
            {
                velraNexDeviceCursor.close();
            }
        }
        Logger.debug("V80_V81", "<-- updateVelraNexAdmins()");

        Logger.debug("V80_V81", "--> tryToFixPlanConfigErrors()");

        Cursor mobileSubscribers = null;
        Cursor velraNexGroups = null;
        Cursor velraNexPlanConfigs = null;

        try
        {
            mobileSubscribers = db.query("mobile_subscriber", new String[]
                    {
                            "id"
                    }, null, null, null, null, null);

            if (mobileSubscribers != null)
            {
                while (mobileSubscribers.moveToNext())
                {
                    // The counters and the config-id set are reset for each subscriber, so groups
                    // of different subscribers are never merged together.
                    int groupCount = 0;
                    int minGroupId = Integer.MAX_VALUE;
                    // The set holds each plan config id once, so each config is updated at most
                    // once.
                    Set<Integer> planConfigIdsSet = new HashSet<Integer>();
                    ContentValues values = new ContentValues();

                    int mobileSubscriberId = mobileSubscribers.getInt(mobileSubscribers.getColumnIndex("id"));
                    Logger.debug("V80_V81", Logger.format("    mobileSubscriberId [%d]", mobileSubscriberId));
                    velraNexGroups = db.query("shared_plan_group", new String[]{"id", "server_group_id"}, "mobile_subscriber_id = ?", new String[]{String.valueOf(mobileSubscriberId)}, null, null, null, null);
                    // With no group cursor the subscriber is skipped and nothing is updated for
                    // it.
                    if (velraNexGroups == null)
                    {
                        continue;
                    }

                    while (velraNexGroups.moveToNext())
                    {
                        int groupId = velraNexGroups.getInt(velraNexGroups.getColumnIndex("id"));
                        String serverGroupId = velraNexGroups.getString(velraNexGroups.getColumnIndex("server_group_id"));
                        Logger.debug("V80_V81", Logger.format("    groupId [%d], serverGroupId [%s]", groupId, serverGroupId));

                        // Only groups with a non-null 32-character server id count. Other groups
                        // change neither the counter nor the minimum, and their plan configs are
                        // not collected, so those configs are never moved.
                        if (serverGroupId != null && serverGroupId.length() == 32)
                        {
                            velraNexPlanConfigs = db.query(
                                    "shared_plan_plan_config",
                                    new String[]
                                            {
                                                    "id"
                                            },
                                    "shared_plan_group_id = ?",
                                    new String[]
                                            {
                                                    String.valueOf(groupId)
                                            }, null, null, null, null);

                            if (velraNexPlanConfigs != null)
                            {
                                while (velraNexPlanConfigs.moveToNext())
                                {
                                    int planConfigId = velraNexPlanConfigs.getInt(velraNexPlanConfigs.getColumnIndex("id"));
                                    planConfigIdsSet.add(planConfigId);
                                    Logger.debug("V80_V81", Logger.format("    planConfigId [%d]", planConfigId));
                                }
                                velraNexPlanConfigs.close();
                            }
                            // minGroupId starts at Integer.MAX_VALUE so the first valid group sets
                            // it; with no valid group it stays there, but then groupCount is 0 and
                            // no update runs.
                            minGroupId = Math.min(minGroupId, groupId);
                            Logger.debug("V80_V81", Logger.format("    minGroupId [%d]", minGroupId));
                            groupCount++;
                            Logger.debug("V80_V81", Logger.format("    groupCount [%d]", groupCount));
                        }
                    }
                    velraNexGroups.close();

                    // several valid groups: move all their plan configs to the group with the lowest id
                    if (groupCount > 1)
                    {
                        // Example: groups 7 and 4 with 32-character server ids and group 2 with a
                        // null one give groupCount 2 and minGroupId 4, so the configs of groups 7
                        // and 4 are set to group 4 and group 2's configs stay. A single valid
                        // group changes nothing.
                        values.put("shared_plan_group_id", minGroupId);
                        for (Integer planConfigId : planConfigIdsSet)
                        {
                            db.update("shared_plan_plan_config", values, "id = ?", new String[]{String.valueOf(planConfigId)});
                            Logger.debug("V80_V81", Logger.format("    updating(planConfigId [%d] with groupId [%d]", planConfigId, minGroupId));
                        }
                    }
                }
            }
        }
        finally
        {
            if (mobileSubscribers != null)
            {
                mobileSubscribers.close();
            }
            if (velraNexGroups != null)
            {
                velraNexGroups.close();
            }
            if (velraNexPlanConfigs != null)
            {
                velraNexPlanConfigs.close();
            }
        }
        Logger.debug("V80_V81", "<-- tryToFixPlanConfigErrors()");
    }

    /**
     * Existing devices get 0 (not admin) from the default. fixVelraNexData later sets verified
     * ones to 1.
     */
    public static void addIsAdminColumn(final SQLiteDatabase db)
    {
        final ArrayList<String> list = new ArrayList<String>();

        // The DEFAULT is needed because SQLite only lets ALTER TABLE add a NOT NULL column when it
        // has a non-null default.
        list.add("ALTER TABLE `shared_plan_device` ADD COLUMN `is_admin` SMALLINT NOT NULL DEFAULT 0");
        for (final String sql : list)
        {
            db.execSQL(sql);
        }
    }
}
