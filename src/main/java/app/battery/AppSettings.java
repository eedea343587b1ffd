/*
 * Gathers what battery-notification code needs when constructed: the context, the private
 * "mdm_preferences" SharedPreferences, an analytics tracker, and two whitelist readings from
 * BatteryOptimizer.
 */
package app.battery;

import android.content.Context;
import android.content.SharedPreferences;

import app.analytics.AnalyticsTracker;

import com.velnovel.android.mdm.service.utils.BatteryOptimizer;

public final class AppSettings {
    public final Context context;
    public final android.content.SharedPreferences preferences;
    public final app.analytics.AnalyticsTracker analyticsTracker;
    public final int severity;
    public final int whitelistState;

    public AppSettings(Context context, app.analytics.AnalyticsTracker analyticsTracker) {
        this.context = context;
        this.preferences = context.getSharedPreferences("mdm_preferences", android.content.Context.MODE_PRIVATE);
        this.analyticsTracker = analyticsTracker;
        // Both whitelist states are read once here and never refreshed, so seeing a later change
        // needs a new instance.
        this.severity = BatteryOptimizer.getWhitelistStateDetailed(context);
        this.whitelistState = BatteryOptimizer.getWhitelistState(context);
    }
}
