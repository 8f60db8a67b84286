/*
 * Creates the cacheable value a key stands for, so a pool can fill misses.
 */
package common.cache;

public interface ICacheId<T extends ICacheable> {

	public T createCache();

}
