package pool;

import androidx.annotation.NonNull;

/**
 * Static argument checks that throw on failure and return nothing.
 */
public final class Preconditions {

    /**
     * Ensures that an expression checking an argument is true.
     *
     * @param expression the expression to check
     *
     * @throws IllegalArgumentException if {@code expression} is false
     */
    public static void checkArgument(final String errorMessage, final boolean expression) {
        // The message comes before the condition in this method's parameters.
        if (!expression) {
            throw new IllegalArgumentException(errorMessage);
        }
    }

    /**
     * Ensures that {@code argument} is not less than zero.
     *
     * @param argument to check
     *
     * @throws IllegalArgumentException if {@code argument} is less than zero.
     */
    public static void checkNonNegative(int argument) {
        if (argument < 0) {
            // Thrown without a message.
            throw new IllegalArgumentException();
        }
    }

    /**
     * Ensures that an object reference is not null.
     *
     * @param reference the object reference to check
     *
     * @throws NullPointerException if {@code reference} is null
     */
    @NonNull
    public static void checkNotNull(Object reference, @NonNull String errorMessage) {
        // Only null fails; the supplied message goes into the NullPointerException.
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
    }

}
