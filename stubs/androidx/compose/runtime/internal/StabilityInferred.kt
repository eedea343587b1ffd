// Plain stand-in for Jetpack Compose (not usable here): a marker only.
package androidx.compose.runtime.internal

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
annotation class StabilityInferred(val parameters: Int)
