package com.kenai.jbosh;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Provider interface for asynchronous Socket connection.
 * <p>
 * This factory constructs a <code>SocketConnector</code>
 * to asynchronously establish a {@link java.net.Socket} connection to a
 * remote host.
 * </p>
 */
public abstract class BOSHClientSocketConnectorFactory {

    /**
     * A shared instance; each connector holds only the socket it was created with.
     */
    private static final BOSHClientSocketConnectorFactory defaultConnectorFactory =
	    new BOSHClientSocketConnectorFactory() {

		@Override
		public SocketConnector createConnector(final Socket socket) {
		    return new SocketConnector() {

			@Override
			public void connectSocket(String host, int port) throws IOException {
			    // The constructor resolves the host name, which may block. A port outside 0 to
			    // 65535 throws IllegalArgumentException.
			    InetSocketAddress socketAddress = new InetSocketAddress(host, port);
			    socket.connect(socketAddress);
			}

			@Override
			public void cancel() {
			    try {
				// Closing the socket from another thread makes a blocked connect throw, which ends
				// the attempt. A failure to close is ignored because the caller has nothing
				// further to do.
				socket.close();
			    } catch (IOException e) {
				//well we tried.
			    }
			}

		    };

		}

	    };

    /**
     * Creates a new socket connector that will use the given {@link java.net.Socket} to connect through.
     * 
     * @param socket to use for the socket connection.
     * @return a <code>SocketConnector</code> that is used to connect the given socket
     */
    public abstract SocketConnector createConnector(Socket socket);

    /**
     * Returns the default factory, whose connectors connect the wrapped
     * socket directly.
     * 
     * @return {@link BOSHClientSocketConnectorFactory}
     */
    public static BOSHClientSocketConnectorFactory getDefault() {
	return defaultConnectorFactory;
    }

    /**
     *
     * Provider interface for connecting a {@link java.net.Socket}.
     * <code>SocketConnector</code> implementations wrap a {@link java.net.Socket} instace
     * to provide options for establishing the connection.
     */
    public abstract static class SocketConnector {

	/**
	 * Instructs the <code>SocketConnector</code> to connect the wrapped
	 * {@link java.net.Socket}.
	 * This call is blocking and should be called from a background
	 * thread.
	 *
	 * @param host the host to connect to
	 * @param port the port number to use for connecting
	 * @throws IOException on unexpected failure to connect or cancellation
	 */
	public abstract void connectSocket(String host, int port)
	    throws IOException;

	/**
	 * Instructs the <code>SocketConnector</code> to cancel the
	 * in-progress connection.
	 */
	public abstract void cancel();

    }

}
