/*
 * Installs, flushes and deletes the platform HTTP response cache. The disk budget in megabytes is
 * read once, when the class loads, from the http.diskCacheSize system property, and defaults to
 * 20. init installs the cache in an http subfolder of the app cache directory. flush and delete
 * act on the installed cache and do nothing when there is none.
 */
package common.core.net.http.httpcache;

import android.content.Context;
import android.net.http.HttpResponseCache;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public final class HttpCacheConfig {

	private static final String TAG = HttpCacheConfig.class.getSimpleName();

	private static final int DISK_CACHE_SIZE;// M
	static {
		String diskSize = System.getProperty("http.diskCacheSize", null);
		// A property value that is not a number makes Integer.valueOf throw, which fails class
		// initialization.
		DISK_CACHE_SIZE = diskSize == null ? 20 : Integer.valueOf(diskSize);
		Log.d(TAG, "[http.diskCacheSize] disk cache size : " + DISK_CACHE_SIZE
				+ "M");
	}

	public static final void init(Context context) {
		// HTTP response cache
		try {
			File httpCacheDir = context.getCacheDir();
			// The product is computed in int before widening to long, so 20 gives 20971520 bytes,
			// and 2048 or more overflows.
			long httpCacheSize = DISK_CACHE_SIZE * 1024 * 1024; // MB
			Log.d(TAG,
					String.format(
							"安装HTTP磁盘缓存(如果缓存配置成功,将关联HTTP本地引擎.) cacheDir:%s/http, cacheSize:%sM",
							httpCacheDir, DISK_CACHE_SIZE));
			// With no cache directory available, nothing is installed.
			if (null != httpCacheDir) {
				httpCacheDir = new File(httpCacheDir, "http");
				HttpResponseCache.install(httpCacheDir, httpCacheSize);
			}
		} catch (IOException e) {
			Log.e(TAG, "HTTP response cache 安装失败", e);
		}
	}

	public static final void flush() {
		HttpResponseCache responseCache = HttpResponseCache.getInstalled();
		if (null != responseCache)
			responseCache.flush();
	}

	public static final void delete() {
		HttpResponseCache responseCache = HttpResponseCache.getInstalled();
		if (null != responseCache)
			try {
				responseCache.delete();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
}
