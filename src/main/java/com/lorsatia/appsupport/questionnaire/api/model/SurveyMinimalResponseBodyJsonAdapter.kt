package com.lorsatia.appsupport.questionnaire.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi

@Suppress("unused")
internal class SurveyMinimalResponseBodyJsonAdapter(moshi: Moshi) : JsonAdapter<SurveyMinimalResponseBody>() {
  init {
    // Index 0 is status and 1 is server_ts; reordering the keys shifts these indices.
    @Suppress("JoinDeclarationAndAssignment")
val options = JsonReader.Options.of(
      "status",
      "server_ts"
    )
  
  
        @Suppress("JoinDeclarationAndAssignment")
        val intAdapter = moshi.adapter<Int>(Int::class.javaPrimitiveType!!, emptySet(), "status")
    
        // The label names the Kotlin property, not the JSON key server_ts.
        @Suppress("JoinDeclarationAndAssignment")
        val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "serverTimestamp")
  
        }
}
