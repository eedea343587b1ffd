/*
 * Reports whether the app holds POST_NOTIFICATIONS by comparing the package manager's check with
 * PERMISSION_GRANTED. The no-argument invoke forwards to the Unit overload.
 */
package notifications.permission

import android.content.pm.PackageManager
import app.hibernation2.PackageManagerHelper

class PostNotificationsPermissionChecker(
    private val packageManagerHelper: PackageManagerHelper,
) : IsNotificationPermissionGranted {
    override suspend fun invoke(params: Unit): Boolean {
        val context = packageManagerHelper.context
        val packageManager = context.packageManager
        return packageManager.checkPermission(
            "android.permission.POST_NOTIFICATIONS",
            context.packageName,
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Gives the same result as invoke(Unit) for callers that have no params value.
     */
    override suspend fun invoke(): Boolean {
        return invoke(Unit)
    }
}
