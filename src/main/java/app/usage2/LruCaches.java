/*
 * Two shared LRU caches, holding at most 10 and 200 entries.
 */
package app.usage2;

public final class LruCaches {
    public static final LruCache SMALL_CACHE = new LruCache(12, 10);
    public static final LruCache LARGE_CACHE = new LruCache(250, 200);
}
