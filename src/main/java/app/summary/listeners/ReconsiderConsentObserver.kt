/*
 * Shows the reconsider-consent bottom sheet when the observed value becomes true and listens for
 * its result; false does nothing.
 */
package app.summary.listeners

import androidx.lifecycle.Observer
import app.consent2.ReconsiderConsentBottomSheet
import com.velnovel.android.mdm.client.common.activity.summary.SummaryActivity

/**
 * Observer which shows the Reconsider Consent bottom sheet when it receives true.
 */
class ReconsiderConsentObserver(
    private val activity: SummaryActivity
) : Observer<Boolean> {

    override fun onChanged(isBottomSheetVisible: Boolean) {
        if (isBottomSheetVisible) {
            val consentController = activity.consentController
            val fragmentManager = activity.supportFragmentManager

            ReconsiderConsentBottomSheet().show(
                fragmentManager,
                "reconsider_consent_sheet"
            )

            // The key matches the sheet's tag. Registering again under the same key replaces the
            // previous listener, which is tied to the activity's lifecycle.
            fragmentManager.setFragmentResultListener(
                "reconsider_consent_sheet",
                activity,
                ReconsiderConsentResultListener(consentController, activity)
            )
        }
    }

}
