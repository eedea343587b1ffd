/*
 * Holds two required strings, tag and value, read from JSON keys of the same names.
 */
package com.lorsatia.appsupport.questionnaire.api.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class Option(
    @Json(name = "tag")
    val tag: String,
    @Json(name = "value")
    val value: String,
)
