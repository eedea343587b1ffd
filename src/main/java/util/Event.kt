package util

/**
 * Wraps a value published through LiveData so that it is handled only once, even when an
 * observer subscribes again.
 */
open class Event<out T>(private val content: T) {
    var hasBeenHandled = false
        private set

    /** Returns the content once; null after it has been handled. */
    fun getContentIfNotHandled(): T? =
        if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }

    /** Returns the content whether or not it has been handled. */
    fun peekContent(): T = content
}
