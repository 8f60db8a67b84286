package com.briveno.qiekenao;

import java.net.ServerSocket;

import stubserver.StubServer;

/**
 * Starts the replacement API server (stubs/server) in this JVM, once, and points the app's API
 * hosts at it. The XMPP host is set for every test in the pom (surefire); prosody itself is
 * started by .ci/run or stubs/servers.sh.
 */
public final class Servers {
    private static String host;

    private Servers() {
    }

    public static synchronized String start() throws Exception {
        if (host == null) {
            int port;
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
            StubServer.start(port);
            host = "http://127.0.0.1:" + port;
            System.setProperty("api.host", host);
            System.setProperty("api.openhost", host);
            System.setProperty("api.servicehost", host);
        }
        return host;
    }
}
