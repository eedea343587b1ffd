/*
 * Holds one shared list of 32 boxed Integer codes. Because it is an ArrayList copied from
 * Arrays.asList, callers can add or remove entries at runtime, and contains() only matches Integer
 * arguments, so a Long such as 232L is not found.
 */
package app.usage2;

import java.util.ArrayList;
import java.util.Arrays;

public final class CodeList {
    public static final ArrayList ALLOWED_CODES = new ArrayList(Arrays.asList(
            232,
            206,
            284,
            219,
            280,
            230,
            238,
            248,
            244,
            208,
            262,
            202,
            216,
            274,
            272,
            222,
            247,
            295,
            246,
            270,
            278,
            204,
            242,
            260,
            268,
            226,
            231,
            293,
            214,
            240,
            234,
            235
    ));
}
