/*
 * Shows the hibernation info content as a Compose view inside a Material bottom sheet dialog.
 * onCreateDialog attaches BottomSheetShowListener, which clears the container background once the
 * dialog appears. onViewCreated then opens the sheet fully expanded. InfoSheetClickHandler opens
 * this sheet from the body-text link.
 */
package app.hibernation

import android.app.Dialog
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

internal class HibernationInfoSheet : BottomSheetDialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {
        setContent { InfoSheetContent(fragment = this@HibernationInfoSheet, view = this) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast holds because BottomSheetDialogFragment's onCreateDialog returns a
        // BottomSheetDialog, and this class returns that same dialog.
        val bottomSheetDialog = dialog as BottomSheetDialog
        bottomSheetDialog.behavior.apply {
            state = BottomSheetBehavior.STATE_EXPANDED
            // Peek height is the full system display height, for example 2400 on a 2400-pixel-tall
            // screen, so the collapsed height matches the whole screen.
            peekHeight = Resources.getSystem().displayMetrics.heightPixels
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val bottomSheetDialog = super.onCreateDialog(savedInstanceState)
        bottomSheetDialog.setOnShowListener(BottomSheetShowListener(this))
        return bottomSheetDialog
    }
}
