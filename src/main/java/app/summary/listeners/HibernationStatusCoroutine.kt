package app.summary.listeners

import com.velnovel.android.mdm.client.common.activity.summary.SummaryViewModel

/**
 * Represents a coroutine which tracks the application hibernation status.
 */
class HibernationStatusCoroutine (
    private val model: SummaryViewModel
) {

    /**
     * Tracks the current status of the application hibernation state.
     */
    suspend fun execute() {
        // The status is fetched fresh on each call, and the call suspends until it returns before
        // tracking under "Hibernation_Status".
        model.firebaseAnalyticsManager.setUserAttribute(model.isSystemHibernationEnabled(Unit), "Hibernation_Status")
    }

}
