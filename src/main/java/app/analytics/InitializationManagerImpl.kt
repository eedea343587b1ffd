package app.analytics

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.telephony.TelephonyManager
import android.text.TextUtils
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import consent.ConsentData
import app.consent3.ConsentManager
import app.consent4.ConsentBase
import app.consent4.ConsentManagerHolder
import app.presenter.PendingConsentListener
import app.context2.ServiceLocator
import app.db.upgrade.PersistentStoreManager
import app.hibernation.Logger
import app.hibernationflow.HibernationStatusRepository
import app.phoenix.PhoenixController
import app.usage2.CompletionTask
import app.util.PermissionStatusMapper
import com.velnovel.android.mdm.service.utils.AppVersionUtils
import com.velnovel.android.mdm.service.utils.AppsFlyerTracker
import com.velnovel.android.mdm.service.utils.AppsFlyerTracker.RetentionDay
import com.velnovel.android.mdm.service.utils.DeviceUtils
import com.velnovel.android.mdm.service.utils.TimeUtils
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.ceil
import kotlinx.coroutines.runBlocking
import listeners.ConsentPresenter
import notifications.permission.IsNotificationPermissionGranted

/**
 * Initializes the client (local) and remote components of the app.
 *
 * The initialization state is complete once the client components are initialized
 * and the remote config has been synced.
 */
internal class InitializationManagerImpl(
    private val application: Application,
    internal val consentStore: ConsentManager,
    private val isSystemHibernationEnabled: HibernationStatusRepository,
    private val isNotificationPermissionGranted: IsNotificationPermissionGranted,
    private val firebaseAnalyticsManager: AnalyticsTracker
) : InitializationManager {

    private val LOG_TAG = "InitializationManager"
    private val remoteConfig = AppContext

    /**
     * A [MutableLiveData] to track the initialization state of the client (local) components
     */
    private val clientInitialized = MutableLiveData<Boolean>()
    override val initializationState = MediatorLiveData<Boolean>()
    internal val secondaryReady = MutableLiveData<Boolean>()
    private val analyticsReadyListener: AnalyticsReadyListener

    override suspend fun initializeRemoteComponents() {

        // Nothing is applied until a consent state exists.
        val consentData = consentStore.getConsentState() ?: return
        firebaseAnalyticsManager.initialize(consentData, application)
    }

    fun setHibernationEnabled(enabled: Boolean, callback: ConsentPresenter) {
        ConsentManagerHolder.updateConsent(application, enabled, callback)
    }

    /**
     * Initializes the client components once the consent state is available,
     * then logs the initialization parameters and marks the client as initialized.
     */
    override suspend fun initializeClientComponents() {
        // Without a consent state this returns before clientInitialized is set, so
        // initializationState is never driven by this call.
        val consentData = consentStore.getConsentState() ?: return

        firebaseAnalyticsManager.initialize(consentData, application)

        val prefs = application.getSharedPreferences(
            "mdm_preferences",
            Context.MODE_PRIVATE
        )

        // This suspends until the consent library is ready, which delays every step below.
        val guid: String = fetchOrCreateGuid(prefs = prefs)

        // Initialize AppsFlyer and log the retention events, if consent allows it
        initializeAppsFlyer(guid, consentData.adPersonalization)

        // Update the consent state
        ConsentManagerHolder.updateConsent(this.application, consentData.interestBasedAdvertising, null)

        // Apply consent to remote config and listen for its updates
        remoteConfig.requestSync(consentData.usageAnalytics)
        firebaseAnalyticsManager.addListener(analyticsReadyListener)

        /*
         * Intel Consent State
         */
        val intelPrivacy = consentData.interestBasedAdvertising

        // Create a HashMap to store Initialization Params
        val initializationParams = HashMap<String, Any>()

        // User type indicates if this is a new or existing user
        val userPreferencesManager = PhoenixController.getInstance()

        // Retrieve Last MDM version number from the preferences
        val lastVersionNumber = userPreferencesManager.syncFetchPreference(
            "last_mdmversion",
            AppVersionUtils.getAppVersionName(application)
        )

        // Determine if it is first use
        val isFirst = !AppVersionUtils.isDifferentFromAppVersion(
            application,
            lastVersionNumber
        )

        // If we have not recorded an MCC value, we will default it to -1
        var mcc = -1
        try {
            val telephonyManager =
                application.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

            if (telephonyManager.simState == TelephonyManager.SIM_STATE_READY) {
                // Read the MCC from the SIM operator
                val networkOperator = telephonyManager.simOperator

                // The SIM operator string is MCC followed by MNC, five or six digits, so the first
                // three digits are the MCC. A non-numeric value is caught below and leaves mcc at
                // -1.
                if (!TextUtils.isEmpty(networkOperator) && networkOperator.length >= 5) {
                    mcc = networkOperator.substring(0, 3).toInt()
                }
            }
        } catch (e: NumberFormatException) {
            Logger.warning("AppHelper", "There was an issue parsing the Mcc value")

        }

        // Add data points
        initializationParams["First_Time_User"] = isFirst
        initializationParams["Mcc"] = mcc
        initializationParams["Require_Usage_Permission"] = true
        initializationParams["Intel_Consent_State"] = intelPrivacy
        initializationParams["Hibernation_Status"] = isSystemHibernationEnabled(Unit)
        initializationParams["Notifications_Status"] = isNotificationPermissionGranted()
        initializationParams["Available_Device_Storage"] =
            DeviceUtils.getAvailableInternalStorageSize().toString()

        firebaseAnalyticsManager.setUserProperties(initializationParams)
        // Update isClientInitialized value.
        clientInitialized.value = true
    }

    override fun isConsentRequested(): Boolean {
        // runBlocking blocks the calling thread until every suspending call below finishes. This
        // includes fetchOrCreateGuid, which can wait for the consent library to become ready.
        return runBlocking {
            val prefs = application.getSharedPreferences(
                "mdm_preferences",
                Context.MODE_PRIVATE
            )

            val isOnboardingComplete =
                PhoenixController.getInstance().syncFetchPreference(
                    "ONBOARDING_COMPLETE",
                    "0"
                )

            // Consent is resolved from the cached library consent only after onboarding is
            // complete and no local consent exists. Every other path saves null.
            val permissionStatus = if (isOnboardingComplete == "1") {
                val localConsent = consentStore.getConsentState()
                if (localConsent == null) {
                    // Without local consent data, make sure the GUID is registered first
                    fetchOrCreateGuid(prefs)
                    // The stored consent is read from disk once and reused from the holder
                    // afterwards.
                    if (ConsentManagerHolder.cachedConsent == null) {
                        ConsentManagerHolder.cachedConsent =
                            ConsentBase.readConsent(
                                application,
                                "data_consent_local"
                            )
                    }
                    // Map the cached consent into a permission status
                    PermissionStatusMapper.toPermissionStatus(ConsentManagerHolder.cachedConsent)
                } else {
                    ConsentData.PermissionStatus.UNKNOWN
                }
            } else {
                ConsentData.PermissionStatus.UNKNOWN
            }

            // An unknown status is saved as no decision
            val granted = if (permissionStatus != ConsentData.PermissionStatus.UNKNOWN) {
                permissionStatus == ConsentData.PermissionStatus.GRANTED
            } else {
                null
            }
            consentStore.saveConsent(granted)


            // Next we finally query for the new updated local consent data
            val newLocalConsent = consentStore.getConsentState()
            // Returns true only if a consent state can be read back after the save.
            newLocalConsent != null
        }
    }

    override fun isConsentStateMissing(): Boolean {

        // Blocks the caller while the consent state is read.
        val consentState = runBlocking {
            consentStore.getConsentState()
        }

        return consentState == null
    }

    /**
     * Reads the GUID from the preferences, creating and storing one on the first launch,
     * registers it with the consent library and waits until the library reports the GUID back.
     */
    private suspend fun fetchOrCreateGuid(prefs: SharedPreferences): String {
        var guid: String? = prefs.getString(GUID_KEY, null)
        val openCount = prefs.getInt("app.open.count", 0)
        var message =
            "App open count: %d, First attempt getting GUID from prefs: %s".format(
                Locale.getDefault(),
                openCount, guid
            )
        Logger.debug(LOG_TAG, message)
        // A GUID is created only when none is stored and the app has not been opened before. A
        // later launch without a stored GUID registers with an empty string instead.
        if (guid == null && openCount < 1) {
            guid = DeviceUtils.generateUuid().lowercase(Locale.getDefault())
            prefs.edit().putString(GUID_KEY, guid).apply()
            message =
                "Created and stored GUID for first launch: %s".format(
                    Locale.getDefault(),
                    guid
                )
            Logger.debug(LOG_TAG, message)
        }

        if (guid == null) {

            message =
                "Our GUID is still null, initialising TweetyBird without passing one...".format(
                    Locale.getDefault()
                )
            Logger.debug(LOG_TAG, message)
            // Registering with an empty string still lets the consent library start without a
            // GUID.
            ConsentManagerHolder.register(application, "")
        } else {
            message =
                "We got or created our GUID (%s), Configuring Falcon and initialising TweetyBird...".format(
                    Locale.getDefault(),
                    guid
                )
            Logger.debug(LOG_TAG, message)
            ConsentManagerHolder.register(application, guid)
        }
        // Wait until the consent library is ready before reading the GUID back
        return suspendCoroutine { continuation ->
            val readyListener = object : PendingConsentListener {
                override fun onConsentReady() {
                    continuation.resume(ConsentManagerHolder.readGuid(application))
                }
            }
            // If the library is already ready, the continuation resumes at once. Otherwise the
            // listener is queued.
            if (ConsentBase.receiverRegistered) {
                readyListener.onConsentReady()
            } else {
                ConsentBase.pendingListeners.add(readyListener)
            }
        }
    }

    /**
     * Initialize the AppsFlyer SDK
     *
     */
    private suspend fun initializeAppsFlyer(guid: String, appsflyerConsent: Boolean) {

        // Without AppsFlyer consent, neither the SDK nor any retention event is touched.
        if (!appsflyerConsent) return

        // The SDK is initialized at most once per process. Later calls go straight to the
        // retention logic.
        if (!AppsFlyerTracker.initialized) {
            AppsFlyerTracker.init(application, guid)
        }

        // Wait until the service locator is ready before sending events
        val locator = ServiceLocator.getInstance()



        suspend fun waitForLocator() {
            val ready =
                synchronized(locator) { locator.isPersistentStoreReady() }
            // The lock only guards this first read. Readiness is checked again inside
            // suspendCoroutine before a completion is queued, so a locator that became ready in
            // between is not waited on.
            if (!ready) {
                suspendCoroutine<Unit> { continuation ->
                    if (locator.isPersistentStoreReady()) {
                        continuation.resume(Unit)
                    } else {
                        locator.serverListeners.register(
                            CompletionTask(
                                locator,
                                continuation
                            )
                        )
                    }
                }
            }
        }
        waitForLocator()



        val latestEventString =
            PhoenixController.getInstance().syncFetchPreference(
                "latest_retention_event",
                "0"
            )
        // A value of 0 means no retention event has been logged yet. A non-numeric stored value
        // throws here.
        var lastLoggedEvent = latestEventString.toInt()

        // get latest event ( can be 0 )
        // and timestamp for terms acceptance.
        Logger.debug("PhoenixController", "--> syncGetTosAcceptedTimestamp()")
        val store = PersistentStoreManager.getInstance()
        // hasAcceptedTerms sets termsAcceptedDate when the terms are accepted. A missing date
        // becomes 0, and 0 skips retention logging.
        val termsAcceptedTimestamp =
            if (store.hasAcceptedTerms(application)) store.termsAcceptedDate?.time ?: 0L else 0L

        // Only when the final retention event hasn't been logged yet
        if (lastLoggedEvent < AppsFlyerTracker.RetentionDay.FINAL_EVENT.days && termsAcceptedTimestamp > 0) {
            val now = Date().time

            val lastLoggedEventTimestampString =
                PhoenixController.getInstance().syncFetchPreference(
                    "last_retention_event_sent_timestamp",
                    "0"
                )
            val lastLoggedEventTimestamp = lastLoggedEventTimestampString.toLong()

            val retentionDaysToBeLogged: MutableList<RetentionDay> =
                ArrayList()

            if (termsAcceptedTimestamp > 0) {
                val termsAcceptedDate =
                    TimeUtils.getStartOfDay(Date(termsAcceptedTimestamp))
                val latestEventLoggedDate =
                    TimeUtils.getStartOfDay(
                        Date(
                            lastLoggedEventTimestamp
                        )
                    )
                val todaysDate = TimeUtils.getStartOfDay(Date(now))

                // Retention events are sent at most once per calendar day, and never on the day
                // the terms were accepted. A stored timestamp of 0 maps to the epoch day, so the
                // first check always passes.
                if (todaysDate.time > latestEventLoggedDate.time && todaysDate > termsAcceptedDate) {
                    // Whole days between the two day starts. For example, terms accepted on a
                    // Monday and today being Thursday gives 3 * 86,400,000 ms / 86,400,000 = 3, so
                    // every retention day of 3 or less that is not yet logged is collected.
                    val userActivityDays = ceil(
                        (todaysDate.time - termsAcceptedDate.time).toDouble() / TimeUnit.DAYS.toMillis(
                            1
                        )
                    ).toInt()

                    // The early break assumes RetentionDay constants are declared in ascending
                    // order of days. Only constants after lastLoggedEvent and up to
                    // userActivityDays are collected.
                    for (retentionDay in RetentionDay.values()) {
                        if (retentionDay.days > userActivityDays) {
                            break
                        }
                        if (retentionDay.days > lastLoggedEvent) {
                            retentionDaysToBeLogged.add(retentionDay)
                        }
                    }
                }
            }
            for (day in retentionDaysToBeLogged) {
                AppsFlyerTracker.logEvent(
                    application,
                    day.name,
                    day.name
                )

                // update latestEvent to be used later
                lastLoggedEvent = lastLoggedEvent.coerceAtLeast(day.days)
            }

            // save the "latest event" and timestamp,
            if (retentionDaysToBeLogged.isNotEmpty()) {
                PhoenixController.getInstance().syncUpdatePreference(
                    "last_retention_event_sent_timestamp",
                    now.toString()
                )
                PhoenixController.getInstance().syncUpdatePreference(
                    "latest_retention_event",
                    lastLoggedEvent.toString()
                )
            }
        }
    }

    /**
     * The combined state is recomputed only when clientInitialized or secondaryReady emits. Each
     * emission reads the remote sync status as it is at that moment.
     */
    private val clientReadyHandler: (Boolean) -> Unit = { clientInitialized ->
        initializationState.value =
            clientInitialized && remoteConfig.syncStatus.value == SyncStatusProvider.SyncStatus.SYNCED
    }

    private val secondaryInitializationHandler: (Boolean) -> Unit = { secondaryReady ->
        initializationState.value =
            secondaryReady && isFullyInitialized()
    }

    /**
     * Property initializers and init blocks run in textual order, so both handler lambdas above
     * are already assigned here. Moving this block above them would pass null observers to
     * addSource.
     */
    init {
        analyticsReadyListener = AnalyticsReadyListener(this)
        initializationState.addSource(
            this.clientInitialized,
            Observer(
                clientReadyHandler
            )
        )
        initializationState.addSource(
            this.secondaryReady,
            Observer(
                secondaryInitializationHandler
            )
        )
    }


    companion object {

        private const val GUID_KEY: String = "guid"


        /**
         * Determines if both components of the initialization process are complete.
         *
         * @return true if both components of the initialization process are complete, false otherwise
         */
        fun InitializationManagerImpl.isFullyInitialized(): Boolean {
            return clientInitialized.value == true && remoteConfig.syncStatus.value == SyncStatusProvider.SyncStatus.SYNCED
        }
    }

}
