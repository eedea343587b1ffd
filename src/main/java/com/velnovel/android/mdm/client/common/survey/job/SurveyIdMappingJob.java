/*
 * Runs a persisted daily job that refreshes Leanplum user attributes and, once the engine has
 * started, posts the onboarding survey id with the device id and stored guid to the survey API.
 * Three static flags carry state between the config listener, onStartJob and onStartupComplete.
 * The listener computes updateNeeded through needsUpdate and then raises configLoaded, and
 * onStartJob updates attributes only once configLoaded is true. onStartupComplete uses
 * mappingStarted to post the survey id once, and cancels the periodic job when no update is needed
 * or surveys are disabled. needsUpdate compares the last stored app version against 9.0.0.
 */
package com.velnovel.android.mdm.client.common.survey.job;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lorsatia.tbird.sdk.entities.DataConsentState;
import com.leanplum.Leanplum;
import com.leanplum.callbacks.VariablesChangedCallback;
import com.velnovel.android.mdm.client.common.application.MyDataManagerApplication;
import com.velnovel.android.mdm.client.common.survey.rest.model.post.SurveyIdPostData;
import com.velnovel.android.mdm.service.entities.PersistentContext;

import com.consent.sdk.core.ConsentHelper;
import com.consent.sdk.core.state.ConsentStateUtil;
import com.app.android.mdm.client.common.manager.AnalyticsTracker;
import com.app.android.mdm.client.common.manager.StartupNotifier;
import com.app.android.mdm.client.common.survey.api.SurveyApiClient;
import com.app.android.mdm.client.common.survey.api.SurveyIdCallback;
import com.app.android.mdm.client.common.survey.listener.ConfigLoadedListener;
import com.app.android.mdm.client.common.survey.listener.SurveyIdResponseListener;
import com.app.android.mdm.service.engine.ServiceEngine;
import com.app.android.mdm.service.engine.data.source.ContextSource;
import com.app.android.mdm.service.engine.store.ContextStore;
import com.app.android.mdm.service.engine.store.util.DateUtils;
import com.app.android.mdm.service.util.HashUtil;
import com.app.android.mdm.service.util.Logger;

public class SurveyIdMappingJob extends JobService implements StartupNotifier.Listener {

    /**
     * Shared by every instance in the process; written by the config listener and read by both job
     * callbacks.
     */
    public static boolean updateNeeded;
    public static boolean configLoaded;
    /**
     * Set by the first onStartupComplete; while it stays set, later calls skip the survey post and
     * only unregister.
     */
    public static boolean mappingStarted;

    private static final int JOB_ID = 9;
    public JobParameters mJobParameters;

    /**
     * Assigns updateNeeded before configLoaded, the flag onStartJob waits for, so a raised
     * configLoaded comes after updateNeeded has been computed here.
     */
    public ConfigLoadedListener listener = new ConfigLoadedListener() {
        @Override
        public void onConfigLoaded() {
            ContextStore configProvider = ServiceEngine.getInstance().contextStore;
            updateNeeded = needsUpdate(configProvider);
            configLoaded = true;
        }
    };

    public static void schedule(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            ComponentName serviceComponent = new ComponentName(context, SurveyIdMappingJob.class);
            // 86400000 ms is 24 hours; setPersisted keeps the schedule across reboots, which the
            // platform allows only with the boot-completed permission.
            JobInfo sendSurveyIdAlarm = new JobInfo.Builder(JOB_ID, serviceComponent)
                    .setPersisted(true)
                    .setPeriodic(86400000L)
                    .build();
            scheduler.schedule(sendSurveyIdAlarm);
        }
    }

    public static void cancel(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            scheduler.cancel(JOB_ID);
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // The listeners are registered before the first-run check, so they stay registered even
        // when this run returns early.
        mJobParameters = params;
        ServiceEngine.getInstance().configListeners.add(listener);

        StartupNotifier.register(this);

        SharedPreferences sharedPreferences = getSharedPreferences("mdm_preferences", Context.MODE_PRIVATE);
        final boolean firstUse = sharedPreferences.getBoolean("survey_id_mapping_first_run", true);
        // The very first run only clears the flag and reports no work; attributes are updated from
        // the second run on.
        if (firstUse) {
            sharedPreferences.edit().putBoolean("survey_id_mapping_first_run", false).apply();
            return false;
        }

        String shortServiceProviderId = ConsentHelper.getServiceProviderId(this);
        // A missing provider id is sent as 0.
        int serviceProviderId = shortServiceProviderId != null ? Integer.parseInt(shortServiceProviderId) : 0;

        DataConsentState dataConsentState = ConsentHelper.getDataConsentState(this);

        ContextStore configProvider = ServiceEngine.getInstance().contextStore;
        // Without a loaded config the job reports no work and does nothing further.
        if (configProvider != null && configLoaded) {
            MyDataManagerApplication.leanplumManager.updateUserAttributes(
                this,
                updateNeeded,
                serviceProviderId,
                dataConsentState != null ? ConsentStateUtil.isPrimaryGranted(dataConsentState) : false,
                dataConsentState != null ? ConsentStateUtil.isSecondaryGranted(dataConsentState) : false,
                ConsentHelper.getDeviceId(getApplicationContext()));
            Leanplum.forceContentUpdate(
                new VariablesChangedCallback() {
                    @Override
                    public void variablesChanged() {
                        SurveyIdMappingJob.this.jobFinished(params, false);
                    }
                }
            );
            // Returning true keeps the job running until the Leanplum callback calls jobFinished,
            // whose false asks for no retry.
            return true;
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the scheduler not to retry this stopped run; the periodic schedule
        // stays in place.
        StartupNotifier.unregister(this);
        ServiceEngine.getInstance().configListeners.remove(listener);
        return false;
    }

    @Override
    public void onStartupComplete() {
        if (mappingStarted) {
            ServiceEngine.getInstance().configListeners.remove(listener);
            StartupNotifier.unregister(this);
            return;
        }

        mappingStarted = true;

        ContextStore configProvider = ServiceEngine.getInstance().contextStore;
        // The daily job is cancelled when there is no store, no update is needed, or surveys are
        // disabled.
        if (configProvider != null && updateNeeded) {
            if (AnalyticsTracker.getInstance().isSurveyEnabled()) {
                SharedPreferences sharedPreferences = getSharedPreferences("mdm_preferences", Context.MODE_PRIVATE);
                // -1 is sent when no survey id was stored.
                int sid = sharedPreferences.getInt("OnboardingQuestionnaireSurveyID", -1);
                String deviceId = ConsentHelper.getDeviceId(this);
                PersistentContext persistentContext = configProvider.getPersistentContext("guid");
                String surveyDid = persistentContext == null ? "" : persistentContext.getValue();

                // The call needs both the device id and the survey id
                if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(surveyDid)) {
                    SurveyApiClient client = new SurveyApiClient();
                    // This local listener ends with its block, so the removal at the end of the
                    // method targets the config listener field.
                    SurveyIdResponseListener listener = new SurveyIdResponseListener(this);
                    SurveyIdPostData data = new SurveyIdPostData();
                    data.sId = sid;
                    data.deviceId = deviceId;
                    data.surveyDid = surveyDid;

                    // The device id is sent both hashed and as is.
                    String deviceHash = HashUtil.hash(deviceId);
                    client.service.postSurveyId(deviceHash, data, deviceId, sid, "com.example.android.mdm", "MyDataManager",
                      new SurveyIdCallback(client, listener));
                }
            } else {
                cancel(this);
            }
        } else {
            // No store or no update needed: stop the periodic job.
            cancel(this);
        }

        ServiceEngine.getInstance().configListeners.remove(listener);
        StartupNotifier.unregister(this);
    }

    public final boolean needsUpdate(ContextSource configProvider) {
        String versionName = DateUtils.getVersionName(this);
        if (TextUtils.isEmpty(versionName)){
            return false;
        } else {
            PersistentContext context = ((ContextStore) configProvider).getPersistentContext("last_mdmversion");
            // With no stored version the current version is used, so the comparison then runs on
            // the installed version itself.
            String lastMdmVersion = context != null ? context.getValue() : versionName;

            // Check whether the last stored version is older than 9.0.0
            String minVersion = "9.0.0";
            boolean oldVersion;
            // Only the first piece of each version after splitting on '-' is compared, part by
            // part after the matching dot-separated prefix. Example: 8.5.1 against 9.0.0 differs
            // at part 0 and 9 is greater than 8, so it is old; 9.0 matches 9.0.0 for two parts,
            // then 9.0.0 has more parts, so it is old; 10.1 is not old.
            if (!TextUtils.isEmpty(minVersion) && Character.isDigit(minVersion.charAt(0))) {
                if (!TextUtils.isEmpty(lastMdmVersion) && Character.isDigit(lastMdmVersion.charAt(0))) {
                    String realVersion0 = DateUtils.split(lastMdmVersion, "-")[0];
                    String realVersion0Text = "realVersion0: " + realVersion0;
                    String realVersion1 = DateUtils.split(minVersion, "-")[0];
                    String realVersion1Text = "realVersion1: " + realVersion1;
                    String[] lastParts = realVersion0.split("\\.");
                    String[] minParts = realVersion1.split("\\.");
                    int min = Math.min(minParts.length, lastParts.length);
                    int index = 0;
                    while (index < min && lastParts[index].equals(minParts[index])) {
                        index++;
                    }
                    try {
                        if (index < lastParts.length && index < minParts.length) {
                            oldVersion = Integer.valueOf(minParts[index]).compareTo(Integer.valueOf(lastParts[index])) > 0;
                        } else {
                            oldVersion = minParts.length - lastParts.length > 0;
                        }
                    } catch (NumberFormatException e) {
                        // A part that is not a number ends the comparison as not old.
                        Logger.log("VersionUtil",
                          "Caught a NumberFormatException when comparing versions. ex: " + e.getMessage());
                        oldVersion = false;
                    }
                } else {
                    // A stored version that does not start with a digit counts as old.
                    oldVersion = true;
                }
            } else {
                oldVersion = false;
            }

            if (oldVersion){
                // An old stored version still has to pass the eligibility check before an update
                // is needed.
                return DateUtils.isVersionEligible(this, lastMdmVersion);
            } else {
                return false;
            }
        }
    }
}
