/*
 * Sends a click to one of four actions chosen by type. These are a terms-of-service web sheet, a
 * CLOSE result for the hibernation info sheet, exiting the questionnaire end screen with true, or
 * calling a stored function.
 */
package consent

import android.view.View
import androidx.fragment.app.setFragmentResult
import app.hibernation.HibernationInfoFragment
import app.questionnaire.QuestionnaireEndFragment
import app.status.StatusCode
import status.toBundle
import util.Event

internal class SheetClickListener(
    private val type: Int,
    private val fragment: Any
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (type) {
            0 -> {
                val viewModel = (fragment as PolicyFragment).viewModel
                viewModel.sheetSubject.value =
                    Event(PolicyViewModel.PolicyEvent.WebSubject(LegalDocument.TermsOfService))
            }

            1 -> {
                (fragment as HibernationInfoFragment)
                    .setFragmentResult("hibernation_permission_sheet", StatusCode.CLOSE.toBundle())
            }

            2 -> {
                val fragment = fragment as QuestionnaireEndFragment
                fragment.viewModel.exit(true)
            }

            else -> {
                // Type 3 and any higher value end up here, so the stored object must be a
                // Function0, or the cast throws.
                val function = fragment as Function0<Unit>
                function.invoke()
            }
        }
    }
}
