package pool;

import java.io.PrintWriter;

/**
 * Formatter utility for converting time durations to compact strings.
 */
public final class TimeFormatter {

    // ---------- Formatter ----------

    public static char[] buffer = new char[24];
    /**
     * printDuration holds this lock while it both fills and reads the shared buffer.
     */
    public static final Object lock = new Object();

    /**
     * A formatting utility for converting a {@code duration} in milliseconds to a compact
     * string representation using the supplied {@code writer}.
     */
    public static void printDuration(long duration, final PrintWriter writer) {
        synchronized (lock) {
            // The String copies the formatted characters while the lock is still held.
            writer.print(new String(buffer, 0, formatDuration(duration)));
        }
    }

    public static int formatDuration(long duration) {
        if (buffer.length < 0) {
            buffer = new char[0];
        }
        final char[] result = buffer;

        // Special case: zero length duration
        if (0 == duration) {
            // Zero prints as "0", with no sign or units.
            result[0] = '0'; // formatted string is one character long
            return 1;
        }

        // Sign character first, then work with the absolute duration.
        int sign = 0 < duration ? '+' : '-';
        duration = Math.abs(duration);

        // Milliseconds: between 0 and 999 msecs inclusive.
        final int millis = (int)(duration % 1000);

        // Whole seconds, from which days, hours and minutes are split off.
        int seconds = (int) Math.floor(duration / 1000);

        int days = 0;
        if (seconds >= 86400) {
            days = seconds / 86400;
            seconds -= days * 86400;
        }

        int hours = 0;
        if (seconds >= 3600) {
            hours = seconds / 3600;
            seconds -= hours * 3600;
        }

        int minutes = 0;
        if (seconds >= 60) {
            minutes = seconds / 60;
            seconds -= minutes * 60;
        }

        // Example: 90061001 ms gives "+1d1h1m1s1ms". Units with zero count before the first
        // written unit are skipped.
        result[0] = (char)sign;
        int pos = 1;
        pos = appendUnit(result, days, 'd', pos, false, 0);
        // Once any unit is written, later units print even when zero. Example: 1 day and 5 s gives
        // "+1d0h0m5s0ms".
        pos = appendUnit(result, hours, 'h', pos, pos != 1, 0);
        pos = appendUnit(result, minutes, 'm', pos, pos != 1, 0);
        pos = appendUnit(result, seconds, 's', pos, pos != 1, 0);
        // Milliseconds always print; the 's' added next turns the 'm' into "ms".
        pos = appendUnit(result, millis, 'm', pos, true, 0);
        result[pos] = 's';
        return ++pos;
    }

    /**
     * Append the unit string onto the end of the current result string in
     * the {@code result} character array at the next available position.
     * Return the new position of the next available character in the
     * result array.
     */
    public static int appendUnit(char[] result, final int unit, final char unitChar, final int pos,
            final boolean always, final int width) {
        int position = pos;
        // A zero unit is skipped unless always is set.
        if (always || 0 < unit) {
            int tens;
            int ones;
            // With width 0, three digits are written only above 99 and two only above 9.
            if (always && width >= 3 || 99 < unit) {
                tens = unit / 100;
                result[position++] = (char)(tens + '0');
                int remainder = unit - tens * 100;
                tens = remainder / 10;
                result[position++] = (char)(tens + '0');
                ones = remainder - tens * 10;
                result[position++] = (char)(ones + '0');
            } else if (always && width >= 2 || 9 < unit || position != pos) {
                int remainder = unit;
                tens = remainder / 10;
                result[position++] = (char)(tens + '0');
                ones = remainder - tens * 10;
                result[position++] = (char)(ones + '0');
            } else {
                result[position++] = (char)(unit + '0');
            }
            result[position++] = unitChar;
        }
        return position;
    }

}
