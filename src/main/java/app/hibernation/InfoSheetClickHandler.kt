/*
 * Click action for the learn-more span. Each tap shows a new HibernationInfoSheet on the hosting
 * activity's fragment manager under a fixed tag.
 */
package app.hibernation

import android.view.View

internal class InfoSheetClickHandler(
    private val fragment: HibernationOptimisedFragment
) : (View) -> Unit {

    override fun invoke(clickedView: View) {
        HibernationInfoSheet().show(
            fragment.requireActivity().supportFragmentManager,
            "bottom.sheet.info.fragment"
        )
    }
}
