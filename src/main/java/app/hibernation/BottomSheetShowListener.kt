/*
 * Runs when the bottom sheet dialog is shown and makes the fragment view's parent container
 * transparent, so only the sheet's own content draws a background.
 */
package app.hibernation

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup

internal class BottomSheetShowListener(private val fragment: HibernationInfoSheet) :
    DialogInterface.OnShowListener {

    override fun onShow(dialog: DialogInterface?) {
        (fragment.view?.parent as ViewGroup).background = ColorDrawable(Color.TRANSPARENT)
    }
}
