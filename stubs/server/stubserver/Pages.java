/*
 * Part of the stand-in for the app's own API server: what is not Result JSON. The stored files
 * (/files/..., plain HTTP with Content-Length, for pictures and downloads) and the web pages that
 * ui.common.PageWebViewActivity opens: reset a forgotten password (/wap/forget/findpwd), the
 * wealth and gift pages (/wap/gold/index: the caller's ingots and check-ins), and the docks'
 * articles (/wap/article/details?id=, which the activity centre's events link to too, and a dock's
 * list, /wap/article/list?userid=); the privacy, about and feedback pages (/wap/common/...), and the
 * account pages that change the password and bind a mobile or an email (/wap/account/...).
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
		registerCommon(pages);
		registerAccount(pages, store);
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

	/** The fixed pages: privacy terms, about, and feedback (logged, as the server's inbox). */
	private static void registerCommon(Map<String, PageHandler> pages) {
		pages.put("/wap/common/privacy", (req, ex) -> html(ex, "用户协议",
				"<p>使用本应用即表示您同意：账号仅限本人使用；不得发布违法、侵权或骚扰内容；"
						+ "我们只为提供服务保存您的资料，不向第三方出售。</p>"));
		pages.put("/wap/common/aboutus", (req, ex) -> html(ex, "关于我们",
				"<p>切克闹：玩家的社区。版本 " + escape(req.p("versionname")) + "</p>"));
		pages.put("/wap/common/feedback", (req, ex) -> {
			String text = req.p("content").trim();
			if (!text.isEmpty()) {
				System.out.println("[feedback] from " + req.p("access_token") + ": " + text);
			}
			html(ex, "意见反馈", (text.isEmpty() ? "" : "<p>感谢您的反馈！</p>")
					+ "<form action=\"/wap/common/feedback\">" + hidden(req, "access_token")
					+ "<p><textarea name=\"content\"></textarea></p><p><button>提交</button></p></form>");
		});
	}

	/**
	 * The signed-in user's account pages: change the password (6) and bind a mobile by SMS code or
	 * an email (7, type=mobile|email). Success goes to /wap/account/done with the type the app's
	 * page watches for (type=password; type=general_bind ending in the bound value).
	 */
	private static void registerAccount(Map<String, PageHandler> pages, Store store) {
		pages.put("/wap/account/modifypwd", (req, ex) -> {
			String message;
			synchronized (store) {
				message = modifyPassword(req, store);
			}
			if (message == null) {
				redirect(ex, "/wap/account/done?type=password");
				return;
			}
			html(ex, "修改密码", (message.isEmpty() ? "" : "<p>" + message + "</p>")
					+ "<form action=\"/wap/account/modifypwd\">" + hidden(req, "access_token")
					+ "<p>原密码 <input name=\"oldpassword\" type=\"password\"></p>"
					+ "<p>新密码 <input name=\"password\" type=\"password\"></p>"
					+ "<p><button name=\"action\" value=\"save\">确定</button></p></form>");
		});
		pages.put("/wap/account/bind", (req, ex) -> {
			String message;
			String value = "email".equals(req.p("type")) ? req.p("email").trim() : req.p("mobile").trim();
			synchronized (store) {
				message = bind(req, store, value);
			}
			if (message == null) {
				redirect(ex, "/wap/account/done?type=general_bind&value=" + value);
				return;
			}
			String form = "email".equals(req.p("type"))
					? "<p>邮箱 <input name=\"email\"></p>"
					: "<p>手机号 <input name=\"mobile\" value=\"" + escape(value) + "\"></p>"
							+ "<p><button name=\"action\" value=\"send\">获取验证码</button></p>"
							+ "<p>验证码 <input name=\"code\"></p>";
			html(ex, "绑定", (message.isEmpty() ? "" : "<p>" + message + "</p>")
					+ "<form action=\"/wap/account/bind\">" + hidden(req, "access_token") + hidden(req, "type")
					+ form + "<p><button name=\"action\" value=\"bind\">绑定</button></p></form>");
		});
		pages.put("/wap/account/done", (req, ex) -> html(ex, "完成", "<p>已保存</p>"));
	}

	/** null: changed; else the message to show ("" for the empty form). */
	private static String modifyPassword(Request req, Store store) {
		Store.Account me = req.optUser();
		if (me == null) {
			return "请先登录";
		}
		if (!"save".equals(req.p("action"))) {
			return "";
		}
		if (!me.password.equals(req.p("oldpassword"))) {
			return "原密码错误";
		}
		String password = req.p("password");
		if (password.length() < 6 || password.length() > 16) {
			return "密码长度必须是6-16位";
		}
		me.password = password;
		return null;
	}

	/** null: bound; else the message to show ("" for the empty form). */
	private static String bind(Request req, Store store, String value) {
		Store.Account me = req.optUser();
		if (me == null) {
			return "请先登录";
		}
		if ("email".equals(req.p("type"))) {
			if (!"bind".equals(req.p("action"))) {
				return "";
			}
			if (!value.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				return "邮箱格式不正确";
			}
			me.email = value;
			return null;
		}
		if ("send".equals(req.p("action")) || "bind".equals(req.p("action"))) {
			Store.Account owner = store.byMobile(value);
			if (owner != null && owner != me) {
				return "该手机号已绑定其他账号";
			}
		}
		if ("send".equals(req.p("action"))) {
			store.sendSms(value);
			return "验证码已发送";
		}
		if (!"bind".equals(req.p("action"))) {
			return "";
		}
		if (!store.checkSms(value, req.p("code"), true)) {
			return "验证码错误";
		}
		me.mobile = value;
		me.mobilestatus = "1";
		return null;
	}

	private static String hidden(Request req, String name) {
		return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + escape(req.p(name)) + "\">";
	}

	static void redirect(HttpExchange ex, String location) throws IOException {
		ex.getResponseHeaders().set("Location", location);
		StubServer.send(ex, 302, "text/plain; charset=utf-8", new byte[0]);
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
