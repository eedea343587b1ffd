// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase Analytics SDK, not served):
// nothing is sent; events and user properties are written to the log while collection is enabled.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;
    private volatile boolean collectionEnabled = true;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void setUserId(String id) {
        if (collectionEnabled) Log.d(TAG, "setUserId(" + id + ")");
    }

    public void setUserProperty(String name, String value) {
        if (collectionEnabled) Log.d(TAG, "setUserProperty(" + name + ", " + value + ")");
    }

    public void logEvent(String name, Bundle params) {
        if (collectionEnabled) Log.d(TAG, "logEvent(" + name + ", " + params + ")");
    }
}
