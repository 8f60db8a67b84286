/*
 * Part of the stand-in for the app's own API server: the sign-in pages a game reaches through the
 * app (ui.game.QiekeNaoOauchActivity, started by OtherConnService; the app's oauth.host points at
 * this server). /oauth2/authorize?client_id=&qkn_token=&state= asks the signed-in user to let the
 * game use the account; allowing it gives the game a token of its own for that user, handed over
 * in the fragment of the redirect to /oauth2/callback (access_token, expires_in, state, user_id,
 * the order the activity reads); refusing goes to /oauth2/cancel_oauth. A game's client_id is its
 * package name.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import stubserver.StubServer.PageHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

final class GameSignInPages {

	private GameSignInPages() {
	}

	static void register(Map<String, PageHandler> pages, Store store) {
		pages.put("/oauth2/authorize", (req, ex) -> {
			String body;
			String redirect = null;
			synchronized (store) {
				Store.Account user = store.tokenUser(req.p("qkn_token"));
				Entities.Games game = null;
				for (Entities.Games g : store.games.values()) {
					if (g.schemes.contains(req.p("client_id"))) {
						game = g;
					}
				}
				if (!"token".equals(req.p("response_type")) || game == null) {
					body = "<p>未知的应用</p>";
				} else if (user == null) {
					body = "<p>登录已过期，请重新登录切克闹</p>";
				} else if ("1".equals(req.p("confirm"))) {
					Entities.Token t = store.issueToken(user);
					redirect = store.base + "/oauth2/callback#access_token=" + t.access_token + "&expires_in="
							+ t.expires_in + "&state=" + encode(req.p("state")) + "&user_id=" + user.userid;
					body = "";
				} else {
					body = "<p>" + escape(game.gamename) + " 请求使用你的切克闹账号（" + escape(user.nickname)
							+ "）登录</p><p><a id=\"allow\" href=\"/oauth2/authorize?" + ex.getRequestURI().getRawQuery()
							+ "&amp;confirm=1\">授权登录</a></p>";
				}
			}
			if (redirect != null) {
				ex.getResponseHeaders().set("Location", redirect);
				ex.sendResponseHeaders(302, -1);
				return;
			}
			page(ex, body + "<p><a id=\"cancel\" href=\"/oauth2/cancel_oauth\">取消</a></p>");
		});
		pages.put("/oauth2/callback", (req, ex) -> page(ex, "<p>已授权</p>"));
		pages.put("/oauth2/cancel_oauth", (req, ex) -> page(ex, "<p>已取消</p>"));
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	private static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static void page(HttpExchange ex, String body) throws IOException {
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>切克闹授权</title></head><body>"
				+ body + "</body></html>";
		StubServer.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}
}
