package app.analytics

/**
 * Told once analytics (and its remote config) is ready.
 */
interface AnalyticsEventListener {
    fun onAnalyticsReady()
}
