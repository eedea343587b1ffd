/*
 * Builds locale-aware SimpleDateFormat objects from date skeletons and keeps each one in a
 * process-wide table keyed by locale and skeleton, so a repeat request returns the same instance.
 */
package app.utils;

import android.text.format.DateFormat;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.regex.Pattern;

public final class DateFormatCache {
    public static final Hashtable<String, SimpleDateFormat> cache;

    static {
        Pattern.compile("[^\\p{InBasic_Latin}]+?");
        Pattern.compile("^" + Pattern.compile("[\\p{P}]+?").pattern());
        Pattern.compile("^" + Pattern.compile("'.+?'").pattern());
        Pattern.compile("\\p{Z}{2,}");
        Pattern.compile("\\(.+?\\)");
        cache = new Hashtable<>();
    }

    public static SimpleDateFormat getFormat(String skeleton, Locale locale) {
        if (locale == null) {
            locale = Locale.getDefault();
        }
        // For locale en_US and skeleton "MMMd" the key is "en_US|MMMd"; a null locale has already
        // become the default, so it shares that locale's entries.
        String key = String.format("%s|%s", locale.toString(), skeleton);
        SimpleDateFormat format = cache.get(key);
        if (format != null) {
            return format;
        }
        String bestpattern = DateFormat.getBestDateTimePattern(locale, skeleton);
        // When the Simplified Chinese best pattern begins with the am/pm field "a", the formatter
        // is built with Traditional Chinese symbols instead, while the cache key still uses the
        // original locale.
        if (locale.equals(Locale.SIMPLIFIED_CHINESE) && bestpattern.startsWith("a")) {
            format = new SimpleDateFormat(bestpattern, Locale.TRADITIONAL_CHINESE);
        } else {
            format = new SimpleDateFormat(bestpattern, locale);
        }
        cache.put(key, format);
        return format;
    }

    public static Format getDefaultFormat(String skeleton) {
        return getFormat(skeleton, Locale.getDefault());
    }
}
