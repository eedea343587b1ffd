/*
 * Runs one of several click actions chosen by the constructor's type, casting the single stored
 * object to whatever that action needs. If a type is paired with the wrong object, the cast throws
 * ClassCastException on click. The actions post a legal-document sheet event, send a hibernation
 * sheet result, forward to a prompt handler, call a stored function, or act on search and
 * text-field objects.
 */
package consent

import android.view.View
import androidx.fragment.app.setFragmentResult
import com.google.android.material.search.SearchView
import app.hibernation.HibernationInfoFragment
import prompt.PromptFragment
import app.status.StatusCode
import status.toBundle
import util.Event

internal class ActionClickListener(
    private val type: Int,
    private val fragment: Any
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (type) {
            0 -> {
                val viewModel = (fragment as PolicyFragment).viewModel
                viewModel.sheetSubject.value =
                    Event(PolicyViewModel.PolicyEvent.WebSubject(LegalDocument.DataCollectionPrinciples))
            }

            1 -> {
                (fragment as HibernationInfoFragment)
                    .setFragmentResult("hibernation_permission_sheet", StatusCode.OK.toBundle())
            }

            2 -> {
                (fragment as PromptFragment).onButtonClick()
            }

            3 -> {
                (fragment as Function0<Unit>).invoke()
            }

            4 -> {
                val searchView = fragment as SearchView
                // The query text is emptied before d() is called.
                searchView.editText.setText("")
                searchView.d()
            }

            else -> {
                // Any type outside 0 through 4, such as 9, lands here and needs the text-field
                // delegate.
                val delegate = fragment as com.google.android.material.textfield.m_2
                delegate.u()
            }
        }
    }
}
