/*
 * Makes the toolbar in a fragment's view the HibernationActivity action bar, with a back icon that
 * calls onSupportNavigateUp. If the fragment has no view yet, nothing happens.
 */
package com.velnovel.android.mdm.client.common.activity.hibernation

import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.velnovel.android.mdm.R

/**
 * Uses the fragment's toolbar as the activity's action bar, with a back icon
 */
class ToolbarSetupCoroutine(private val fragment: Fragment, private val activity: HibernationActivity) {
    fun run() {
        fragment.view?.let {
            val toolbar = it.findViewById<View>(R.id.hibernation_toolbar) as Toolbar
            toolbar.setNavigationIcon(R.drawable.ic_back_24)
            toolbar.setNavigationOnClickListener { activity.onSupportNavigateUp() }
            activity.setSupportActionBar(toolbar)
        }
    }

}
