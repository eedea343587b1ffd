/*
 * Chooses whether to ask for the notification-posting permission and which way, returning a
 * RequestType. The platform version and the store's enabled flag are checked first. Then the
 * current grant status and the stored last-request time decide whether to ask at all. A
 * reflectively invoked rationale check picks a settings request or a runtime request, and invoke
 * simply delegates to determineRequestState.
 */
package notifications.permission

import android.content.pm.PackageManager
import android.os.Build
import app.hibernation2.PackageManagerHelper
import app.hibernation2.TimeProvider
import app.request.RequestType
import app.values.ValueProvider

/**
 * Determines which kind of notification permission request, if any, should be made.
 */
class NotificationPermissionResolver(
    private val packageManagerHelper: PackageManagerHelper,
    private val notificationPermissionStore: ValueProvider,
    private val timeProvider: TimeProvider,
) : NotificationPermissionAction {
    suspend fun determineRequestState():RequestType {
        // Below Android 13 (TIRAMISU), no request is ever made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return RequestType.NONE
        }
        if (!notificationPermissionStore.observeEnabled()) {
            return RequestType.NONE
        }
        val context = packageManagerHelper.context
        val hasNotificationPermission = context.packageManager.checkPermission(
            "android.permission.POST_NOTIFICATIONS",
            context.packageName,
        ) == PackageManager.PERMISSION_GRANTED
        // now we can check if the minimum interval has passed
        val shouldExpire = notificationPermissionStore.getLastRequestTime()?.let { lastRequest ->
            timeProvider.isExpired(lastRequest)
        } ?: true
        // A null last-request time counts as expired, so a denied permission with no stored
        // request leads to a request.
        val requestSystemPermissionsNow = !hasNotificationPermission && shouldExpire
        val packageManager = packageManagerHelper.context.packageManager
        val method = PackageManager::class.java.getMethod(
            "shouldShowRequestPermissionRationale",
            String::class.java,
        )
        // The reflective result is cast to Boolean; true selects the settings route, false the
        // runtime dialog.
        val neverAskAgain = method.invoke(packageManager, "android.permission.POST_NOTIFICATIONS") as Boolean
        return if (requestSystemPermissionsNow) {
            if (neverAskAgain) {
                RequestType.SETTINGS_REQUEST
            } else {
                RequestType.RUNTIME_REQUEST
            }
        } else {
            RequestType.NONE
        }
    }

    override suspend fun invoke(params: Unit): RequestType {
        return determineRequestState()
    }
}
