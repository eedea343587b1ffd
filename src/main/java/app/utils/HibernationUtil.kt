/*
 * Blocks until the use case, run as a HibernationStatusRepository, reports whether system
 * hibernation is enabled.
 */
package app.utils

import app.hibernation.DialogUseCase
import app.hibernationflow.HibernationStatusRepository
import kotlinx.coroutines.runBlocking

object HibernationUtil {
    fun isSystemHibernationEnabled(useCase: DialogUseCase): Boolean = runBlocking {
        (useCase as HibernationStatusRepository).invoke(Unit)
    }
}
