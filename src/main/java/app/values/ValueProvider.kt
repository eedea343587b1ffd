package app.values

/**
 * Store of the notification permission request: whether the user dismissed it and when it was
 * last made.
 */
interface ValueProvider {
    /** False once the user dismissed the request. */
    fun observeEnabled(): Boolean

    /** Time of the last request in milliseconds, or null if none was made. */
    fun getLastRequestTime(): Long?

    fun setDismissed(dismissed: Boolean)

    /** Stores the time of the last request in milliseconds. */
    fun setLastRequestTime(timeMillis: Long)
}
