/*
 * Hosts a questionnaire flow for one survey ID. onCreate seeds the view model repository's
 * questionnaire LiveData with a status: loading, already submitted, a cached survey, or a network
 * fetch whose callback fills it later. Observers then swap fragments on the questionnaire status
 * and the current step, and close the activity with a result when closeEvent fires. Back presses
 * move the view model navigator's position instead of popping fragments.
 */
package com.lorsatia.appsupport.questionnaire

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import api.QuestionnaireRequestCallback
import com.lorsatia.appsupport.questionnaire.model.Questionnaire
import com.velnovel.android.mdm.R
import app.databinding.ProgressToolbarBindingBase
import app.questionnaire.QuestionnaireEndFragment
import app.questionnaire.QuestionnaireLoadingFragment
import app.questionnaire.QuestionnaireQuestionFragment
import app.questionnaire.QuestionnaireStartFragment
import app.network2.HttpRequestRunner
import json.JsonUtils
import org.json.JSONException
import app.util.PayloadBuilder
import resource.Resource
import sdk.SdkClients
import viewmodel.QuestionnaireViewModel

internal class QuestionnaireHostActivity : AppCompatActivity() {

    private lateinit var binding: ProgressToolbarBindingBase
    private val surveyViewModel: QuestionnaireViewModel by viewModels()

    /**
     * Each fragment replaces the container and is pushed onto the back stack. onBackPressed does
     * not call super, so back presses never pop this stack.
     */
    private fun showFragment(fragment: Fragment) {
        supportFragmentManager.commit {
            replace(R.id.fragment_container, fragment)
            addToBackStack(null)
        }
    }

    override fun onBackPressed() {
        with(surveyViewModel) {
            // Position 0 exits as not completed, the last index exits as completed, and a middle
            // position steps back, e.g. 2 of steps 0..3 becomes 1. With a single step, 0 matches
            // first, so it exits as not completed.
            when (navigator.position) {
                0 -> exit(false)
                navigator.steps.lastIndex -> exit(true)
                else -> {
                    navigator.position--
                    navigator.refresh()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ProgressToolbarBindingBase.inflate(layoutInflater)
            .also { setContentView(it.root) }

        // require throws IllegalArgumentException when extras are null or lack surveyId, so the -1
        // default below is never reached for a missing key.
        require(intent.extras?.containsKey("surveyId") == true) {
            "No survey ID supplied. Use QuestionnaireHostActivity.getLaunchIntent()."
        }

        with(surveyViewModel) {
            val surveyId = intent.getIntExtra("surveyId", -1)
            val languageCode = context.getString(R.string.iso639LanguageCode)
            val result = repository.questionnaire
            // Status 1 is set first, so observers see loading before any branch below replaces it.
            result.value = Resource(1, null)
            val cache = repository.cache
            val submissions = cache.preferences.getStringSet("successful_submissions", null) ?: emptySet()
            // A survey ID already in successful_submissions gets status 2, which the observer
            // turns into exit(false) with no fetch.
            if (submissions.contains(surveyId.toString())) {
                result.value = Resource(2, null)
            } else {
                val preferences = cache.preferences
                // A stored survey is reused for five minutes when ID and language match
                val cached = if (preferences.getInt("survey_key", -1) == surveyId &&
                    preferences.getString("survey_language", null) == languageCode &&
                    preferences.getLong("survey_timestamp", 0L) >= System.currentTimeMillis() - 300000
                ) {
                    // With the timestamp limit of now minus 300000 ms, a survey stored at time
                    // 1000000 stays valid until the clock passes 1300000.
                    JsonUtils.fromJson(Questionnaire::class.java, preferences.getString("survey", null))
                } else {
                    null
                }
                if (cached != null) {
                    // A cache hit sets status 0 with the parsed survey, which the observer still
                    // treats as loading.
                    result.value = Resource(0, cached)
                } else {
                    val repositoryContext = repository.context
                    // On a miss, a fresh SDK client built from the repository context sends a
                    // device payload, and QuestionnaireRequestCallback receives the outcome.
                    val client = SdkClients.create(repositoryContext, SdkClients.defaultOptions(repositoryContext))
                    val clientContext = client.context
                    val callback = QuestionnaireRequestCallback(client, surveyId, languageCode, repository)
                    val payload = try {
                        val packageInfo = clientContext.packageManager.getPackageInfo(clientContext.packageName, 0)
                        PayloadBuilder.buildDevicePayload(
                            clientContext, client.installationId, languageCode,
                            client.applicationKey, packageInfo.versionName ?: ""
                        )
                    } catch (e: JSONException) {
                        // Either payload failure reports -1 with an empty body to the callback and
                        // leaves payload null, so no request is sent.
                        callback.onPacketSent(-1, ByteArray(0))
                        null
                    } catch (e: PackageManager.NameNotFoundException) {
                        callback.onPacketSent(-1, ByteArray(0))
                        null
                    }
                    if (payload != null) {
                        // The post goes to "device_bind" with an empty map and the payload's JSON
                        // text as body.
                        val request = client.requestFactory.buildPostRequest(
                            "2014-07-16", "device_bind", HashMap<String, String>(), payload.toString(), callback
                        )
                        // The response is handled in the callback, not here; onCreate continues
                        // without waiting.
                        HttpRequestRunner.RequestTask(request, null).execute()
                    }
                }
            }
        }

        binding.lifecycleOwner = this
        binding.setProgress(surveyViewModel.progress)

        // The toolbar is hidden unless the theme sets as_dq_visible_toolbar to true. The typed
        // array is recycled in finally even if the read throws.
        val attributes = theme.obtainStyledAttributes(intArrayOf(R.attr.as_dq_visible_toolbar))
        try {
            binding.toolbar.visibility = if (attributes.getBoolean(0, false)) View.VISIBLE else View.GONE
        } finally {
            attributes.recycle()
        }

        surveyViewModel.questionnaire.observe(this) { result ->
            when (result?.status) {
                // null, 0 and 1 show the loading fragment, 2 and 3 close as not completed, and any
                // other status does nothing.
                null, 0, 1 -> showFragment(QuestionnaireLoadingFragment())
                2 -> surveyViewModel.exit(false)
                3 -> surveyViewModel.exit(false)
            }
        }

        surveyViewModel.currentStep.observe(this) { step ->
            if (step != null) {
                // Types 0, 1 and 2 map to the start, question and end fragments. Type 1 needs a
                // non-null question, and any other type throws.
                val fragment = when (step.type) {
                    0 -> QuestionnaireStartFragment()
                    1 -> QuestionnaireQuestionFragment().apply { arguments = bundleOf("questionId" to step.question!!.id) }
                    2 -> QuestionnaireEndFragment()
                    else -> throw IllegalArgumentException("Unknown SurveyStep type: ${step.type}")
                }
                showFragment(fragment)
            }
        }

        surveyViewModel.closeEvent.observe(this) { status ->
            status?.value()?.let { completed ->
                setResult(if (completed) RESULT_OK else RESULT_CANCELED)
                finish()
            }
        }
    }

    companion object {
        /**
         * Builds the intent carrying the surveyId extra that onCreate requires.
         */
        fun getLaunchIntent(context: Context, surveyId: Int): Intent =
            Intent(context, QuestionnaireHostActivity::class.java).putExtra("surveyId", surveyId)
    }
}
