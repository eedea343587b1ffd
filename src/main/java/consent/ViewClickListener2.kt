/*
 * Dispatches a click to one of nine actions by constructor type, casting the stored object to the
 * receiver that action needs. The actions post sheet events on the policy and data-sharing view
 * models and publish consent data. They also close the data export screen, pick a screenshot,
 * return a CLOSE sheet result, and exit the questionnaire start screen with false. The last two
 * branches work on text-field delegates, one clearing text and one toggling password masking.
 */
package consent

import android.content.Intent
import android.text.method.PasswordTransformationMethod
import android.view.View
import androidx.fragment.app.setFragmentResult
import com.lorsatia.appsupport.consent.model.IntelligenceConsentData
import com.lorsatia.appsupport.dataexport.DataExportActivity
import com.lorsatia.appsupport.feedback.FeedbackActivity
import app.hibernation.HibernationOptimisedFragment
import app.questionnaire.QuestionnaireStartFragment
import app.status.StatusCode
import status.toBundle
import util.Event

internal class ViewClickListener2(
    private val type: Int,
    private val fragment: Any
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (type) {
            0 -> {
                (fragment as PolicyFragment).viewModel.sheetSubject.value =
                    Event(PolicyViewModel.PolicyEvent.SubjectEvent)
            }

            1 -> {
                (fragment as ConsentFragment).viewModel.apply {
                    // disable is true only when isEu is false, the country is not in
                    // EEA_COUNTRY_CODES, and consent is not visible. The data's first value is its
                    // negation. For example, a non-EU user outside the list with consent hidden
                    // gets false, and if any of the three conditions holds, it gets true.
                    val disable = !isEu && !ConsentViewModel.EEA_COUNTRY_CODES.contains(country) && !consentVisible
                    consentState.value = Event(
                        IntelligenceConsentData(
                            disable.not(),
                            infoVisible
                        )
                    )
                }
            }

            2 -> {
                (fragment as DataSharingFragment).viewModel.sheetSubject.value =
                    Event(DataSharingViewModel.DataSharingEvent.SheetSubject)
            }

            3 -> {
                (fragment as DataExportActivity).finish()
            }

            4 -> {
                val activity = fragment as FeedbackActivity
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.type = "image/*"
                // The GET_CONTENT request is limited to images and wrapped in a chooser before it
                // goes to the screenshot launcher.
                activity.screenshotLauncher.a(Intent.createChooser(intent, "Select screenshot"))
            }

            5 -> {
                (fragment as HibernationOptimisedFragment)
                    .setFragmentResult("hibernation_permission_sheet", StatusCode.CLOSE.toBundle())
            }

            6 -> {
                val questionnaireFragment = fragment as QuestionnaireStartFragment
                questionnaireFragment.viewModel.exit(false)
            }

            7 -> {
                val delegate = fragment as com.google.android.material.textfield.e_2
                val editText = delegate.i
                // Without an edit text, nothing is cleared and q() is not called.
                if (editText != null) {
                    editText.text?.clear()
                    delegate.q()
                }
            }

            else -> {
                val delegate = fragment as com.google.android.material.textfield.t_2
                val editText = delegate.f
                if (editText != null) {
                    // The cursor position is saved before the transformation method changes, then
                    // put back afterwards.
                    val selectionEnd = editText.selectionEnd
                    val current = delegate.f
                    // Masked text becomes plain, and plain or unset text becomes masked.
                    if (current != null && current.transformationMethod is PasswordTransformationMethod) {
                        delegate.f.transformationMethod = null
                    } else {
                        delegate.f.transformationMethod = PasswordTransformationMethod.getInstance()
                    }
                    // A negative selectionEnd, meaning there is no cursor, skips restoring the
                    // position.
                    if (selectionEnd >= 0) {
                        delegate.f.setSelection(selectionEnd)
                    }
                    delegate.q()
                }
            }
        }
    }
}
