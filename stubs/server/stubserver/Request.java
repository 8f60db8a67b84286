/*
 * Part of the stand-in for the app's own API server: reads a request the way that server took
 * them, as form fields (x-www-form-urlencoded from Volley, multipart from the Loopj uploads,
 * or the query string), and finds the caller from the access_token field.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

final class Request {

	/** A file part of a multipart body. */
	static final class Upload {
		final String filename;
		final String contentType;
		final byte[] data;

		Upload(String filename, String contentType, byte[] data) {
			this.filename = filename;
			this.contentType = contentType;
			this.data = data;
		}
	}

	final String method;
	final String path;
	final Map<String, String> params = new HashMap<String, String>();
	final Map<String, Upload> files = new HashMap<String, Upload>();
	private final Store store;

	private Request(String method, String path, Store store) {
		this.method = method;
		this.path = path;
		this.store = store;
	}

	static Request parse(HttpExchange ex, Store store) throws IOException {
		Request req = new Request(ex.getRequestMethod(), ex.getRequestURI().getPath(), store);
		req.putForm(ex.getRequestURI().getRawQuery());
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			body = in.readAllBytes();
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/")) {
			req.putMultipart(body, type);
		} else if (body.length > 0) {
			req.putForm(new String(body, StandardCharsets.UTF_8));
		}
		return req;
	}

	private void putForm(String form) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
					URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private void putMultipart(byte[] body, String type) {
		String boundary = null;
		for (String part : type.split(";")) {
			part = part.trim();
			if (part.startsWith("boundary=")) {
				boundary = part.substring(9).replace("\"", "");
			}
		}
		if (boundary == null) {
			return;
		}
		byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		// the first delimiter has no CRLF before it
		int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
		while (pos >= 0) {
			int start = pos + delim.length - 2;
			if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
			if (next < 0) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, next);
			String name = headerParam(head, "name");
			String filename = headerParam(head, "filename");
			if (name != null && filename != null) {
				String ctype = "application/octet-stream";
				for (String line : head.split("\r\n")) {
					if (line.toLowerCase().startsWith("content-type:")) {
						ctype = line.substring(13).trim();
					}
				}
				files.put(name, new Upload(filename, ctype, data));
			} else if (name != null) {
				params.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next + 2;
		}
	}

	private static String headerParam(String head, String key) {
		int i = head.indexOf("; " + key + "=\"");
		if (i < 0) {
			return null;
		}
		int from = i + key.length() + 4;
		int to = head.indexOf('"', from);
		return to < 0 ? null : head.substring(from, to);
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** A form field; a missing one reads as empty, as the app sends both. */
	String p(String key) {
		String value = params.get(key);
		return value == null ? "" : value;
	}

	/** A numeric field; empty or non-numeric gives def. */
	int intp(String key, int def) {
		try {
			return Integer.parseInt(p(key).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The caller, or null when no valid token came. */
	Store.Account optUser() {
		return store.tokenUser(p("access_token"));
	}

	/** The caller; no token, or an unknown or expired one, is error 10201 (the app logs in again). */
	Store.Account user() {
		Store.Account user = optUser();
		if (user == null) {
			throw new StubServer.ApiError("10201");
		}
		return user;
	}
}
