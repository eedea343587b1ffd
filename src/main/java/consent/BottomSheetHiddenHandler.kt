/*
 * Calls the host's onDone when a bottom sheet state change reports STATE_HIDDEN; every other new
 * state is ignored.
 */
package consent

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HIDDEN

internal class BottomSheetHiddenHandler(
    private val navigator: ConsentHost
) : Function2<View, Int, Unit> {

    override fun invoke(view: View, newState: Int) {
        if (newState == STATE_HIDDEN) {
            navigator.onDone()
        }
    }
}
