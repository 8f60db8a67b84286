/*
 * Part of the stand-in for the app's own API server: the chat accounts it made on its XMPP
 * server, now made in Debian's prosody (config stubs/prosody/prosody.cfg.lua) with prosodyctl.
 * Settings: xmpp.host (the VirtualHost, as the app's Config.XMPP_HOST) and prosody.config.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

final class Prosody {

	private Prosody() {
	}

	static String host() {
		return System.getProperty("xmpp.host", "127.0.0.1");
	}

	/** Creates the account userid@host, or resets its secret. */
	static void register(String userid, String secret) {
		File config = new File(System.getProperty("prosody.config", "stubs/prosody/prosody.cfg.lua"));
		if (!config.isFile()) {
			System.out.println("[xmpp] no prosody config at " + config + ": no chat account for " + userid);
			return;
		}
		// the config keeps prosody's data in stubs/run/prosody, which must exist
		new File(config.getAbsoluteFile().getParentFile(), "../run/prosody").mkdirs();
		ProcessBuilder pb = new ProcessBuilder("prosodyctl", "--config", config.getAbsolutePath(),
				"register", userid, host(), secret);
		pb.environment().put("XMPP_HOST", host());
		pb.redirectErrorStream(true);
		try {
			Process p = pb.start();
			String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
			if (!p.waitFor(20, TimeUnit.SECONDS) || p.exitValue() != 0) {
				System.out.println("[xmpp] prosodyctl register " + userid + " failed: " + out);
			} else {
				System.out.println("[xmpp] account " + userid + "@" + host());
			}
		} catch (IOException e) {
			System.out.println("[xmpp] prosodyctl: " + e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
