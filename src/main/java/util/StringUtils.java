package util;

import android.text.TextUtils;

/**
 * Small string helpers shared by the entities and the engine.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Joins the items' toString() values with the separator.
     */
    public static String join(Iterable<?> items, String separator) {
        return TextUtils.join(separator, items);
    }

    /**
     * True for null or a zero-length sequence.
     */
    public static boolean isEmpty(CharSequence str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * True only for a non-null sequence with at least one character.
     */
    public static boolean isNotEmpty(CharSequence str) {
        return !TextUtils.isEmpty(str);
    }

    /**
     * Null-safe equality: two nulls are equal.
     */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Same as {@link #isEqual(String, String)}.
     */
    public static boolean equals(String a, String b) {
        return isEqual(a, b);
    }
}
