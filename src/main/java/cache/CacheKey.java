package cache;

/**
 * Key of a cached value; {@link #name} describes it in logs.
 */
public abstract class CacheKey {
    public final String name;

    protected CacheKey(String name) {
        this.name = name;
    }
}
