/*
 * Routes clicks from the reconsider and hibernation sheets and the summary screen, with action
 * choosing the branch. Sheet branches dismiss the dialog, then post a status bundle under the
 * sheet's result key for its listener to read. The summary branch starts one of the activity's
 * launchers. Owner and payload are cast only when the click arrives, so they must match the action
 * given at construction.
 */
package app.consent2

import android.Manifest
import android.app.Dialog
import android.view.View
import androidx.fragment.app.setFragmentResult
import app.hibernation.HibernationSettingsSheet
import app.request.RequestType
import app.status.StatusCode
import app.status.toBundle
import com.velnovel.android.mdm.client.common.activity.summary.SummaryActivity

// One listener type for several screens; action picks what owner and payload are.
class ConsentSheetClickListener(val owner: Any, val action: Int, val payload: Any) : View.OnClickListener {

    /**
     * The dialog comes first here, but it is stored as payload with the sheet as owner, under
     * action 1.
     */
    internal constructor(dialog: Dialog, sheet: HibernationSettingsSheet) :this(sheet, 1, dialog)

    override fun onClick(v: View?) {
        when(action){
            // Deny on the reconsider sheet: the checkbox is saved before dismissal, and the result
            // is CLOSE.
            0 -> {
                val sheet = owner as ReconsiderConsentBottomSheet
                val dialog = payload as Dialog
                sheet.checkReconsiderCheckBox()
                dialog.dismiss()
                sheet.setFragmentResult(
                    "reconsider_consent_sheet",
                    StatusCode.CLOSE.toBundle()
                )
            }
            1 -> {
                val dialog = payload as Dialog
                val sheet = owner as HibernationSettingsSheet
                dialog.dismiss()
                sheet.setFragmentResult(
                    "hibernation_permission_sheet",
                    StatusCode.OK.toBundle()
                )
            }
            else -> {
                // Every action other than 0 or 1 lands here; settings requests start plan setup,
                // and any other type asks for notification permission.
                val activity = owner as SummaryActivity
                val permissionType = payload as RequestType
                if(RequestType.SETTINGS_REQUEST == permissionType)
                    activity.planSetupLauncher.launch(Unit)
                else
                    activity.requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }
}
