package settings;

public enum CacheControl {

    /**
     * Honor all cache mechanisms when looking up settings
     */
    USE_CACHE,

    /**
     * Skip looking up a settings in the cache to ensure that the latest values are fetched
     */
    SKIP_CACHE_LOOKUP,

    /**
     * Ignore expiration from settings caches when looking up a setting.
     */
    IGNORE_CACHE_EXPIRATION
}
