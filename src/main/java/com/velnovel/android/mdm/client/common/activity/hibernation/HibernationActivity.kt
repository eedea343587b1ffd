/*
 * Runs the hibernation-disable flow in a fragment container and decides where the user goes when
 * it ends. onCreate reads the new-user and survey extras, then starts the flow. onSessionStart,
 * onResume and onSessionEnd share two flags. onSessionStart sets both. onResume clears the
 * in-progress flag, reports the hibernation status once per session and may end the flow for new
 * users. onSessionEnd does nothing while a session is in progress.
 */
package com.velnovel.android.mdm.client.common.activity.hibernation

import app.analytics.AnalyticsTracker
import app.analytics.SyncStatusManager

import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.lifecycleScope

import app.hibernation.FragmentResultCallback
import app.hibernation.HibernationLauncherFactory
import app.hibernation.SessionCallbacks

import com.velnovel.android.mdm.R
import com.velnovel.android.mdm.client.common.activity.SurveyActivity
import com.velnovel.android.mdm.client.common.activity.summary.SummaryActivity
import com.velnovel.android.mdm.client.common.utils.FirebaseEventsEnum

import app.hibernationflow.HibernationStatusRepository
import app.hibernationflow.ShowHibernationDisableFlow

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import kotlinx.coroutines.launch

import app.hibernation.ui.HibernationFragmentListener

@AndroidEntryPoint
class HibernationActivity : Hilt_HibernationActivity(),
    SessionCallbacks {

    @Inject lateinit var shouldShowHibernationDisableFlow: ShowHibernationDisableFlow
    @Inject lateinit var isSystemHibernationEnabled: HibernationStatusRepository
    @Inject lateinit var factory: HibernationLauncherFactory
    @Inject lateinit var firebaseAnalyticsManager: AnalyticsTracker
    /**
     * Lazy, so the factory is only used after super.onCreate has injected it.
     */
    private val hibernationFlow : FragmentResultCallback by lazy {
        factory.create(activityResultRegistry, this, this)
    }
    /**
     * Set by onSessionStart and cleared in onResume; while it is true, onSessionEnd returns
     * without acting.
     */
    private var sessionInProgress = false
    private var shouldShowSurvey = false
    private var isNewUser = false
    /**
     * Lets the status be reported once, on the first resume after a session starts.
     */
    private var logHibernationStatus = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hibernation)
        intent?.let {
           shouldShowSurvey = it.getBooleanExtra(SHOULD_SHOW_SURVEY,false)
           isNewUser = it.getBooleanExtra(IS_NEW_USER,false)
        }
        supportFragmentManager.addFragmentOnAttachListener(
            HibernationFragmentListener(this)
        )
        // Needs isNewUser, so the extras must be read before this call.
        hibernationFlow.showHibernationDisableFlow(supportFragmentManager, R.id.hibernation_fragment_container, !isNewUser)
    }

    override fun onSessionStart() {
        logHibernationStatus = true
        sessionInProgress = true
    }

    override fun onSessionEnd() {
        if (!sessionInProgress){
           if(isNewUser && shouldShowSurvey ) {
               with(
                   getSharedPreferences(
                       "mdm_preferences",
                       MODE_PRIVATE
                   )
               ) {
                   // The default consent survey id is stored before SurveyActivity starts.
                   edit()
                       .putInt(
                           "OnboardingQuestionnaireSurveyID",
                           SyncStatusManager.DEFAULT_SURVEY_ID_FOR_CONSENT
                       )
                       .apply()
               }
               val intent = Intent(
                   applicationContext,
                   SurveyActivity::class.java
               )
               intent.putExtra("survey.show.all.set", true)
               // CLEAR_TASK together with NEW_TASK starts the survey in a fresh task, so back
               // cannot return to earlier screens.
               intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
               intent.putExtra("extra.show.onboarding.step.count",true)
               startActivity(intent)
               finish()
           } else if (isNewUser) {
               val intent = Intent(
                   this,
                   SummaryActivity::class.java
               )
               intent.addFlags(
                   Intent.FLAG_ACTIVITY_SINGLE_TOP or
               Intent.FLAG_ACTIVITY_CLEAR_TOP or
               Intent.FLAG_ACTIVITY_CLEAR_TASK or
               Intent.FLAG_ACTIVITY_NEW_TASK)
               startActivity(intent)
               finish()
            } else finish()
        }
    }

    override fun onSessionReset() {
        firebaseAnalyticsManager.logEvent(FirebaseEventsEnum.EVENT_SCREEN_ON_BOARDING_HIBERNATION)
    }

    override fun onResume() {
        super.onResume()
        // Coming back to the foreground ends a session, so a later onSessionEnd is no longer
        // ignored.
        sessionInProgress = false
        lifecycleScope.launch {
            if (logHibernationStatus) {
              // Runs the status report as a separate coroutine, so the flag reset and the check
              // below do not wait for it.
              lifecycleScope.launch { HibernationStatusTracker(this@HibernationActivity).run() }
                logHibernationStatus = false
            }
            // For a new user, once the flow no longer needs showing, this moves on through
            // onSessionEnd. The flag was just cleared, so that call is not skipped.
            if (!shouldShowHibernationDisableFlow(Unit) && isNewUser) onSessionEnd()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar's back icon also calls this, so up navigation simply closes the activity.
        finish()
        return true
    }
    companion object {
        private const val IS_NEW_USER = "IS_NEW_USER"
        private const val SHOULD_SHOW_SURVEY = "SHOULD_SHOW_SURVEY"

    }

}
