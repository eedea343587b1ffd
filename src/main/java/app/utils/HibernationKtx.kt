/*
 * Blocks the caller until the flow check, run as a ShowHibernationDisableFlow, returns.
 */
package app.utils

import app.hibernationflow.HibernationDisableFlow
import app.hibernationflow.ShowHibernationDisableFlow
import kotlinx.coroutines.runBlocking

fun HibernationDisableFlow.shouldShowHibernationFlow() = runBlocking {
    (this@shouldShowHibernationFlow as ShowHibernationDisableFlow).invoke(Unit)
}
