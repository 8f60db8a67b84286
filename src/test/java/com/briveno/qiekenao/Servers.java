package com.briveno.qiekenao;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubserver.StubServer;

/**
 * Starts the servers the app talks to, once per JVM: Debian's prosody with the stubs' config (unless
 * something already listens on 5222, e.g. stubs/servers.sh), and the replacement API server
 * (stubs/server) in this JVM, and points the app's API hosts at it. The XMPP host is set for every
 * test in the pom (surefire).
 */
public final class Servers {
    private static String host;

    private Servers() {
    }

    public static synchronized String start() throws Exception {
        if (host == null) {
            startProsody();
            int port;
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
            // prosody may be shared with other test JVMs: this server's users get chat accounts of their own
            System.setProperty("stub.firstUserid", String.valueOf(port * 1000 + 1));
            StubServer.start(port);
            host = "http://127.0.0.1:" + port;
            System.setProperty("api.host", host);
            System.setProperty("api.openhost", host);
            System.setProperty("api.servicehost", host);
            System.setProperty("web.host", host);
            System.setProperty("web.openhost", host);
            System.setProperty("oauth.qqhost", host);
            System.setProperty("oauth.sinahost", host + "/sina");
            System.setProperty("oauth.host", host);
        }
        return host;
    }

    /**
     * Test JVMs run two at a time and share one prosody: the JVMs using the one the tests started are
     * counted in stubs/run/prosody.users (under a file lock), and the last to leave stops it.
     */
    private static void startProsody() throws Exception {
        new File("stubs/run/prosody").mkdirs();
        final File users = new File("stubs/run/prosody.users");
        try (FileChannel lock = FileChannel.open(new File("stubs/run/prosody.lock").toPath(),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE); FileLock held = lock.lock()) {
            int count = users.exists() ? Integer.parseInt(Files.readString(users.toPath()).trim()) : 0;
            if (!listening(5222)) {
                Process prosody = new ProcessBuilder("prosody", "-F", "--config",
                        // absolute, as prosody finds its pid file from the config's folder
                        new File("stubs/prosody/prosody.cfg.lua").getAbsolutePath())
                        .redirectErrorStream(true).redirectOutput(new File("stubs/run/prosody.out")).start();
                Files.writeString(new File("stubs/run/prosody.test-pid").toPath(), String.valueOf(prosody.pid()));
                count = 0;
                for (int i = 0; i < 100 && !listening(5222); i++) {
                    Thread.sleep(100);
                }
            } else if (count == 0) {
                // started by someone else (stubs/servers.sh): not the tests' to stop
                return;
            }
            Files.writeString(users.toPath(), String.valueOf(count + 1));
        }
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try (FileChannel lock = FileChannel.open(new File("stubs/run/prosody.lock").toPath(),
                    StandardOpenOption.WRITE); FileLock held = lock.lock()) {
                int left = Integer.parseInt(Files.readString(users.toPath()).trim()) - 1;
                Files.writeString(users.toPath(), String.valueOf(left));
                if (left == 0) {
                    long pid = Long.parseLong(Files.readString(new File("stubs/run/prosody.test-pid").toPath()).trim());
                    ProcessHandle.of(pid).filter(p -> p.info().commandLine().orElse("").contains("prosody"))
                            .ifPresent(ProcessHandle::destroy);
                    for (int i = 0; i < 50 && listening(5222); i++) {
                        Thread.sleep(100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }));
    }

    private static boolean listening(int port) {
        try (Socket s = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Posts form fields (name, value, ...) to the API server, as another phone would; returns the reply. */
    public static String post(String path, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < fields.length; i += 2) {
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(fields[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(start() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Posts form fields as the user with this token (none when null); returns the reply as JSON. */
    public static JsonObject call(String token, String path, String... fields) throws Exception {
        String[] all = fields;
        if (token != null) {
            all = new String[fields.length + 2];
            all[0] = "access_token";
            all[1] = token;
            System.arraycopy(fields, 0, all, 2, fields.length);
        }
        return new JsonParser().parse(post(path, all)).getAsJsonObject();
    }
}
