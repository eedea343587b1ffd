package app.hibernationflow

import app.hibernation2.PackageManagerHelper
import app.hibernation2.TimeProvider
import app.hibernationstore.HibernationStore

/**
 * The flow is shown while the system may still hibernate this app.
 */
class ShowHibernationDisableFlow(
    private val packageManagerHelper: PackageManagerHelper,
    val hibernationStore: HibernationStore,
    val timeProvider: TimeProvider,
) : HibernationDisableFlow() {
    override suspend fun invoke(params: Unit): Boolean = packageManagerHelper.isAppHibernationEnabled()
}
