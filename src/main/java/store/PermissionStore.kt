package store

/**
 * A suspending use case that answers a value of type R for a parameter of type P.
 */
interface PermissionStore<in P, out R> {
    suspend operator fun invoke(params: P): R
}
