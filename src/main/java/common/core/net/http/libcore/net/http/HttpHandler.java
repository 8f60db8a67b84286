package common.core.net.http.libcore.net.http;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Opens http connections through the platform's own handler (the one a URL gets with no
 * URLStreamHandlerFactory set), so the ResponseCache HttpCacheConfig installs applies to them.
 */
public class HttpHandler extends URLStreamHandler {

	/**
	 * The platform's handler classes: Android's, then the JDK's.
	 */
	private static final String[] PLATFORM_HANDLERS = { "com.android.okhttp.HttpHandler", "sun.net.www.protocol.http.Handler" };

	private final URLStreamHandler mPlatformHandler;

	public HttpHandler() {
		this(PLATFORM_HANDLERS);
	}

	HttpHandler(String[] platformHandlers) {
		mPlatformHandler = loadHandler(platformHandlers);
	}

	@Override
	protected URLConnection openConnection(URL url) throws IOException {
		return new URL(null, url.toExternalForm(), mPlatformHandler).openConnection();
	}

	@Override
	protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
		return new URL(null, url.toExternalForm(), mPlatformHandler).openConnection(proxy);
	}

	@Override
	protected int getDefaultPort() {
		return 80;
	}

	private static URLStreamHandler loadHandler(String[] classNames) {
		for (String className : classNames) {
			try {
				return (URLStreamHandler) Class.forName(className).newInstance();
			} catch (Exception e) {
				// not this platform: try the next
			}
		}
		throw new IllegalStateException("no platform URLStreamHandler");
	}
}
