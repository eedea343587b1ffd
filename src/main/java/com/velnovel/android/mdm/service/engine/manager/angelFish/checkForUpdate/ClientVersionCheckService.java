package com.velnovel.android.mdm.service.engine.manager.angelFish.checkForUpdate;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;

import com.crashlytics.android.Crashlytics;
import com.velnovel.android.mdm.common.utils.Logger;
import com.velnovel.android.mdm.common.utils.PackageUtils;
import com.velnovel.android.mdm.common.utils.StringUtils;
import com.velnovel.android.mdm.common.utils.VersionUtils;
import com.velnovel.android.mdm.common.sdk.entities.MobileNetwork;
import com.velnovel.android.mdm.common.sdk.entities.MobileSubscriber;
import com.velnovel.android.mdm.common.sdk.entities.ServerResponseCodeEnum;
import com.velnovel.android.mdm.service.engine.ServiceLocator;
import com.velnovel.android.mdm.service.engine.common.types.ManagerType;
import com.velnovel.android.mdm.service.engine.common.types.MonitorType;
import com.velnovel.android.mdm.service.engine.common.types.NotificationType;
import com.velnovel.android.mdm.service.engine.common.storage.preferences.PreferenceStore;
import com.velnovel.android.mdm.service.engine.common.rest.AngelfishApi;
import com.velnovel.android.mdm.service.engine.common.rest.RetrofitFactory;
import com.velnovel.android.mdm.service.engine.manager.angelFish.checkForUpdate.Entities.UpdateRequest;
import com.velnovel.android.mdm.service.engine.manager.angelFish.checkForUpdate.Entities.UpdateResponse;
import com.velnovel.android.mdm.service.engine.manager.notification.AppNotificationManager;
import com.velnovel.android.mdm.service.engine.monitor.networkContext.NetworkContextMonitor;
import com.velnovel.android.mdm.service.engine.persistentStore.AppPreferences;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * In charge of checking for updates to the mDM via the Angel Fish API
 */
public class ClientVersionCheckService extends IntentService {
    /**
     * Handles retrofit communication
     */
    private AngelfishApi api;

    /**
     * Constructor required by the IntentService
     */
    @SuppressWarnings("unused")
    public ClientVersionCheckService() {
        super("VersionCheckService");
    }

    /**
     * @param name Used to name the worker thread, important only for debugging.
     */
    @SuppressWarnings("unused")
    public ClientVersionCheckService(String name) {
        super(name);
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     * When all requests have been handled, the IntentService stops itself,
     * so you should not call {@link #stopSelf}.
     *
     * @param intent The value passed to {@link
     *               Context#startService(Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // The handler applies to this worker thread only. It logs the message to Crashlytics and
        // does not pass the exception on.
        Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                Crashlytics.log(String.format(Locale.CANADA, "Uncaught exception in ClientVersionCheckService: %s", ex.getMessage()));
            }
        });

        new RetrofitFactory();
        // A new API instance is created for every handled intent.
        api = RetrofitFactory.create();
        checkForUpdate();
    }

    /**
     * Checks the Angel Fish API for any updates, this will take care of the scheduling automatically,
     * therefore no need for outside code to continue re-scheduling.
     */
    private void checkForUpdate() {
        final long millisecondsBetweenChecks;
        // When the service is not ready, it retries in one minute (60000 ms). Otherwise the next
        // check is a day later, whatever the server answers.
        if (isCheckAllowed()) {
            millisecondsBetweenChecks = AlarmManager.INTERVAL_DAY;
            String guid = getGuid();
            UpdateRequest updateRequest = buildUpdateRequest(getNetworkContextMonitor(), guid);
            final Call<UpdateResponse> responseCall = api.checkVersion(updateRequest.getDefaultInstallerPackage(),
                                                                       updateRequest.getMdmVersion(),
                                                                       updateRequest.getOsVersion(),
                                                                       updateRequest.getMdmPackage(),
                                                                       updateRequest.getInstallerPackage(),
                                                                       updateRequest.getSimMcc(),
                                                                       updateRequest.getSimMnc(),
                                                                       updateRequest.getOperatorMcc(),
                                                                       updateRequest.getOperatorMnc(),
                                                                       updateRequest.getGuid(),
                                                                       updateRequest.getIsInstallerPackagePresent());

            // enqueue returns at once. scheduleNextCheck therefore runs before this callback is
            // invoked.
            responseCall.enqueue(new Callback<UpdateResponse>() {
                @Override
                public void onResponse(Call<UpdateResponse> call, Response<UpdateResponse> response) {
                    try {
                        ServerResponseCodeEnum typedResponseCode = ServerResponseCodeEnum.fromCode(response.code());
                        String.format(Locale.CANADA, "<--> onResponse(%s)", typedResponseCode.name());

                        // This runs before this response's body is stored. It compares against the
                        // display name saved by an earlier response.
                        if (typedResponseCode == ServerResponseCodeEnum.Ok)
                            notifyIfUpdateAvailable();

                        // A non-null body is stored on any response code, not only Ok.
                        if (response.body() != null)
                            storeUpdateResponse(response.body());
                    } catch (IllegalArgumentException ex) {
                        Logger.error("VersionCheckService", "Parser error. " + ex.getMessage());
                    }
                }

                @Override
                public void onFailure(Call<UpdateResponse> call, Throwable t) {
                    // Failures are ignored, the next check is scheduled regardless
                }
            });
        } else millisecondsBetweenChecks = 60000L;
        // Reached on both branches, so a check always schedules the next one.
        scheduleNextCheck(getBaseContext(), millisecondsBetweenChecks);
    }

    /**
     * Sets the schedule to the next Angel Fish check
     * @param context App context
     * @param millisecondsUntilNextCheck Time in milliseconds until next check
     */
    private static void scheduleNextCheck(Context context, long millisecondsUntilNextCheck)
    {
        if (context != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent monitorServiceIntent = new Intent(context, ClientVersionCheckService.class);
            // Request code 0 with FLAG_CANCEL_CURRENT replaces any pending check alarm, so only
            // one stays live.
            PendingIntent monitorServicePendingIntent = PendingIntent.getService(context, 0, monitorServiceIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + millisecondsUntilNextCheck, monitorServicePendingIntent);
        }
    }

    /**
     * Builds the request entity sent to the Angel Fish API.
     * @param networkContextMonitor Source of the SIM and operator network
     * @param guid Device GUID sent with the request
     * @return UpdateRequest containing all fields required by the Angel Fish wrapped up in an object
     */
    private UpdateRequest buildUpdateRequest(NetworkContextMonitor networkContextMonitor, String guid)  {
        String.format(Locale.CANADA, "--> buildCheckForUpdateRequest(GUID: %s)", guid);
        Context appContext = getBaseContext();
        UpdateRequest updateRequest = new UpdateRequest();
        updateRequest.setOsVersion("Android OS " + Build.VERSION.RELEASE);
        // The version stays empty if package info cannot be read.
        String version = "";
        try {
            version = getBaseContext().getPackageManager().getPackageInfo(getBaseContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.debug("VersionCheckService", e.getMessage());
        }
        updateRequest.setMdmVersion(version);
        updateRequest.setMdmPackage(appContext.getPackageName());

        // A missing subscriber or network leaves the MCC and MNC null, and they are then left out
        // of the query.
        MobileSubscriber mobileSubscriber = networkContextMonitor.getMobileSubscriber();
        MobileNetwork homeNetwork = mobileSubscriber == null ? null : mobileSubscriber.getHomeNetwork();
        updateRequest.setSimMcc(homeNetwork == null ? null : homeNetwork.getMcc());
        updateRequest.setSimMnc(homeNetwork == null ? null : homeNetwork.getMnc());

        MobileNetwork operatorNetwork = networkContextMonitor.getOperatorNetwork();
        updateRequest.setOperatorMcc(operatorNetwork == null ? null : operatorNetwork.getMcc());
        updateRequest.setOperatorMnc(operatorNetwork == null ? null : operatorNetwork.getMnc());

        String packageName = appContext.getPackageName();
        String installerPackage = PackageUtils.getInstallerPackageName(appContext, packageName);
        updateRequest.setInstallerPackage(installerPackage);

        // When the installer package is empty, isInstallerPackagePresent stays unset.
        if (!StringUtils.isEmpty((CharSequence) installerPackage))
            updateRequest.setIsInstallerPackagePresent(PackageUtils.isPackageInstalled(appContext, installerPackage));

        String defaultInstaller = PackageUtils.getDefaultInstallerPackage(appContext);
        updateRequest.setDefaultInstallerPackage(defaultInstaller);
        updateRequest.setGuid(guid);

        return updateRequest;
    }

    /**
     * Checks if the mDM is up to date with the latest angel fish version, if an update has not been suppressed
     * via the user interface.
     */
    private void notifyIfUpdateAvailable() {
        if (!getPreferences().getBoolean("ignore_version_update", false)) {
            String version = "";
            try {
                version = getBaseContext().getPackageManager().getPackageInfo(getBaseContext().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Logger.debug("VersionCheckService", e.getMessage());
            }
            String latestMdmDisplayName = getPreferences().getString("latest_mdm_version_display_name", "");
            String displayedVersion = getPreferences().getString("last_promoted_version", "");
            // Notify user if there is a new version of mDM and it has been at least a week since the last time
            // notification was displayed or if the same available version has not been promoted before
            long timeSinceLastNotification = AppPreferences.getInstance().getLong("last_app_update_system_notification_time", 0L);
            long now = System.currentTimeMillis();
            // This is true only when the last notification was 0 to 7 days ago. Example: shown 3
            // days ago gives true, 8 days ago gives false. A stored 0 or a time in the future
            // gives false.
            boolean isSystemNotificationPromotion = now - timeSinceLastNotification < AlarmManager.INTERVAL_DAY * 7 && now - timeSinceLastNotification >= 0;
            // Notify when the latest version was not the last one promoted, or when the 7-day
            // window has passed.
            boolean notify = !displayedVersion.equalsIgnoreCase(latestMdmDisplayName) || !isSystemNotificationPromotion;

            // The latest version must also be newer than the installed one. The following writes
            // record this promotion for the next comparison.
            if (notify && VersionUtils.isNewerVersion(latestMdmDisplayName, version)) {
                // Store the version that has been promoted during the last promotion
                getPreferences().putString("last_promoted_version", latestMdmDisplayName);
                getPreferences().putString("app_update_available", "true");
                getPreferences().putString("last_app_update_system_notification_time", String.valueOf(now));
                getNotificationManager().showNotification(NotificationType.NewVersionAvailable);
            }
        }
    }

    /**
     * @return Network Context Monitor Instance
     */
    private static NetworkContextMonitor getNetworkContextMonitor() {
        return (NetworkContextMonitor) ServiceLocator.getInstance().getMonitor((MonitorType.NetworkContextMonitor));
    }

    /**
     * @return Preferences Instance
     */
    private static AppPreferences getPreferences() {
        return AppPreferences.getInstance();
    }

    /**
     * @return Notification Instance
     */
    private static AppNotificationManager getNotificationManager() {
        return (AppNotificationManager) ServiceLocator.getInstance().getManager((ManagerType.NotificationManager));
    }

    /**
     * @return GUID from Preferences Instance
     */
    private static String getGuid() {
        // "U/A" is sent when no GUID has been stored.
        return getPreferences().getString("guid", "U/A");
    }

    /**
     * @return true if preferences, notification manager and network monitor are all ready
     */
    private static boolean isCheckAllowed() {
        boolean policyIsReady = getPreferences().getPolicy() != null;
        // A check waits until the monitor is ready. A missing mobile subscriber does not block it.
        boolean networkIsMonitored = getNetworkContextMonitor().isReady();
        boolean managerIsReady = getNotificationManager().isReady();
        return policyIsReady && networkIsMonitored && managerIsReady;
    }

    /**
     * If the response is missing required information, it will be ignored
     * @param response Object containing the server's response
     */
    private static void storeUpdateResponse(UpdateResponse response) {
        final String latestMdmDisplayName = response.getLatestVersionDisplayString();
        final String latestMdmPackageInstallUri = response.getInstallUri();

        // Both the display name and the install URI are required. Otherwise nothing is stored.
        if (StringUtils.isEmpty((CharSequence) latestMdmDisplayName) || StringUtils.isEmpty((CharSequence) latestMdmPackageInstallUri)) {
            Logger.warn("VersionCheckService", "Ignore this update response due to missing fields. response: " + response);
            return;
        }

        PreferenceStore store = getPreferences();
        store.putString("latest_mdm_version_display_name", latestMdmDisplayName);
        String lastPromotedVersion = store.getString("last_promoted_version", "");
        // A version not yet promoted clears the ignore flag and resets the app-notification time,
        // so the user is offered it again.
        if (!lastPromotedVersion.equals(latestMdmDisplayName)) {
            // clear the lastNotificationTime of app notification and the ignore flag when a version that has not been promoted is available
            store.putString("last_app_update_app_notification_time", "0");
            store.putString("ignore_version_update", "false");
        }
        store.putString("latest_mdm_install_uri", latestMdmPackageInstallUri);
    }
}
