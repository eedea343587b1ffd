/*
 * Describes one question in JSON form: its ordering number qorder, its Option list, an input_type
 * string, the question text, a tag and qid, all required.
 */
package com.lorsatia.appsupport.questionnaire.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class Question(
    @Json(name = "qorder")
    val qorder: Int,
    @Json(name = "option")
    val option: List<Option>,
    @Json(name = "input_type")
    val inputType: String,
    @Json(name = "question")
    val question: String,
    @Json(name = "tag")
    val tag: String,
    @Json(name = "qid")
    val qid: Int,
)
