// Stand-in for com.miui.referrer.api.GetAppsReferrerStateListener (Xiaomi GetApps install-referrer client,
// an optional dependency of the AppsFlyer SDK; not served).
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
