package app.keyed;

/**
 * Represents a type that can be compared with another instance by key.
 *
 * @param <T> The type associated with this instance.
 */
public interface Keyed<T> {

    /**
     * Returns the key of this instance.
     */
    String getKey();

    /**
     * Determines if the provided instance matches this instance.
     *
     * @param value The instance to compare.
     *
     * @return True if the provided instance matches this instance.
     */
    boolean matches(Object value);
}
