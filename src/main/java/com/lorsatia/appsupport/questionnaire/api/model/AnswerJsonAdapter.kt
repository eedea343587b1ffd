package com.lorsatia.appsupport.questionnaire.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

@Suppress("unused")
internal class AnswerJsonAdapter(moshi: Moshi) : JsonAdapter<Answer>() {
  init {
    // Order must match the property order, because selectName returns an index into this list.
    @Suppress("JoinDeclarationAndAssignment")
val options = JsonReader.Options.of(
      "answer",
      "qid"
    )
  
  
        @Suppress("JoinDeclarationAndAssignment")
        val listOfStringAdapter = moshi.adapter<List<String>>(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "answer")
    
        // javaPrimitiveType is never null for Int, so the !! cannot throw.
        @Suppress("JoinDeclarationAndAssignment")
        val intAdapter = moshi.adapter<Int>(Int::class.javaPrimitiveType!!, emptySet(), "qid")
  
        }
}
