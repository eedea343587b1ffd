package support

import com.lorsatia.appsupport.view.DAHibernationDisableView

/**
 * A follow-up action picked by [kind]; kind 5 switches the hibernation toggle of a
 * [DAHibernationDisableView] off, showing the user which setting to turn off.
 */
class SwitchingRunnable(
    val kind: Int,
    val target: Any,
) : Runnable {
    override fun run() {
        when (kind) {
            5 -> (target as DAHibernationDisableView).hibernationToggle.isChecked = false
        }
    }
}
