package notifications.permission

import app.request.RequestType

/**
 * Decides which notification permission request, if any, to make now.
 */
interface NotificationPermissionAction {
    suspend operator fun invoke(params: Unit): RequestType
}
