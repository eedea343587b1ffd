package app.analytics

import app.utils.DistinctLiveData

/**
 * Sync state of the remote configuration.
 */
interface SyncStatusProvider {
    enum class SyncStatus {
        INITIAL,
        SYNCING,
        SYNCED,
    }

    fun setStatus(status: SyncStatus)

    /** Syncs now; with isFirstTime false the values at hand count as synced at once. */
    fun requestSync(isFirstTime: Boolean)

    val syncStatus2: DistinctLiveData<SyncStatus>
}
