package app.utils

import com.lorsatia.appsupport.consent.ConsentStates
import app.consent3.ConsentManager
import kotlinx.coroutines.runBlocking

/**
 * Get the consent state from the consent store synchronously (blocking).
 */
fun getConsentStatesBlocking(consentStore: ConsentManager): ConsentStates? = runBlocking {
    // Blocks the calling thread until the suspending read returns.
    consentStore.getConsentState()
}

/**
 * Check if intelligence is consented, blocking.
 */
fun ConsentManager.getIntelligenceBlocking(): Boolean = runBlocking {
    // A null consent state counts as not consented.
    getConsentState()?.interestBasedAdvertising ?: false
}
