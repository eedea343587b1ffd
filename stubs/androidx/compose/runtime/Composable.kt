// Plain stand-in for Jetpack Compose (not usable here): a marker only; there is no Compose compiler, composable lambdas are plain Kotlin lambdas.
package androidx.compose.runtime

@Target(
    AnnotationTarget.FUNCTION,
    AnnotationTarget.TYPE,
    AnnotationTarget.TYPE_PARAMETER,
    AnnotationTarget.PROPERTY_GETTER
)
@Retention(AnnotationRetention.BINARY)
annotation class Composable
