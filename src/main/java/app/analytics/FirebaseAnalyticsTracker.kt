/*
 * Sets up Firebase Analytics, Crashlytics and Remote Config, and tells listeners when analytics is
 * ready. The FirebaseApp is configured only on the first initialize call, but each call fetches
 * the service instances, applies the stored user id and the consent flags, and seeds remote config
 * defaults from AppContext. Analytics counts as ready once fetchAndActivate completes. Listeners
 * added before then are queued, and listeners added after are called at once. The listener list
 * and the ready flag are guarded by the instance lock.
 */
package app.analytics

import android.app.Application
import android.content.Context
import android.text.TextUtils
import app.hibernation.Logger
import com.lorsatia.appsupport.consent.ConsentStates
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.velnovel.android.mdm.client.common.utils.FirebaseEventsEnum
import com.velnovel.android.mdm.service.utils.DeviceUtils
import config.FirebaseSettings
import database2.DatabaseMigrations
import java.util.concurrent.atomic.AtomicBoolean

internal class FirebaseAnalyticsTracker : AnalyticsTracker {
    var analytics: FirebaseAnalytics? = null
    var crashlytics: FirebaseCrashlytics? = null
    var remoteConfigManager: FirebaseRemoteConfig? = null

    /**
     * compareAndSet lets only one initialize call, even among concurrent ones, build the options
     * and initialize the FirebaseApp.
     */
    val configured = AtomicBoolean(false)
    /**
     * Read and written only inside synchronized methods, so it stays consistent with the listeners
     * list.
     */
    var initialized = false
    val listeners = ArrayList<AnalyticsEventListener>()

    @Synchronized
    override fun addListener(listener: AnalyticsEventListener) {
        // The check and the queueing run under the same lock as onRemoteConfigReady, so a listener
        // cannot be added between the ready flag being set and the list being drained.
        if (initialized) {
            listener.onAnalyticsReady()
        } else {
            listeners += listener
        }
    }

    override fun initialize(
        consentStates: ConsentStates,
        application: Application
    ) {
        if (configured.compareAndSet(false, true)) {
            val builder = FirebaseOptions.Builder()
            val apiKey = DatabaseMigrations.xorDecode(FirebaseSettings.FIREBASE_API_KEY)
            // The builder throws "ApiKey must be set." / "ApplicationId must be set." for empty values.
            builder.setApiKey(apiKey)
            val applicationId = DatabaseMigrations.xorDecode(FirebaseSettings.FIREBASE_APPLICATION_ID)
            builder.setApplicationId(applicationId)
            builder.setDatabaseUrl(DatabaseMigrations.xorDecode(FirebaseSettings.FIREBASE_DATABASE_URL))
            builder.setGcmSenderId(DatabaseMigrations.xorDecode(FirebaseSettings.FIREBASE_GCM_SENDER_ID))
            builder.setProjectId(DatabaseMigrations.xorDecode(FirebaseSettings.FIREBASE_PROJECT_ID))
            builder.setStorageBucket(DatabaseMigrations.xorDecode(FirebaseSettings.FIREBASE_STORAGE_BUCKET))

            val firebaseOptions = builder.build()

            // This registers the default FirebaseApp, which the getInstance calls below need.
            FirebaseApp.initializeApp(application, firebaseOptions)
        }

        // Unlike the app setup above, these instances and the steps below are fetched and applied
        // on every initialize call.
        analytics = FirebaseAnalytics.getInstance(application)
        crashlytics = FirebaseCrashlytics.getInstance()
        // linkedMapOf yields a LinkedHashMap, which keeps key order and satisfies the HashMap
        // type. The values are read from AppContext at the time of the call.
        val config: HashMap<String, Any> = linkedMapOf(
            "onboardingQuestionnaireNewUserSurveyID" to AppContext.newUserSurveyId,
            "defaultHourlyCollapsingDuration" to AppContext.hourlyCollapsingDuration,
            "uapGateStatus" to AppContext.uapGateStatus,
            "dataPrinciplesEnabled" to AppContext.dataPrinciplesEnabled,
            "dataExportEnabled" to AppContext.dataExportEnabled
        )

        remoteConfigManager = FirebaseRemoteConfig.getInstance()

        analytics?.let {
            val sharedPreferences =
                application.getSharedPreferences("mdm_preferences", Context.MODE_PRIVATE)
            // A missing id comes back as the default "", and TextUtils.isEmpty treats null and ""
            // alike, so an id is generated once and then reused on later launches.
            var uniqueId: String? = sharedPreferences.getString("analytics_id", "")
            if (TextUtils.isEmpty(uniqueId)) {
                uniqueId = DeviceUtils.generateUniqueId()
                // Mode 0 is MODE_PRIVATE, so this opens the same preferences file as above. apply
                // writes asynchronously.
                val editor = application.getSharedPreferences("mdm_preferences", 0).edit()
                editor.putString("analytics_id", uniqueId).apply()
            }
            Logger.d("Util", "ANALYTICS_ID: $uniqueId")
            it.setUserId(uniqueId)
        }

        analytics?.let {
            // Applied on every call, so a later initialize with changed consent updates
            // collection.
            it.setAnalyticsCollectionEnabled(consentStates.isAnalyticsEnabled)
        }

        crashlytics?.let {
            it.setCrashlyticsCollectionEnabled(consentStates.isCrashReportingEnabled)
        }

        val valueStore = FirebaseApp.getApps(application)
        val out = "" + valueStore.isEmpty()
        System.out.println(out)

        remoteConfigManager?.let {
            // Each default becomes a string. A ByteArray is decoded as UTF-8, and anything else
            // uses toString, so uapGateStatus 3 becomes "3" and dataPrinciplesEnabled true becomes
            // "true".
            val stringMap: HashMap<String, String> = config.entries.associate {
                when {
                    it.value is ByteArray -> it.key to (it.value as ByteArray).toString(Charsets.UTF_8)
                    else -> it.key to (it.value.toString())
                }
            } as HashMap<String, String>

            // Setting the defaults is not awaited. A complete listener fires on failure as well as
            // success, so a failed fetch still marks analytics ready.
            it.setDefaultsAsync(stringMap as Map<String, Any>)

            // Fetch and activate the remote config values; analytics counts as ready once that
            // has completed.
            it.fetchAndActivate().addOnCompleteListener { onRemoteConfigReady() }
        }
    }

    /**
     * Each value is sent as its toString form. Before initialize has set analytics, every property
     * is silently skipped.
     */
    override fun setUserProperties(properties: HashMap<String, Any>) {
        properties.forEach { (key, value) ->
            analytics?.let {
                it.setUserProperty(key, value.toString())
            }
        }
    }

    /**
     * The event is logged by name with no parameters, and nothing is logged before initialize.
     */
    override fun logEvent(event: FirebaseEventsEnum) {
        analytics?.let {
            it.logEvent(event.eventName, null)
        }
    }

    /**
     * Marks analytics as ready and tells every waiting listener once.
     */
    @Synchronized
    private fun onRemoteConfigReady() {
        initialized = true
        listeners.forEach { it.onAnalyticsReady() }
        // After this, addListener never stores listeners, so the list stays empty.
        listeners.clear()
    }

    @Synchronized
    override fun removeListener(listener: AnalyticsEventListener) {
        // Only removes a listener still waiting. Once analytics is ready, the list is already
        // empty.
        listeners.remove(listener)
    }

    override fun setUserAttribute(value: Any, attribute: String) {
        String.format("--> setUserAttribute() - attribute: %s", attribute)
        // The single attribute is wrapped in a map, so its value is converted to a string the same
        // way as in setUserProperties.
        setUserProperties(HashMap<String, Any>(mapOf(attribute to value)))
    }


}
