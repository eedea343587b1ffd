/*
 * Maps each screen to its activity class and to the name sent to analytics. fromActivity() walks
 * values() in declaration order, compares the given name with each constant's class name, returns
 * the first match or Unknown, and logs the pair.
 */
package app.injection;

import com.velnovel.android.mdm.client.common.activity.AboutActivity;
import com.velnovel.android.mdm.client.common.activity.AlarmsActivity;
import com.velnovel.android.mdm.client.common.activity.AlarmsOnlyActivity;
import com.velnovel.android.mdm.client.common.activity.AppsActivity;
import com.velnovel.android.mdm.client.common.activity.BatterySamsungWhitelistActivity;
import com.velnovel.android.mdm.client.common.activity.DataRolloverActivity;
import com.velnovel.android.mdm.client.common.activity.DebugActivity;
import com.velnovel.android.mdm.client.common.activity.FeedbackLauncherActivity;
import com.velnovel.android.mdm.client.common.activity.GraphActivity;
import com.velnovel.android.mdm.client.common.activity.LauncherActivity;
import com.velnovel.android.mdm.client.common.activity.PlanActivity;
import com.velnovel.android.mdm.client.common.activity.SetHourActivity;
import com.velnovel.android.mdm.client.common.activity.SettingsActivity;
import com.velnovel.android.mdm.client.common.activity.SurveyActivity;
import com.velnovel.android.mdm.client.common.activity.WebViewActivity;
import com.velnovel.android.mdm.client.common.activity.ZeroRateAppActivity;
import com.velnovel.android.mdm.client.common.activity.summary.SummaryActivity;

import app.hibernation.Logger;

/**
 * Contains the proper exact class names of activities, as well as the mapped pretty names used
 */
public enum ActivityType {
    /**
     * Unknown is the fallback result of fromActivity() and carries LauncherActivity's class.
     */
    Unknown("Unknown", LauncherActivity.class),
    Launcher("Launcher", LauncherActivity.class),
    Summary("Summary", SummaryActivity.class),
    About("About", AboutActivity.class),
    Alarms("Alarms", AlarmsActivity.class),
    AlarmsOnly("Alarms Only", AlarmsOnlyActivity.class),
    Graph("Graph", GraphActivity.class),
    Apps("Apps", AppsActivity.class),
    Settings("Settings", SettingsActivity.class),
    Plan("Plan", PlanActivity.class),
    WebView("WebView", WebViewActivity.class),
    SetHour("SetHour", SetHourActivity.class),
    ZeroRate("ZeroRate", ZeroRateAppActivity.class),
    DataRollover("DataRollover", DataRolloverActivity.class),
    Feedback("Feedback", FeedbackLauncherActivity.class),
    Survey("Survey", SurveyActivity.class),
    Debug("Debug", DebugActivity.class),
    /**
     * This analytics name keeps the Activity suffix, unlike the other entries.
     */
    BatterySamsungWhitelist("BatterySamsungWhitelistActivity", BatterySamsungWhitelistActivity.class),
    ;

    private final String mAnalyticsScreenName;
    /**
     * Raw Class type. getMdMClass() returns it as Class<?>.
     */
    private final Class mClass;
    private static final String TAG = "MdmActivityTypeEnum";

    private ActivityType(String analyticsName, Class classIn) {
        mAnalyticsScreenName = analyticsName;
        mClass = classIn;
    }

    /**
     * className must not be null, because equals is called on it. Example: SummaryActivity's fully
     * qualified name matches no earlier constant, so the loop stops at Summary and returns it.
     */
    public static ActivityType fromActivity(String className) {
        ActivityType result = Unknown;
        for (ActivityType activityType : ActivityType.values()) {
            if (className.equals(activityType.getActivity())) {
                result = activityType;
                break;
            }
        }

        // Logs the chosen constant's name next to the input, including when nothing matched and
        // Unknown is returned.
        String logMessage = Logger.format("<--> fromActivity([%s] => [%s])", result.name(), className);
        Logger.d(TAG, logMessage);

        return result;
    }

    /**
     * Returns Class.getName(), the fully qualified name that fromActivity() compares against.
     */
    public String getActivity() {
        return mClass.getName();
    }

    public String getAnalyticsScreenName() {
        return mAnalyticsScreenName;
    }

    public Class<?> getMdMClass() {
        return mClass;
    }
}
