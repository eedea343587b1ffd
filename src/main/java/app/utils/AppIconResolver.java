/*
 * Picks a Drawable icon for an entry named either by a package name or by one of a few fixed
 * labels. The fixed labels map straight to bundled drawables. Any other name is looked up as an
 * installed package. If that lookup fails, the fallback is a bundled icon, chosen by whether the
 * name has the "system." prefix.
 */
package app.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.velnovel.android.mdm.R;

import androidx.core.content.ContextCompat;

public final class AppIconResolver {
    public static Drawable getAppIcon(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Drawable appIcon;
        // A switch on a String uses equals, so a null packageName throws NullPointerException
        // here.
        switch (packageName) {
            case "system.media":
                appIcon = ContextCompat.getDrawable(context, R.drawable.ic_streaming_media);
                break;
            case "OS Services":
            case "All Tethering":
            case "Usb Tethering":
            case "Wifi Tethering":
                appIcon = ContextCompat.getDrawable(context, R.drawable.ic_os_services);
                break;
            default:
                try {
                    appIcon = pm.getApplicationIcon(packageName);
                } catch (PackageManager.NameNotFoundException ignored) {
                    if (packageName.startsWith("system.")) {
                        appIcon = ContextCompat.getDrawable(context, R.drawable.ic_os_services);
                    } else {
                        appIcon = ContextCompat.getDrawable(context, R.drawable.ic_default_app);
                    }
                }
        }
        return appIcon;
    }

}
