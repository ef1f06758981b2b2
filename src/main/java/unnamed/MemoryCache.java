package unnamed;

import android.util.LruCache;

/**
 * Thread-safe LRU cache bounded by the sum of entrySize; a null value is not stored.
 */
public class MemoryCache<K, V> {

	private final LruCache<K, V> cache;

	public MemoryCache(int maxSize) {
		cache = new LruCache<K, V>(maxSize) {
			@Override
			protected int sizeOf(K key, V value) {
				return entrySize(key, value);
			}

			@Override
			protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
				MemoryCache.this.entryRemoved(evicted, key, oldValue, newValue);
			}
		};
	}

	public V get(K key) {
		return cache.get(key);
	}

	/**
	 * Returns the previous value; putting null (a failed load) leaves the cache as it is.
	 */
	public V put(K key, V value) {
		if (value == null) {
			return null;
		}
		return cache.put(key, value);
	}

	public V remove(K key) {
		return cache.remove(key);
	}

	public void evictAll() {
		cache.evictAll();
	}

	/**
	 * Size of one entry in the units of maxSize; 1 counts entries.
	 */
	protected int entrySize(K key, V value) {
		return 1;
	}

	protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
	}
}
