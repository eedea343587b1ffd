package listeners

import androidx.lifecycle.Observer
import com.velnovel.android.mdm.client.common.activity.summary.SummaryActivity

/**
 * Observer which shows the hibernation disable flow as a bottom sheet when it receives true.
 * The summary screen uses it with type 1, the hibernation warning.
 */
class ConsentObserver(
    private val activity: SummaryActivity,
    private val type: Int
) : Observer<Boolean> {

    override fun onChanged(isVisible: Boolean) {
        // A false value does nothing; it does not dismiss a sheet that is already shown.
        if (isVisible) {
            activity.hibernationLauncher?.showHibernationDisableFlow(activity.supportFragmentManager, null, false)
        }
    }
}
