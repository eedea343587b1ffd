package com.velnovel.android.mdm.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnovel.android.mdm.common.Startup;
import com.velnovel.android.mdm.gui.general.CustomFonts;

/**
 * Device and formatting helpers of the older (gui) version of the app.
 */
public class DataFormatter
{
    /** A large or extra-large screen gets the tablet screens. */
    public static boolean isTablet(Context context)
    {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Gives every text view under the view the app's typeface (CustomFonts). */
    public static void format(View view)
    {
        if (view instanceof TextView)
        {
            CustomFonts.applyFont((TextView) view);
        }
        else if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                format(group.getChildAt(i));
            }
        }
    }

    /** Whether a package of that name is installed. */
    public static boolean isPackageInstalled(Context context, String packageName)
    {
        try
        {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    /** An intent for the settings screen of the device type that gui.activity.MainActivity chose. */
    public static Intent createSettingsIntent()
    {
        return new Intent(Startup.isTablet ? "com.velnovel.android.mdm.tablet.SETTINGS" : "com.velnovel.android.mdm.phone.SETTINGS");
    }
}
