/*
 * Stores a StatusCode in a Bundle by ordinal and reads it back.
 */
package app.status

import android.os.Bundle

fun StatusCode.toBundle(): Bundle {
    val bundle = Bundle()
    bundle.putInt("FRAGMENT_RESULT_KEY_RESULT_CODE", ordinal)
    return bundle
}

fun Bundle.fromBundle(): StatusCode {
    // An out-of-range ordinal throws and is swallowed, which leaves CANCELLED; an absent key reads
    // as 0, the first constant.
    var result = StatusCode.CANCELLED
    try {
        result = StatusCode.values()[getInt("FRAGMENT_RESULT_KEY_RESULT_CODE")]
    } catch (e: Exception) {}
    return result
}
