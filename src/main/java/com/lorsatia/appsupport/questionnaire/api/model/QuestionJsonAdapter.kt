/*
 * Maps the api Question to and from a JSON object with six required keys. fromJson keeps one
 * nullable local per field and fills it when selectName returns that key's index in options,
 * skipping any other key. Only after endObject does it check that all six were seen. The nested
 * option array is parsed by the List<Option> adapter obtained from moshi, so an error inside any
 * option aborts the whole question. toJson writes the same six JSON names in declaration order.
 */
package com.lorsatia.appsupport.questionnaire.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

@Suppress("unused")
internal class QuestionJsonAdapter(moshi: Moshi) : JsonAdapter<Question>() {
    /**
     * This order must match the when branches in fromJson. Index 2 is input_type, the JSON name of
     * the inputType property, so renaming an entry here alone breaks the mapping.
     */
    @Suppress("JoinDeclarationAndAssignment")
val options = JsonReader.Options.of(
      "qorder",
      "option",
      "input_type",
      "question",
      "tag",
      "qid"
    )
  
  
        /**
         * Used for both qorder and qid.
         */
        @Suppress("JoinDeclarationAndAssignment")
        val intAdapter = moshi.adapter<Int>(Int::class.javaPrimitiveType!!, emptySet(), "qorder")
    
        @Suppress("JoinDeclarationAndAssignment")
        val listOfOptionAdapter = moshi.adapter<List<Option>>(Types.newParameterizedType(List::class.java, Option::class.java), emptySet(), "option")
    
        /**
         * Used for inputType, question and tag alike; the label inputType only names the first of
         * them.
         */
        @Suppress("JoinDeclarationAndAssignment")
        val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "inputType")

  override fun toString(): String = "GeneratedJsonAdapter(Question)"

  /**
   * Example: {"qorder":1,"option":[],"input_type":"x","question":"q","tag":"t","qid":7} yields
   * Question(1, [], "x", "q", "t", 7). An empty option array is accepted, but an object without
   * qid is consumed fully and then throws.
   */
  override fun fromJson(reader: JsonReader): Question {
    var qorder: Int? = null
    var option: List<Option>? = null
    var inputType: String? = null
    var question: String? = null
    var tag: String? = null
    var qid: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> qorder = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'qorder' was null at ${reader.path}")
        1 -> option = listOfOptionAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'option' was null at ${reader.path}")
        2 -> inputType = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'inputType' was null at ${reader.path}")
        3 -> question = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'question' was null at ${reader.path}")
        4 -> tag = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'tag' was null at ${reader.path}")
        5 -> qid = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'qid' was null at ${reader.path}")
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Each missing-field message gives the property name followed by the JSON name, for example
    // inputType (input_type).
    return Question(
      qorder = qorder ?: throw JsonDataException("Required value 'qorder' (qorder) missing at ${reader.path}"),
      option = option ?: throw JsonDataException("Required value 'option' (option) missing at ${reader.path}"),
      inputType = inputType ?: throw JsonDataException("Required value 'inputType' (input_type) missing at ${reader.path}"),
      question = question ?: throw JsonDataException("Required value 'question' (question) missing at ${reader.path}"),
      tag = tag ?: throw JsonDataException("Required value 'tag' (tag) missing at ${reader.path}"),
      qid = qid ?: throw JsonDataException("Required value 'qid' (qid) missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value_: Question?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("qorder")
    intAdapter.toJson(writer, value_.qorder)
    writer.name("option")
    listOfOptionAdapter.toJson(writer, value_.option)
    // Writes the JSON name input_type rather than the property name, so the output reads back
    // through fromJson.
    writer.name("input_type")
    stringAdapter.toJson(writer, value_.inputType)
    writer.name("question")
    stringAdapter.toJson(writer, value_.question)
    writer.name("tag")
    stringAdapter.toJson(writer, value_.tag)
    writer.name("qid")
    intAdapter.toJson(writer, value_.qid)
    writer.endObject()
  }
}
