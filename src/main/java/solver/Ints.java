/*
 * Int helpers around a fixed table holding 1 through 9.
 */
package solver;

public final class Ints {
    public static final int[] DEFAULT_INDICES = {1, 2, 3, 4, 5, 6, 7, 8, 9};

    public static boolean isEqual(int value, int other) {
        if (value == 0) {
            // throw null raises NullPointerException, so zero is rejected here and in decrement.
            throw null;
        }
        return value == other;
    }

    public static int decrement(int value) {
        if (value == 0) {
            throw null;
        }
        return value - 1;
    }

    public static int[] copyIndices(int number) {
        int[] result = new int[number];
        // A negative number fails at allocation, and one above 9 fails in System.arraycopy.
        System.arraycopy(DEFAULT_INDICES, 0, result, 0, number);
        return result;
    }
}
