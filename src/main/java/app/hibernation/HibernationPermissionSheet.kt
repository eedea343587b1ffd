/*
 * Bottom-sheet version of the hibernation prompt, built in setupDialog. Go-to-settings goes
 * through HibernationDismissListener, which reports StatusCode.OK, and maybe-later goes to
 * SheetActionClickListener. Every dismissal also reports StatusCode.CLOSE, all under the
 * "hibernation_permission_sheet" key, so a caller listens on one key and reads the status.
 */
package app.hibernation

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Resources
import androidx.fragment.app.setFragmentResult
import app.consent2.SheetActionClickListener
import app.databinding.HibernationBinding
import app.status.StatusCode
import app.status.getSpannableString
import app.status.setImageResourceNameOrElse
import app.status.toBundle
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

internal class HibernationPermissionSheet : BottomSheetDialogFragment() {

    /**
     * Set in setupDialog and cleared in onDestroyView, so the inflated views are not kept after
     * the view is destroyed.
     */
    private var binding: HibernationBinding? = null

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        setFragmentResult("hibernation_permission_sheet", StatusCode.CLOSE.toBundle())
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        binding = HibernationBinding.inflate(layoutInflater, null).also { view ->
            view.image.setImageResourceNameOrElse(
                "ic_as_hibernation_image",
                HideImageFunction
            )
            // The sheet itself is passed so the listener can post the fragment result from it.
            view.goToSettingsButton.setOnClickListener(HibernationDismissListener(dialog, this))
            view.maybeLaterButton.setOnClickListener(SheetActionClickListener(dialog, this))
            view.bodyText.text = try {
                view.bodyText.resources.getSpannableString(
                    resources.getIdentifier(
                        "as_hibernation_body",
                        "string",
                        requireContext().packageName
                    )
                )
            } catch (e: Resources.NotFoundException) {
                throw Resources.NotFoundException("Make sure you provide a String resource with id `as_hibernation_body` for the hibernation disable body text.")
            }
        }
        // STATE_EXPANDED opens the whole sheet at once. The cast holds because
        // BottomSheetDialogFragment creates a BottomSheetDialog.
        dialog.setContentView(binding!!.rootView)
        (dialog as BottomSheetDialog).behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
