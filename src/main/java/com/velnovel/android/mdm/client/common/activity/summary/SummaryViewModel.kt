/*
 * Drives the summary screen from the lifecycle callbacks it receives as an observer. On start it
 * picks at most one prompt: it posts the reconsent flag, or else the hibernation flag. On resume
 * it reloads the notification permission request type, then reports a granted permission to
 * analytics. firebaseAnalyticsManager is lateinit, so it must be assigned before the first resume
 * that finds the permission granted, or that report throws.
 */
package com.velnovel.android.mdm.client.common.activity.summary

import app.analytics.AnalyticsTracker
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.filter.ValuePredicate
import app.hibernationflow.HibernationDisableFlow
import app.hibernationflow.HibernationStatusRepository
import kotlinx.coroutines.launch
import notifications.permission.NotificationPermissionResolver
import notifications.permission.PostNotificationsPermissionChecker
import notifications.permission.SetPermissionRequestDismissed
import app.request.RequestType
import app.summary.listeners.HibernationStatusCoroutine

class SummaryViewModel(
    private val showReconsiderConsentFlow: ValuePredicate,
    private val getNotificationPermissionAction: NotificationPermissionResolver,
    private val setNotificationPermissionRequestDismissed: SetPermissionRequestDismissed,
    private val isNotificationPermissionGranted: PostNotificationsPermissionChecker,
    private val showHibernationDisableFlow: HibernationDisableFlow,
    val isSystemHibernationEnabled: HibernationStatusRepository
): ViewModel(), DefaultLifecycleObserver {

    private var hasLoaded = false

    /**
     * Set when a hibernation session starts; the screen refreshes the hibernation state on its next
     * resume and clears it.
     */
    var refreshPending = false
    /**
     * Injected after construction rather than through the constructor, so the owner assigns it.
     */
    lateinit var firebaseAnalyticsManager: AnalyticsTracker

    val reconsentVisible = MutableLiveData<Boolean>()
    val hibernationWarningVisible = MutableLiveData<Boolean>()
    val summaryState: MutableLiveData<RequestType> = MutableLiveData()

    override fun onCreate(owner: LifecycleOwner) {
    }

    override fun onResume(owner: LifecycleOwner) {
        viewModelScope.launch {
            val requestType = getNotificationPermissionAction.invoke(Unit)

            summaryState.postValue(requestType)
            // Runs after the post in the same coroutine, so the screen state is queued before the
            // analytics check runs.
            reportNotificationStatus()
        }
    }

    override fun onPause(owner: LifecycleOwner) {
    }

    override fun onStop(owner: LifecycleOwner) {
    }

    override fun onDestroy(owner: LifecycleOwner) {
    }

    private suspend fun reportNotificationStatus() {
        if(isNotificationPermissionGranted.invoke()) {
            // Only the granted case is written; without permission nothing is sent and the
            // attribute keeps whatever value was set before.
            firebaseAnalyticsManager.setUserAttribute(true, "Notifications_Status")
        }
    }

    /**
     * Records that the notification permission request was dismissed.
     */
    suspend fun permissionDismissed() = setNotificationPermissionRequestDismissed.setPermissionRequestDismissed(true)

    /**
     * Reports the current system hibernation setting to analytics.
     */
    suspend fun refreshHibernationState() {
        // The helper is given this whole view model, including its public hibernation repository,
        // rather than single values.
        HibernationStatusCoroutine(this).execute()
    }

    override fun onStart(owner: LifecycleOwner) {
        viewModelScope.launch {
            // The consent flow takes precedence over the hibernation prompt
            if (showReconsiderConsentFlow(Unit)) {
                reconsentVisible.postValue(true)
                // Returning here means the hibernation predicate is not even evaluated while
                // reconsent is pending.
                return@launch
            }
            if (showHibernationDisableFlow(Unit)) {
                // Nothing in this class posts false, so once set the flag stays true for the life
                // of this view model.
                hibernationWarningVisible.postValue(true)
            }
        }
    }
}
