/*
 * Works as a splash-screen router that decides which screen a launch should open. onCreate records
 * the launch in preferences, keeping the ten newest open timestamps, and finishes at once for a
 * bring-to-front launch with no shared-plan pin. onComplete marks dependencies ready and makes
 * continueWhenReady run on every initialization-state change, and at once when consent was not
 * requested. continueWhenReady starts routing at most once per instance, checking consent,
 * introduction, UAP gate, onboarding and battery-optimization state in that order.
 * launchPlanOrSummary and getVelraNexPin serve the final step, sending a launch with an invitation
 * pin to plan setup and all others to the summary.
 */
package com.velnovel.android.mdm.client.common.activity

import app.analytics.AnalyticsTracker
import app.analytics.InitializationManager
import app.analytics.SyncStatusManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import com.velnovel.android.mdm.R
import com.velnovel.android.mdm.client.common.activity.summary.SummaryActivity
import com.velnovel.android.mdm.client.common.application.MyDataManagerApplication
import com.velnovel.android.mdm.client.common.utils.FirebaseEventsEnum
import com.velnovel.android.mdm.service.utils.BatteryOptimizer
import app.consent3.ConsentManager
import app.constants.InvitationConstants
import helpers.UapGateUtils
import listeners.LauncherActivityBase
import app.hibernation.Logger
import app.utils.SharedInstanceHolder
import app.utils.getConsentStatesBlocking
import app.utils.getIntelligenceBlocking
import java.util.ArrayList
import java.util.Collections
import java.util.HashSet

/**
 * The purpose of this activity is to figure out the flow of the application and launch the appropriate activity.
 */
class LauncherActivity : LauncherActivityBase() {
    /**
     * Loaded in onCreate and written back incremented in onDestroy, so every destroy counts as one
     * open, including an early finish.
     */
    var openCount = DEFAULT_VALUE

    /**
     * Set by onComplete. continueWhenReady does nothing until it is true.
     */
    var dependenciesReady = false
    /**
     * Set once routing begins and never cleared, so later triggers return at once.
     */
    var startInProgress = false

    /**
     * Must be assigned before onComplete, which reads readinessState, and before
     * continueWhenReady, which reads consentStore and analytics.
     */
    lateinit var readinessState: InitializationManager
    lateinit var consentStore: ConsentManager
    lateinit var analytics: AnalyticsTracker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        openCount = prefs.getInt("app.open.count", DEFAULT_VALUE)

        // A launch that only brought an existing task forward, with no invitation pin and no
        // usage_permission_popup extra, closes without showing the splash.
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0 && TextUtils.isEmpty(getVelraNexPin()) && !intent.hasExtra("usage_permission_popup")) {
            finish()
            return
        }

        supportActionBar?.hide()
        setContentView(R.layout.splash_screen)

        // The holder is created on first use and serves here only as the lock for the timestamp
        // update.
        val instance = SharedInstanceHolder.instance ?: SharedInstanceHolder().also {
            SharedInstanceHolder.instance = it
        }

        // Keep only the ten most recent app open timestamps
        synchronized(instance) {
            var set = MyDataManagerApplication.instance.getSharedPreferences("mdm_preferences", Context.MODE_PRIVATE)
                .getStringSet("app.open.timestamps", null)

            // A missing set starts empty, and a set that is not a HashSet is copied into one
            // before the add.
            if (set == null) {
                set = HashSet()
            } else if (set !is HashSet<*>) {
                set = HashSet(set)
            }

            // Timestamps are stored as strings of milliseconds since the epoch. Being a set, it
            // keeps an equal string only once.
            set!!.add(System.currentTimeMillis().toString())

            // Strings sort as text, which matches numeric order while all values have the same
            // digit count. For example, with 11 entries subList(1, 11) drops the oldest and keeps
            // 10.
            if (set.size > 10) {
                val list = ArrayList(set)
                Collections.sort(list)
                val size = list.size
                set = HashSet(list.subList(size - 10, size))
            }

            // Writing null removes the key, and the next edit stores the trimmed set. Both use
            // apply, so the disk write happens later.
            MyDataManagerApplication.instance.getSharedPreferences("mdm_preferences", Context.MODE_PRIVATE)
                .edit()
                .putStringSet("app.open.timestamps", null)
                .apply()

            MyDataManagerApplication.instance.getSharedPreferences("mdm_preferences", Context.MODE_PRIVATE)
                .edit()
                .putStringSet("app.open.timestamps", set)
                .apply()
        }
    }

    public override fun onStart() {
        super.onStart()
    }

    override fun onDestroy() {
        // commit writes synchronously, before the activity is torn down.
        openCount++
        prefsEditor.putInt("app.open.count", openCount).commit()

        super.onDestroy()
    }

    override fun onComplete() {
        Logger.info(TAG, "<-> dependency initialised: Phoenix")

        dependenciesReady = true

        // Moves a local onboarding flag into the controller preferences as "1", then deletes the
        // local copy so the move happens once.
        if (prefs.getBoolean("ONBOARDING_COMPLETE", false)) {
            prefsEditor.remove("ONBOARDING_COMPLETE").commit()
            controller!!.syncUpdatePreference("ONBOARDING_COMPLETE", "1")
        }

        // Each initialization-state change retries routing, and the startInProgress guard limits
        // it to a single start.
        readinessState.initializationState.observe(this) { continueWhenReady() }

        // Without a pending consent request, routing is tried at once instead of waiting for a
        // state change.
        if (!readinessState.isConsentRequested()) {
            continueWhenReady()
        }
    }

    override fun onPause() {
        super.onPause()

        // Below Android 13 the splash closes whenever it leaves the foreground. From 13 up it
        // stays.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            finish()
        }
    }

    fun continueWhenReady() {
        if (startInProgress) {
            Logger.info(TAG, "<- continueWhenReady(Already starting activity)")
            return
        } else if (!dependenciesReady) {
            Logger.info(TAG, "<- continueWhenReady(Not ready)")
            return
        } else {
            startInProgress = true
            Logger.info(TAG, "<- continueWhenReady(Starting activity)")
        }

        Logger.info(TAG, "--> launchAppropriateActivity()")

        val velraNexPin = getVelraNexPin()

        // With no stored consent states the user goes to the consent screen first, marked as new
        // if onboarding is not complete.
        if (getConsentStatesBlocking(consentStore) == null) {
            val isNewUser = !isOnboardingComplete
            Logger.info(
                TAG, String.format(
                    "<-- launchAppropriateActivity(%s - Consent screen)",
                    if (isNewUser) "New user" else "Existing user"
                )
            )

            val intent = Intent(this, ConsentActivity::class.java)
            analytics.logEvent(FirebaseEventsEnum.EVENT_ON_BOARDING_START)
            intent.putExtra("is.new.user", isNewUser)
            startActivity(intent)
            finish()
            overridePendingTransition(R.anim.enter_from_front, R.anim.none)
        } else if (!isMdmVersionChanged && controller!!.syncFetchPreference("onboarding.introduction.complete", "0") == "0") {
            Logger.info(TAG, "<-- launchAppropriateActivity(Onboarding)")
            val intent = Intent(currentActivity, OnboardingActivity::class.java)
            // The introduction, UAP gate and battery whitelist branches start the next screen
            // through currentActivity and do not call finish() here.
            currentActivity!!.startActivity(intent)
        } else if (UapGateUtils.isUapGateRequired(this)) {
            Logger.info(TAG, "<-- launchAppropriateActivity(UAP Gate)")
            val uapIntent = Intent(currentActivity, UapGateActivity::class.java)
            // UapGateActivity gets SummaryActivity's class name as the screen to open after the
            // gate.
            uapIntent.putExtra(
                "extra.activity.to.launch",
                SummaryActivity::class.java.name
            )
            uapIntent.putExtra("ShouldFinishOnUapLaunch", false)
            currentActivity!!.startActivity(uapIntent)
        } else if (isOnboardingComplete) {
            launchPlanOrSummary(velraNexPin)
        } else {
                // Onboarding is incomplete here. Routing goes on only when the system ignores
                // battery optimization for the app or a skip is recorded as "1"; otherwise the
                // battery whitelist screen opens.
                if (BatteryOptimizer.isIgnoringBatteryOptimizations(this) || controller!!.syncFetchPreference("onboarding.battery.optimization.ignored", "0") == "1") {
                    // With intelligence consent the survey opens, otherwise the plan or summary
                    // screen.
                    if (consentStore.getIntelligenceBlocking()) {
                        Logger.info(TAG, "<-- launchAppropriateActivity(Survey)")
                        // Stores the new-user survey id under OnboardingQuestionnaireSurveyID
                        // before the survey starts.
                        getSharedPreferences("mdm_preferences", Context.MODE_PRIVATE)
                            .edit()
                            .putInt(
                                "OnboardingQuestionnaireSurveyID",
                                SyncStatusManager.newUserSurveyId
                            )
                            .apply()
                        val intent = Intent(
                            applicationContext,
                            SurveyActivity::class.java
                        )
                        intent.putExtra(
                            "survey.show.all.set",
                            true
                        )
                        // NEW_TASK with CLEAR_TASK makes the survey the root of a fresh task,
                        // removing the existing task's activities, this one included.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                    } else {
                        launchPlanOrSummary(velraNexPin)
                    }
                } else {
                    Logger.info(TAG, "<-- launchAppropriateActivity(Battery whitelist)")
                    Logger.info(
                        TAG,
                        "<-- launchAppropriateActivity(Existing user - update to explicit consent)"
                    )
                    val intent = Intent(currentActivity, BatteryWhitelistActivity::class.java)
                    currentActivity!!.startActivity(intent)
                }
            }
    }

    /**
     * Opens plan setup when a pin is given, otherwise the summary, and finishes this activity
     * either way.
     */
    fun launchPlanOrSummary(velraNexPin: String?) {
        val intent: Intent
        if (!TextUtils.isEmpty(velraNexPin)) {
            Logger.info(TAG, "<-- launchAppropriateActivity(Join shared plan with pin)")
            intent = Intent(this, SetPlanActivity::class.java)
            if (!TextUtils.isEmpty(velraNexPin)) {
                val bundle = Bundle()
                bundle.putString("ARG_SHARED_PLAN_PIN", velraNexPin)
                bundle.putInt(
                    "intent.setup.type",
                    3
                )
                intent.putExtras(bundle)
            }
        } else {
            Logger.info(TAG, "<-- launchAppropriateActivity(Default: Summary)")
            intent = Intent(this, SummaryActivity::class.java)
            intent.putExtra("usage_permission_popup", true)
            // CLEAR_TASK with NEW_TASK leaves the summary as the only activity in its task.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        startActivity(intent)
        finish()
        overridePendingTransition(R.anim.enter_from_front, R.anim.none)
    }

    /**
     * Reads a shared-plan pin from the launch URI. It returns non-null only when scheme and host
     * match the invitation constants and the pin query parameter is non-empty. The pin is cut to
     * at most 6 characters, so "12345678" becomes "123456" and "1234" is kept.
     */
    fun getVelraNexPin(): String? {
        var pin: String? = null

        Logger.debug(TAG, "getVelraNexPinIfLaunchedFromURI")
        val uri = intent.data
        try {
            if (uri != null) {
                val scheme = uri.scheme
                val host = uri.host
                val pinValue = uri.getQueryParameter(InvitationConstants.GROUP_PIN_TYPE)
                if (InvitationConstants.INVITATION_PACKAGE == scheme && InvitationConstants.SHARED_PLAN_TYPE == host && !TextUtils.isEmpty(
                        pinValue
                    )
                ) {
                    pin = pinValue!!.substring(0, Math.min(pinValue.length, 6))
                }
                Logger.debug(
                    TAG,
                    "scheme: $scheme, host: $host, pin: $pin"
                )
            }
        } catch (npe: NullPointerException) {
            // Parsing errors are only logged, and the pin stays null.
            Logger.warn(
                TAG,
                "Caught a NullPointerException when parsing pin. ex: " + npe.message
            )
        } catch (uoe: UnsupportedOperationException) {
            // Uri.getQueryParameter throws this for opaque, non-hierarchical URIs.
            Logger.warn(
                TAG,
                "Caught a UnsupportedOperationException when parsing pin. ex: " + uoe.message
            )
        }

        return pin
    }

    companion object{
        /**
         * Used for the open count when the preference is absent.
         */
        const val DEFAULT_VALUE = 0
        private const val TAG = "LauncherActivity"
    }
}
