package app.hibernation

import app.hibernationflow.HibernationDisableFlow

/**
 * Runs the hibernation disable flow when checking whether the hibernation notification should be shown.
 */
internal suspend fun HibernationDisableFlow.show() = invoke(Unit)
