package notifications.permission

import app.hibernation2.TimeProvider
import app.values.ValueProvider
import java.util.Calendar

class SetPermissionRequestDismissed(
    private val notificationPermissionStore: ValueProvider,
    private val timeProvider: TimeProvider,
) : SetPermissionRequestDismissedBase {
    /**
     * The flag and the current wall-clock time in milliseconds are both stored on every call,
     * dismissed or not.
     */
    override suspend fun setPermissionRequestDismissed(dismissed: Boolean) {
        // record whether the permission request was dismissed
        notificationPermissionStore.setDismissed(dismissed)
        // store the time of this request
        notificationPermissionStore.setLastRequestTime(Calendar.getInstance().timeInMillis)
    }
}
