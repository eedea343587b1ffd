package app.throwable

import app.random.DefaultRandomSource
import app.random.RandomSource
import java.lang.reflect.Method

/**
 * Helpers for adding suppressed exceptions and creating the default random source.
 */
public open class ExceptionSuppressor {
    /**
     * A nested object is initialized on first access, so the reflection lookup runs once, on the
     * first addSuppressedSafely call.
     */
    private object AddSuppressedHolder {
        val addSuppressedMethod: Method?

        init {
            val throwableMethods = Throwable::class.java.methods
            // The value is null when Throwable has no public addSuppressed(Throwable).
            addSuppressedMethod = throwableMethods.firstOrNull { method ->
                method.name == "addSuppressed" && method.parameterTypes.singleOrNull() == Throwable::class.java
            }
            throwableMethods.firstOrNull { method -> method.name == "getSuppressed" }
        }
    }

    /**
     * Adds [exception] as suppressed to [cause] through reflection, if `addSuppressed` is available.
     *
     * @param cause The primary exception.
     * @param exception The exception to add as suppressed.
     */
    open fun addSuppressedSafely(
        cause: Throwable,
        exception: Throwable
    ) {
        // When the method was not found, this call does nothing and the exception is dropped.
        AddSuppressedHolder.addSuppressedMethod?.invoke(cause, exception)
    }


    /**
     * Creates the default random source.
     */
    open fun createStrategy(): RandomSource = DefaultRandomSource()

}
