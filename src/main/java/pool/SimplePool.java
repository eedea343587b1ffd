package pool;

import androidx.annotation.NonNull;

/**
 * A simple non-synchronized {@link pool.Pool} implementation that uses a fixed size backing
 * array.
 *
 * <p><p><strong>Note:</strong> This class is not thread safe.
 *
 * @param <T> The pooled type.
 */
public class SimplePool<T> implements Pool<T> {
    public final Object[] items;
    public int size;

    /**
     * Creates a new instance.
     *
     * @param maxPoolSize The max pool size.
     *
     * @throws IllegalArgumentException If the max pool size is not greater than zero.
     */
    public SimplePool(int maxPoolSize) {
        if (maxPoolSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        items = new Object[maxPoolSize];
    }

    @Override
    @SuppressWarnings("unchecked")
    public T acquire() {
        // Last in, first out: the most recently released instance comes back first.
        if (size > 0) {
            final int lastPooledIndex = size - 1;
            T instance = (T) items[lastPooledIndex];
            // The slot is cleared so the pool keeps no reference to an instance it has handed out.
            items[lastPooledIndex] = null;
            size--;
            return instance;
        }
        return null;
    }

    @Override
    public boolean release(@NonNull T instance) {
        // Releasing the same instance twice throws. The check compares identity and scans every
        // pooled item.
        if (isInPool(instance)) {
            throw new IllegalStateException("Already in the pool!");
        }
        if (size < items.length) {
            items[size] = instance;
            size++;
            return true;
        }
        // When the pool is full, the instance is not kept and false is returned.
        return false;
    }

    private boolean isInPool(@NonNull T instance) {
        for (int i = 0; i < size; i++) {
            if (items[i] == instance) {
                return true;
            }
        }
        return false;
    }
}
