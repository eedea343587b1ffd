/*
 * Adapts two Kotlin lambdas to Material's BottomSheetCallback, so callers pass functions instead
 * of subclassing; each override forwards its arguments unchanged to the matching lambda.
 */
package app.status

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

class BottomSheetCallbackAdapter(val onStateChanged: (View, Int) -> Unit,
                                 val onSlide: (View, Float) -> Unit) : BottomSheetBehavior.BottomSheetCallback() {

    override fun onSlide(bottomSheet: View, slideOffset: Float) {
        onSlide.invoke(bottomSheet, slideOffset)
    }

    override fun onStateChanged(bottomSheet: View, newState: Int) {
        onStateChanged.invoke(bottomSheet, newState)
    }
}
