/*
 * Stores a consent choice: the ads setting only while the reconsider screen shows, then four
 * identical states, a scheduled or cancelled reconsider job, and a result event for observers.
 */
package consent

import androidx.lifecycle.viewModelScope
import util.Event
import com.lorsatia.appsupport.consent.ConsentStates
import com.lorsatia.appsupport.consent.model.IntelligenceConsentData
import com.lorsatia.appsupport.jobs.ReconsiderConsentWorker
import kotlinx.coroutines.launch

internal suspend fun ConsentHostViewModel.submitIntelligenceConsent(data: IntelligenceConsentData) {
    val shouldApplyToStore =
        ConsentHostViewModel.ConsentScreen.ReconsiderIntelligence == state.value?.peekContent()?.screen

    if (shouldApplyToStore) {
        store.updateConsent(data.adsAllowed)
    }

    // When intelligence is required the value kept on the view model is used, not data; otherwise
    // analytics on and ads off are assumed.
    val consent = if (intelligenceRequired) {
        intelligenceConsent ?: error("Intelligence consent was not set.")
    } else {
        IntelligenceConsentData(analyticsAllowed = true, adsAllowed = false)
    }

    // Every flag mirrors analyticsAllowed, so refusing analytics gives four false states.
    val consentState = ConsentStates(
        consent.analyticsAllowed,
        consent.analyticsAllowed,
        consent.analyticsAllowed,
        consent.analyticsAllowed
    )

    viewModelScope.launch {
        store.applyConsentState(consentState)

        val consentData = intelligenceConsent
        if (consentData != null) {
            // Ads allowed with analytics refused schedules the reconsider job; any other pair
            // cancels it.
            if (consentData.adsAllowed && !consentData.analyticsAllowed) {
                reconsiderNotification.createChannel()
                workScheduler.scheduleWork(
                    "ReconsiderConsentWork",
                    ReconsiderConsentWorker.reconsiderWorkRequest
                )
            } else {
                workScheduler.cancelWork("ReconsiderConsentWork")
            }

            reviewConsentNotification.cancelNotification()
            reconsiderNotification.cancelNotification()
        }

        _result.value = Event(consentState)
    }
}
