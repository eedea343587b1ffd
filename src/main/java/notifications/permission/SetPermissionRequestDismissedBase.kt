package notifications.permission

/**
 * Records the outcome of a notification permission request.
 */
interface SetPermissionRequestDismissedBase {
    suspend fun setPermissionRequestDismissed(dismissed: Boolean)
}
