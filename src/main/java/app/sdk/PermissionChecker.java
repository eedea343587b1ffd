/*
 * Reports whether the host package declares and holds selected permissions, and packs the results
 * into a bit mask. checkPermission reads the manifest's requested list, cached lazily in
 * grantedPermissions, and asks the Context for the grant. Usage-stats access goes to
 * getUsageStatsStatus, which consults the app-op mode instead. getPermissionFlags combines seven
 * per-permission flag pairs through getPermissionFlag.
 */
package app.sdk;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.Arrays;
import java.util.List;

/**
 * Status codes: 0 = not requested, 1 = granted, 2 = denied.
 */
public final class PermissionChecker {
    public final AppOpsManager appOpsManager;
    public List<String> grantedPermissions;
    public final PackageInfo packageInfo;
    public final String packageName;

    public PermissionChecker(PackageInfo packageInfo, String packageName, AppOpsManager appOpsManager) {
        this.packageInfo = packageInfo;
        this.appOpsManager = appOpsManager;
        this.packageName = packageName;
    }

    public final int checkPermission(Context context, String permission) {
        if ("android.permission.PACKAGE_USAGE_STATS".equals(permission)) {
            return getUsageStatsStatus(context);
        }
        // The list holds declared (requested) permissions, not grants. It is built on first use
        // and stays null while packageInfo has none, which makes every check return 0.
        if (this.grantedPermissions == null && this.packageInfo.requestedPermissions != null) {
            this.grantedPermissions = Arrays.asList(this.packageInfo.requestedPermissions);
        }
        if (this.grantedPermissions != null && this.grantedPermissions.contains(permission)) {
            try {
                // 0 is PackageManager.PERMISSION_GRANTED. A declared but refused permission yields
                // 2, and a thrown exception yields 0.
                return context.checkCallingOrSelfPermission(permission) == 0 ? 1 : 2;
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    public final long getPermissionFlags(Context context) {
        // Each permission owns two bits: the first is set when it is declared, the second only
        // when it is granted. For example, WAKE_LOCK granted adds 16|32 = 48, declared but denied
        // adds 16, and undeclared adds 0.
        return 0 | getPermissionFlag(context, "android.permission.ACCESS_WIFI_STATE", 1, 2) | getPermissionFlag(context, "android.permission.PACKAGE_USAGE_STATS", 4, 8) | getPermissionFlag(context, "android.permission.WAKE_LOCK", 16, 32) | getPermissionFlag(context, "android.permission.WRITE_EXTERNAL_STORAGE", 64, 128) | getPermissionFlag(context, "android.permission.RECEIVE_BOOT_COMPLETED", 256, 512) | getPermissionFlag(context, "android.permission.READ_PHONE_STATE", 1024, 2048) | getPermissionFlag(context, "android.permission.ACCESS_NETWORK_STATE", 4096, 8192);
    }

    public final int getUsageStatsStatus(Context context) {
        if (this.grantedPermissions == null && this.packageInfo.requestedPermissions != null) {
            this.grantedPermissions = Arrays.asList(this.packageInfo.requestedPermissions);
        }
        if (this.grantedPermissions == null || !this.grantedPermissions.contains("android.permission.PACKAGE_USAGE_STATS")) {
            return 0;
        }
        int mode = 0;
        try {
            if (this.appOpsManager != null) {
                // Reads the app-op mode for this process's uid; 0 is AppOpsManager.MODE_ALLOWED
                // and 3 is MODE_DEFAULT.
                mode = this.appOpsManager.checkOpNoThrow("android:get_usage_stats", android.os.Process.myUid(), this.packageName);
            }
        } catch (IllegalArgumentException e) {
            e.getMessage();
        } catch (Exception e) {
            e.getMessage();
        }
        // MODE_DEFAULT falls back to the regular permission check
        if (mode == 3 && context.checkCallingOrSelfPermission("android.permission.PACKAGE_USAGE_STATS") == 0) {
            // With the grant present, a default mode reports 1 like an allowed op; a default mode
            // without the grant reports 2.
            mode = 0;
        }
        if (mode == 0) {
            return 1;
        }
        return 2;
    }

    /**
     * Returns permissionValue when the status is 1 or 2, and adds permissionGrantedValue only for
     * 1, so an undeclared permission contributes nothing.
     */
    public final long getPermissionFlag(Context context, String permission, long permissionValue, long permissionGrantedValue) {
        int granted = checkPermission(context, permission);
        long flags = 0;
        if (granted != 0) {
            flags = 0 | permissionValue;
            if (granted == 1) {
                return flags | permissionGrantedValue;
            }
        }
        return flags;
    }
}
