/*
 * A java.net.SocketException subtype whose cause-taking constructor appends the cause's toString
 * to the message rather than chaining it.
 */
package common.core.net.http.httpcache.compat.java.net;

public class SocketException extends java.net.SocketException {
	public SocketException() {
		super();
	}

	public SocketException(String detailMessage) {
		super(detailMessage);
	}

	public SocketException(String detailMessage, Throwable throwable) {
		super(detailMessage + "\n" + throwable.toString());
	}
}
