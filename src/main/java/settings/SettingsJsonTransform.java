/*
 * Turns a settings JSON object into Crashlytics Settings using the given time provider. Malformed
 * input surfaces as JSONException.
 */
package settings;

import com.google.firebase.crashlytics.internal.common.CurrentTimeProvider;
import com.google.firebase.crashlytics.internal.settings.Settings;

import org.json.JSONException;
import org.json.JSONObject;

public interface SettingsJsonTransform {

    Settings parse(CurrentTimeProvider currentTimeProvider, JSONObject settingsJson)
        throws JSONException;
}
