/*
 * Serializes the app-side Answer as a JSON object with the string fields tag and text. The
 * property names serve as keys because the class declares no @Json renames. fromJson fills tag or
 * text according to the options index, skips other keys, and requires both after endObject. toJson
 * writes tag and then text through one shared string adapter.
 */
package com.lorsatia.appsupport.questionnaire.model

import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("unused")
@StabilityInferred(parameters = 0)
internal class AnswerJsonAdapter(moshi: Moshi) : JsonAdapter<Answer>() {
    @Suppress("JoinDeclarationAndAssignment")
    val options = JsonReader.Options.of(
      "tag",
      "text"
    )
  
  
  
    /**
     * One adapter handles both fields; the label tag does not limit its use to that property.
     */
    @Suppress("JoinDeclarationAndAssignment")
    val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "tag")

  override fun toString(): String = "GeneratedJsonAdapter(Answer)"

  override fun fromJson(reader: JsonReader): Answer {
    var tag: String? = null
    var text: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Example: {"tag":"a","text":"Yes","x":1} gives Answer("a", "Yes") with x skipped. By
        // contrast, {"tag":null} throws here straight away rather than at the later missing-text
        // check.
        0 -> tag = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'tag' was null at ${reader.path}")
        1 -> text = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'text' was null at ${reader.path}")
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both checks happen only once the object is closed, so the keys may appear in either order.
    return Answer(
      tag = tag ?: throw JsonDataException("Required value 'tag' (tag) missing at ${reader.path}"),
      text = text ?: throw JsonDataException("Required value 'text' (text) missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value_: Answer?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("tag")
    stringAdapter.toJson(writer, value_.tag)
    writer.name("text")
    stringAdapter.toJson(writer, value_.text)
    writer.endObject()
  }
}
