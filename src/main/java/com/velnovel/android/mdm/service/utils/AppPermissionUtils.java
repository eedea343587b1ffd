package com.velnovel.android.mdm.service.utils;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import app.hibernation.Logger;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.velnovel.android.mdm.service.entities.AppPermission;
import com.velnovel.android.mdm.service.entities.AppPermissionStates;

import java.util.HashMap;
import java.util.List;

/**
 * A utility class for app permission utilities.
 *
 */
public final class AppPermissionUtils {
    public static final HashMap<AppPermission, AppPermissionStates.PermissionState> permissionStateCache = new HashMap<AppPermission, AppPermissionStates
            .PermissionState>();

    /** Whether usage access settings are unavailable on this device; computed once. */
    public static Boolean usageAccessUnavailable = null;

    public static boolean isUsageAccessUnavailable(PackageManager packageManager) {
        if (usageAccessUnavailable == null) {
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            List<ResolveInfo> candidates = packageManager.queryIntentActivities(new Intent().setClassName("com.android.settings", "com.android.settings.Settings$UsageAccessSettingsActivity"), PackageManager.MATCH_DEFAULT_ONLY);
            usageAccessUnavailable = intent.resolveActivity(packageManager) == null && candidates.size() == 0;
        }
        return usageAccessUnavailable;
    }

    public static synchronized AppPermissionStates.PermissionState getPermissionState(Context context, AppPermission permission) {
        AppPermissionStates.PermissionState permState = permissionStateCache.get(permission);

        if (permState != null) {
            return permState;
        }

        try {
            if (permission == AppPermission.UsageAccess) {
                AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

                if (appOps != null && appOps.checkOpNoThrow(permission.getAppOpName(), Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED) {
                    permState = AppPermissionStates.PermissionState.Granted;
                }
                else {
                    permState = AppPermissionStates.PermissionState.Denied;
                }
            }
            else {
                permState = AppPermissionStates.PermissionState.fromInt(ContextCompat.checkSelfPermission(context, permission.getPermissionName()));
            }
        }
        catch (Exception e) {
            Logger.error("AppPermissionsUtil", "Caught an exception when getting application operation states. e: " + e.getMessage());
            permState = AppPermissionStates.PermissionState.Denied;
            // Only a failed lookup is cached; other states are checked again on each call.
            permissionStateCache.put(permission, permState);
        }

        return permState;
    }

    /**
     * Evaluates the requested permission, and returns true if that permission
     * has been granted or it is the storage permission and the device runs API level 30 or later,
     * false otherwise.
     *
     * @param context    Application UI context.
     * @param permission The permission in question.
     * @return True if the permission has been granted or it is the storage permission at API level 30 or later.
     */
    public static synchronized boolean isPermissionGranted(Context context, AppPermission permission) {
        return getPermissionState(context, permission) == AppPermissionStates.PermissionState.Granted || (permission == AppPermission.ExternalStorage && Build.VERSION.SDK_INT >= 30);
    }

    /**
     * Requests the specified permission from the user.
     *
     * @param activity   Application UI activity.
     * @param permission The permission to request.
     */
    public static synchronized void requestPermission(Activity activity, AppPermission permission) {
        if (!isPermissionGranted(activity, permission)) {
            ActivityCompat.requestPermissions(activity, new String[]{permission.getPermissionName()}, permission.ordinal());
        }
    }

    /**
     * Opens the system settings screen of this app, where the user can grant permissions.
     *
     * @param activity Application UI activity.
     */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
