/*
 * Handles the close button for the reconsider and hibernation settings sheets. Both paths dismiss
 * the dialog and report CLOSE under their sheet's result key.
 */
package app.consent2

import android.app.Dialog
import android.view.View
import androidx.fragment.app.setFragmentResult
import app.hibernation.HibernationSettingsSheet
import app.status.StatusCode
import app.status.toBundle
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The primary constructor is private, so action is only ever 0 or 1, each paired with the sheet
 * type its branch casts to.
 */
class SheetDismissClickListener private constructor(val action: Int,val dialog: Dialog,val owner:BottomSheetDialogFragment) : View.OnClickListener {

    internal constructor(dialog: Dialog, sheet: HibernationSettingsSheet,) : this(1, dialog, sheet)

    constructor(sheet: ReconsiderConsentBottomSheet,dialog: Dialog) : this(0, dialog, sheet)

    override fun onClick(v: View?) {
        when(action){
            0 -> {
                val sheet = owner as ReconsiderConsentBottomSheet
                // The reconsider sheet still saves the checkbox state when it is closed this way.
                sheet.checkReconsiderCheckBox()
                dialog.dismiss()
                sheet.setFragmentResult(
                    "reconsider_consent_sheet",
                    StatusCode.CLOSE.toBundle()
                )
            }
            else -> {
                val sheet = owner as HibernationSettingsSheet
                dialog.dismiss()
                sheet.setFragmentResult(
                    "hibernation_permission_sheet",
                    StatusCode.CLOSE.toBundle()
                )
            }
        }
    }
}
