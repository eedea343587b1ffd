/*
 * Gathers the hibernation helpers once and builds a new HibernationLauncherImpl on each create
 * call. The store, package-manager helper and time provider are shared by every launcher it makes.
 * The registry, lifecycle owner and callbacks differ for each call.
 */
package app.hibernation

import androidx.activity.result.ActivityResultRegistry
import androidx.lifecycle.LifecycleOwner
import app.hibernation2.AppHibernationChecker
import app.hibernation2.PackageManagerHelper
import app.hibernation2.SystemTimeProvider
import app.hibernation2.TimeProvider
import app.hibernationstore.HibernationStore
import com.lorsatia.appsupport.hibernation.HibernationLauncherImpl

class HibernationLauncherFactory(
    packageManagerHelper: AppHibernationChecker,
    val hibernationStore: HibernationStore,
    timeProvider: SystemTimeProvider
) {
    /**
     * Assigning an AppHibernationChecker here compiles, so it is a subtype of
     * PackageManagerHelper; the field exposes it only through that wider type.
     */
    val packageManagerHelper: PackageManagerHelper = packageManagerHelper
    val timeProvider: TimeProvider = timeProvider

    fun create(
        activityResultRegistry: ActivityResultRegistry,
        lifecycleOwner: LifecycleOwner,
        hibernationFlowCallback: SessionCallbacks
    ): FragmentResultCallback = HibernationLauncherImpl(
        activityResultRegistry,
        lifecycleOwner,
        hibernationFlowCallback,
        packageManagerHelper,
        hibernationStore,
        timeProvider
    )
}
