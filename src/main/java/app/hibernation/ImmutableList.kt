/*
 * Wraps a list in a class marked @Immutable, so Compose treats it as stable.
 */
package app.hibernation

import androidx.compose.runtime.Immutable

@Immutable
data class ImmutableList<T>(val items: List<T>)
