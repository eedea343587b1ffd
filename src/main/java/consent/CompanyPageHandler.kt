/*
 * Opens the company legal page on click by posting a one-shot Web sheet subject for
 * LegalDocument.Company to the view model.
 */
package consent

import android.view.View
import util.Event

internal class CompanyPageHandler(
    private val fragment: IntelligenceConsentFragment
) : Function1<View, Unit> {

    override fun invoke(view: View) {
        fragment.run {
            viewModel.mutableSheetSubject.value = Event(
                IntelligenceConsentViewModel.ConsentSheetSubject.Web(LegalDocument.Company)
            )
        }
    }
}
