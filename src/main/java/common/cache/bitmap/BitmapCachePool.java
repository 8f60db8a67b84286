/*
 * Bitmap pool: an LruCachePool keyed by BitmapCacheId, with maxSize passed straight to it.
 */
package common.cache.bitmap;

import common.cache.LruCachePool;

public class BitmapCachePool extends LruCachePool<BitmapCacheId,BitmapCacheable> {
	
	public BitmapCachePool(int maxSize) {
		super(maxSize);
	}
	
}
