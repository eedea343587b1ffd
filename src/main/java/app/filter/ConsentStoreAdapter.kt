/*
 * Exposes the consent manager's isConsentGiven result as a predicate.
 */
package app.filter

import app.consent3.ConsentManager

class ConsentStoreAdapter(val consentStore: ConsentManager) :
    ValuePredicate {
    override suspend fun invoke(params: Unit): Boolean = consentStore.isConsentGiven()
}
