package com.lorsatia.appsupport.questionnaire.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The survey server's answer to posted answers.
 */
@JsonClass(generateAdapter = true)
internal data class SubmitAnswersResponseBody(
    @Json(name = "status")
    val status: Int,
)
