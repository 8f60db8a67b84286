/*
 * Declares lookup, insertion, removal and clearing of cached values keyed by ICacheId instances.
 */
package common.cache;

public interface ICachePool<K extends ICacheId<?>,V extends ICacheable> {

	public V getCache(K resourceId,boolean cacheOnly);

	public void putCache(K resourceId,V cacheable);

	public void removeCache(K resourceId);

	public void clearAllCache();
}
