/*
 * Sorts an installed package into an int market type and maps types to display labels.
 * getMarketType decides from the system flag, the install location and the installer name.
 * loadInstallerInfo queries the PackageManager and writes the type, the installer and the
 * installer's label into an AppInstallerInfo. The int codes also serve as indexes into
 * AppMarketTypeEnum.
 */
package reporting.db;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.velnovel.android.mdm.service.entities.AppMarketTypeEnum;

import plans.AppInstallerInfo;

public final class AppMarketType {
    private AppMarketType() {

    }

    private static final String TAG = "AppMarketType";
    private static final String DATA_DIR = "/data";
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_SYSTEM = 1;
    public static final int TYPE_SYSTEM_OEM = 2;
    public static final int TYPE_USER = 3;
    public static final int TYPE_SIDELOAD = 4;
    public static final int TYPE_OTHER = 5;

    public static String getMarketTypeLabel(int type) {

        // Unknown, user and other types share one label; codes outside 0 to 5 get an empty string.
        switch (type) {
            case TYPE_UNKNOWN:
            case TYPE_USER:
            case TYPE_OTHER:
                return "U/A";
            case TYPE_SYSTEM:
                return "System";
            case TYPE_SYSTEM_OEM:
                return "System OEM";
            case TYPE_SIDELOAD:
                return "Sideload";
            default:
                return "";
        }
    }

    public static int getMarketType(ApplicationInfo appInfo, String installer) {
        int result;
        try {
            // System apps are split by where their APK lives: a sourceDir under /data gives
            // TYPE_SYSTEM_OEM, and any other location gives TYPE_SYSTEM.
            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                if (appInfo.sourceDir.startsWith(DATA_DIR)) {
                    result = TYPE_SYSTEM_OEM;
                }
                else {
                    result = TYPE_SYSTEM;
                }
            }
            else if (TextUtils.isEmpty(installer)) {
                result = TYPE_SIDELOAD;
            }
            else {
                result = TYPE_USER;
            }
        }
        catch (Exception e) {
            // Any failure, such as a null sourceDir, reports TYPE_UNKNOWN instead of throwing.
            result = TYPE_UNKNOWN;
            String appName = appInfo.packageName;
        }
        return result;
    }

    /**
     * Fills info with the market type of the package (AppMarketTypeEnum in the order of the TYPE_
     * codes), its installer package and that installer's label. A package the package manager
     * does not know stays Unknown; a label that cannot be read stays unset.
     */
    public static void loadInstallerInfo(PackageManager packageManager, String packageName, AppInstallerInfo info) {
        info.setMarketType(AppMarketTypeEnum.Unknown);
        try {
            String installer = packageManager.getInstallerPackageName(packageName);
            // The code from getMarketType indexes AppMarketTypeEnum.values(), so code 3 picks the
            // enum's fourth constant.
            info.setMarketType(AppMarketTypeEnum.values()[getMarketType(packageManager.getApplicationInfo(packageName, 0), installer)]);
            info.setInstallerPackage(installer);
            // Runs after the type and installer are stored, so a failure while reading the
            // installer's label leaves those two set.
            info.setInstallerLocalizedDisplayName(packageManager.getApplicationLabel(packageManager.getApplicationInfo(installer, 0)).toString());
        }
        catch (Exception e) {
            e.getMessage();
        }
    }

}
