/*
 * Hooks for a response cache: record each response's source and conditional hits, and update a
 * cached entry from a connection.
 */
package common.core.net.http.httpcache.compat.java.net;

import java.net.CacheResponse;
import java.net.HttpURLConnection;

public interface ExtendedResponseCache {
	public void trackResponse(ResponseSource source);

	public void trackConditionalCacheHit();

	public void update(CacheResponse conditionalCacheHit,
			HttpURLConnection httpConnection);
}
