/*
 * Part of the stand-in for the app's own API server: what is not Result JSON. The stored files
 * (/files/..., plain HTTP with Content-Length, for pictures and downloads) and the web pages that
 * ui.common.PageWebViewActivity opens: reset a forgotten password (/wap/forget/findpwd), the
 * wealth and gift pages (/wap/gold/index: the caller's ingots and check-ins), and the docks'
 * articles (/wap/article/details?id=, which the activity centre's events link to too, and a dock's
 * list, /wap/article/list?userid=); the account pages are AccountPages'.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import stubserver.StubServer.PageHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

final class Pages {

	private Pages() {
	}

	static void register(Map<String, PageHandler> pages, Store store) {
		AccountPages.register(pages, store);
		pages.put("/files/", (req, ex) -> {
			Store.FileRec file;
			synchronized (store) {
				file = store.files.get(req.path.substring("/files/".length()));
			}
			if (file == null) {
				StubServer.send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				StubServer.send(ex, 200, file.type, file.data);
			}
		});
		pages.put("/wap/gold/index", (req, ex) -> {
			String body;
			synchronized (store) {
				Store.Account me = req.optUser();
				body = me == null ? "<p>请先登录</p>"
						: "<p>" + escape(me.nickname) + "</p><p>元宝：" + me.gold + "</p><p>累计签到：" + me.checkincnt
								+ " 天</p><p>每日签到可得 " + HomeApi.CHECKIN_GOLD + " 元宝。</p>";
			}
			html(ex, "我的财富", body);
		});
		pages.put("/wap/article/details", (req, ex) -> {
			Store.Article article = null;
			synchronized (store) {
				for (Store.Article a : store.articles) {
					if (String.valueOf(a.id).equals(req.p("id"))) {
						article = a;
					}
				}
			}
			if (article == null) {
				StubServer.send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				html(ex, escape(article.title), "<p><img src=\"" + article.cover + "\" width=\"96\"></p><p>"
						+ escape(article.summary) + "</p>" + (article.endtime > 0
								? "<p>截止：" + Entities.time(article.endtime * 1000) + "</p>" : ""));
			}
		});
		pages.put("/wap/article/list", (req, ex) -> {
			StringBuilder list = new StringBuilder("<ul>");
			synchronized (store) {
				for (Store.Article a : store.articles) {
					if (a.userid.equals(req.p("userid"))) {
						list.append("<li><a href=\"/wap/article/details?id=").append(a.id).append("\">")
								.append(escape(a.title)).append("</a></li>");
					}
				}
			}
			html(ex, "历史消息", list.append("</ul>").toString());
		});
		pages.put("/wap/forget/findpwd", (req, ex) -> {
			String message;
			synchronized (store) {
				message = findPassword(req, store);
			}
			html(ex, "找回密码", (message.isEmpty() ? "" : "<p>" + message + "</p>")
					+ "<form method=\"post\" action=\"/wap/forget/findpwd\">"
					+ "<p>手机号 <input name=\"mobile\" value=\"" + escape(req.p("mobile")) + "\"></p>"
					+ "<p><button name=\"action\" value=\"send\">获取验证码</button></p>"
					+ "<p>验证码 <input name=\"code\"></p>"
					+ "<p>新密码 <input name=\"password\" type=\"password\"></p>"
					+ "<p><button name=\"action\" value=\"reset\">重置密码</button></p>"
					+ "</form>");
		});
	}

	/** Sends a code to the account's bound mobile, or sets a new password with that code. */
	private static String findPassword(Request req, Store store) {
		String mobile = req.p("mobile").trim();
		if ("send".equals(req.p("action"))) {
			if (store.byMobile(mobile) == null) {
				return "该手机号未绑定账号";
			}
			store.sendSms(mobile);
			return "验证码已发送";
		}
		if ("reset".equals(req.p("action"))) {
			String password = req.p("password");
			if (password.length() < 6 || password.length() > 16) {
				return "密码长度必须是6-16位";
			}
			Store.Account user = store.byMobile(mobile);
			if (user == null || !store.checkSms(mobile, req.p("code"), true)) {
				return "验证码错误";
			}
			user.password = password;
			return "密码已重置，请用新密码登录";
		}
		return "";
	}

	private static void html(HttpExchange ex, String title, String body) throws IOException {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
				+ title + "</h3>" + body + "</body></html>";
		StubServer.send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
