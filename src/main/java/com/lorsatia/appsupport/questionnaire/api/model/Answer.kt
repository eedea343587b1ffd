/*
 * Carries a list of answer strings for the question numbered qid, under JSON keys answer and qid.
 */
package com.lorsatia.appsupport.questionnaire.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class Answer(
    @Json(name = "answer")
    val answer: List<String>,
    @Json(name = "qid")
    val qid: Int,
)
