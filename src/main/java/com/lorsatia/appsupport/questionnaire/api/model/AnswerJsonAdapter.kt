/*
 * Converts the api Answer to and from a JSON object with keys answer and qid. fromJson walks the
 * object one name at a time, matches each name against the options table, stores the value in a
 * nullable local, and builds Answer only after endObject. A field that is missing or null
 * therefore fails with a JsonDataException that names the reader path. toJson writes both keys in
 * a fixed order through the two delegate adapters that the constructor obtains from moshi.
 */
package com.lorsatia.appsupport.questionnaire.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

@Suppress("unused")
internal class AnswerJsonAdapter(moshi: Moshi) : JsonAdapter<Answer>() {
    /**
     * The positions in this list are the branch numbers in fromJson: 0 is answer and 1 is qid.
     * Reordering the list without changing the when branches would send values into the wrong
     * field.
     */
    @Suppress("JoinDeclarationAndAssignment")
val options = JsonReader.Options.of(
      "answer",
      "qid"
    )
  
  
        @Suppress("JoinDeclarationAndAssignment")
        val listOfStringAdapter = moshi.adapter<List<String>>(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "answer")
    
        @Suppress("JoinDeclarationAndAssignment")
        val intAdapter = moshi.adapter<Int>(Int::class.javaPrimitiveType!!, emptySet(), "qid")

  override fun toString(): String = "GeneratedJsonAdapter(Answer)"

  override fun fromJson(reader: JsonReader): Answer {
    var answer: List<String>? = null
    var qid: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> answer = listOfStringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'answer' was null at ${reader.path}")
        1 -> qid = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'qid' was null at ${reader.path}")
        -1 -> {
          // Both the name and the value of an unknown key are consumed, so extra fields neither
          // fail the parse nor leave the reader mid-entry.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Answer(
      answer = answer ?: throw JsonDataException("Required value 'answer' (answer) missing at ${reader.path}"),
      qid = qid ?: throw JsonDataException("Required value 'qid' (qid) missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value_: Answer?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("answer")
    listOfStringAdapter.toJson(writer, value_.answer)
    writer.name("qid")
    intAdapter.toJson(writer, value_.qid)
    writer.endObject()
  }
}
