package app.summary.listeners

import com.velnovel.android.mdm.client.common.activity.summary.SummaryViewModel

/**
 * Represents a coroutine to execute when the permissions request has been dismissed.
 */
class PermissionDismissedCoroutine (
        private val model: SummaryViewModel
) {

    /**
     * Marks the permission request as dismissed.
     */
    suspend fun execute() {
        // This only ever writes true, so repeat calls are harmless and nothing here clears the
        // flag.
        model.permissionDismissed()
    }

}
