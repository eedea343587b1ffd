package viewmodel

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.http.ResponseListener
import app.network2.HttpRequestRunner
import com.lorsatia.appsupport.questionnaire.api.model.SubmitAnswersResponseBody
import com.lorsatia.appsupport.questionnaire.model.Question
import com.lorsatia.appsupport.questionnaire.model.Questionnaire
import json.JsonUtils
import org.json.JSONArray
import org.json.JSONObject
import resource.Resource
import sdk.SdkClients

/** One page of the questionnaire: 0 the welcome page, 1 a question, 2 the thanks page. */
class SurveyStep(val type: Int, val question: Question? = null)

/** A value handed out once: value() gives it the first time and null after. */
class Event<T>(private val content: T) {
    private var handled = false

    @Synchronized
    fun value(): T? = if (handled) null else content.also { handled = true }
}

/**
 * The questionnaire's pages, the one shown, and the step it publishes. The step is posted, so a
 * screen observing the load result first shows what that result asks before the step's page.
 */
class Navigator {
    var steps: List<SurveyStep> = emptyList()
    var position = 0
    val current = MutableLiveData<SurveyStep?>()
    val progress = MutableLiveData(0)

    fun refresh() {
        val step = steps.getOrNull(position) ?: return
        progress.postValue(if (steps.size > 1) position * 100 / steps.lastIndex else 0)
        current.postValue(step)
    }
}

/** Stored questionnaires and the ids of surveys whose answers were accepted. */
class QuestionnaireCache(context: Context) {
    val preferences: SharedPreferences = context.getSharedPreferences("as_questionnaire", Context.MODE_PRIVATE)

    fun store(questionnaire: Questionnaire) {
        preferences.edit()
            .putInt("survey_key", questionnaire.id)
            .putString("survey_language", questionnaire.languageCode)
            .putLong("survey_timestamp", System.currentTimeMillis())
            .putString("survey", JsonUtils.toJson(Questionnaire::class.java, questionnaire))
            .apply()
    }

    fun markSubmitted(surveyId: Int) {
        val submitted = HashSet(preferences.getStringSet("successful_submissions", null) ?: emptySet())
        submitted.add(surveyId.toString())
        preferences.edit().putStringSet("successful_submissions", submitted).apply()
    }
}

class QuestionnaireRepository(val context: Context) {
    val cache = QuestionnaireCache(context)
    val questionnaire = MutableLiveData<Resource<Questionnaire>>()
}

/**
 * The questionnaire screen's state: the questionnaire being loaded, its pages, the answers given,
 * and the request to close with or without the answers accepted.
 */
class QuestionnaireViewModel(application: Application) : AndroidViewModel(application) {
    val context: Context get() = getApplication()
    val repository = QuestionnaireRepository(application)
    val questionnaire: LiveData<Resource<Questionnaire>> get() = repository.questionnaire
    val navigator = Navigator()
    val currentStep: LiveData<SurveyStep?> get() = navigator.current
    val progress: LiveData<Int> get() = navigator.progress
    val closeEvent = MutableLiveData<Event<Boolean>>()

    /** The chosen answer values by question id. */
    val answers = LinkedHashMap<Int, List<String>>()
    var lastDrawnQuestionId = 0

    private val loaded = Observer<Resource<Questionnaire>> { result ->
        val data = result?.data
        if (result?.status == 0 && data != null) {
            navigator.steps = listOf(SurveyStep(0)) +
                data.questions.sortedBy { it.order }.map { SurveyStep(1, it) } + SurveyStep(2)
            navigator.position = 0
            lastDrawnQuestionId = 0
            navigator.refresh()
        }
    }

    init {
        repository.questionnaire.observeForever(loaded)
    }

    override fun onCleared() {
        repository.questionnaire.removeObserver(loaded)
    }

    /** Shows the page at the given position (the questions follow the welcome page). */
    fun drawQuestion(position: Int) {
        lastDrawnQuestionId = position
        navigator.position = position
        navigator.refresh()
    }

    fun skipQuestionnaire() = exit(false)

    /** Posts the answers; the screen closes as completed once the server accepted them. */
    fun endQuestionnaire() {
        val questionnaire = repository.questionnaire.value?.data ?: return exit(false)
        val client = SdkClients.create(context, SdkClients.defaultOptions(context))
        val given = JSONArray()
        answers.forEach { (qid, values) -> given.put(JSONObject().put("qid", qid).put("answer", JSONArray(values))) }
        val body = JSONObject().put("sid", questionnaire.id).put("did", client.installationId)
            .put("language", questionnaire.languageCode).put("answers", given)
        val listener = object : ResponseListener {
            override fun onPacket(responseType: Int, data: ByteArray): Boolean {
                val reply = JsonUtils.fromJson(SubmitAnswersResponseBody::class.java, String(data))
                val accepted = reply?.status == 200
                if (accepted) repository.cache.markSubmitted(questionnaire.id)
                closeEvent.postValue(Event(accepted))
                return true
            }

            override fun onPacketSent(requestType: Int, data: ByteArray) {
                closeEvent.postValue(Event(false))
            }

            override fun onClose() {
            }
        }
        val request = client.requestFactory.buildPostRequest("2014-07-16", "survey", HashMap<String, String>(), body.toString(), listener)
        HttpRequestRunner.RequestTask(request, null).execute()
    }

    fun exit(completed: Boolean) {
        closeEvent.value = Event(completed)
    }
}
