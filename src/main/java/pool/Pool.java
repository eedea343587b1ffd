package pool;

import androidx.annotation.NonNull;

/**
 * Callers must expect null from acquire and false from release.
 */
public interface Pool<T> {
    /**
     * @return null if the pool is empty.
     */
    T acquire();

    /**
     * @return true if the instance was put in the pool.
     */
    boolean release(@NonNull T instance);
}
