package com.velnovel.android.mdm.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import com.velnovel.android.mdm.R;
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

    /** An amount of bytes counted 1024-based, as the typed amounts are stored ("1.5 MB", "2 GB"). */
    public static String format(Context context, long bytes)
    {
        return (bytes < 0 ? "-" : "") + formatBytes(context, Math.abs(bytes), true);
    }

    /** A number of hours of use ("12 h"). */
    public static String formatData(long hours)
    {
        return hours + " h";
    }

    /** A share in percent, without the sign ("12.5"). */
    public static String formatData(float percent)
    {
        return String.format(java.util.Locale.getDefault(), "%.1f", percent);
    }

    /** The colour of the pie chart's slice at the index: hues apart, so neighbouring slices differ. */
    public static int getColor(Context context, int index)
    {
        return android.graphics.Color.HSVToColor(new float[] { (index * 47) % 360, 0.6f, 0.85f });
    }

    /** Whether the gui's first-start welcome has been seen (its version is stored in the gui preferences). */
    public static boolean hasSetup(Context context)
    {
        return context.getSharedPreferences(com.velnovel.android.mdm.config.NotificationAlerts.PREFS_NAME, Context.MODE_PRIVATE)
                .contains(com.velnovel.android.mdm.config.NotificationAlerts.KEY_VERSION);
    }

    /** Whether the trial period must be checked: no licence is stored. */
    public static boolean needsCheck(android.content.ContentResolver resolver)
    {
        String license = com.velnovel.android.mdm.settings.SettingsStore.getLicense(resolver);
        return license == null || license.length() == 0;
    }

    /** Opens the device's data usage settings. */
    public static void showUsage(android.app.Activity activity)
    {
        Intent intent = new Intent(android.provider.Settings.ACTION_DATA_USAGE_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        try
        {
            activity.startActivity(intent);
        }
        catch (android.content.ActivityNotFoundException e)
        {
            android.util.Log.w("DataFormatter", "no data usage settings");
        }
    }

    /** Whether the engine has a rating request outstanding (its context value outstanding_rate_ask). */
    public static boolean isRatePending(android.content.ContentResolver resolver)
    {
        return com.velnovel.android.mdm.settings.SettingsStore.readSettingUri(resolver,
                "content://com.velnovel.android.mdm.CONTENT_PROVIDER/context/outstanding_rate_ask");
    }

    /** Offers the app's store link to the apps that share text. */
    public static void shareApp(android.app.Activity activity)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "market://details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /** The summary's period: its first and last day (the end is exclusive). */
    public static String formatPlanSummary(android.content.res.Resources resources, com.velnovel.android.mdm.data.BillingPeriod start,
            com.velnovel.android.mdm.data.BillingPeriod end, com.velnovel.android.mdm.model.Plan mobilePlan,
            com.velnovel.android.mdm.model.Plan roamingPlan)
    {
        com.velnovel.android.mdm.data.BillingPeriod last = new com.velnovel.android.mdm.data.BillingPeriod(end.getTimeMillis() - 1);
        return start.getDateText() + " - " + last.getDateText();
    }

    /**
     * The tablet toolbar's label of the selected time: its month, its week's first and last day,
     * its day, its hour, or the period of the mobile / roaming plan that holds it.
     */
    public static String formatLabel(android.content.res.Resources resources, com.velnovel.android.mdm.util.NetworkTypes.Granularity granularity,
            com.velnovel.android.mdm.data.BillingPeriod time, com.velnovel.android.mdm.model.Plan mobilePlan,
            com.velnovel.android.mdm.model.Plan roamingPlan)
    {
        com.velnovel.android.mdm.model.Plan plan = granularity == com.velnovel.android.mdm.util.NetworkTypes.Granularity.MOBILE ? mobilePlan
                : granularity == com.velnovel.android.mdm.util.NetworkTypes.Granularity.ROAMING ? roamingPlan : null;
        switch (granularity)
        {
            case MONTH:
                return time.formatMonth();
            case WEEK:
            {
                com.velnovel.android.mdm.data.BillingPeriod start = new com.velnovel.android.mdm.data.BillingPeriod(time.getTimeMillis());
                start.setToWeekStart();
                com.velnovel.android.mdm.data.BillingPeriod end = new com.velnovel.android.mdm.data.BillingPeriod(start.getTimeMillis());
                end.addDays(6);
                return start.formatDate() + " - " + end.formatDate();
            }
            case HOUR:
                return time.formatHour(resources);
            case MOBILE:
            case ROAMING:
                if (plan != null)
                {
                    com.velnovel.android.mdm.data.BillingPeriod start = com.velnovel.android.mdm.data.PlanController.alignToPlan(time,
                            plan.getStartDate(), plan.getIntervalType(), plan.getIntervalHours());
                    com.velnovel.android.mdm.data.BillingPeriod end = com.velnovel.android.mdm.data.PlanController.getPlanEnd(start,
                            plan.getStartDate(), plan.getIntervalType(), plan.getIntervalHours());
                    return formatPlanSummary(resources, start, end, mobilePlan, roamingPlan);
                }
                return time.formatDate();
            default:
                return time.formatDate();
        }
    }

    /** Narrow screens (under 600dp) get the compact chart labels. */
    public static boolean isCompactFormat()
    {
        return android.content.res.Resources.getSystem().getConfiguration().screenWidthDp < 600;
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

    /**
     * An amount of bytes as the amount fields show it: megabytes below 1 GB, else gigabytes, with
     * at most two decimals (e.g. 524288000 gives "500", 1610612736 gives "1.5"), and the unit when
     * asked for.
     */
    public static String formatBytes(Context context, long bytes, boolean withUnit)
    {
        boolean gigabytes = bytes >= 1073741824L;
        double amount = gigabytes ? bytes / 1073741824d : bytes / 1048576d;
        String text = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(amount);
        if (withUnit)
        {
            text += " " + context.getString(gigabytes ? R.string.gui_unit_gb : R.string.gui_unit_mb);
        }
        return text;
    }

    /** The engine's setting sync_enabled (context table of mbm.db); on while never set. */
    public static boolean isSyncEnabled(android.content.ContentResolver resolver)
    {
        return readFlag(resolver, "sync_enabled", true);
    }

    /** The engine's setting other_sync_enabled (context table of mbm.db); off while never set. */
    public static boolean isOtherSyncEnabled(android.content.ContentResolver resolver)
    {
        return readFlag(resolver, "other_sync_enabled", false);
    }

    private static boolean readFlag(android.content.ContentResolver resolver, String key, boolean unset)
    {
        android.database.Cursor cursor = resolver.query(
                android.net.Uri.parse("content://com.velnovel.android.mdm.CONTENT_PROVIDER/context/" + key), new String[] { "value" }, null, null, null);
        if (cursor == null)
        {
            return unset;
        }
        try
        {
            return cursor.moveToFirst() ? "1".equals(cursor.getString(0)) : unset;
        }
        finally
        {
            cursor.close();
        }
    }
}
