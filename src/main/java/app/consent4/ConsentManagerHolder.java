package app.consent4;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import consent.ConsentData;
import app.provider.ProviderHelper;
import app.sdk.PermissionChecker;
import app.tracking.PlanConfigBatchCreator;
import app.util.ProcessUtils;
import com.velnovel.android.mdm.client.common.activity.ConsentActivity;
import listeners.ConsentPresenter;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Concrete consent flow controller.
 *
 * <p>Extends ConsentBase with the consent registration and update methods.
 */
public abstract class ConsentManagerHolder extends ConsentBase {

    /** Singleton instance. */
    public static PlanConfigBatchCreator instance;

    /** Cached consent data. */
    public static ConsentData cachedConsent;

    /** Read the GUID from the provider. */
    public static String readGuid(@NonNull Context context) {
        return ProviderHelper.queryValue(context, "guid");
    }

    /** Get or init the singleton. */
    public static PlanConfigBatchCreator getManager(Context context, String guid) {
        if (instance == null) {
            instance = new PlanConfigBatchCreator(context.getApplicationContext(), guid);
        }
        return instance;
    }

    /**
     * Register the consent flow for an application.
     *
     * <p>Only runs in the main process. Steps:
     * 1. Register a content observer for consent changes
     * 2. If the debug command receiver is not registered yet: check the required
     *    permissions, write the GUID to SharedPreferences and register DebugCommandRegistrar
     * 3. Save the consent version
     */
    public static void register(@NonNull Application application, @NonNull String guid) {
        if (!ProcessUtils.isMainProcess(application)) return;

        Handler mainHandler = new Handler(Looper.getMainLooper());

        // Step 1: Register a content observer for consent changes
        Uri consentUri = Uri.withAppendedPath(
                ProviderHelper.getBaseUri(application), "data_consent_path");
        ContentObserver observer = new ConsentObserver(application.getApplicationContext(), mainHandler);
        ContentResolver resolver = application.getContentResolver();
        resolver.registerContentObserver(consentUri, true, observer);

        // Step 2: If receiver not already registered, check permissions, store the GUID and register the debug registrar
        if (!receiverRegistered) {

            // Create the permission checker once
            if (permissionChecker == null) {
                try {
                    String packageName = application.getPackageName();
                    PackageInfo pkgInfo = application.getPackageManager()
                            .getPackageInfo(packageName, 4096);
                    permissionChecker = new PermissionChecker(pkgInfo, packageName, null);
                } catch (PackageManager.NameNotFoundException e) {
                    e.getMessage();
                }
            }
            permissionChecker.getClass();

            ArrayList flags = new ArrayList();
            flags.add(1L);
            flags.add(4096L);
            Iterator iter = flags.iterator();
            while (iter.hasNext()) {
                long expected = (Long) iter.next();
                if ((permissionChecker.getPermissionFlags(application) & expected) != expected) {
                    throw new SecurityException(
                            "TweetyBird is missing a required permission. "
                            + "Please make sure to include all the required permissions "
                            + "in the Android Manifest.");
                }
            }

            // Write GUID to SharedPreferences
            synchronized (ConsentBase.class) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(application);
                prefs.edit().putString("guid", guid).commit();
            }

            // Register DebugCommandRegistrar with the provider
            ProviderHelper.registerObserver(application,
                    new Handler(application.getMainLooper()),
                    new DebugCommandRegistrar(application));
        }

        // Step 3: Save the consent version marker
        saveConsentVersion(application);
    }

    /**
     * Update consent choice and write to the provider.
     */
    public static void updateConsent(@NonNull ContextWrapper context,
                                     Boolean granted,
                                     ConsentPresenter listener) {
        if (cachedConsent == null) {
            cachedConsent = readConsent(context, "data_consent_local");
        }

        ConsentData consent = cachedConsent;
        consent.status = 2;
        consent.choice = granted ? 2 : 1;
        consent.dirty = true;

        consent.toString();
        String serialized = consent.serialize();
        String existing = ProviderHelper.queryValue(context, "data_consent_local");

        if (!serialized.equals(existing)) {
            if (listener == null) {
                ProviderHelper.putValue(context, "data_consent_local", serialized, null);
            } else {
                ConsentListenerAdapter adapter = new ConsentListenerAdapter(listener);
                ProviderHelper.putValue(context, "data_consent_local", serialized, adapter);
            }
        } else if (listener != null) {
            ConsentActivity activity = listener.activity;
            activity.setProgressVisible(false);
            activity.recordConsent();
            activity.onDone();
        }
    }
}
