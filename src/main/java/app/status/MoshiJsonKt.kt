/*
 * Parses JSON into the given class with a fresh Moshi instance on each call; null input and a
 * JsonDataException both give null.
 */
package app.status

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi

fun <T> parseJson(type: Class<T>, json: String?): T? {
    return json?.let {
        try {
            val moshi = Moshi.Builder().build()
            val adapter = moshi.adapter(type)
            adapter.fromJson(it)
        } catch(e: JsonDataException) { null }
    }
}
