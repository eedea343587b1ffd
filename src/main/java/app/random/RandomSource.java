/*
 * Defines an int source whose nextInt2 falls back to nextRawInt, and builds two shared instances
 * once: the platform's default source and a serializable source that forwards every call to it.
 */
package app.random;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

import app.throwable.PlatformSupport;

public abstract class RandomSource {

    @NotNull
    public static final SerializableRandomSource serializableSource;

    @NotNull
    public static final RandomSource defaultSource;

    static {
        // The serializable source only reads defaultSource when called, so creating it before
        // defaultSource is assigned works as long as nothing calls it in between.
        serializableSource = new SerializableRandomSource(0);
        defaultSource = PlatformSupport.current.defaultRandomSource();
    }

    public abstract int nextRawInt();

    public int nextInt2() {
        return nextRawInt();
    }

    public static final class SerializableRandomSource extends RandomSource implements Serializable {
        public SerializableRandomSource(int i) {
        }

        @Override
        public final int nextRawInt() {
            // Forwarding means this object keeps no generator state of its own.
            return RandomSource.defaultSource.nextRawInt();
        }

        @Override
        public final int nextInt2() {
            int nextInt;
            nextInt = RandomSource.defaultSource.nextInt2();
            return nextInt;
        }
    }
}
