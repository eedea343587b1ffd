/*
 * Reads and writes SurveyMinimalResponseBody as a JSON object with status and server_ts. fromJson
 * scans the object and routes each recognised name, by its index in options, to the int or string
 * adapter, discarding unknown keys. After endObject it requires both values, so a body with extra
 * fields still parses while one lacking server_ts fails with JsonDataException. toJson writes
 * status and then server_ts.
 */
package com.lorsatia.appsupport.questionnaire.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("unused")
internal class SurveyMinimalResponseBodyJsonAdapter(moshi: Moshi) : JsonAdapter<SurveyMinimalResponseBody>() {
    @Suppress("JoinDeclarationAndAssignment")
val options = JsonReader.Options.of(
      "status",
      "server_ts"
    )
  
  
        @Suppress("JoinDeclarationAndAssignment")
        val intAdapter = moshi.adapter<Int>(Int::class.javaPrimitiveType!!, emptySet(), "status")
    
        @Suppress("JoinDeclarationAndAssignment")
        val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "serverTimestamp")

  override fun toString(): String = "GeneratedJsonAdapter(SurveyMinimalResponseBody)"

  override fun fromJson(reader: JsonReader): SurveyMinimalResponseBody {
    var status: Int? = null
    var serverTimestamp: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> status = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'status' was null at ${reader.path}")
        // A JSON null here throws immediately, before any remaining keys are read.
        1 -> serverTimestamp = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'serverTimestamp' was null at ${reader.path}")
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"status":1,"extra":true} consumes extra through the skip branch and then throws
    // here, because serverTimestamp is still null.
    return SurveyMinimalResponseBody(
      status = status ?: throw JsonDataException("Required value 'status' (status) missing at ${reader.path}"),
      serverTimestamp = serverTimestamp ?: throw JsonDataException("Required value 'serverTimestamp' (server_ts) missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value_: SurveyMinimalResponseBody?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("status")
    intAdapter.toJson(writer, value_.status)
    writer.name("server_ts")
    // Written under server_ts so that fromJson can read it back.
    stringAdapter.toJson(writer, value_.serverTimestamp)
    writer.endObject()
  }
}
