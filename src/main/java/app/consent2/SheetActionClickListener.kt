/*
 * Handles confirm-style clicks for the reconsider and hibernation sheets, a snackbar action and a
 * summary-screen dismiss, with action picking the branch. The sheet branches dismiss the dialog,
 * then post a status bundle under the sheet's result key. The other branches forward the click or
 * hide a view.
 */
package app.consent2

import android.app.Dialog
import android.view.View
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.viewModelScope
import app.hibernation.HibernationPermissionSheet
import app.status.StatusCode
import app.status.toBundle
import com.google.android.material.snackbar.Snackbar
import com.velnovel.android.mdm.client.common.activity.summary.SummaryActivity
import kotlinx.coroutines.launch

// One listener type for several screens; action picks what owner and payload are.
class SheetActionClickListener (
    val owner: Any,
    val action: Int,
    val payload: Any
) : View.OnClickListener {

    /**
     * The dialog comes first here, but it is stored as payload with the sheet as owner, under
     * action 1.
     */
    internal constructor(
        dialog: Dialog,
        sheet: HibernationPermissionSheet
    ) : this(sheet, 1, dialog) {
    }

    override fun onClick(v: View?) {
        when (action) {
            // Allow on the reconsider sheet: the checkbox is saved before dismissal, and the
            // result is OK.
            0 -> {
                val sheet = owner as ReconsiderConsentBottomSheet
                val dialog = payload as Dialog
                sheet.checkReconsiderCheckBox()
                dialog.dismiss()
                sheet.setFragmentResult(
                    "reconsider_consent_sheet",
                    StatusCode.OK.toBundle()
                )
            }

            // On the hibernation permission sheet this listener reports CLOSE.
            1 -> {
                val dialog = payload as Dialog
                val sheet = owner as HibernationPermissionSheet
                dialog.dismiss()
                sheet.setFragmentResult(
                    "hibernation_permission_sheet",
                    StatusCode.CLOSE.toBundle()
                )
            }

            2 -> {
                val snackbar = owner as Snackbar
                val clickListener = payload as View.OnClickListener
                // Runs the wrapped listener with the same view before the snackbar closes.
                clickListener.onClick(v)
                snackbar.dismiss()
            }

            else -> {
                // Actions other than 0, 1 and 2 land here.
                val activity = owner as SummaryActivity
                val view = payload as View
                // Throws if the activity has no view model yet.
                val viewModel = activity.viewModel!!
                viewModel.viewModelScope.launch {
                    viewModel.permissionDismissed()
                }
                // The hide is posted, so it happens on a later pass of the view's message queue,
                // after this click returns.
                view.post {
                    view.visibility = View.GONE
                }
            }
        }
    }
}
