package consent

import android.view.View
import util.Event

internal class LearnMoreClickListener(
    private val consentFragment: ConsentFragment
) : (View) -> Unit {
    /**
     * Posts a new SubjectEvent wrapped in Event on every click, replacing the earlier value.
     */
    override fun invoke(it: View) {
        consentFragment.viewModel.sheetSubject.value =
            Event(ConsentViewModel.ConsentEvent.SubjectEvent())
    }
}
