package api

import app.http.ResponseListener
import app.network2.HttpRequestRunner
import com.lorsatia.appsupport.questionnaire.api.model.SurveyMinimalResponseBody
import com.lorsatia.appsupport.questionnaire.api.model.SurveyResponseBody
import com.lorsatia.appsupport.questionnaire.model.Answer
import com.lorsatia.appsupport.questionnaire.model.Question
import com.lorsatia.appsupport.questionnaire.model.Questionnaire
import json.JsonUtils
import org.json.JSONObject
import resource.Resource
import sdk.SdkClient
import viewmodel.QuestionnaireRepository

/**
 * Answer to the device bind: once the server bound the device, asks it for the survey in the given
 * language, keeps the questionnaire made of it in the cache and publishes it (status 0); a refusal
 * or failure publishes status 3.
 */
class QuestionnaireRequestCallback(
    private val client: SdkClient,
    private val surveyId: Int,
    private val languageCode: String,
    private val repository: QuestionnaireRepository
) : ResponseListener {

    override fun onPacket(responseType: Int, data: ByteArray): Boolean {
        val bind = JsonUtils.fromJson(SurveyMinimalResponseBody::class.java, String(data))
        if (bind?.status != 200) {
            onPacketSent(responseType, data)
            return true
        }
        val body = JSONObject().put("sid", surveyId).put("did", client.installationId).put("language", languageCode)
        val request = client.requestFactory.buildPostRequest("2014-07-16", "survey", HashMap<String, String>(), body.toString(), surveyListener)
        // Already on the request thread: the survey request runs here, after the bind.
        HttpRequestRunner.RequestTask(request, null).doInBackground()
        return true
    }

    override fun onPacketSent(requestType: Int, data: ByteArray) {
        repository.questionnaire.postValue(Resource(3, null))
    }

    override fun onClose() {
    }

    private val surveyListener = object : ResponseListener {
        override fun onPacket(responseType: Int, data: ByteArray): Boolean {
            val survey = JsonUtils.fromJson(SurveyResponseBody::class.java, String(data))
            if (survey?.status != 200) {
                onPacketSent(responseType, data)
                return true
            }
            val questionnaire = try {
                Questionnaire(survey.sid, survey.language, survey.questions.map { question ->
                    Question(question.qid, question.qorder, Question.QuestionType.valueOf(question.inputType.uppercase()),
                        question.question, question.option.map { Answer(it.tag, it.value) })
                })
            } catch (e: IllegalArgumentException) {
                null
            }
            if (questionnaire == null) {
                onPacketSent(responseType, data)
            } else {
                repository.cache.store(questionnaire)
                repository.questionnaire.postValue(Resource(0, questionnaire))
            }
            return true
        }

        override fun onPacketSent(requestType: Int, data: ByteArray) {
            repository.questionnaire.postValue(Resource(3, null))
        }

        override fun onClose() {
        }
    }
}
