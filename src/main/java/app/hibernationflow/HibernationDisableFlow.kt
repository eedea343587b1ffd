package app.hibernationflow

/**
 * Decides whether the hibernation-disable flow should be shown.
 */
abstract class HibernationDisableFlow {
    abstract suspend operator fun invoke(params: Unit): Boolean
}
