package com.lorsatia.appsupport.questionnaire.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

@Suppress("unused")
internal class QuestionJsonAdapter(moshi: Moshi) : JsonAdapter<Question>() {
  init {
    // There are six keys, indexed in declaration order; input_type is the JSON key for inputType.
    @Suppress("JoinDeclarationAndAssignment")
val options = JsonReader.Options.of(
      "qorder",
      "option",
      "input_type",
      "question",
      "tag",
      "qid"
    )
  
  
        @Suppress("JoinDeclarationAndAssignment")
        val intAdapter = moshi.adapter<Int>(Int::class.javaPrimitiveType!!, emptySet(), "qorder")
    
        @Suppress("JoinDeclarationAndAssignment")
        val listOfOptionAdapter = moshi.adapter<List<Option>>(Types.newParameterizedType(List::class.java, Option::class.java), emptySet(), "option")
    
        // This adapter covers inputType, question and tag; intAdapter likewise covers qorder and
        // qid.
        @Suppress("JoinDeclarationAndAssignment")
        val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "inputType")
  
        }
}
