package app.consent4;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import consent.ConsentData;
import app.provider.ProviderHelper;
import app.sdk.PermissionChecker;
import app.tracking.EngineHolder;
import app.tracking.TweetyBirdJobScheduler;

import java.util.ArrayList;

/**
 * Abstract base for consent management.
 */
public abstract class ConsentBase {

    /** Queue of pending callbacks waiting for receiver registration. */
    public static final ArrayList pendingListeners = new ArrayList();

    /** Whether the debug command BroadcastReceiver has been registered. */
    public static boolean receiverRegistered = false;

    /** Cached PermissionChecker from package info. */
    public static PermissionChecker permissionChecker = null;

    /**
     * Read consent data from the provider.
     *
     * @param context    application context
     * @param columnName key to query
     * @return parsed consent data, or empty consent if not found
     */
    @NonNull
    public static ConsentData readConsent(Context context, String columnName) {
        String raw = ProviderHelper.queryValue(context, columnName);
        return raw != null ? new ConsentData(raw) : new ConsentData();
    }

    /**
     * Store the consent version in the default shared preferences.
     */
    @SuppressLint("ApplySharedPref")
    public static synchronized void saveConsentVersion(@NonNull Application application) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(application);
        prefs.edit().putInt("consent_version", 1).commit();
    }

    /**
     * Observer for consent content changes.
     */
    public static final class ConsentObserver extends ContentObserver {

        public final Context context;

        public ConsentObserver(Context context, Handler handler) {
            super(handler);
            this.context = context;
        }

        @Override
        public final void onChange(boolean selfChange, Uri uri) {
            uri.toString();

            Context ctx = context;
            ConsentData local = readConsent(ctx, "data_consent_local");
            ConsentData remote = readConsent(ctx, "data_consent_remote");

            TweetyBirdJobScheduler.scheduleJobs(ctx, EngineHolder.getEngine(ctx).shouldSyncConsent, local, remote);

            uri.toString();
        }
    }
}
