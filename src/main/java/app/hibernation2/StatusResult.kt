/*
 * Pairs an integer status code with a value of any type.
 */
package app.hibernation2

data class Result<V>(
    val status: Int,
    val value: V,
)
