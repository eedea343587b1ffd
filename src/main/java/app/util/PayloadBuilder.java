/*
 * Builds two JSON objects: an SDK payload that carries the answers, and a device payload that
 * describes the hardware, OS version and display. Both share the did and sdkBundleId keys but name
 * the language key differently.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PayloadBuilder {

  public static JSONObject buildSdkPayload(int sid, @NonNull String bundleId, @NonNull String did,
                                           @NonNull String isoLanguageCode,
                                           @NonNull JSONArray answers) throws JSONException {
    // The publisher and region are fixed strings rather than parameters, so every SDK payload
    // reports the same values for them.
    return new JSONObject().put("did", did)
        .put("sdkBundleId", bundleId)
        .put("sdkPublisherId", "ExamplePublisher")
        .put("language", isoLanguageCode)
        .put("region", "US")
        .put("sid", sid)
        .put("answers", answers);
  }

  public static JSONObject buildDevicePayload(Context context, String did,
                                              @NonNull String isoLanguageCode,
                                              @NonNull String bundleId,
                                              @NonNull String appVersion) throws JSONException {

    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    // Display metrics are nested as their own object. put throws JSONException for a NaN or
    // infinite float, and this method passes that exception on.
    JSONObject jsonMetricsPayload = new JSONObject().put("density", displayMetrics.density)
        .put("scaledDensity", displayMetrics.scaledDensity)
        .put("width", displayMetrics.widthPixels)
        .put("height", displayMetrics.heightPixels)
        .put("xdpi", displayMetrics.xdpi)
        .put("ydpi", displayMetrics.ydpi);

    // carrier is always the fixed string N/A.
    return new JSONObject().put("did", did)
        .put("manufacturer", Build.MANUFACTURER)
        .put("model", Build.MODEL)
        .put("DisplayMetrics", jsonMetricsPayload)
        .put("carrier", "N/A")
        .put("platform", "android")
        .put("appVersion", appVersion)
        .put("OSVersion", Build.VERSION.RELEASE)
        .put("sdkBundleId", bundleId)
        .put("isoLanguageCode", isoLanguageCode);
  }
}
