/*
 * Runs debug commands delivered by intent. handleDebugCommand first checks that the secure_code
 * extra matches the hash of DebugConfig.KEY and that host_package_extra is empty or names this
 * app. Only then does it act on debug_cmd_id. The commands can schedule a debug job, ask the SDK
 * content provider to export or import its database, or store a consent state. scheduleDebugJob
 * reaches a job class named in the manifest through reflection.
 */
package com.lorsatia.tbird.sdk.controller;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.PersistableBundle;
import android.text.TextUtils;

import com.lorsatia.tbird.sdk.entities.DataConsentState;
import com.lorsatia.tbird.sdk.job.TweetyBirdDebugJobService;

import app.util.SdkUtils;

import lib.shared.sdk.core.engine.common.config.DebugConfig;
import lib.shared.sdk.core.engine.common.security.CodeHasher;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

abstract public class TweetyBirdDebugController {

    public static String TAG = "TBDebugController";

    /**
     * Reads the debugJobClassName entry from this app's manifest meta-data. Returns null when the
     * package lookup fails, there is no meta-data bundle, or the key is missing.
     */
    public static String getDebugJobServiceName(Context context) {

        ApplicationInfo ai = null;
        try {
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.getMessage();
        }
        return ai != null && ai.metaData != null ? ai.metaData.getString("debugJobClassName") : null;
    }

    @SuppressLint("Recycle")
    @TargetApi(21)
    public static void handleDebugCommand(Context context, Intent intent) {

        String debugCommand = intent.getStringExtra("secure_code");
        String hostPackage = intent.getStringExtra("host_package_extra");
        boolean isAcceptablePackage = true;

        // An empty or absent host package is accepted. Only a non-empty value naming another
        // package blocks the command.
        if (!TextUtils.isEmpty(hostPackage) && !context.getPackageName().equals(hostPackage)) {

            isAcceptablePackage = false;
        }

        if (CodeHasher.hash(DebugConfig.KEY).equals(debugCommand) && isAcceptablePackage) {

            int commandId = intent.getIntExtra("debug_cmd_id", -1);
            String extra = intent.getStringExtra("sub_task_extra");
            int subTaskId = intent.getIntExtra("sub_task_id", -1);

            String.format(Locale.CANADA, "--> handleDebugCommand(cmdId: %d)", commandId);

            switch (commandId) {

                case 1:
                    // Copies the command id, sub-task id, extra and host package into a
                    // PersistableBundle so the scheduled job gets the same parameters.
                    // PersistableBundle is why this method targets API 21.
                    PersistableBundle extras = new PersistableBundle();
                    extras.putInt("debug_cmd_id", commandId);
                    extras.putString("sub_task_extra", extra);
                    extras.putInt("sub_task_id", subTaskId);
                    extras.putString("host_package_extra", hostPackage);
                    TweetyBirdDebugJobService.schedule(context, extras);
                    break;

                case 2:
                    // No handler is available for this command.
                    throw null;

                case 4:
                    // The file name travels in the query's selection argument. Example: extra
                    // "run1" gives "run1_tb.db", and an empty extra gives the current time in
                    // milliseconds followed by "_tb.db".
                    Uri backupUri = Uri.withAppendedPath(SdkUtils.getContentUri(context), "dump_database");
                    String backupDBFileName = extra;
                    if (TextUtils.isEmpty(backupDBFileName)) {

                        backupDBFileName = SdkUtils.format("%d", System.currentTimeMillis());
                    }
                    backupDBFileName = backupDBFileName + "_tb.db";
                    context.getContentResolver().query(backupUri, null, backupDBFileName, null, null);
                    break;

                case 31:
                    Uri restoreUri = Uri.withAppendedPath(SdkUtils.getContentUri(context), "import_database");
                    context.getContentResolver().query(restoreUri, null, null, null, null);
                    break;

                // Without an extra, both app and intelligence consent are set to 2. An extra such
                // as "1, 0" is trimmed and sets app consent 1 and intelligence consent 0. A value
                // count other than two, including an empty string, or a non-numeric part stores
                // nothing.
                case 30:

                    if (extra == null) {

                        DataConsentState consentState = new DataConsentState();
                        consentState.setAppConsent(2);
                        consentState.setIntelligenceConsent(2);
                        updateDataConsentState(context, consentState);
                    } else {

                        String[] values = extra.split(",");
                        if (values.length == 2) {

                            String.format("<-> handleDebugCommand(DEBUG_SET_CONSENT, app: %s, intelligence: %s)", values[0], values[1]);

                            try {

                                int appConsent = Integer.parseInt(values[0].trim());
                                int intelligenceConsent = Integer.parseInt(values[1].trim());

                                DataConsentState consentState = new DataConsentState();
                                consentState.setAppConsent(appConsent);
                                consentState.setIntelligenceConsent(intelligenceConsent);
                                updateDataConsentState(context, consentState);
                            } catch (NumberFormatException e) {
                                e.getMessage();
                            }
                        } else {

                            String.format("<-> handleDebugCommand(DEBUG_SET_CONSENT: invalid values %s", extra);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Loads the class named in the manifest, builds it with its no-argument constructor, and calls
     * its schedule(Context, PersistableBundle). getDeclaredMethod finds only methods declared on
     * that class itself, not inherited ones. Any of the caught reflection failures ends the call
     * without scheduling anything.
     */
    @TargetApi(21)
    public static void scheduleDebugJob(Context context, PersistableBundle extras) {

        Class<?> clazz = null;

        try {

            String debugJobClassName = getDebugJobServiceName(context);
            if (debugJobClassName != null && !debugJobClassName.isEmpty()) {

                clazz = Class.forName(debugJobClassName);
            }

            if (clazz != null) {

                Object instance = clazz.newInstance();

                Method method = clazz.getDeclaredMethod("schedule", Context.class, PersistableBundle.class);
                method.invoke(instance, context, extras);
            }

        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassCastException | ClassNotFoundException | InstantiationException e) {
            e.getMessage();
        }
    }

    /**
     * The state is passed to SdkUtils.putValue under data_consent_local in its colon-separated
     * form. For the default command-30 case that is "1:2:2:0".
     */
    public static void updateDataConsentState(Context context, DataConsentState dataConsentState) {
        
        SdkUtils.putValue(context, "data_consent_local", dataConsentState.toString());
    }
}
