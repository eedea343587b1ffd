/*
 * Pairs a result callback with the consent manager it works against.
 */
package app.consent2

import app.callback.ResultCallback
import app.consent3.ConsentManager

class ReconsiderConsentLauncher(
    val onReconsiderConsentCallback: ResultCallback,
    val consentStore: ConsentManager
)
