/*
 * Carries an integer status and a timestamp string, read from the JSON keys status and server_ts.
 */
package com.lorsatia.appsupport.questionnaire.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SurveyMinimalResponseBody(
    @Json(name = "status")
    val status: Int,
    @Json(name = "server_ts")
    val serverTimestamp: String,
)
