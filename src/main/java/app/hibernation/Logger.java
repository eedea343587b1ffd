package app.hibernation;

import android.util.Log;

import java.util.Locale;

/**
 * The app's log: tagged messages to android.util.Log, and format() for their text. An instance is
 * also the toolbar's window-insets listener.
 */
public class Logger extends ToolbarInsetsListener {

    /** The analytics key, kept encoded like the app's other hidden strings; its bytes are not in the sources. */
    public static final byte[] KEY = {};

    /** The survey server's client id and secret, kept encoded likewise; their bytes are not in the sources. */
    public static final byte[] CLIENT_ID = {};
    public static final byte[] CLIENT_SECRET = {};

    public static String format(String format, Object... args) {
        if (args == null || args.length == 0) {
            return format;
        }
        return String.format(Locale.US, format, args);
    }

    /** Formats a message, like format(). */
    public static String i(String format, Object... args) {
        return format(format, args);
    }

    public static void trace(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }

    public static void verbose(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message, Throwable t) {
        Log.d(tag, String.valueOf(message), t);
    }

    public static void d(String tag, String message) {
        debug(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void log(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void log(String tag, String message, Throwable t) {
        Log.i(tag, String.valueOf(message), t);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void warn(String tag, String message, Throwable t) {
        Log.w(tag, String.valueOf(message), t);
    }

    public static void warning(String tag, String message) {
        warn(tag, message);
    }

    public static void w(String tag, String message) {
        warn(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void error(String tag, String message, Throwable t) {
        Log.e(tag, String.valueOf(message), t);
    }

    public static void e(String tag, String message) {
        error(tag, message);
    }

    public static void report(String tag, String message) {
        error(tag, message);
    }
}
