/*
 * Holds app-wide settings and an observable sync status. The five settings are read by
 * FirebaseAnalyticsTracker as its remote config defaults. requestSync either marks the status
 * SYNCED at once or, on a first-time call, sets SYNCING and posts a SyncCompleteTask to the main
 * thread five seconds later.
 */
package app.analytics

import android.os.Handler
import android.os.Looper
import app.utils.DistinctLiveData

object AppContext : SyncStatusProvider {

    var newUserSurveyId: Int = 87

    var hourlyCollapsingDuration: String = ""

    var uapGateStatus: Int = 3

    var dataPrinciplesEnabled: Boolean = true

    var dataExportEnabled: Boolean = true

    // LiveData to observe the current sync status
    val syncStatus = DistinctLiveData<SyncStatusProvider.SyncStatus>().apply {
        value = SyncStatusProvider.SyncStatus.INITIAL // Set the initial sync status to INITIAL
    }

    /**
     * The handler is bound to the main looper, so the delayed task posted by requestSync runs on
     * the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun setStatus(status: SyncStatusProvider.SyncStatus) {
        syncStatus.value = status
        println("SyncStatus updated to SYNCED")
    }

    override fun requestSync(isFirstTime: Boolean) {
        if (!isFirstTime) {
            syncStatus.value = SyncStatusProvider.SyncStatus.SYNCED
        } else {
            // A first-time call starts a delayed task only if the status is not already SYNCING or
            // SYNCED, so repeated calls do not queue duplicate tasks.
            if (syncStatus.value != SyncStatusProvider.SyncStatus.SYNCING && syncStatus.value != SyncStatusProvider.SyncStatus.SYNCED) {
                var syncTask = SyncCompleteTask()
                syncStatus.value = SyncStatusProvider.SyncStatus.SYNCING

                // Run the sync task after a delay (5 seconds)
                mainHandler.postDelayed(syncTask, 5000)
            }
        }
    }

    override val syncStatus2: DistinctLiveData<SyncStatusProvider.SyncStatus>
        get() = syncStatus

}
