/*
 * Converts Questionnaire to and from a JSON object with the keys id, languageCode and questions.
 * fromJson loops over the object's names, stores each known value in a nullable local by its
 * options index, and skips unknown keys. It delegates the questions array to the List<Question>
 * adapter. Only after endObject are the three values checked and the Questionnaire built. toJson
 * writes the keys in the same order, producing JSON that fromJson accepts.
 */
package com.lorsatia.appsupport.questionnaire.model

import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

@Suppress("unused")
@StabilityInferred(parameters = 0)
internal class QuestionnaireJsonAdapter(moshi: Moshi) : JsonAdapter<Questionnaire>() {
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

  
  
    /**
     * Any error in a nested question propagates out of this adapter, so one malformed question
     * fails the whole questionnaire.
     */
    @Suppress("JoinDeclarationAndAssignment")
    val listOfQuestionAdapter = moshi.adapter<List<Question>>(Types.newParameterizedType(List::class.java, Question::class.java), emptySet(), "questions")

  override fun toString(): String = "GeneratedJsonAdapter(Questionnaire)"

  override fun fromJson(reader: JsonReader): Questionnaire {
    var id: Int? = null
    var languageCode: String? = null
    var questions: List<Question>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
        1 -> languageCode = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'languageCode' was null at ${reader.path}")
        // A questions value of [] is accepted and gives an empty list.
        2 -> questions = listOfQuestionAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'questions' was null at ${reader.path}")
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"id":3,"languageCode":"en"} ends the loop with questions still null, so
    // construction throws here and the message names questions.
    return Questionnaire(
      id = id ?: throw JsonDataException("Required value 'id' (id) missing at ${reader.path}"),
      languageCode = languageCode ?: throw JsonDataException("Required value 'languageCode' (languageCode) missing at ${reader.path}"),
      questions = questions ?: throw JsonDataException("Required value 'questions' (questions) missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value_: Questionnaire?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("languageCode")
    stringAdapter.toJson(writer, value_.languageCode)
    writer.name("questions")
    // Each question is written through the same list adapter that fromJson uses, keeping the
    // nested format symmetric.
    listOfQuestionAdapter.toJson(writer, value_.questions)
    writer.endObject()
  }
}
