/*
 * Loads the notification permission request type once, when the view model is built, and exposes
 * it as read-only LiveData. The resolver runs in viewModelScope, so observers see no value until
 * that coroutine posts one.
 */
package com.velnovel.android.mdm.client.common.activity.onboarding

import app.analytics.AnalyticsTracker
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import notifications.permission.NotificationPermissionResolver
import app.request.RequestType

class OnboardingViewModel(
    private val getNotificationPermissionAction: NotificationPermissionResolver,
    private val firebaseAnalyticsManager: AnalyticsTracker
): ViewModel() {

    private val mutableState = MutableLiveData<RequestType>()
    val state: LiveData<RequestType> = mutableState

    init {
        // The notification permission request type picks the text of the tutorial's third page.
        viewModelScope.launch {
            // postValue hands the result to the main thread from any thread, so the value reaches
            // observers only after init has returned.
            mutableState.postValue(getNotificationPermissionAction.invoke(Unit))
        }
    }
}
