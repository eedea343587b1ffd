/*
 * Grants every consent flag at once by storing four true states.
 */
package consent

import com.lorsatia.appsupport.consent.ConsentStates

internal suspend fun ConsentHostViewModel.grantAllIntelligenceConsent() {
    val consentStates = ConsentStates(true, true, true, true)

    store.applyConsentState(consentStates)
}
