package app.analytics

import android.app.Application
import android.content.Context
import android.text.TextUtils
import app.hibernation.Logger
import callbacks.CompletionCallback
import com.lorsatia.appsupport.consent.ConsentStates
import com.google.android.gms.internal.measurement.i1_2
import com.google.android.gms.internal.measurement.k1_2
import com.google.android.gms.internal.measurement.y1
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.velnovel.android.mdm.client.common.utils.FirebaseEventsEnum
import com.velnovel.android.mdm.service.utils.DeviceUtils
import config.SchemaUpgrades1
import consent.TaggedCallback
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import listeners.ContinueClickListener
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import textutil.TextUtil

internal class AnalyticsTracker2 : AnalyticsTracker {
    var analytics: FirebaseAnalytics? = null
    var crashlytics: FirebaseCrashlytics? = null
    var remoteConfigManager: i9.d? = null

    val configured = AtomicBoolean(false)
    var initialized = false
    val listeners = ArrayList<AnalyticsEventListener>()

    @Synchronized
    override fun addListener(listener: AnalyticsReadyListener) {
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
            val builder = e8.f_2.a_2()
            val apiKey = TextUtil.resolve("", SchemaUpgrades1.FIREBASE_API_KEY)
            com.google.android.gms.common.internal.i_2.f("ApiKey must be set.", apiKey)
            builder.a = apiKey
            val applicationId = TextUtil.resolve("", SchemaUpgrades1.FIREBASE_APPLICATION_ID)
            com.google.android.gms.common.internal.i_2.f("ApplicationId must be set.", applicationId)
            builder.b = applicationId
            builder.c = TextUtil.resolve("", SchemaUpgrades1.FIREBASE_DATABASE_URL)
            builder.d = TextUtil.resolve("", SchemaUpgrades1.FIREBASE_GCM_SENDER_ID)
            builder.f = TextUtil.resolve("", SchemaUpgrades1.FIREBASE_PROJECT_ID)
            builder.e = TextUtil.resolve("", SchemaUpgrades1.FIREBASE_STORAGE_BUCKET)

            var firebaseOptions = (e8.f_2(
                builder.b,
                builder.a,
                builder.c,
                null,
                builder.d,
                builder.e,
                builder.f
            ))

            e8.e_2.f(application, firebaseOptions)
        }

        analytics = FirebaseAnalytics.getInstance(application)
        crashlytics = FirebaseCrashlytics.getInstance()
        val config: HashMap<String, Any> = linkedMapOf(
            "onboardingQuestionnaireNewUserSurveyID" to AppContext.retryLimit,
            "defaultHourlyCollapsingDuration" to AppContext.syncToken,
            "uapGateStatus" to AppContext.maxAttempts,
            "dataPrinciplesEnabled" to AppContext.syncEnabled,
            "dataExportEnabled" to AppContext.debugEnabled
        )

        remoteConfigManager = e8.e_2.c().b(i9.f_2::class.java).c()

        analytics?.let {
            val sharedPreferences =
                application.getSharedPreferences("mdm_preferences", Context.MODE_PRIVATE)
            var uniqueId: String? = sharedPreferences.getString("analytics_id", "")
            if (TextUtils.isEmpty(uniqueId)) {
                uniqueId = DeviceUtils.generateUniqueId()
                val editor = application.getSharedPreferences("mdm_preferences", 0).edit()
                editor.putString("analytics_id", uniqueId).apply()
            }
            Logger.d("Util", "ANALYTICS_ID: $uniqueId")
            it.a.e(i1_2(it.a, uniqueId, 0))
        }

        analytics?.let {
            it.a.e(k1_2(it.a, consentStates.isAnalyticsEnabled, 0))
        }

        crashlytics?.let {
            it.setCrashlyticsCollectionEnabled(consentStates.isCrashReportingEnabled)
        }

        val valueStore = synchronized(e8.e_2.j) {
            ArrayList(e8.e_2.k.values)
        }
        val out = "" + valueStore.isEmpty()
        System.out.println(out)

        remoteConfigManager?.let {
            val stringMap: HashMap<String, String> = config.entries.associate {
                when {
                    it.value is ByteArray -> it.key to (it.value as ByteArray).toString(Charsets.UTF_8)
                    else -> it.key to (it.value.toString())
                }
            } as HashMap<String, String>

            val defaultsContainer = try {
                val unusedFetchTime: Date = j9.e_2.g
                JSONObject()
                val fetchTime: Date = j9.e_2.g
                val experiments = JSONArray()
                val metadata = JSONObject()
                val configs = JSONObject(stringMap as MutableMap<*, *>?)
                j9.e_2(configs, fetchTime, experiments, metadata, 0L)
            } catch (e: JSONException) {
                b7.j_2.e(null)
                null
            }

            defaultsContainer?.let { container ->
                it.e.d(container).p(m8.m_2.INSTANCE, ContinueClickListener(7))
            }

            // Fetch remote config values with the stored minimum fetch interval
            val fetchHandler = it.f
            val metadataClient = fetchHandler.g
            val minimumFetchInterval = metadataClient.a.getLong(
                "minimum_fetch_interval_in_seconds",
                com.google.firebase.remoteconfig.internal.b_2.i
            )
            val headers = HashMap<String, String>(fetchHandler.h)
            headers["X-Firebase-RC-Fetch-Type"] = "BASE/1"
            fetchHandler.e.b()
                .h(fetchHandler.c, j9.g_2(fetchHandler, minimumFetchInterval, headers))
                .p(m8.m_2.INSTANCE, com.google.android.material.internal.h_2(5))
                .p(it.b, TaggedCallback(7, it))
                ?.b(CompletionCallback(8, this))
        }
    }

    override fun setUserProperties(properties: HashMap<String, Any>) {
        properties.forEach { (key, value) ->
            analytics?.let {
                it.a.e(y1(it.a, null, key, value.toString(), false))
            }
        }
    }

    override fun logEvent(event: FirebaseEventsEnum) {
        analytics?.let {
            it.a.d(null, event.eventName, null, false, true, null)
        }
    }

    @Synchronized
    override fun removeListener(listener: AnalyticsEventListener) {
        listeners.remove(listener)
    }

    override fun setUserAttribute2(value: Any, attribute: String) {
        String.format("--> setUserAttribute() - attribute: %s", attribute)
        setUserProperties(HashMap<String, Any>(mapOf(attribute to value)))
    }


}
