package resource

/**
 * A value being loaded and its state: 0 loaded, 1 loading, 2 nothing to show, 3 failed.
 */
data class Resource<out T>(val status: Int, val data: T?)
