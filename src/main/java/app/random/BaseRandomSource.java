/*
 * Adapts a java.util.Random supplied by a subclass into a RandomSource, where both int methods
 * return that generator's nextInt.
 */
package app.random;

import java.util.Random;

import org.jetbrains.annotations.NotNull;

public abstract class BaseRandomSource extends RandomSource {

    @NotNull
    public abstract Random getRandom();

    @Override
    public final int nextRawInt() {
        // Keeps all 32 bits of the platform value.
        return getRandom().nextInt() >>> 0 & ~0;
    }

    @Override
    public final int nextInt2() {
        int nextInt;
        nextInt = getRandom().nextInt();
        return nextInt;
    }

}
