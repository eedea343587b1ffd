package com.lorsatia.appsupport.questionnaire.model

import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi

@Suppress("unused")
@StabilityInferred(parameters = 0)
internal class AnswerJsonAdapter(moshi: Moshi) : JsonAdapter<Answer>() {
  init {
    // Keys must stay equal to the property names, since Answer has no @Json.
    @Suppress("JoinDeclarationAndAssignment")
    val options = JsonReader.Options.of(
      "tag",
      "text"
    )
  
  
  
    @Suppress("JoinDeclarationAndAssignment")
    val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "tag")

  }
}
