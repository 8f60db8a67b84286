/*
 * Part of the stand-in for the app's own API server: accounts and the start chain, as called by
 * qknbasic Oauth2Api, ResApi, UserApi (me), CommonApi (upgrade, SMS codes) and LogApi.
 * The server stands in for the SMS gateway: it makes each code and writes it to its log.
 */
package stubserver;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Handler;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class AccountApi {

	private static final Pattern MOBILE = Pattern.compile("1[3-8]\\d{9}");
	private static final Pattern OTHER_LOGIN = Pattern.compile("(qq_weibo|sina_weibo),(.+)");

	private AccountApi() {
	}

	static void register(Map<String, Handler> routes, Store store) {
		routes.put("/oauth2/token", req -> token(req, store));
		routes.put("/reg/autoreg", req -> {
			String password = store.secret(8);
			Store.Account user = store.newUser(null, password);
			Entities.Token t = store.issueToken(user);
			t.password = password;
			return t;
		});
		routes.put("/reg/clientbynick", req -> register(req, store));
		routes.put("/user/me", req -> {
			Store.Account me = req.user();
			return me.view(me);
		});
		routes.put("/common/sendsmscode", req -> sendSmsCode(req, store));
		routes.put("/common/checksmscode", req -> {
			String mobile = req.p("mobile");
			if (req.p("code").isEmpty()) {
				throw new ApiError("22043");
			}
			if (!store.checkSms(mobile, req.p("code"), false)) {
				throw new ApiError("21005");
			}
			return new Entities.Mobile(mobile);
		});
		routes.put("/common/CheckCodeAndBind", req -> {
			String mobile = req.p("mobile");
			if (mobile.isEmpty() || req.p("code").isEmpty() || req.p("userid").isEmpty()) {
				throw new ApiError("10000");
			}
			Store.Account user = store.users.get(req.p("userid"));
			if (user == null) {
				throw new ApiError("22002");
			}
			Store.Account owner = store.byMobile(mobile);
			if (owner != null && owner != user) {
				throw new ApiError("22008");
			}
			if (!store.checkSms(mobile, req.p("code"), true)) {
				throw new ApiError("23002");
			}
			user.mobile = mobile;
			user.mobilestatus = "1";
			return new Entities.Mobile(mobile);
		});
		Releases releases = new Releases(store);
		routes.put("/common/upgrade", req -> releases.upgrade(req));
		routes.put("/log/clientinit", req -> log(req));
		routes.put("/log/event", req -> log(req));
	}

	/** Password grant; a username "qq_weibo,openid" or "sina_weibo,openid" is a third-party login. */
	private static Entities.Token token(Request req, Store store) {
		String username = req.p("username");
		String password = req.p("password");
		if (req.p("grant_type").isEmpty() || username.isEmpty() || password.isEmpty()) {
			throw new ApiError("10000");
		}
		if (!"password".equals(req.p("grant_type"))) {
			throw new ApiError("10005");
		}
		Matcher other = OTHER_LOGIN.matcher(username);
		Store.Account user;
		if (other.matches()) {
			// the provider's token can't be checked here: find or make the user bound to the openid
			user = store.byOther(other.group(1), other.group(2));
			if (user == null) {
				user = store.newUser(null, store.secret(12));
			}
			user.others.put(other.group(1), new String[] {other.group(2), password});
		} else {
			user = store.byLoginName(username);
			if (user == null || !user.password.equals(password)) {
				throw new ApiError("10002");
			}
		}
		return store.issueToken(user);
	}

	private static Object register(Request req, Store store) {
		String nickname = req.p("nickname").trim();
		String password = req.p("password");
		String mobile = req.p("mobile").trim();
		checkNickname(nickname, store, null);
		checkPassword(password);
		if (!mobile.isEmpty() && !MOBILE.matcher(mobile).matches()) {
			throw new ApiError("22042");
		}
		if (store.byMobile(mobile) != null) {
			throw new ApiError("22041");
		}
		Store.Account user = store.newUser(nickname, password);
		user.mobile = mobile;
		return user.view(user);
	}

	/** The rules of a nickname (self: the user renaming, who may keep theirs). */
	static void checkNickname(String nickname, Store store, Store.Account self) {
		if (nickname.isEmpty()) {
			throw new ApiError("22010");
		}
		if (nickname.matches("\\d+")) {
			throw new ApiError("22004");
		}
		// a Chinese character counts two
		int length = nickname.length() + nickname.replaceAll("[\\x00-\\x7f]", "").length();
		if (length < 4 || length > 30) {
			throw new ApiError("22011");
		}
		Store.Account owner = store.byNickname(nickname);
		if (owner != null && owner != self) {
			throw new ApiError("22013");
		}
	}

	static void checkPassword(String password) {
		if (password.isEmpty()) {
			throw new ApiError("22020");
		}
		if (password.length() < 6 || password.length() > 16) {
			throw new ApiError("22021");
		}
	}

	/** type 1 binds the mobile to an account; type 2 resets the password of the account that has it. */
	private static Object sendSmsCode(Request req, Store store) {
		String mobile = req.p("mobile").trim();
		String type = req.p("type");
		if (mobile.isEmpty()) {
			throw new ApiError("20013");
		}
		if (type.isEmpty()) {
			throw new ApiError("20028");
		}
		if (!MOBILE.matcher(mobile).matches()) {
			throw new ApiError("20024");
		}
		Store.Account owner = store.byMobile(mobile);
		if ("1".equals(type) && owner != null) {
			throw new ApiError("22008");
		}
		if ("2".equals(type) && owner == null) {
			throw new ApiError("22002");
		}
		store.sendSms(mobile);
		Entities.Account account = new Entities.Account();
		account.account = mobile;
		Store.Account me = req.optUser();
		account.userid = me != null ? me.userid : "";
		return account;
	}

	private static Object log(Request req) {
		System.out.println("[log] " + req.path + " userid=" + req.p("userid") + " deviceid=" + req.p("deviceid")
				+ " versioncode=" + req.p("versioncode") + " network=" + req.p("network"));
		return null;
	}
}
