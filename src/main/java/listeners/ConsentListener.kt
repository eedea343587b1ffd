package listeners

import com.lorsatia.appsupport.consent.ConsentStates
import com.velnovel.android.mdm.client.common.activity.SettingsPrivacyActivity

/**
 * Receives the consent states submitted from the privacy settings and records the intelligence
 * consent choice as a user attribute.
 */
class ConsentListener(private val activity: SettingsPrivacyActivity) : (ConsentStates) -> Unit {
    override fun invoke(states: ConsentStates) {
        activity.firebaseAnalyticsManager.setUserAttribute(states.interestBasedAdvertising, "Intel_Consent_State")
    }
}
