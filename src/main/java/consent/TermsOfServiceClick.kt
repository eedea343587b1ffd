package consent

import android.view.View
import util.Event

internal class TermsOfServiceClick(
    private val consentFragment: ConsentFragment
) : (View) -> Unit {
    override fun invoke(it: View) {
        // Replaces sheetSubject with a terms of service web sheet request on each click.
        consentFragment.viewModel.sheetSubject.value =
            Event(ConsentViewModel.ConsentEvent.WebSubject(LegalDocument.TermsOfService))
    }
}
