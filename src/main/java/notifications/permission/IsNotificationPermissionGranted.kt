package notifications.permission

/**
 * Whether the POST_NOTIFICATIONS permission is granted to this app.
 */
interface IsNotificationPermissionGranted {
    suspend operator fun invoke(params: Unit): Boolean

    suspend operator fun invoke(): Boolean
}
