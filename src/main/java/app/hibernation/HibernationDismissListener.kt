/*
 * Click handler that dismisses the given dialog, then posts StatusCode.OK from the given sheet
 * under the "hibernation_permission_sheet" result key.
 */
package app.hibernation

import android.app.Dialog
import android.view.View
import androidx.fragment.app.setFragmentResult
import app.status.StatusCode
import app.status.toBundle

internal class HibernationDismissListener(private val dialog: Dialog, private val sheet: HibernationPermissionSheet) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
        sheet.setFragmentResult("hibernation_permission_sheet", StatusCode.OK.toBundle())
    }
}
