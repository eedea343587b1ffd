/*
 * Provides one shared Closeable whose close call does nothing, for places that require one.
 */
package app.stub;

import java.io.Closeable;

/** No-op Closeable. */
public final class NullCloseable implements Closeable {
    public static final NullCloseable instance = new NullCloseable();
    @Override public final void close() {
		/* intentional no-op */
    }
}
