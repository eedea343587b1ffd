/*
 * Extends the tracking library's content provider with two hooks. After the GUID and version are
 * stored, it cancels that library's pending scheduled jobs. At engine start, it makes sure a local
 * consent record exists and then schedules jobs from it. The record is a serialized string under
 * data_consent_local in AppDataStore. When the record is missing, it is built from earlier
 * terms-of-use answers and the network operator code; when its operator code is -1, the code is
 * fetched again. Remote consent and the engine config's sync flag are then read and passed to
 * TweetyBirdJobScheduler.
 */
package provider;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.List;

import app.config.AppConfig;
import app.data.AppDataStore;
import app.tracking.TweetyBirdJobScheduler;
import consent.ConsentData;

import com.lorsatia.tbird.core.components.provider.BaseTbContentProvider;

import reporting.db.PersistentContext;

public abstract class ConsentProvider extends BaseTbContentProvider {
    public final ForecastUtil scheduler = new ForecastUtil();

    @SuppressLint("NewApi")
    @Override
    public final void storeGuidAndVersion(Context ctx, AppDataStore persistentData, String guidTweetyBird) {
        // The base storage runs first; the job cleanup follows it.
        super.storeGuidAndVersion(ctx, persistentData, guidTweetyBird);

        // Cancel jobs still pending for the tracking library's services
        JobScheduler jobScheduler = (JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // If no scheduler service is returned, no jobs are cancelled.
        if (jobScheduler != null) {
            List<JobInfo> pendingJobList = jobScheduler.getAllPendingJobs();

            for (JobInfo job : pendingJobList) {
                // Jobs are matched by service class-name prefix, so every pending job whose
                // service lives under that package is cancelled.
                if (job.getService().getClassName().startsWith("com.lorsatia.tbird")) {
                    job.getService().getClassName();
                    jobScheduler.cancel(job.getId());
                }
            }
        }
    }

    @Override
    public final void initialiseEngine() {
        // localValue stays null when no consent string is stored, which selects the creation
        // branch below.
        ConsentData localValue = null;
        AppDataStore dataStore = AppDataStore.getInstance();
        String localConsent = dataStore.getStringContext("data_consent_local", null);
        if (localConsent != null) {
            localValue = new ConsentData(localConsent);
        }

        Context ctx = getContext();
        AppDataStore store = AppDataStore.getInstance();
        if (localValue == null) {
            // No stored consent yet: derive it from earlier terms acceptance
            String termsAccepted = store.getStringContext("terms_of_use_accepted", null);
            boolean accepted;
            // Example: a stored value of "0" or an empty string counts as not accepted here.
            // Acceptance then falls back to the astro_tos_accepted entry parsing as true, or to
            // the firststart preference eula.accepted equalling 2. That preference reads -1 when
            // the key is absent.
            if (termsAccepted == null || termsAccepted.isEmpty() || "0".equals(termsAccepted)) {
                PersistentContext tosEntry = store.getPersistentContext("astro_tos_accepted");
                accepted = (tosEntry != null && Boolean.parseBoolean(tosEntry.getValue()))
                        || ctx.getSharedPreferences("firststart", 0).getInt("eula.accepted", -1) == 2;
            } else {
                accepted = true;
            }
            String termsVersion = store.getStringContext("terms_of_use_accepted", null);
            // An accepted user gets level 2 when the accepted-terms string starts with the 5.9.5
            // prefix or reporter_enabled is non-zero, and level 1 otherwise. For a user who has
            // not accepted, only consentRequired is set and level is left unassigned.
            boolean legacyTerms = termsVersion != null && termsVersion.startsWith("5.9.5");
            boolean reporterEnabled = store.getIntContext(0, "reporter_enabled") != 0;
            ConsentData newValue = new ConsentData();
            if (accepted) {
                newValue.consentRequired = false;
                newValue.level = legacyTerms || reporterEnabled ? 2 : 1;
            } else {
                newValue.consentRequired = true;
            }
            // For example, "310260" becomes 310260. An empty or non-numeric string throws and is
            // stored as -1, so a later start tries again.
            String operatorCode = ((TelephonyManager) ctx.getSystemService("phone")).getNetworkOperator();
            try {
                newValue.operatorCode = Integer.parseInt(operatorCode);
            } catch (Exception e) {
                newValue.operatorCode = -1;
            }
            // Persisting here lets the re-read below pick up the new record.
            store.saveContext("data_consent_local", newValue.serialize());
            newValue.serialize();
            newValue.toString();
        } else if (localValue.operatorCode == -1) {
            // Fill in the operator code once it becomes available
            String operatorCode = ((TelephonyManager) ctx.getSystemService("phone")).getNetworkOperator();
            int code = -1;
            try {
                code = Integer.parseInt(operatorCode);
            } catch (NumberFormatException e) {
                // not numeric: keep -1
            }
            // The record is saved only when parsing succeeds, so an operator that is still unknown
            // leaves the stored record untouched.
            if (code != -1) {
                localValue.operatorCode = code;
                store.saveContext("data_consent_local", localValue.serialize());
            }
            localValue.serialize();
            localValue.toString();
        }

        // The record is read back from the store rather than reused from memory, so scheduling
        // sees exactly what was persisted, including a freshly created record.
        localValue = null;
        localConsent = dataStore.getStringContext("data_consent_local", null);
        if (localConsent != null) {
            localValue = new ConsentData(localConsent);
        }

        // Remote consent may be absent, in which case null is passed to the scheduler.
        String remoteConsent = dataStore.getStringContext("data_consent_remote", null);
        ConsentData remoteValue = null;
        if (remoteConsent != null) {
            remoteValue = new ConsentData(remoteConsent);
        }

        Context context = getContext();
        // The config JSON is null when engine_config was never stored: the defaults apply.
        String configJson = dataStore.getStringContext("engine_config", null);
        // Only the shouldSyncConsent flag of the resulting config is used for scheduling.
        boolean syncConsent = (configJson == null ? new AppConfig(context) : new AppConfig(context, configJson)).shouldSyncConsent;
        TweetyBirdJobScheduler.scheduleJobs(getContext(), syncConsent, localValue, remoteValue);
    }
}
