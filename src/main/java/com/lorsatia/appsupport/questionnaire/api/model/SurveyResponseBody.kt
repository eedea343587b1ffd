package com.lorsatia.appsupport.questionnaire.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The survey server's answer to a survey request: its status, the survey's language and questions.
 */
@JsonClass(generateAdapter = true)
internal data class SurveyResponseBody(
    @Json(name = "status")
    val status: Int,
    @Json(name = "server_ts")
    val serverTimestamp: String,
    @Json(name = "language")
    val language: String,
    @Json(name = "questions")
    val questions: List<Question>,
    @Json(name = "sid")
    val sid: Int,
)
