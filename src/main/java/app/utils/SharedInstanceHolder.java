/*
 * Holds one public static slot of its own type; nothing here assigns it.
 */
package app.utils;

public final class SharedInstanceHolder {
    public static SharedInstanceHolder instance;

}
