package com.lorsatia.appsupport.questionnaire.model

import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

@Suppress("unused")
@StabilityInferred(parameters = 0)
internal class QuestionJsonAdapter(moshi: Moshi) : JsonAdapter<Question>() {
  init {
    @Suppress("JoinDeclarationAndAssignment")
    val options = JsonReader.Options.of(
      "id",
      "order",
      "type",
      "text",
      "answers"
    )
  
  
  
    // This adapter serves both id and order; the id label only appears in lookup errors.
    @Suppress("JoinDeclarationAndAssignment")
    val intAdapter = moshi.adapter<Int>(Int::class.javaPrimitiveType!!, emptySet(), "id")

  
  
    // New enum constants need no change here, because the enum adapter reads the constant names.
    @Suppress("JoinDeclarationAndAssignment")
    val questionTypeAdapter = moshi.adapter<Question.QuestionType>(Question.QuestionType::class.java, emptySet(), "type")

  
  
    @Suppress("JoinDeclarationAndAssignment")
    val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "text")

  
  
    // Elements are model.Answer from this package, not api.model.Answer.
    @Suppress("JoinDeclarationAndAssignment")
    val listOfAnswerAdapter = moshi.adapter<List<Answer>>(Types.newParameterizedType(List::class.java, Answer::class.java), emptySet(), "answers")

  }
}
