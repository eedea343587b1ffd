/*
 * Pairs a tag with a text string; both are required and use their property names as JSON keys.
 */
package com.lorsatia.appsupport.questionnaire.model

import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@StabilityInferred(parameters = 0)
data class Answer(
    val tag: String,
    val text: String,
)
