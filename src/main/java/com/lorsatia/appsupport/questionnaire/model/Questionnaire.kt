/*
 * Bundles a questionnaire id, its language code and its ordered list of Question items.
 */
package com.lorsatia.appsupport.questionnaire.model

import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@StabilityInferred(parameters = 0)
data class Questionnaire(
    val id: Int,
    val languageCode: String,
    val questions: List<Question>,
)
