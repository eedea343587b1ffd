package com.velnovel.android.mdm.client.common.activity.hibernation

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.whenStateAtLeast

/**
 * Waits until the fragment is resumed, then sets up the fragment's toolbar
 */
internal class LifecycleResumeCoroutine(private val fragment: Fragment, private val activity: HibernationActivity) {
    suspend fun run() {
        // This suspends until the fragment is resumed, when its view exists. The block does not
        // run if the fragment is destroyed first.
        fragment.lifecycle.whenStateAtLeast(Lifecycle.State.RESUMED) {
            ToolbarSetupCoroutine(fragment,activity).run()
        }
    }
}
