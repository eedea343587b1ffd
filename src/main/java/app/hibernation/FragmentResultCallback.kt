package app.hibernation

import androidx.fragment.app.FragmentManager

/**
 * Shows the hibernation-disable flow: in the given container, or as a bottom sheet when the
 * container is null.
 */
interface FragmentResultCallback {
    fun showHibernationDisableFlow(fragmentManager: FragmentManager, containerViewId: Int?, settings: Boolean)
}
