/*
 * Shows the steps that lead the user to turn off app hibernation, then launches the settings
 * intent built by packageManagerHelper once the permission step reports back. On construction the
 * class observes the owner's lifecycle, so that at ON_CREATE it can register the activity launcher
 * that a later fragment result depends on. showHibernationDisableFlow blocks on the store to
 * choose between the info and the optimised screens. It shows that screen as a fragment in a
 * container or as a bottom sheet, resets the session, and then listens for the sheet's result.
 */
package com.lorsatia.appsupport.hibernation

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.commit
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.hibernation.FragmentResultCallback
import app.hibernation.HibernationInfoFragment
import app.hibernation.HibernationPermissionSheet
import app.hibernation.HibernationOptimisedFragment
import app.hibernation.HibernationSettingsSheet
import app.hibernation.SessionCallbacks
import kotlinx.coroutines.runBlocking
import app.hibernationstore.HibernationStore
import app.hibernation2.PackageManagerHelper
import app.hibernation2.TimeProvider

class HibernationLauncherImpl(
    private val activityResultRegistry: ActivityResultRegistry,
    private val lifecycleOwner: LifecycleOwner,
    private val hibernationFlowCallback: SessionCallbacks,
    private val packageManagerHelper: PackageManagerHelper,
    private val hibernationStore: HibernationStore,
    private val timeProvider: TimeProvider,
) : FragmentResultCallback,
    LifecycleEventObserver {

    /**
     * Stays null until ON_CREATE; while it is null, a fragment result launches nothing.
     */
    private var permissionLauncher: ActivityResultLauncher<Intent>? = null

    init {
        lifecycleOwner.lifecycle.addObserver(this)
    }

    /**
     * The registry requires registration before the owner reaches STARTED, so ON_CREATE is used,
     * and the null check keeps a repeated ON_CREATE from registering the key twice. The result
     * callback ignores whatever the launched screen returns.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_CREATE) {
            if (permissionLauncher == null) {
                permissionLauncher = activityResultRegistry.register(
                    "hibernation",
                    lifecycleOwner,
                    ActivityResultContracts.StartActivityForResult(),
                    { }
                )
            }
        }
    }

    override fun showHibernationDisableFlow(
        fragmentManager: FragmentManager,
        containerViewId: Int?,
        settings: Boolean
    ) {
        // runBlocking holds the calling thread until the store answers.
        val skipPreHibernationInfoScreen = runBlocking { hibernationStore.shouldSkipInfoScreen() }

        if (skipPreHibernationInfoScreen) {
            // A container ID puts a fragment into that view, with the settings flag passed as an
            // argument; a null ID shows a dialog sheet instead, and both sheets use the same tag.
            if (containerViewId != null) {
                fragmentManager.commit {
                    replace(
                        containerViewId,
                        HibernationOptimisedFragment().apply {
                            arguments = Bundle().apply { putBoolean("settings", settings) }
                        }
                    )
                }
            } else {
                HibernationSettingsSheet()
                    .show(fragmentManager, "hibernation_permission_sheet")
            }
        } else {
            if (containerViewId != null) {
                fragmentManager.commit {
                    replace(
                        containerViewId,
                        HibernationInfoFragment().apply {
                            arguments = Bundle().apply { putBoolean("settings", settings) }
                        }
                    )
                }
            } else {
                HibernationPermissionSheet()
                    .show(fragmentManager, "hibernation_permission_sheet")
            }
        }

        // The listener registered below replaces any earlier one for the same key and is removed
        // when the owner is destroyed; any result, whatever its bundle, launches the settings
        // intent.
        hibernationFlowCallback.onSessionReset()

        // Reacts to the choice made on the permission sheet.
        fragmentManager.setFragmentResultListener(
            "hibernation_permission_sheet",
            lifecycleOwner
        ) { _, _ ->
            permissionLauncher?.launch(packageManagerHelper.createHibernationSettingsIntent())
        }
    }
}
