/*
 * Marks a value a cache can hold, and reports its size as an int.
 */
package common.cache;

public interface ICacheable {

	public int getCacheSize();
	
}
