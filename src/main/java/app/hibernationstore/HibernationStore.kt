package app.hibernationstore

/**
 * Stored state of the hibernation-disable flow.
 */
interface HibernationStore {
    /** True when the flow should open on the settings screen without the info screen first. */
    suspend fun shouldSkipInfoScreen(): Boolean
}
