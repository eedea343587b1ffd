/*
 * Maps the app-side Question to and from a JSON object keyed by its property names: id, order,
 * type, text and answers. fromJson walks the object once and dispatches each name, by its options
 * index, to the int, enum, string or List<Answer> adapter that the constructor obtains from moshi.
 * It skips other keys and, after endObject, demands all five values. toJson writes the same five
 * keys in that order, so its output parses back to an equal Question.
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
internal class QuestionJsonAdapter(moshi: Moshi) : JsonAdapter<Question>() {
    /**
     * Positions 0 to 4 must stay aligned with the when branches in fromJson.
     */
    @Suppress("JoinDeclarationAndAssignment")
    val options = JsonReader.Options.of(
      "id",
      "order",
      "type",
      "text",
      "answers"
    )
  
  
  
    /**
     * Shared by id and order.
     */
    @Suppress("JoinDeclarationAndAssignment")
    val intAdapter = moshi.adapter<Int>(Int::class.javaPrimitiveType!!, emptySet(), "id")

  
  
    /**
     * Reads and writes the enum by constant name. An unrecognised type string throws from fromJson
     * before the rest of the object is read.
     */
    @Suppress("JoinDeclarationAndAssignment")
    val questionTypeAdapter = moshi.adapter<Question.QuestionType>(Question.QuestionType::class.java, emptySet(), "type")

  
  
    @Suppress("JoinDeclarationAndAssignment")
    val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "text")

  
  
    @Suppress("JoinDeclarationAndAssignment")
    val listOfAnswerAdapter = moshi.adapter<List<Answer>>(Types.newParameterizedType(List::class.java, Answer::class.java), emptySet(), "answers")

  override fun toString(): String = "GeneratedJsonAdapter(Question)"

  override fun fromJson(reader: JsonReader): Question {
    var id: Int? = null
    var order: Int? = null
    var type: Question.QuestionType? = null
    var text: String? = null
    var answers: List<Answer>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
        1 -> order = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'order' was null at ${reader.path}")
        // Example: "type":"SINGLESELECT" gives QuestionType.SINGLESELECT, while a lower-case
        // "singleselect" does not match and throws.
        2 -> type = questionTypeAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'type' was null at ${reader.path}")
        3 -> text = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'text' was null at ${reader.path}")
        // An empty answers array is accepted and yields an empty list; only null or an absent key
        // causes a failure.
        4 -> answers = listOfAnswerAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'answers' was null at ${reader.path}")
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The property checks run in argument order, so with several keys absent the message names id
    // first.
    return Question(
      id = id ?: throw JsonDataException("Required value 'id' (id) missing at ${reader.path}"),
      order = order ?: throw JsonDataException("Required value 'order' (order) missing at ${reader.path}"),
      type = type ?: throw JsonDataException("Required value 'type' (type) missing at ${reader.path}"),
      text = text ?: throw JsonDataException("Required value 'text' (text) missing at ${reader.path}"),
      answers = answers ?: throw JsonDataException("Required value 'answers' (answers) missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value_: Question?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("order")
    intAdapter.toJson(writer, value_.order)
    writer.name("type")
    // The enum goes out as its constant name, which questionTypeAdapter accepts again on read.
    questionTypeAdapter.toJson(writer, value_.type)
    writer.name("text")
    stringAdapter.toJson(writer, value_.text)
    writer.name("answers")
    listOfAnswerAdapter.toJson(writer, value_.answers)
    writer.endObject()
  }
}
