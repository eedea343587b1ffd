/*
 * Each click replaces the view model's sheet subject with a new Event requesting the privacy
 * policy web sheet.
 */
package consent

import android.view.View
import util.Event

internal class PrivacyPolicyClick(
    private val consentFragment: IntelligenceConsentFragment
) : (View) -> Unit {
    override fun invoke(it: View) {
        consentFragment.viewModel.mutableSheetSubject.value =
            Event(IntelligenceConsentViewModel.ConsentSheetSubject.Web(LegalDocument.PrivacyPolicy))
    }
}
