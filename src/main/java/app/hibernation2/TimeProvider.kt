package app.hibernation2

/**
 * Answers whether the minimum interval has passed since a stored wall-clock time.
 */
interface TimeProvider {
    fun isExpired(timeMillis: Long): Boolean
}
