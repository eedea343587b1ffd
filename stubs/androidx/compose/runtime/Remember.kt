// Plain stand-in for Jetpack Compose (not usable here): content is composed once (no recomposition), so remember just computes its value.
package androidx.compose.runtime

inline fun <T> remember(calculation: () -> T): T = calculation()
