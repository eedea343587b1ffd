/*
 * Asks the user to exempt the app from battery optimization, then routes on to the hibernation,
 * survey or summary screen. onCreate adds the entry "0" to the in_app_battery_dialogs_shown set
 * and reads the onboarding, consent and hibernation flags once. It then wires two buttons: "later"
 * stores a skip flag and routes at once, and "allow" opens a system settings screen whose result
 * comes back through onActivityResult into navigateNext. onResume closes the screen, or starts the
 * survey, whenever the exemption is already in place. consentStore and hibernationFlow are
 * lateinit and must be set before onCreate reads them.
 */
package com.velnovel.android.mdm.client.common.activity

import app.analytics.SyncStatusManager
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import com.velnovel.android.mdm.R
import com.velnovel.android.mdm.client.common.activity.hibernation.HibernationActivity
import com.velnovel.android.mdm.client.common.activity.summary.SummaryActivity
import com.velnovel.android.mdm.client.common.utils.FirebaseEventsEnum
import com.velnovel.android.mdm.client.common.view.OnBoardingTextView
import com.velnovel.android.mdm.service.utils.BatteryOptimizer
import concurrent.BlockingRunner
import app.consent3.ConsentManager
import listeners.BatteryWhitelistActivityBase
import app.hibernationflow.HibernationDisableFlow
import app.utils.shouldShowHibernationFlow
import java.util.HashSet

open class BatteryWhitelistActivity : BatteryWhitelistActivityBase() {

    lateinit var hibernationFlow: HibernationDisableFlow

    lateinit var consentStore: ConsentManager

    lateinit var stepIndicator: OnBoardingTextView
    var isOnboardingFlow: Boolean = false
    var hasConsent = false
    var hibernationDisabled = false

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_battery_whitelist)


        // Use shared preferences set for in_app_battery_dialogs_shown
        val prefs = getSharedPreferences("mdm_preferences", MODE_PRIVATE)
        BatteryOptimizer.getWhitelistStateDetailed(this)
        BatteryOptimizer.getWhitelistState(this)
        val shownDialogFlags =
            HashSet<String>(prefs.getStringSet("in_app_battery_dialogs_shown", HashSet()))
        shownDialogFlags.add(0.toString())
        prefs.edit().putStringSet("in_app_battery_dialogs_shown", shownDialogFlags).apply()

        // Onboarding flow: app version unchanged and onboarding not yet complete
        isOnboardingFlow = !isMdmVersionChanged && !isOnboardingComplete

        // Blocks until the consent state is read. A null state counts as no consent.
        hasConsent = BlockingRunner.execute { consentStore.getConsentState()?.interestBasedAdvertising ?: false }
        // Read only once, so navigateNext routes on these flags as they stood at creation.
        hibernationDisabled = hibernationFlow.shouldShowHibernationFlow()

        stepIndicator = findViewById<OnBoardingTextView>(R.id.battery_stepper_indicator)!!
        // The extra defaults to true when it is absent.
        stepIndicator.updateStepIndicator(
            intent.getBooleanExtra(
                "extra.show.onboarding.step.count",
                true
            )
        )

        val btnNegative = findViewById<View>(R.id.btn_negative)!!
        btnNegative.setOnClickListener {
            if (isOnboardingFlow) {
                logEvent(FirebaseEventsEnum.EVENT_BATTERY_OPTIMIZATION_ON_BOARDING_LATER_CLICKED)
            } else {
                logEvent(FirebaseEventsEnum.EVENT_BATTERY_OPTIMIZATION_LATER_CLICKED)
            }
            // Records the skip as "1", then routes onward and closes this screen.
            controller!!.syncUpdatePreference(
                "onboarding.battery.optimization.ignored",
                "1"
            )
            navigateNext()
            finish()
        }


        val btnPositive = findViewById<View>(R.id.btn_positive)!!
        btnPositive.setOnClickListener {
            if (isOnboardingFlow) {
                logEvent(FirebaseEventsEnum.EVENT_BATTERY_OPTIMIZATION_ON_BOARDING_ALLOW_CLICKED)
            } else {
                logEvent(FirebaseEventsEnum.EVENT_BATTERY_OPTIMIZATION_ALLOW_CLICKED)
            }

            try {
                val ignoreIntent = Intent()
                // If the app is already exempt, the list of optimization exemptions opens;
                // otherwise the system dialog that asks to exempt this package opens. Both intents
                // carry the package URI.
                if (BatteryOptimizer.isIgnoringBatteryOptimizations(applicationContext)) {
                    ignoreIntent.action = Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS
                } else {
                    ignoreIntent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                }
                ignoreIntent.data = Uri.parse("package:$packageName")
                startActivityForResult(ignoreIntent, REQUEST_CODE)
            } catch (e: ActivityNotFoundException) {
                startActivityForResult(Intent(Settings.ACTION_SETTINGS), REQUEST_CODE)
            }
        }
    }

    fun navigateNext() {
        // The step advances only with consent, but the routing below runs either way.
        if (hasConsent) {
            stepIndicator.advanceStep()
        }

        when {
            isOnboardingFlow && hibernationDisabled -> {
                // The survey on the hibernation screen is offered only with consent.
                val showHibernationSurvey = hasConsent
                val intent = Intent(this, HibernationActivity::class.java)
                intent.putExtra("SHOULD_SHOW_SURVEY", showHibernationSurvey)
                intent.putExtra("IS_NEW_USER", true)
                startActivity(intent)
            }
            isOnboardingFlow && hasConsent -> {
                launchSurvey()
            }
            else -> {
                val intent = Intent(this, SummaryActivity::class.java)
                // Together these flags start the summary in a fresh task and drop this screen and
                // everything beneath it.
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
                        or Intent.FLAG_ACTIVITY_CLEAR_TOP
                        or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        or Intent.FLAG_ACTIVITY_NEW_TASK
                )
                startActivity(intent)

            }

        }
    }

    /**
     * Stores SyncStatusManager.newUserSurveyId under the survey ID key, then starts the survey.
     * CLEAR_TASK with NEW_TASK empties the current task first.
     */
    fun launchSurvey() {
        getSharedPreferences("mdm_preferences", MODE_PRIVATE)
            .edit()
            .putInt(
                "OnboardingQuestionnaireSurveyID",
                SyncStatusManager.newUserSurveyId
            )
            .apply()


        val intent = Intent(
            applicationContext, SurveyActivity::class.java
        )

        intent.putExtra(
            "survey.show.all.set", true
        )

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("extra.show.onboarding.step.count", true)
        startActivity(intent)
    }

    final override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code from settings routes on. Whether the exemption was granted is checked in
        // onResume, which Android calls after onActivityResult.
        if (requestCode == REQUEST_CODE) {
            navigateNext()
        }
    }

    final override fun onResume() {
        super.onResume()

        // This also holds on the first resume if the app was exempt before the screen opened, so
        // the screen then closes at once.
        if (BatteryOptimizer.isIgnoringBatteryOptimizations(this)) {
            // The survey replaces finishing only when the caller asked for the fallback and
            // consent was given.
            if (intent.getBooleanExtra("extra.boolean.survey.fallback", false) && hasConsent) {
                launchSurvey()
            } else {
                finish()
            }
        }


    }

    /**
     * Empty and final, so this screen adds no consent fragment when the hook is called.
     */
    final override fun showConsentFragment() {}

    companion object {
        private const val REQUEST_CODE = 1002
    }
}
