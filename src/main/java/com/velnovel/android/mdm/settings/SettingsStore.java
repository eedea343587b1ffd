package com.velnovel.android.mdm.settings;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.velnovel.android.mdm.util.NetworkTypes;

/**
 * The older (gui) version's settings, kept by the legacy engine's provider under
 * content://com.velnovel.android.mdm.CONTENT_PROVIDER/context/&lt;key&gt; (one row, column "value").
 * Switches are stored as "1" / "0".
 */
public class SettingsStore
{
    private static final String CONTEXT_URI = "content://com.velnovel.android.mdm.CONTENT_PROVIDER/context/";

    private static String read(ContentResolver resolver, Uri uri)
    {
        Cursor cursor = resolver.query(uri, new String[] { "value" }, null, null, null);
        if (cursor == null)
        {
            return null;
        }
        try
        {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
        finally
        {
            cursor.close();
        }
    }

    private static String getString(ContentResolver resolver, String key)
    {
        String value = read(resolver, Uri.parse(CONTEXT_URI + key));
        return value == null ? "" : value;
    }

    private static void setString(ContentResolver resolver, String key, String value)
    {
        ContentValues values = new ContentValues();
        values.put("value", value);
        resolver.update(Uri.parse(CONTEXT_URI + key), values, null, null);
    }

    private static boolean isEnabled(ContentResolver resolver, String key)
    {
        return getString(resolver, key).equals("1");
    }

    private static void setEnabled(ContentResolver resolver, String key, boolean enabled)
    {
        setString(resolver, key, enabled ? "1" : "0");
    }

    /** A switch read from a full provider URI. */
    public static boolean readSettingUri(ContentResolver resolver, String uri)
    {
        return "1".equals(read(resolver, Uri.parse(uri)));
    }

    // ---- licence ("0": none or expired)

    public static String getLicense(ContentResolver resolver)
    {
        return getString(resolver, "license");
    }

    public static String getLicenseState(ContentResolver resolver)
    {
        return getString(resolver, "license_state");
    }

    public static void setLicenseState(ContentResolver resolver, String state)
    {
        setString(resolver, "license_state", state);
    }

    // ---- trial period (its end as a stored date, and its state: "0" over)

    public static String getPlanStart(ContentResolver resolver)
    {
        return getString(resolver, "plan_start");
    }

    public static void setPlanStart(ContentResolver resolver, String start)
    {
        setString(resolver, "plan_start", start);
    }

    public static String getPlanState(ContentResolver resolver)
    {
        return getString(resolver, "plan_state");
    }

    public static void setPlanState(ContentResolver resolver, String state)
    {
        setString(resolver, "plan_state", state);
    }

    public static String getPeriodStart(ContentResolver resolver)
    {
        return getPlanStart(resolver);
    }

    public static void setPeriodStart(ContentResolver resolver, String start)
    {
        setPlanStart(resolver, start);
    }

    public static String getStatus(ContentResolver resolver)
    {
        return getPlanState(resolver);
    }

    public static void setStatus(ContentResolver resolver, String state)
    {
        setPlanState(resolver, state);
    }

    // ---- switches

    public static void setNewTagIntroEnabled(ContentResolver resolver, boolean enabled)
    {
        setEnabled(resolver, "new_tag_intro", enabled);
    }

    public static boolean isPersistNotifEnabled(ContentResolver resolver)
    {
        return isEnabled(resolver, "status_icon");
    }

    public static void setPersistNotifEnabled(ContentResolver resolver, boolean enabled)
    {
        setEnabled(resolver, "status_icon", enabled);
    }

    public static boolean isReporterEnabled(ContentResolver resolver)
    {
        return isEnabled(resolver, "reporter_enabled");
    }

    public static boolean isRoamingFudgeEnabled(ContentResolver resolver)
    {
        return isEnabled(resolver, "roaming_fudge");
    }

    public static void setRoamingFudgeEnabled(ContentResolver resolver, boolean enabled)
    {
        setEnabled(resolver, "roaming_fudge", enabled);
    }

    public static boolean isConsentLinkEnabled(ContentResolver resolver)
    {
        return isEnabled(resolver, "consent_link");
    }

    public static String getAboutDetail(ContentResolver resolver)
    {
        return getString(resolver, "about_detail");
    }

    public static boolean isBackupEnabled(ContentResolver resolver)
    {
        return isEnabled(resolver, "backup_enabled");
    }

    public static void setBackupEnabled(ContentResolver resolver, boolean enabled)
    {
        setEnabled(resolver, "backup_enabled", enabled);
    }

    public static boolean isDataEnabled(ContentResolver resolver)
    {
        return isEnabled(resolver, "data_enabled");
    }

    public static void setDataEnabled(ContentResolver resolver, boolean enabled)
    {
        setEnabled(resolver, "data_enabled", enabled);
    }

    /** The fifth switch of the options page is the mobile-data switch. */
    public static boolean isFifthEnabled(ContentResolver resolver)
    {
        return isDataEnabled(resolver);
    }

    public static boolean isServiceEnabled(ContentResolver resolver)
    {
        return isEnabled(resolver, "service_enabled");
    }

    public static void setServiceEnabled(ContentResolver resolver, boolean enabled)
    {
        setEnabled(resolver, "service_enabled", enabled);
    }

    public static boolean isRoamingEnabled(ContentResolver resolver)
    {
        return isEnabled(resolver, "roam_check_box_state");
    }

    /** Whether the data-connection dialog is to be shown. */
    public static boolean readDecision(ContentResolver resolver)
    {
        return isEnabled(resolver, "data_decision");
    }

    // ---- modes (stored as enum ordinals)

    /** The Wi-Fi period, or null when none is stored. */
    public static NetworkTypes.Period getPlanPeriod(ContentResolver resolver)
    {
        String value = getString(resolver, "wifi_period");
        return value.equals("") ? null : NetworkTypes.Period.values()[Integer.parseInt(value)];
    }

    public static void setPlanPeriod(ContentResolver resolver, NetworkTypes.Period period)
    {
        setString(resolver, "wifi_period", String.valueOf(period.ordinal()));
    }

    public static NetworkTypes.NetworkType getDefaultMode(ContentResolver resolver)
    {
        String value = getString(resolver, "default_mode");
        return NetworkTypes.NetworkType.values()[value.equals("") ? 0 : Integer.parseInt(value)];
    }

    /** The digits of a phone number. */
    public static String normalizePhoneNumber(String number)
    {
        return number == null ? "" : number.replaceAll("[^0-9]", "");
    }
}
