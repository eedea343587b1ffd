package app.hibernation

/**
 * A suspending yes/no check with no input.
 */
abstract class DialogUseCase {
    abstract suspend operator fun invoke(params: Unit): Boolean
}
