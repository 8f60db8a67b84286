/*
 * Part of the stand-in for the app's own API server: friends, the blacklist and finding players,
 * as called by qknbasic FriendApi, UserApi (search, recommend, report), FindApi (friend),
 * NoticeApi (friendapply) and OtherApi (third-party binds and contacts).
 * A friend request becomes a notice in the target's apply list; agreeing makes both friends (so
 * does a request to someone whose own request waits) and tells the applicant. The third-party
 * services can't be reached: a provider's follow list is the other accounts bound to it, and
 * invitations are only logged.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import stubserver.StubServer.ApiError;
import stubserver.StubServer.Handler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class FriendApi {

	private static final List<String> OTHER_TYPES = List.of("qq_weibo", "sina_weibo");

	private FriendApi() {
	}

	static void register(Map<String, Handler> routes, Store store) {
		routes.put("/friend/add", req -> {
			Store.Account me = req.user();
			Store.Account to = player(req, store);
			if (to == me) {
				throw new ApiError("60004");
			}
			if (me.friends.contains(to.userid)) {
				throw new ApiError("60002");
			}
			if (me.blacklist.contains(to.userid)) {
				throw new ApiError("61002");
			}
			if (to.blacklist.contains(me.userid)) {
				throw new ApiError("61003");
			}
			if (me.applied.contains(to.userid)) {
				throw new ApiError("60003");
			}
			Entities.FriendAdd added = new Entities.FriendAdd();
			if (to.applied.contains(me.userid)) {
				for (Notices.Note n : store.notices.listOf(me.userid, true)) {
					if (n.from.equals(to.userid) && Notices.FRIEND_REQUEST.equals(n.typeid)) {
						agree(n, store);
					}
				}
				added.argeeCount = "1";
				added.inviteCount = "0";
			} else {
				store.notices.add(me.userid, to.userid, Notices.FRIEND_REQUEST, me.userid, req.p("memo"), "");
				me.applied.add(to.userid);
				added.argeeCount = "0";
				added.inviteCount = "1";
			}
			return added;
		});
		// a user's friends, leaving out those they blacklisted
		routes.put("/friend/list", req -> {
			Store.Account me = req.user();
			Store.Account user = req.p("userid").isEmpty() ? me : player(req, store);
			List<Object> list = new ArrayList<Object>();
			for (String id : user.friends) {
				if (!user.blacklist.contains(id)) {
					list.add(store.users.get(id).view(me));
				}
			}
			return Entities.whole(list);
		});
		routes.put("/friend/blacklist", req -> {
			Store.Account me = req.user();
			List<Object> list = new ArrayList<Object>();
			for (String id : me.blacklist) {
				list.add(store.users.get(id).view(me));
			}
			return Entities.whole(list);
		});
		// a blacklisted friend stays a friend, hidden, until taken off the blacklist
		routes.put("/friend/addblacklist", req -> {
			Store.Account me = req.user();
			Store.Account user = player(req, store);
			if (user == me) {
				throw new ApiError("10005");
			}
			if (!me.blacklist.add(user.userid)) {
				throw new ApiError("61002");
			}
			return null;
		});
		routes.put("/friend/removeblacklist", req -> {
			req.user().blacklist.remove(player(req, store).userid);
			return null;
		});
		routes.put("/friend/updatememo", req -> {
			Store.Account me = req.user();
			Store.Account user = player(req, store);
			if (!me.friends.contains(user.userid)) {
				throw new ApiError("60001");
			}
			me.memos.put(user.userid, req.p("user_memo").trim());
			return null;
		});
		// type 0: by user id; else by nickname
		routes.put("/user/search", req -> {
			Store.Account me = req.user();
			String key = req.p("keywords").trim();
			if (key.isEmpty()) {
				throw new ApiError("61001");
			}
			List<Object> list = new ArrayList<Object>();
			for (Store.Account user : store.users.values()) {
				if (user != me && !user.official
						&& ("0".equals(req.p("type")) ? user.userid.equals(key) : user.nickname.contains(key))) {
					list.add(user.view(me));
				}
			}
			return Entities.byPage(list, req);
		});
		// players to meet, those who follow most of the caller's forums first; type 0 leaves out
		// those the caller follows
		routes.put("/user/recommend", req -> {
			Store.Account me = req.user();
			List<Object> list = new ArrayList<Object>();
			for (Store.Account user : strangers(me, store)) {
				if (!"0".equals(req.p("type")) || !me.follows.contains(user.userid)) {
					list.add(user.view(me));
				}
			}
			return Entities.byPage(list, req);
		});
		// "bosom friends": strangers who follow a forum the caller follows
		routes.put("/find/friend", req -> {
			Store.Account me = req.user();
			String key = req.p("keywords").trim();
			List<Object> list = new ArrayList<Object>();
			for (Store.Account user : strangers(me, store)) {
				if (shared(me, user) > 0 && user.nickname.contains(key)) {
					list.add(user.view(me));
				}
			}
			return Entities.byPage(list, req);
		});
		routes.put("/user/report", req -> {
			Store.Account user = player(req, store);
			System.out.println("[report] user " + user.userid + " by " + req.user().userid);
			return null;
		});
		// status 1 agrees, 2 refuses
		routes.put("/notice/friendapply", req -> {
			Notices.Note n = store.notices.request(req.intp("id", 0), Notices.FRIEND_REQUEST, req.user());
			if ("1".equals(req.p("status"))) {
				agree(n, store);
			} else if ("2".equals(req.p("status"))) {
				n.handled = true;
				store.users.get(n.from).applied.remove(n.to);
			} else {
				throw new ApiError("10005");
			}
			return null;
		});
		routes.put("/other/bind", req -> {
			Store.Account me = req.user();
			String type = otherType(req);
			String openid = req.p("other_openid");
			if (openid.isEmpty() || req.p("other_token").isEmpty()) {
				throw new ApiError("10000");
			}
			Store.Account owner = store.byOther(type, openid);
			String[] bound = me.others.get(type);
			if ((owner != null && owner != me) || (bound != null && !bound[0].equals(openid))) {
				throw new ApiError("23006");
			}
			me.others.put(type, new String[] {openid, req.p("other_token")});
			return null;
		});
		routes.put("/other/unbind", req -> {
			if (req.user().others.remove(otherType(req)) == null) {
				throw new ApiError("23007");
			}
			return null;
		});
		// the stand-in provider's follow list: the other accounts bound to the same provider; a
		// token that is not the caller's bind is an expired grant (25001: the app asks to bind again)
		routes.put("/other/oauthfriend", req -> {
			Store.Account me = req.user();
			String type = otherType(req);
			String[] bound = me.others.get(type);
			if (bound == null || !bound[0].equals(req.p("other_openid")) || !bound[1].equals(req.p("other_token"))) {
				throw new ApiError("25001");
			}
			List<Object> list = new ArrayList<Object>();
			for (Store.Account user : store.users.values()) {
				String[] bind = user.others.get(type);
				if (user != me && bind != null) {
					Map<String, String> o = new LinkedHashMap<String, String>();
					o.put("userid", user.userid);
					o.put("openid", bind[0]);
					o.put("nickname", user.nickname);
					o.put("name", user.nickname);
					o.put("avatar", user.avatar);
					list.add(o);
				}
			}
			return Entities.byPage(list, req);
		});
		routes.put("/other/invite", req -> {
			if (req.p("other_nickname").trim().isEmpty()) {
				throw new ApiError("10000");
			}
			otherType(req);
			System.out.println("[invite] " + req.user().userid + " invites " + req.p("other_nickname") + " ("
					+ req.p("other_type") + ")");
			return null;
		});
		// the registered users among the caller's contacts, by mobile
		routes.put("/other/contact", req -> {
			Store.Account me = req.user();
			List<String> ids = new ArrayList<String>();
			try {
				JsonArray contacts = new JsonParser().parse(req.p("contact")).getAsJsonArray();
				for (JsonElement c : contacts) {
					JsonElement mobile = c.getAsJsonObject().get("mobile");
					Store.Account user = mobile == null ? null : store.byMobile(mobile.getAsString().replaceAll("[^0-9]", ""));
					if (user != null && user != me && !ids.contains(user.userid)) {
						ids.add(user.userid);
					}
				}
			} catch (RuntimeException e) {
				throw new ApiError("10005");
			}
			Entities.Ids result = new Entities.Ids();
			result.ids = String.join(",", ids);
			return result;
		});
	}

	/** Agrees to a friend request: both become friends, and the applicant is told. */
	private static void agree(Notices.Note n, Store store) {
		Store.Account from = store.users.get(n.from);
		Store.Account to = store.users.get(n.to);
		n.handled = true;
		from.applied.remove(to.userid);
		to.applied.remove(from.userid);
		from.friends.add(to.userid);
		to.friends.add(from.userid);
		store.notices.add(to.userid, from.userid, Notices.FRIEND_INFO, to.userid, "", to.nickname + " 通过了你的好友申请");
	}

	/** The user the userid field names; an official account is no player. */
	private static Store.Account player(Request req, Store store) {
		Store.Account user = store.users.get(req.p("userid"));
		if (user == null || user.official) {
			throw new ApiError("60000");
		}
		return user;
	}

	/** Players who are not the caller, their friends or in their blacklist; most shared forums first. */
	private static List<Store.Account> strangers(Store.Account me, Store store) {
		List<Store.Account> list = new ArrayList<Store.Account>();
		for (Store.Account user : store.users.values()) {
			if (user != me && !user.official && !me.friends.contains(user.userid) && !me.blacklist.contains(user.userid)) {
				list.add(0, user);
			}
		}
		list.sort(Comparator.comparingInt((Store.Account u) -> -shared(me, u)));
		return list;
	}

	private static int shared(Store.Account a, Store.Account b) {
		int n = 0;
		for (int forum : a.forums) {
			if (b.forums.contains(forum)) {
				n++;
			}
		}
		return n;
	}

	private static String otherType(Request req) {
		if (!OTHER_TYPES.contains(req.p("other_type"))) {
			throw new ApiError("23009");
		}
		return req.p("other_type");
	}
}
