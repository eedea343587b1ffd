package app.hibernation2

import kotlin.math.pow

/**
 * Parses and compares dot-separated version number strings. Strips every character other than
 * digits and dots, then weights the first three components with three digits each, so supports
 * up to 999.999.999; further components do not count:
 *  - "4.5.6.7.89" -> versionCode 4005006
 *  - "4.3.2.1" -> versionCode 4003002
 *  - "4" -> versionCode 4000000
 *  - "4.5" -> versionCode 4005000
 */
internal data class VersionNumber(
    val name: String,
) : Comparable<VersionNumber> {
    /**
     * An empty component, as in "" or "1..2", makes toInt throw NumberFormatException.
     */
    val versionCode = name.replace("[^0-9.]".toRegex(), "")
        .split(".")
        .foldIndexed(0) { index, acc, it -> acc + (it.toInt() * 1000.pow(2 - index)) }

    override fun compareTo(other: VersionNumber): Int {
        // Codes stay at most 999999999, so the difference cannot overflow Int.
        return versionCode - other.versionCode
    }

    /**
     * Equal when codes match, so "v1.2" equals "1.2.0".
     */
    override fun equals(other: Any?): Boolean = other is VersionNumber && compareTo(other) == 0

    override fun hashCode(): Int = versionCode

    override fun toString(): String = "Version(name=$name)"

}

/**
 * Negative powers give fractions that truncate to 0, dropping components past the third.
 */
private fun Int.pow(power: Int): Int = toDouble().pow(power).toInt()
