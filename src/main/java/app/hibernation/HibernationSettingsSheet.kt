/*
 * Bottom sheet with instructions for turning off permission removal, worded for the device
 * manufacturer. setupDialog inflates HibernationOptimisedBinding and fills every text through
 * getBodyText by resource name. It then maps Build.MANUFACTURER to a number and picks the brand's
 * instruction strings from that. Dismissal reports StatusCode.CLOSE under the
 * "hibernation_permission_sheet" key that HibernationPermissionSheet also uses, and binding is
 * dropped in onDestroyView.
 */
package app.hibernation

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Resources
import android.os.Build
import android.text.SpannableString
import android.view.View
import androidx.fragment.app.setFragmentResult
import app.consent2.ConsentSheetClickListener
import app.consent2.SheetDismissClickListener
import app.databinding.HibernationOptimisedBinding
import app.status.StatusCode
import app.status.getSpannableString
import app.status.setImageResourceNameOrElse
import app.status.toBundle
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import solver.Ints

internal class HibernationSettingsSheet : BottomSheetDialogFragment() {

    /**
     * Set in setupDialog and cleared in onDestroyView, so the views are not held after the view is
     * destroyed.
     */
    private var binding: HibernationOptimisedBinding? = null

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        setFragmentResult("hibernation_permission_sheet", StatusCode.CLOSE.toBundle())
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        binding = HibernationOptimisedBinding.inflate(layoutInflater, null).also { view ->
            view.image.setImageResourceNameOrElse(
                "ic_as_hibernation_image",
                HideSettingsImageFunction
            )

            // These listeners differ from the ones HibernationPermissionSheet uses, so this
            // sheet's buttons can report differently.
            view.goToSettingsButton.setOnClickListener(ConsentSheetClickListener(dialog, this))
            view.maybeLaterButton.setOnClickListener(SheetDismissClickListener(dialog, this))

            view.bodyText.text = try {
                view.bodyText.resources.getSpannableString(
                    resources.getIdentifier(
                        "as_hibernation_learn_more",
                        "string",
                        requireContext().packageName
                    )
                )
            } catch (e: Resources.NotFoundException) {
                throw Resources.NotFoundException("Make sure you provide a String resource with id `as_hibernation_learn_more` for the hibernation disable body text.")
            }

            // These texts act as defaults set before the brand switch. Branch 2 overwrites
            // rightSettingsTitle afterwards, so this assignment must stay above the switch.
            view.rightSettingsTitle.text = getBodyText(
                resources,
                "find_right_setting",
            )

            view.sureSettingTitle.text = getBodyText(
                resources,
                "as_hibernation_make_sure",
            )

            view.toggleOffText.text = getBodyText(
                resources,
                "as_hibernation_toggle_off",
            )


            // These visibilities are set unconditionally. The brand switch below only changes
            // texts, so the Xiaomi case also shows othersLayout.
            view.xiaomiLayout.visibility = View.GONE
            view.othersLayout.visibility = View.VISIBLE

            val buildManufacturer = Build.MANUFACTURER
            // Matching is exact apart from case, so "samsung" matches but a longer name like
            // "Samsung Electronics" does not. Any unlisted manufacturer gets 7.
            val manufacturerId = when {
                buildManufacturer.equals("Samsung", ignoreCase = true) -> 1
                buildManufacturer.equals("Motorola", ignoreCase = true) -> 2
                buildManufacturer.equals("Xiaomi", ignoreCase = true) -> 3
                buildManufacturer.equals("Oppo", ignoreCase = true) -> 4
                buildManufacturer.equals("Oneplus", ignoreCase = true) -> 5
                buildManufacturer.equals("Google", ignoreCase = true) -> 6
                else -> 7
            }
            // Manufacturer-specific instructions for turning off the permission removal
            when (Ints.decrement(manufacturerId)) {
                // The branch keys are the result of Ints.decrement, not manufacturerId itself; keep
                // both in step when adding a brand.
                0 -> view.removePermissionText.text = getBodyText(
                    resources,
                    "hibernation_setting_permission_samsung"
                )
                1 -> view.removePermissionText.text = getBodyText(
                    resources,
                    "hibernation_setting_permission_motorola"
                )
                // Only this branch changes two texts; it also replaces the right-settings title
                // set above.
                2 -> {
                    view.rightSettingsTitle.text = getBodyText(
                        resources,
                        "find_right_setting_app_permission",
                    )
                    view.removePermissionText.text = getBodyText(
                        resources,
                        "hibernation_permission_xiaomi"
                    )
                }
                // Keys 3 and 4 share the same oneplus instruction text.
                3, 4 -> view.removePermissionText.text = getBodyText(
                    resources,
                    "hibernation_permission_oneplus"
                )
                else -> view.removePermissionText.text = getBodyText(
                    resources,
                    "hibernation_permission_pixel"
                )
            }
        }
        // Expanding fully keeps the brand instructions visible without dragging the sheet.
        dialog.setContentView(binding!!.rootView)
        (dialog as BottomSheetDialog).behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Looks up the name with this.resources, then reads the SpannableString through the passed
     * resources. A NotFoundException is rethrown with a fixed message.
     */
    private fun getBodyText(resources: Resources, text: String): SpannableString {
        return try {
            resources.getSpannableString(
                this.resources.getIdentifier(
                    text,
                    "string",
                    requireContext().packageName
                )
            )
        } catch (e: Resources.NotFoundException) {
            throw Resources.NotFoundException("Make sure you provide a String resource with id `as_hibernation_body` for the hibernation disable body text.")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
