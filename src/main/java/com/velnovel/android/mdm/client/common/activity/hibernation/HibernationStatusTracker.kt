package com.velnovel.android.mdm.client.common.activity.hibernation

/**
 * Reports to analytics whether system hibernation is enabled
 */
internal class HibernationStatusTracker(private val activity: HibernationActivity) {
    suspend fun run() {
        // Each run stores the current hibernation setting as the user property
        // "Hibernation_Status".
        activity.firebaseAnalyticsManager.setUserAttribute(activity.isSystemHibernationEnabled(Unit), "Hibernation_Status")
    }

}
