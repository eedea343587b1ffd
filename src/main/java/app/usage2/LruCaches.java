package app.usage2;

public final class LruCaches {
    /**
     * LinkedHashMap is unsynchronized, and get reorders it, so shared use needs locking.
     */
    public static final LruCache2 SMALL_CACHE = new LruCache2(12, 10);
    public static final LruCache2 LARGE_CACHE = new LruCache2(250, 200);
}
