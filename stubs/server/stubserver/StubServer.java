/*
 * Stand-in for the app's own API server, which cannot be had: one HTTP listener serves the three
 * API hosts (q2.server.example, open.server.example, api.service.example), the uploaded files at
 * /files/... and the few web pages, with the data kept in memory. The app is pointed at it with
 * the system properties api.host, api.openhost and api.servicehost = http://127.0.0.1:PORT.
 * Chat accounts live in Debian's prosody (stubs/prosody, see Prosody.java), where the server's
 * bots deliver chat (Xmpp.java).
 */
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Routes each path to a handler. An API handler returns the Result's data (null for Result&lt;Void&gt;)
 * or throws ApiError with one of the app's error codes (the table in qknbasic BaseApi); the reply
 * is always HTTP 200 with the Result JSON, routing errors included.
 */
public class StubServer {

	/** One API path: returns the data of the Result. */
	interface Handler {
		Object handle(Request req);
	}

	/** One web page or file path: writes its own reply. */
	interface PageHandler {
		void handle(Request req, HttpExchange ex) throws IOException;
	}

	/** An error reply: error_code is one of the app's codes. */
	static class ApiError extends RuntimeException {
		final String code;

		ApiError(String code) {
			super(code);
			this.code = code;
		}
	}

	static final String OK = "00000";
	static final Gson GSON = new Gson();

	static final Map<String, Handler> ROUTES = new HashMap<String, Handler>();
	/** Path prefixes served as pages (HTML, files) rather than Result JSON. */
	static final Map<String, PageHandler> PAGES = new LinkedHashMap<String, PageHandler>();

	private static Store store;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0])
				: Integer.parseInt(System.getProperty("stub.port", "8090"));
		start(port);
		System.out.println("stubserver ready on " + store.base);
	}

	/** Starts the listener on this machine's loopback address; returns it so a caller can stop it. */
	public static HttpServer start(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		InetAddress loopback = InetAddress.getLoopbackAddress();
		HttpServer server = HttpServer.create(new InetSocketAddress(loopback, port), 50);
		String base = System.getProperty("stub.baseurl",
				"http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort());
		store = new Store(base);
		ROUTES.clear();
		PAGES.clear();
		AccountApi.register(ROUTES, store);
		CatalogApi.register(ROUTES, store);
		ThreadApi.register(ROUTES, store);
		HomeApi.register(ROUTES, store);
		ForumApi.register(ROUTES, store);
		DockApi.register(ROUTES, store);
		FriendApi.register(ROUTES, store);
		CircleApi.register(ROUTES, store);
		ChatApi.register(ROUTES, store);
		NoticeApi.register(ROUTES, store);
		ProfileApi.register(ROUTES, store);
		Pages.register(PAGES, store);
		OauthPages.register(PAGES, store);
		Xmpp.start();
		server.createContext("/", StubServer::serve);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	/** The last SMS code sent to a mobile: what the gateway log shows, for an in-process reader. */
	public static String sentSmsCode(String mobile) {
		synchronized (store) {
			Store.SmsCode sms = store.sms.get(mobile);
			return sms == null ? null : sms.code;
		}
	}

	private static void serve(HttpExchange ex) throws IOException {
		try {
			Request req = Request.parse(ex, store);
			for (Map.Entry<String, PageHandler> page : PAGES.entrySet()) {
				if (req.path.startsWith(page.getKey())) {
					page.getValue().handle(req, ex);
					return;
				}
			}
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			String code = OK;
			Object data = null;
			Handler handler = ROUTES.get(req.path);
			try {
				if (handler == null) {
					throw new ApiError("10007");
				}
				synchronized (store) {
					data = handler.handle(req);
				}
			} catch (ApiError e) {
				code = e.code;
			}
			result.put("error_code", code);
			result.put("error_msg", OK.equals(code) ? "" : code);
			if (data != null) {
				result.put("data", data);
			}
			result.put("time", String.valueOf(System.currentTimeMillis() / 1000));
			System.out.println(ex.getRequestMethod() + " " + req.path + " -> " + code);
			send(ex, 200, "application/json; charset=utf-8",
					GSON.toJson(result).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 200, "application/json; charset=utf-8",
					"{\"error_code\":\"99999\",\"error_msg\":\"99999\"}".getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}
}
