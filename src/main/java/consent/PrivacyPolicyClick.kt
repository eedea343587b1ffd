package consent

import android.view.View
import util.Event

internal class PrivacyPolicyClick(
    private val consentFragment: ConsentFragment
) : (View) -> Unit {
    override fun invoke(it: View) {
        // Replaces sheetSubject with a privacy policy web sheet request on each click.
        consentFragment.viewModel.sheetSubject.value =
            Event(ConsentViewModel.ConsentEvent.WebSubject(LegalDocument.PrivacyPolicy))
    }
}
