package common.core.net.http.libcore.net.http;

/**
 * Opens https connections through the platform's own handler, as HttpHandler does for http.
 */
public final class HttpsHandler extends HttpHandler {

	private static final String[] PLATFORM_HANDLERS = { "com.android.okhttp.HttpsHandler", "sun.net.www.protocol.https.Handler" };

	public HttpsHandler() {
		super(PLATFORM_HANDLERS);
	}

	@Override
	protected int getDefaultPort() {
		return 443;
	}
}
