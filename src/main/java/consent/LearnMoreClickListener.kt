package consent

import android.view.View
import util.Event

internal class LearnMoreClickListener(
    private val consentFragment: IntelligenceConsentFragment
) : (View) -> Unit {
    /**
     * Posts a new more-info Sheet request wrapped in Event on every click, replacing the earlier value.
     */
    override fun invoke(it: View) {
        consentFragment.viewModel.mutableSheetSubject.value =
            Event(IntelligenceConsentViewModel.ConsentSheetSubject.Sheet())
    }
}
