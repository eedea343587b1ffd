package app.hibernation2

import java.util.concurrent.TimeUnit

/**
 * TimeProvider on the system clock: a time is expired once the minimum interval has passed.
 */
class SystemTimeProvider : TimeProvider {
    override fun isExpired(timeMillis: Long): Boolean =
        System.currentTimeMillis() - timeMillis >= MIN_INTERVAL_MILLIS

    companion object {
        val MIN_INTERVAL_MILLIS: Long = TimeUnit.DAYS.toMillis(30)
    }
}
