package consent

import android.view.View
import app.hibernation2.AppUsageCounter

internal class CompanyPageHandler(
    private val fragment: IntelligenceConsentFragment
) : Function1<View, Unit> {

    /**
     * Sets the sheet subject to the company document's web page.
     */
    override fun invoke(view: View) {
        fragment.run {
            viewModel.mutableSheetSubject.value = AppUsageCounter(
                IntelligenceConsentViewModel.ConsentSheetSubject.WebSubject(LegalDocument.Company)
            )
        }
    }
}
