/*
 * Sizes and creates the one shared AsyncHttpRequest pool from the database.threadPoolSize system
 * property, defaulting to 2.
 */
package common.database.api;

import common.http.AsyncHttpRequest;

public abstract class AbsDBApi {
	private static final String TAG = AbsDBApi.class.getSimpleName();
	public static final int THREAD_POOL_SIZE;
	static {
		String threadPoolSize = System.getProperty("database.threadPoolSize", null);
		THREAD_POOL_SIZE = threadPoolSize == null ? 2 : Integer.valueOf(threadPoolSize);
	}

	protected static AsyncHttpRequest sAsyncHttpRequest;
	static {
		sAsyncHttpRequest = new AsyncHttpRequest(THREAD_POOL_SIZE);
	}

}
