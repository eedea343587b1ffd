/*
 * Converts SurveyResponseBody to and from a JSON object with five required keys: status,
 * server_ts, language, questions and sid. fromJson assigns each key's value to a nullable local
 * chosen by its index in options and skips unknown keys. The nested questions array is handed to
 * the List<Question> adapter obtained from moshi. After endObject every local must be set, or
 * JsonDataException is thrown naming both the property and the JSON key. toJson writes the same
 * JSON names in the same order.
 */
package com.lorsatia.appsupport.questionnaire.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

@Suppress("unused")
internal class SurveyResponseBodyJsonAdapter(moshi: Moshi) : JsonAdapter<SurveyResponseBody>() {
    /**
     * The index order drives the when in fromJson: 0 status, 1 server_ts, 2 language, 3 questions,
     * 4 sid. The int fields sit at 0 and 4, so a reordered list would hand strings to the int
     * adapter.
     */
    @Suppress("JoinDeclarationAndAssignment")
val options = JsonReader.Options.of(
            "status",
      "server_ts",
      "language",
      "questions",
      "sid"
)
  
  
        /**
         * Serves both status and sid.
         */
        @Suppress("JoinDeclarationAndAssignment")
        val intAdapter = moshi.adapter<Int>(Int::class.javaPrimitiveType!!, emptySet(), "status")
    
        /**
         * Serves both serverTimestamp and language.
         */
        @Suppress("JoinDeclarationAndAssignment")
        val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "serverTimestamp")
    
        @Suppress("JoinDeclarationAndAssignment")
        val listOfQuestionAdapter = moshi.adapter<List<Question>>(Types.newParameterizedType(List::class.java, Question::class.java), emptySet(), "questions")

  override fun toString(): String = "GeneratedJsonAdapter(SurveyResponseBody)"

  override fun fromJson(reader: JsonReader): SurveyResponseBody {
    var status: Int? = null
    var serverTimestamp: String? = null
    var language: String? = null
    var questions: List<Question>? = null
    var sid: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> status = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'status' was null at ${reader.path}")
        1 -> serverTimestamp = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'serverTimestamp' was null at ${reader.path}")
        2 -> language = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'language' was null at ${reader.path}")
        // A nested question that lacks any of its six required keys makes this call throw. That
        // failure aborts the whole body rather than dropping the one question.
        3 -> questions = listOfQuestionAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'questions' was null at ${reader.path}")
        4 -> sid = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'sid' was null at ${reader.path}")
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The checks run in argument order, so when several fields are missing the error names the
    // first of them, with status reported before server_ts.
    return SurveyResponseBody(
      status = status ?: throw JsonDataException("Required value 'status' (status) missing at ${reader.path}"),
      serverTimestamp = serverTimestamp ?: throw JsonDataException("Required value 'serverTimestamp' (server_ts) missing at ${reader.path}"),
      language = language ?: throw JsonDataException("Required value 'language' (language) missing at ${reader.path}"),
      questions = questions ?: throw JsonDataException("Required value 'questions' (questions) missing at ${reader.path}"),
      sid = sid ?: throw JsonDataException("Required value 'sid' (sid) missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value_: SurveyResponseBody?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("status")
    intAdapter.toJson(writer, value_.status)
    writer.name("server_ts")
    stringAdapter.toJson(writer, value_.serverTimestamp)
    writer.name("language")
    stringAdapter.toJson(writer, value_.language)
    writer.name("questions")
    listOfQuestionAdapter.toJson(writer, value_.questions)
    writer.name("sid")
    intAdapter.toJson(writer, value_.sid)
    writer.endObject()
  }
}
