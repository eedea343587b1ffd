package com.velnovel.android.mdm.config;

/**
 * Alert settings of the older app version, and the names of its preferences: the preferences
 * file and the keys its home screens, charts and options keep there.
 */
public final class NotificationAlerts
{
    /** Vibration of a new threshold or over-limit notification (off, on ... in ms). */
    public static final long[] VIBRATE_PATTERN = { 0, 300, 200, 300 };

    /** The gui screens' SharedPreferences file. */
    public static final String PREFS_NAME = "mdm_gui_preferences";

    /** App version that last showed the phone home's welcome overlay. */
    public static final String KEY_VERSION = "version";
    public static final String KEY_WELCOME_DISMISSED = "welcome_dismissed";
    /** Carousel page and usage mode the phone home shows. */
    public static final String KEY_CURRENT_PAGE = "current_page";
    public static final String KEY_CURRENT_MODE = "current_mode";
    public static final String KEY_NETWORK_ALERTS = "network_alerts";
    public static final String KEY_SHOW_WARNINGS = "show_warnings";
    /** Time/data choice of the tablet app list and pie chart. */
    public static final String KEY_APP_LIST_DATA_TYPE = "app_list_data_type";
    public static final String DATA_TYPE_SETTING = "data_type_setting";
    /** Network types the bar charts show. */
    public static final String KEY_BAR_CHART_MOBILE = "bar_chart_mobile";
    public static final String KEY_BAR_CHART_ROAMING = "bar_chart_roaming";
    public static final String KEY_BAR_CHART_WIFI = "bar_chart_wifi";
    public static final String BAR_CHART_HOME_ENABLED = "bar_chart_home_enabled";
    public static final String BAR_CHART_ROAMING_ENABLED = "bar_chart_roaming_enabled";
    public static final String BAR_CHART_WIFI_ENABLED = "bar_chart_wifi_enabled";
    /** Toggles of the phone bar chart page. */
    public static final String PREF_HOME_ENABLED = "pref_home_enabled";
    public static final String PREF_ROAMING_ENABLED = "pref_roaming_enabled";
    public static final String PREF_WIFI_ENABLED = "pref_wifi_enabled";
    public static final String SELECTED_NETWORK_TYPE = "selected_network_type";
    public static final String HOME_TIP_SHOWN = "home_tip_shown";
    public static final String ROAMING_TIP_SHOWN = "roaming_tip_shown";
    /** Whether the connectivity dialog is shown (Options). */
    public static final String PREFERENCE_ENABLED_KEY = "preference_enabled";
    /** Whether alerts can be set per area (tablet toolbar). */
    public static final String homeKey = "home_alerts";
    public static final String roamingKey = "roaming_alerts";
    public static final String wifiKey = "wifi_alerts";

    /** The About screen's links (the same pages as the consent screen's). */
    public static final String LEGAL_URL = "https://www.example.com/privacy-policy";
    public static final String TERMS_URL = "https://www.example.com/terms-of-service";
    public static final String MARKETING_CONSENT_URL = "https://www.example.com/data-collection-principles";

    private NotificationAlerts()
    {
    }
}
