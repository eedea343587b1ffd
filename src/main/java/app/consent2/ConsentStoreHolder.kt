/*
 * Holds one consent manager so it can be passed around as a unit.
 */
package app.consent2

import app.consent3.ConsentManager

class ConsentStoreHolder(val consentStore: ConsentManager)
