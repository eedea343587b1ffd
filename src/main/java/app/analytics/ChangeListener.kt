package app.analytics

/**
 * Told whether the app holds usage access, for screens that wait for the user to grant it.
 */
interface ChangeListener {
    fun onUsageAccessGranted()

    fun onUsageAccessDenied()
}
