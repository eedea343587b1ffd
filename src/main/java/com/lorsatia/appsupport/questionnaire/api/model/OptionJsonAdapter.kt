/*
 * Reads and writes Option as a JSON object with the string fields tag and value. fromJson loops
 * over the object's names and uses the options index to choose which local to fill, skipping names
 * it does not recognise. After endObject it requires both locals to be set and throws
 * JsonDataException otherwise. One string adapter serves both fields, and toJson emits tag and
 * then value.
 */
package com.lorsatia.appsupport.questionnaire.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("unused")
internal class OptionJsonAdapter(moshi: Moshi) : JsonAdapter<Option>() {
    @Suppress("JoinDeclarationAndAssignment")
val options = JsonReader.Options.of(
      "tag",
      "value"
    )
  
  
        /**
         * Shared by both tag and value; the trailing name is only the label passed with the
         * lookup, not a restriction to tag.
         */
        @Suppress("JoinDeclarationAndAssignment")
        val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "tag")

  override fun toString(): String = "GeneratedJsonAdapter(Option)"

  override fun fromJson(reader: JsonReader): Option {
    var tag: String? = null
    var value: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> tag = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'tag' was null at ${reader.path}")
        // A JSON null for either field throws at once. A repeated key simply overwrites the
        // earlier value, so the last occurrence wins.
        1 -> value = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'value' was null at ${reader.path}")
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Option(
      tag = tag ?: throw JsonDataException("Required value 'tag' (tag) missing at ${reader.path}"),
      value = value ?: throw JsonDataException("Required value 'value' (value) missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value_: Option?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("tag")
    stringAdapter.toJson(writer, value_.tag)
    writer.name("value")
    stringAdapter.toJson(writer, value_.value)
    writer.endObject()
  }
}
