package common.cache;

import android.util.LruCache;

/**
 * A pool holding at most maxSize, counted in the entries' getCacheSize; when full, the entries
 * used longest ago go first.
 */
public class LruCachePool<K extends ICacheId<V>, V extends ICacheable> implements ICachePool<K, V> {

	private final LruCache<K, V> mCache;

	public LruCachePool(int maxSize) {
		mCache = new LruCache<K, V>(maxSize) {
			@Override
			protected int sizeOf(K key, V value) {
				return value.getCacheSize();
			}
		};
	}

	/**
	 * BitmapLoader looks up with true on the UI thread, where nothing may be loaded, and with
	 * false on its pool thread: so true only reads the pool, and false builds a missing entry
	 * (resourceId.createCache) and keeps it.
	 */
	@Override
	public V getCache(K resourceId, boolean cacheOnly) {
		V cache = mCache.get(resourceId);
		if (cache == null && !cacheOnly) {
			cache = resourceId.createCache();
			if (cache != null) {
				mCache.put(resourceId, cache);
			}
		}
		return cache;
	}

	@Override
	public void putCache(K resourceId, V cacheable) {
		mCache.put(resourceId, cacheable);
	}

	@Override
	public void removeCache(K resourceId) {
		mCache.remove(resourceId);
	}

	@Override
	public void clearAllCache() {
		mCache.evictAll();
	}
}
