package com.lorsatia.appsupport.questionnaire.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi

@Suppress("unused")
internal class OptionJsonAdapter(moshi: Moshi) : JsonAdapter<Option>() {
  init {
    @Suppress("JoinDeclarationAndAssignment")
val options = JsonReader.Options.of(
      "tag",
      "value"
    )
  
  
        // One String adapter covers both tag and value; the "tag" label only appears in lookup
        // errors.
        @Suppress("JoinDeclarationAndAssignment")
        val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "tag")
  
        }
}
