package consent

import android.os.Bundle
import androidx.fragment.app.FragmentResultListener
import com.lorsatia.appsupport.consent.ConsentStates

/**
 * Passes the consent states sent under SUBMIT_CONSENT (see sendConsentResult) to submitConsent.
 * Any other request key is ignored.
 */
class SubmitConsentListener(private val submitConsent: (ConsentStates) -> Unit) : FragmentResultListener {
    override fun onFragmentResult(requestKey: String, result: Bundle) {
        if (requestKey == "com.lorsatia.appsupport.consent.SUBMIT_CONSENT") {
            // Throws if the consent states entry is missing or holds another type.
            submitConsent(result.getSerializable("com.lorsatia.appsupport.consent.CONSENT_STATES") as ConsentStates)
        }
    }
}
