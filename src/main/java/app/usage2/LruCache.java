/*
 * LinkedHashMap that evicts its least recently accessed entry once an insertion pushes the size
 * above maxSize.
 */
package app.usage2;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LruCache extends LinkedHashMap<Object, Object> {
	public final int maxSize;

	public LruCache(int initialCapacity, int maxSize) {
		// The third argument true selects access order, so a get() also moves that entry to the
		// most recent end.
		super(initialCapacity, 0.8f, true);

		this.maxSize = maxSize;
	}

	@Override
	public final boolean removeEldestEntry(Map.Entry<Object, Object> eldest) {
		// Example: with maxSize 10, the eleventh put makes size 11 > 10, so the eldest entry is
		// dropped.
		return this.size() > this.maxSize;
	}
}
