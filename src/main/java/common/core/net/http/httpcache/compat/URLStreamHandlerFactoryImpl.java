/*
 * Returns the package's own handlers for exactly "http" and "https", compared case-sensitively.
 * Any other protocol returns null, so the default handler is used.
 */
package common.core.net.http.httpcache.compat;

import common.core.net.http.libcore.net.http.HttpHandler;
import common.core.net.http.libcore.net.http.HttpsHandler;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public class URLStreamHandlerFactoryImpl implements URLStreamHandlerFactory {

	@Override
	public URLStreamHandler createURLStreamHandler(String protocol) {
		if (protocol.equals("http"))
			return new HttpHandler();
		else if (protocol.equals("https"))
			return new HttpsHandler();
		return null; // Let the system create a handler
	}
}
