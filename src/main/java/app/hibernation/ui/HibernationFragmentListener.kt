/*
 * Watches fragments as they attach to a HibernationActivity. For each HibernationInfoFragment it
 * launches LifecycleResumeCoroutine in the activity's lifecycle scope, so that work is cancelled
 * when the activity is destroyed. Any other fragment is ignored.
 */
package app.hibernation.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentOnAttachListener
import androidx.lifecycle.lifecycleScope
import app.hibernation.HibernationInfoFragment
import com.velnovel.android.mdm.client.common.activity.hibernation.HibernationActivity
import com.velnovel.android.mdm.client.common.activity.hibernation.LifecycleResumeCoroutine
import kotlinx.coroutines.launch

class HibernationFragmentListener(val activity: HibernationActivity) : FragmentOnAttachListener {
    override fun onAttachFragment(fragMan: FragmentManager, fragment: Fragment) {
        if (fragment !is HibernationInfoFragment) {
            return
        }

        activity.lifecycleScope.launch { LifecycleResumeCoroutine(fragment, activity).run() }
    }
}
