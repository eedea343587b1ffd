package com.lorsatia.appsupport.questionnaire.api.model

import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi

@Suppress("unused")
@StabilityInferred(parameters = 0)
internal class SubmitAnswersResponseBodyJsonAdapter(moshi: Moshi) : JsonAdapter<SubmitAnswersResponseBody>() {
  init {
    // With a single key, selectName yields index 0 for status and -1 for any other name.
    @Suppress("JoinDeclarationAndAssignment")
val options = JsonReader.Options.of(
      "status"
    )
  
  
        @Suppress("JoinDeclarationAndAssignment")
        val intAdapter = moshi.adapter<Int>(Int::class.javaPrimitiveType!!, emptySet(), "status")
  
        }
}
