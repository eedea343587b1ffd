package app.callback

import app.status.StatusCode

/**
 * Receives the status code that a result sheet reported through its fragment result.
 */
fun interface ResultCallback {
    fun onResult(statusCode: StatusCode)
}
