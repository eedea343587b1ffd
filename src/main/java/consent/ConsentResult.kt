/*
 * Publishes the chosen consent states as a fragment result under the SUBMIT_CONSENT key, carried
 * in a bundle entry named CONSENT_STATES.
 */
package consent

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import com.lorsatia.appsupport.consent.ConsentStates

fun Fragment.sendConsentResult(consentStates: ConsentStates) {
    setFragmentResult(
        "com.lorsatia.appsupport.consent.SUBMIT_CONSENT",
        bundleOf("com.lorsatia.appsupport.consent.CONSENT_STATES" to consentStates)
    )
}
