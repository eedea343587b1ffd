/*
 * Holds an app question: its id, order, selection type, text and list of Answer choices.
 */
package com.lorsatia.appsupport.questionnaire.model

import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@StabilityInferred(parameters = 0)
data class Question(
    val id: Int,
    val order: Int,
    val type: QuestionType,
    val text: String,
    val answers: List<Answer>
) {
    /**
     * Moshi matches these constants by exact name, so any other type string fails parsing.
     */
    @JsonClass(generateAdapter = false)
    enum class QuestionType {
        SINGLESELECT, MULTISELECT
    }
}
