package com.lorsatia.appsupport.questionnaire.model

import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

@Suppress("unused")
@StabilityInferred(parameters = 0)
internal class QuestionnaireJsonAdapter(moshi: Moshi) : JsonAdapter<Questionnaire>() {
  init {
    @Suppress("JoinDeclarationAndAssignment")
    val options = JsonReader.Options.of(
      "id",
      "languageCode",
      "questions"
    )
  
  
  
    @Suppress("JoinDeclarationAndAssignment")
    val intAdapter = moshi.adapter<Int>(Int::class.javaPrimitiveType!!, emptySet(), "id")

  
  
    @Suppress("JoinDeclarationAndAssignment")
    val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "languageCode")

  
  
    // List elements resolve to model.Question in this package, not api.model.Question.
    @Suppress("JoinDeclarationAndAssignment")
    val listOfQuestionAdapter = moshi.adapter<List<Question>>(Types.newParameterizedType(List::class.java, Question::class.java), emptySet(), "questions")

  }
}
