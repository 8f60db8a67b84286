package common.core.net.http.libcore.io;

import java.net.InetAddress;

/**
 * Network socket address as returned by getaddrinfo.
 */
public final class StructAddrinfo {
	/**
	 * Fields mirror the C addrinfo struct of the same names.
	 */
	public int ai_flags;
	public int ai_family;
	public int ai_socktype;
	public int ai_protocol;
	public InetAddress ai_addr;

	/** Used to form a singly-linked list of addrinfo structs. */
	public StructAddrinfo ai_next;
}
