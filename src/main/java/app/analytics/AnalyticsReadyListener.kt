package app.analytics

/**
 * Marks the secondary (remote) part of the start-up as ready once analytics is ready.
 */
internal class AnalyticsReadyListener(private val manager: InitializationManagerImpl) : AnalyticsEventListener {
    override fun onAnalyticsReady() {
        manager.secondaryReady.postValue(true)
    }
}
