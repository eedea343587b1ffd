package config

import java.util.concurrent.TimeUnit

/**
 * Timing of the summary screen's periodic usage refresh.
 */
object RefreshConfig {
    /** Delay between two usage refreshes while the summary screen is shown. */
    @JvmField
    val REFRESH_DELAY: Long = TimeUnit.MINUTES.toMillis(1)
}
