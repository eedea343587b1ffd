package app.analytics

/**
 * Ends a pending sync: run after the sync delay, it marks the remote configuration as synced.
 */
class SyncCompleteTask : Runnable {
    override fun run() {
        AppContext.setStatus(SyncStatusProvider.SyncStatus.SYNCED)
    }
}
