/*
 * Stand-in for the QQ (Tencent Weibo) and Sina Weibo sign-in pages, which can't be had here: a
 * plain form asks for the provider account's name, then sends the browser back to the app's
 * redirect_uri with a token in the fragment, as those pages do for response_type=token.
 * The app's OauchActivity is pointed at it with the system properties oauth.qqhost (this server)
 * and oauth.sinahost (this server's /sina). The same name always gives the same openid; the
 * token is new each time.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import stubserver.StubServer.PageHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

final class OauthPages {

	private OauthPages() {
	}

	static void register(Map<String, PageHandler> pages, Store store) {
		pages.put("/cgi-bin/oauth2/authorize", (req, ex) -> {
			String name = req.p("name").trim();
			if (name.isEmpty()) {
				form(req, ex, "/cgi-bin/oauth2/authorize", "腾讯微博登录");
				return;
			}
			String openid;
			String token;
			synchronized (store) {
				openid = Integer.toHexString(("qq:" + name).hashCode()).toUpperCase();
				token = store.secret(32);
			}
			Pages.redirect(ex, req.p("redirect_uri") + "#access_token=" + token + "&expires_in=604800&openid="
					+ openid + "&openkey=" + token.substring(0, 16));
		});
		// under /sina, apart from the app's own /oauth2/authorize (the sign-in it offers other games)
		pages.put("/sina/oauth2/authorize", (req, ex) -> {
			String name = req.p("name").trim();
			if (name.isEmpty()) {
				form(req, ex, "/sina/oauth2/authorize", "新浪微博登录");
				return;
			}
			String uid;
			String token;
			synchronized (store) {
				uid = String.valueOf(("sina:" + name).hashCode() & 0x7fffffff);
				token = store.secret(32);
			}
			Pages.redirect(ex, req.p("redirect_uri") + "#access_token=" + token
					+ "&remind_in=604800&expires_in=604800&uid=" + uid);
		});
	}

	private static void form(Request req, HttpExchange ex, String action, String title)
			throws IOException {
		StringBuilder keep = new StringBuilder();
		for (String field : new String[] {"client_id", "redirect_uri", "response_type"}) {
			keep.append("<input type=\"hidden\" name=\"").append(field).append("\" value=\"")
					.append(req.p(field).replace("&", "&amp;").replace("\"", "&quot;")).append("\">");
		}
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
				+ "<h3>" + title + "</h3><form action=\"" + action + "\">" + keep
				+ "<p>账号 <input name=\"name\"></p><p><button>授权并登录</button></p></form></body></html>";
		StubServer.send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}
}
