package app.hibernationflow

import app.hibernation.DialogUseCase
import app.hibernation2.PackageManagerHelper

/**
 * Whether the system may hibernate this app when unused.
 */
class HibernationStatusRepository(private val packageManagerHelper: PackageManagerHelper) : DialogUseCase() {
    override suspend fun invoke(params: Unit): Boolean = packageManagerHelper.isAppHibernationEnabled()
}
