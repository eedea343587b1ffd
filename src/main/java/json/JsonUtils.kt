package json

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import java.io.IOException

/**
 * Reads and writes the app's JSON models through their Moshi adapters.
 */
object JsonUtils {
    private val moshi: Moshi = Moshi.Builder().build()

    /** The value in json, or null when json is null or isn't a valid value of type. */
    @JvmStatic
    fun <T> fromJson(type: Class<T>, json: String?): T? {
        if (json == null) return null
        return try {
            moshi.adapter(type).fromJson(json)
        } catch (e: IOException) {
            null
        } catch (e: JsonDataException) {
            null
        }
    }

    @JvmStatic
    fun <T> toJson(type: Class<T>, value: T): String = moshi.adapter(type).toJson(value)
}
