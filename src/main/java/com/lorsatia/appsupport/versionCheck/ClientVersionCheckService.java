/*
 * Scheduled job that asks a version server for the newest app release and shows a notification
 * when that release is newer than the installed one. onStartJob reads the server address, device
 * guid and notification resource names from the job extras, opens the shared preferences, and
 * sends the request asynchronously to a VersionCheckCallback. The static helpers storeVersionInfo
 * and showUpdateNotification share that preferences object, so onStartJob must have run first or
 * they dereference a null prefs. Preferences link the two helpers: the first saves the server's
 * answer, and the second compares it with the installed version and records when and for which
 * version it last notified.
 */
package com.lorsatia.appsupport.versionCheck;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PersistableBundle;
import android.text.TextUtils;

import com.google.gson.Gson;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.status.PendingIntentFlags;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.service.utils.WidgetViewHelper;
import com.velnovel.android.mdm.service.utils.ResourceUtil;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import app.update.AutomaticAlertHelper;
import app.update.UpdateRequest;
import app.update.UpdateResponse;
import app.update.VersionApi;
import app.update.VersionCheckCallback;

public class ClientVersionCheckService extends JobService {
    public VersionApi versionCheckApi;
    /**
     * Static, and set on every onStartJob, so all instances and the static helpers read the same
     * "app_version_preference" file.
     */
    public static SharedPreferences prefs;

    /**
     * Saves the server's answer only when both the display name and the install URI are non-empty,
     * so a partial response leaves the earlier values in place.
     */
    public static void storeVersionInfo(UpdateResponse latestVersion){
        //save the latest version info to prefs.
        String displayName = latestVersion.getLatestVersionDisplayString();
        String installUri = latestVersion.getInstallUri();
        if(!TextUtils.isEmpty(displayName) && !TextUtils.isEmpty(installUri)){
            prefs.edit().putString("latest_mdm_version_display_name", displayName).apply();
            String lastPublishedVersion = prefs.getString("last_promoted_version", "");
            // A display name that differs from the last promoted version resets the ignore flag,
            // so a user who dismissed an older version is asked again.
            if(!lastPublishedVersion.equals(displayName))
            {
                //if there is a newer version, clear the last notification display
                prefs.edit().putLong("last_app_update_app_notification_time", 0).apply();
                prefs.edit().putBoolean("ignore_version_update", false).apply();
            }
            //always update the install uri
            prefs.edit().putString("latest_mdm_install_uri", installUri).apply();
        }
        else{
            //one/both of required fields is null or empty
            latestVersion.toString();
        }
    }


    /**
     * Decides whether to notify using the saved latest version, the installed versionName and the
     * time of the last notification, then builds and posts a notification that opens the install
     * URI.
     */
    public static void showUpdateNotification(ClientVersionCheckService service) {
        final long VERSION_NOTIFICATION_INTERVAL = TimeUnit.DAYS.toMillis(7);

        // Check if they ignored it for a particular version
        boolean ignoredVersion = prefs.getBoolean("ignore_version_update", false);

        // When the user has chosen to ignore the update, nothing is done, even for a newer
        // version, until storeVersionInfo clears the flag.
        if (!ignoredVersion) {
            String currentVersion = "";
            try {
                PackageInfo pInfo = service.getPackageManager().getPackageInfo(service.getPackageName(), 0);
                // If the package lookup fails, currentVersion stays "", which is later treated as
                // an invalid installed version.
                currentVersion = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.getMessage();
            }

            String latestVersion = prefs.getString("latest_mdm_version_display_name", "");
            String lastPublishedVersion = prefs.getString("last_promoted_version", "");
            long lastNotificationTime = prefs.getLong("last_app_update_system_notification_time", 0);
            long currentTime = System.currentTimeMillis();
            // Counts as recent only when less than 7 days have passed and the difference is not
            // negative, so a clock set back before the last notification allows a new one.
            boolean notifiedRecently = ((currentTime - lastNotificationTime) < VERSION_NOTIFICATION_INTERVAL)
                    && ((currentTime - lastNotificationTime) >= 0);

            // A new version notifies at once, while the same version notifies again at most once
            // every 7 days.
            boolean shouldDisplayNotification = !lastPublishedVersion.equalsIgnoreCase(latestVersion) || !notifiedRecently;
            if (shouldDisplayNotification) {
                boolean requiresNotification = false;

                // Decimal check
                if (!TextUtils.isEmpty(latestVersion) && Character.isDigit(latestVersion.charAt(0))) {
                    if (TextUtils.isEmpty(currentVersion) || !Character.isDigit(currentVersion.charAt(0))) {
                        // installed one is invalid and latest one is valid
                        requiresNotification = true;
                    } else {
                        //pick the version and prefix. strip the build number(if any)
                        String[] currentVersionSplit = TextUtils.split(currentVersion, "-");
                        String[] latestVersionSplit = TextUtils.split(latestVersion, "-");

                        //pick the upper version info and compare
                        String currentVersionBase = currentVersionSplit[0];
                        String latestVersionBase = latestVersionSplit[0];

                        //lets think in 1.2.3 format and tokenise
                        String currentVersionTokens[] = currentVersionBase.split("\\.");
                        String latestVersionTokens[] = latestVersionBase.split("\\.");

                        int tokensQueriedCount = Math.min(latestVersionTokens.length, currentVersionTokens.length);

                        //scan the comparison domain from series and stage the result
                        int i;
                        // Leaves i at the first position where the dotted tokens differ, or at the
                        // shorter length if all shared tokens match.
                        for (i = 0; i < tokensQueriedCount; i++) {
                            String currentToken = currentVersionTokens[i];
                            String latestToken = latestVersionTokens[i];
                            if(!currentToken.equals(latestToken)){
                                break;
                            }
                        }


                        try {
                            // Tokens are compared as integers, not strings: "1.10" against "1.9"
                            // stops at i=1, and 10>9 notifies. Likewise "1.3.0" against "1.2.3"
                            // stops at i=1, and 3>2 notifies.
                            if ((i < currentVersionTokens.length) && (i < latestVersionTokens.length)) {
                                int latestSubVersionNumber = Integer.valueOf(latestVersionTokens[i]);
                                int currentSubVersionNumber = Integer.valueOf(currentVersionTokens[i]);

                                if (latestSubVersionNumber > currentSubVersionNumber) {
                                    //Right digit has came up with highest.. flag has a new version
                                    requiresNotification = true;
                                }
                            } else {
                                // All shared tokens matched: latest "1.2.1" against current "1.2"
                                // gives 3-2=1 and notifies, while latest "1.2" against current
                                // "1.2.1" gives -1 and does not.
                                int rightOverDigitCount = latestVersionTokens.length - currentVersionTokens.length;
                                if (rightOverDigitCount > 0) {
                                    // this implies that there are valid digits for latest version.. then flag requires notification
                                    requiresNotification = true;
                                }
                            }
                        } catch (NumberFormatException nfe) {
                            // A token that is not an integer, such as "1.2b", ends up here and
                            // leaves requiresNotification false.
                            nfe.getMessage();
                        }
                    }
                }
                if (requiresNotification) {
                    // Recording the version and time here is what drives the 7-day repeat check on
                    // later runs.
                    prefs.edit().putString("last_promoted_version", latestVersion).apply();
                    prefs.edit().putBoolean("app_update_available", true).apply();
                    prefs.edit().putLong("last_app_update_system_notification_time", currentTime).apply();
                    String notificationDigest = null, notificationTitle;
                    int smallIcon, notificationColor;

                    // Extract notification digest and title
                    int notificationDigestIdentifier = ResourceUtil.getResourceId(service, (String) service.notificationDescriptor.usageService, "string");
                    if (notificationDigestIdentifier > 0) {
                        notificationDigest = service.getResources().getString(notificationDigestIdentifier);
                    }
                    notificationTitle = notificationDigest;

                    // Get small icon
                    smallIcon = ResourceUtil.getResourceId(service, (String) service.notificationDescriptor.settings, "drawable");

                    notificationColor = 0;
                    int notificationColorIdentifier = ResourceUtil.getResourceId(service, (String) service.notificationDescriptor.lastCheckDate, "color");
                    if (notificationColorIdentifier > 0) {
                        // Without a found color resource, the color stays 0.
                        notificationColor = service.getResources().getColor(notificationColorIdentifier);
                    }

                    // Get notification text
                    String notificationText = null;
                    int notificationTextIdentifier = ResourceUtil.getResourceId(service, (String) service.notificationDescriptor.alertRuleStore, "string");
                    if (notificationTextIdentifier > 0) {
                        notificationText = service.getResources().getString(notificationTextIdentifier);
                    }
                    // Notification channels exist only from Android O, so the channel is created
                    // there before the builder refers to its id.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        WidgetViewHelper.createNotificationChannel(service, "version.notification.channel.id", R.string.version_notification_channel_name, R.string.version_notification_channel_description, NotificationManagerCompat.IMPORTANCE_HIGH);
                    }
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(service, "version.notification.channel.id");

                    int iconResource = ResourceUtil.getResourceId(service, (String) service.notificationDescriptor.settings, "mipmap");
                    // The drawable id set a few lines below replaces this mipmap id, because each
                    // setSmallIcon call overrides the previous one.
                    mBuilder.setSmallIcon(iconResource);
                    mBuilder.setWhen(System.currentTimeMillis());
                    mBuilder.setVibrate(vibratePattern);
                    mBuilder.setAutoCancel(true);
                    mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
                    mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
                    mBuilder.setPriority(Notification.PRIORITY_MAX);
                    mBuilder.setTicker(notificationTitle);
                    mBuilder.setSmallIcon(smallIcon);
                    mBuilder.setColor(notificationColor);
                    NotificationCompat.BigTextStyle versionNotification = new NotificationCompat.BigTextStyle();
                    versionNotification.bigText(notificationText);
                    mBuilder.setStyle(versionNotification);

                    Uri downloadUri = Uri.parse(prefs.getString("latest_mdm_install_uri", ""));
                    final Intent intent = new Intent(Intent.ACTION_VIEW, downloadUri);
                    PendingIntent downloadIntent = null;
                    try {
                        // An install URI that no activity can open is handled like a missing
                        // activity, so the notification falls back to this app's Play Store
                        // details page.
                        if (intent.resolveActivity(service.getPackageManager()) == null) {
                            throw new ActivityNotFoundException();
                        }
                        downloadIntent = PendingIntent.getActivity(service, 0, intent, PendingIntentFlags.pendingIntentFlags);
                    } catch (ActivityNotFoundException e) {
                        Intent versionUpdateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + service.getPackageName()));
                        downloadIntent = PendingIntent.getActivity(service,0, versionUpdateIntent, PendingIntentFlags.pendingIntentFlags);
                    }
                    mBuilder.setContentTitle(notificationTitle);
                    mBuilder.setContentText(notificationText);
                    mBuilder.setContentIntent(downloadIntent);
                    mBuilder.setVibrate(null);

                    // The notification manager is created on first use and kept on the service for
                    // later calls.
                    if (service.notificationManager == null) {
                        service.notificationManager = NotificationManagerCompat.from(service);
                    }

                    // A fixed id means each new update notification replaces the one already
                    // shown, instead of stacking.
                    service.notificationManager.notify(13376, mBuilder.build());
                }
            }
        }
    }

    public NotificationManagerCompat notificationManager;

    @Override
    public final boolean onStartJob(JobParameters params) {
        prefs = getSharedPreferences("app_version_preference", Context.MODE_PRIVATE);
        boolean readyToUseDownloadListener = false;

        if (params != null) {
            jobParameters = params;
            PersistableBundle downloadListenerBundle = params.getExtras();
            guid = downloadListenerBundle.getString("guid");
            notificationDescriptor = new AutomaticAlertHelper(downloadListenerBundle.getPersistableBundle("notification_descriptor"));
            angelfishServer = downloadListenerBundle.getString("angelfish_server");
            angelfishServerProtocol = downloadListenerBundle.getString("angelfish_server_protocol");
            // Port defaults to 443 when the extras omit it.
            angelfishServerPort = downloadListenerBundle.getInt("angelfish_server_port", 443);
            downloadListenerBundle.getLong("version_check_interval", 5 * 60 * 1000);
            readyToUseDownloadListener = guid != null && notificationDescriptor != null && angelfishServer != null && angelfishServerProtocol != null;
        }

        if (readyToUseDownloadListener) {
            //fire the API request to the server
            //over the separate thread.
            final String checkForUpdateEndPointUrl = angelfishServerProtocol + "://" + angelfishServer + ":" + angelfishServerPort + "/";

            // Allows 30 seconds to connect and 8 seconds per read, and a failed connection is not
            // retried.
            OkHttpClient httpClient = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).readTimeout(8, TimeUnit.SECONDS).retryOnConnectionFailure(false).build();

            Retrofit angelfishAPI = new Retrofit.Builder()
                    .baseUrl(checkForUpdateEndPointUrl)
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create(new Gson()))
                    .build();

            versionCheckApi = angelfishAPI.create(VersionApi.class);

            //fire away.
            UpdateRequest request = buildCheckForUpdateRequest(guid);
            // The call is enqueued, not executed, so the response is handled asynchronously by
            // VersionCheckCallback, which receives this service.
            versionCheckApi.fetchLatestVersion(request.getDefaultInstallerPackage(), request.getMdmVersion(), request.getOsVersion(), request.getMdmPackage(), request.getInstallerPackage(), request.getSimMcc(), request.getSimMnc(), request.getOperatorMcc(), request.getOperatorMnc(), request.getGuid(), request.isInstallerPackagePresent())
                    .enqueue(new VersionCheckCallback(this));

        }
        return readyToUseDownloadListener;
    }

    /***
     * @param guid sent with the request
     * @return the check for version update request
     */
    UpdateRequest buildCheckForUpdateRequest(String guid) {
        String buildVersion = Build.VERSION.RELEASE, currentVersion = "";
        final String operatingSystemString = "Android OS " + buildVersion;

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            currentVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ne) {
            ne.getMessage();
        }
        String installerPackage = null;
        boolean isInstallerPresent = false;

        PackageManager pm;
        String currentPackageName;
        pm = getPackageManager();
        currentPackageName = getPackageName();
        if (pm != null && !TextUtils.isEmpty(currentPackageName)) {
            // getInstallerPackageName can return null, for example for an app that was sideloaded,
            // which leaves the presence check below skipped.
            installerPackage = pm.getInstallerPackageName(currentPackageName);
        }

        if (!TextUtils.isEmpty(installerPackage)) {
            PackageManager packageManager = getPackageManager();
            try {
                // A successful lookup means the installer is still installed;
                // NameNotFoundException leaves isInstallerPresent false.
                packageManager.getPackageInfo(installerPackage, PackageManager.GET_META_DATA);
                isInstallerPresent = true;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        String defaultInstaller = null;
        Intent marketIntent = new Intent(Intent.ACTION_MAIN);
        marketIntent.addCategory(Intent.CATEGORY_APP_MARKET);
        ResolveInfo resolveMarket = null;
        PackageManager packageManager = getPackageManager();
        if (packageManager != null) {
            // Finds the activity that handles the app-market category by default; defaultInstaller
            // stays null when no store is resolved.
            resolveMarket = packageManager.resolveActivity(marketIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveMarket != null && resolveMarket.activityInfo != null) {
                defaultInstaller = resolveMarket.activityInfo.packageName;
            }
        }

        String.format(Locale.CANADA, "--> buildCheckForUpdateRequest(GUID: %s)", guid);

        UpdateRequest request = new UpdateRequest();
        request.setOsVersion(operatingSystemString);
        request.setMdmVersion(currentVersion);
        request.setMdmPackage(getPackageName());
        request.setInstallerPackage(installerPackage);
        // The presence flag is set only when an installer name exists, so otherwise the request
        // keeps its own default.
        if (!TextUtils.isEmpty(installerPackage)) {
            request.setInstallerPackagePresent(isInstallerPresent);
        }
        request.setDefaultInstallerPackage(defaultInstaller);
        request.setGuid(guid);
        return request;
    }


    @Override
    public final boolean onStopJob(JobParameters params) {
        return false;
    }

    //vibration pattern of the update notification
    public static final long[] vibratePattern = {100, 80, 120, 50, 150, 50, 350, 300};
    public String guid;
    public AutomaticAlertHelper notificationDescriptor;
    public String angelfishServer;
    public String angelfishServerProtocol;
    public int angelfishServerPort;
    public JobParameters jobParameters;

}
