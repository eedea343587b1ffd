package com.lorsatia.appsupport.questionnaire.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

@Suppress("unused")
internal class SurveyResponseBodyJsonAdapter(moshi: Moshi) : JsonAdapter<SurveyResponseBody>() {
  init {
    // There are five keys but only three adapters, because fields of the same type share one.
    @Suppress("JoinDeclarationAndAssignment")
val options = JsonReader.Options.of(
            "status",
      "server_ts",
      "language",
      "questions",
      "sid"
)
  
  
        @Suppress("JoinDeclarationAndAssignment")
        val intAdapter = moshi.adapter<Int>(Int::class.javaPrimitiveType!!, emptySet(), "status")
    
        // The serverTimestamp label only names the first property using this adapter in lookup
        // errors.
        @Suppress("JoinDeclarationAndAssignment")
        val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "serverTimestamp")
    
        @Suppress("JoinDeclarationAndAssignment")
        val listOfQuestionAdapter = moshi.adapter<List<Question>>(Types.newParameterizedType(List::class.java, Question::class.java), emptySet(), "questions")
  
        }
}
