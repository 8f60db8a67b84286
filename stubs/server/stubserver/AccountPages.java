/*
 * Part of the stand-in for the app's own API server: the account web pages that
 * ui.common.PageWebViewActivity opens from the profile, with the user's access_token and the
 * type (mobile or email) in the address: binding a mobile or an email (/wap/account/bind) and
 * changing the password (/wap/account/modifypwd), each checked by a code the server sends to
 * the address (standing in for the SMS and mail gateways, it logs the code). When done, a page
 * goes on to an address the app catches: "type=general_bind&<type>=<address>" after a bind,
 * "type=password" after a password change.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import stubserver.StubServer.PageHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Pattern;

final class AccountPages {

	private static final Pattern MOBILE = Pattern.compile("1[3-8]\\d{9}");
	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

	private AccountPages() {
	}

	static void register(Map<String, PageHandler> pages, Store store) {
		pages.put("/wap/account/bind", (req, ex) -> {
			Outcome out;
			synchronized (store) {
				Store.Account me = req.optUser();
				out = me == null ? new Outcome(null, "请先登录") : bind(req, me, store);
			}
			if (out.done != null) {
				finish(ex, "绑定成功", "/wap/account/bind?type=general_bind&" + req.p("type") + "=" + out.done);
			} else {
				form(ex, req, "/wap/account/bind", "mobile".equals(req.p("type")) ? "绑定手机" : "绑定邮箱", out.message,
						"<p>" + ("mobile".equals(req.p("type")) ? "手机号" : "邮箱") + " <input name=\"" + escape(req.p("type"))
								+ "\" value=\"" + escape(req.p(req.p("type"))) + "\"></p>"
								+ "<p><button name=\"action\" value=\"send\">获取验证码</button></p>"
								+ "<p>验证码 <input name=\"code\"></p>"
								+ "<p><button name=\"action\" value=\"bind\">绑定</button></p>");
			}
		});
		pages.put("/wap/account/modifypwd", (req, ex) -> {
			Outcome out;
			synchronized (store) {
				Store.Account me = req.optUser();
				out = me == null ? new Outcome(null, "请先登录") : modifyPassword(req, me, store);
			}
			if (out.done != null) {
				finish(ex, "密码已修改", "/wap/account/modifypwd?type=password");
			} else {
				form(ex, req, "/wap/account/modifypwd", "修改密码", out.message,
						"<p>验证码将发送到你绑定的" + ("mobile".equals(req.p("type")) ? "手机" : "邮箱") + "</p>"
								+ "<p><button name=\"action\" value=\"send\">获取验证码</button></p>"
								+ "<p>验证码 <input name=\"code\"></p>"
								+ "<p>新密码 <input name=\"password\" type=\"password\"></p>"
								+ "<p><button name=\"action\" value=\"modify\">修改</button></p>");
			}
		});
	}

	/** A page's outcome: done (the address bound, "" for a new password) or what to tell the user. */
	private static final class Outcome {
		final String done;
		final String message;

		Outcome(String done, String message) {
			this.done = done;
			this.message = message;
		}
	}

	/** Sends a code to the address, or binds it with that code. */
	private static Outcome bind(Request req, Store.Account me, Store store) {
		String type = req.p("type");
		String address = req.p(type).trim();
		boolean mobile = "mobile".equals(type);
		if (!mobile && !"email".equals(type)) {
			return new Outcome(null, "类型不存在");
		}
		if ("send".equals(req.p("action"))) {
			if (!(mobile ? MOBILE : EMAIL).matcher(address).matches()) {
				return new Outcome(null, mobile ? "手机号格式错误" : "邮箱格式错误");
			}
			if (mobile ? store.byMobile(address) != null : byEmail(address, store) != null) {
				return new Outcome(null, mobile ? "该手机号已绑定账号" : "该邮箱已绑定账号");
			}
			store.sendSms(address);
			return new Outcome(null, "验证码已发送");
		}
		if ("bind".equals(req.p("action"))) {
			if (!store.checkSms(address, req.p("code"), true)) {
				return new Outcome(null, "验证码错误");
			}
			if (mobile) {
				me.mobile = address;
				me.mobilestatus = "1";
			} else {
				me.email = address;
			}
			return new Outcome(address, "");
		}
		return new Outcome(null, "");
	}

	/** Sends a code to the bound mobile or email, or sets the new password with that code. */
	private static Outcome modifyPassword(Request req, Store.Account me, Store store) {
		String address = "mobile".equals(req.p("type")) ? me.mobile : "email".equals(req.p("type")) ? me.email : "";
		if (address.isEmpty()) {
			return new Outcome(null, "请先绑定手机或邮箱");
		}
		if ("send".equals(req.p("action"))) {
			store.sendSms(address);
			return new Outcome(null, "验证码已发送");
		}
		if ("modify".equals(req.p("action"))) {
			String password = req.p("password");
			if (password.length() < 6 || password.length() > 16) {
				return new Outcome(null, "密码长度必须是6-16位");
			}
			if (!store.checkSms(address, req.p("code"), true)) {
				return new Outcome(null, "验证码错误");
			}
			me.password = password;
			return new Outcome("", "");
		}
		return new Outcome(null, "");
	}

	private static Store.Account byEmail(String email, Store store) {
		for (Store.Account user : store.users.values()) {
			if (email.equalsIgnoreCase(user.email)) {
				return user;
			}
		}
		return null;
	}

	/** The page's form, posting back to itself with the token and type. */
	private static void form(HttpExchange ex, Request req, String path, String title, String message, String fields)
			throws IOException {
		html(ex, title, (message.isEmpty() ? "" : "<p>" + message + "</p>") + "<form method=\"post\" action=\"" + path
				+ "\"><input type=\"hidden\" name=\"access_token\" value=\"" + escape(req.p("access_token"))
				+ "\"><input type=\"hidden\" name=\"type\" value=\"" + escape(req.p("type")) + "\">" + fields + "</form>");
	}

	/** The done page goes on to the address the app catches. */
	private static void finish(HttpExchange ex, String title, String next) throws IOException {
		html(ex, title, "<p><a id=\"done\" href=\"" + escape(next) + "\">完成</a></p>"
				+ "<script>location.href = document.getElementById('done').href;</script>");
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
