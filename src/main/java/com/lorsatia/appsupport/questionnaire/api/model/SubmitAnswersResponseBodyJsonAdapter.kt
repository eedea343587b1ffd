/*
 * Converts SubmitAnswersResponseBody to and from a JSON object with a single required integer,
 * status. fromJson reads every key, keeps status when it appears and skips anything else. It
 * builds the body only after the object closes, so an absent or null status raises
 * JsonDataException with the reader path. toJson writes status alone.
 */
package com.lorsatia.appsupport.questionnaire.api.model

import androidx.compose.runtime.internal.StabilityInferred
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("unused")
@StabilityInferred(parameters = 0)
internal class SubmitAnswersResponseBodyJsonAdapter(moshi: Moshi) : JsonAdapter<SubmitAnswersResponseBody>() {
    @Suppress("JoinDeclarationAndAssignment")
val options = JsonReader.Options.of(
      "status"
    )
  
  
        /**
         * Resolves the primitive int adapter, so a fractional or non-numeric status fails during
         * parsing.
         */
        @Suppress("JoinDeclarationAndAssignment")
        val intAdapter = moshi.adapter<Int>(Int::class.javaPrimitiveType!!, emptySet(), "status")

  override fun toString(): String = "GeneratedJsonAdapter(SubmitAnswersResponseBody)"

  override fun fromJson(reader: JsonReader): SubmitAnswersResponseBody {
    var status: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // If status appears twice, the later value replaces the earlier one.
        0 -> status = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'status' was null at ${reader.path}")
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Reached only after the whole object has been consumed, so unknown keys that come after
    // status never cause a failure.
    return SubmitAnswersResponseBody(
      status = status ?: throw JsonDataException("Required value 'status' (status) missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value_: SubmitAnswersResponseBody?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("status")
    intAdapter.toJson(writer, value_.status)
    writer.endObject()
  }
}
