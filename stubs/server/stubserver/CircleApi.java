/*
 * Part of the stand-in for the app's own API server: tribes, as called by qknbasic CircleApi,
 * ForumApi (circlelist), FriendApi (listbynotcircle) and NoticeApi (circleapply).
 * Rules: the creator alone edits, kicks and dismisses, and can't quit; the creator's invite from
 * the members screen adds friends outright (the app then reloads the members), another member's
 * invites them (a notice each, typeid 2, as at creation); joining is a request to the creator
 * (typeid 3); whoever a request is addressed to agrees to it or refuses. Members removed,
 * dismissed, added or let in are told (typeid 18).
 */
package stubserver;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class CircleApi {

	private CircleApi() {
	}

	static void register(Map<String, Handler> routes, Store store) {
		Circles cs = store.circles;
		routes.put("/circle/add", req -> {
			Store.Account me = req.user();
			String name = req.p("circlename").trim();
			if (name.isEmpty()) {
				throw new ApiError("50001");
			}
			if (cs.byName(name) != null) {
				throw new ApiError("51011");
			}
			int forumid = req.intp("forumid", 0);
			if (!store.forums.containsKey(forumid)) {
				throw new ApiError("42000");
			}
			String icon = req.files.isEmpty() ? "" : store.putUpload(req.files.values().iterator().next());
			Circles.Tribe t = cs.add(me.userid, forumid, name, req.p("description").trim(), icon);
			invite(t, me, req.p("users"), store);
			return cs.view(t, me, true);
		});
		routes.put("/circle/listbyuser", req -> {
			Store.Account me = req.user();
			String userid = req.p("userid").isEmpty() ? me.userid : req.p("userid");
			List<Entities.Circle> list = new ArrayList<Entities.Circle>();
			for (Circles.Tribe t : cs.tribes.values()) {
				if (t.members.contains(userid)) {
					list.add(cs.view(t, me, false));
				}
			}
			return Entities.whole(list);
		});
		routes.put("/circle/del", req -> {
			Store.Account me = req.user();
			Circles.Tribe t = tribe(req, cs);
			if (!t.creator.equals(me.userid)) {
				throw new ApiError("51021");
			}
			for (Notices.Note n : store.notices.notes.values()) {
				if (n.isRequest() && !Notices.FRIEND_REQUEST.equals(n.typeid) && n.relateid.equals(String.valueOf(t.id))) {
					n.handled = true;
				}
			}
			tell(t, t.members, me, "部落「" + t.name + "」已解散", store);
			cs.tribes.remove(t.id);
			return null;
		});
		// empty fields stay as they were
		routes.put("/circle/edit", req -> {
			Store.Account me = req.user();
			Circles.Tribe t = tribe(req, cs);
			if (!t.creator.equals(me.userid)) {
				throw new ApiError("51010");
			}
			String name = req.p("circlename").trim();
			if (!name.isEmpty() && cs.byName(name) != null && cs.byName(name) != t) {
				throw new ApiError("51011");
			}
			if (!name.isEmpty()) {
				t.name = name;
			}
			if (req.params.containsKey("description")) {
				t.description = req.p("description").trim();
			}
			return null;
		});
		routes.put("/circle/info", req -> cs.view(tribe(req, cs), req.user(), true));
		routes.put("/circle/memberlist", req -> {
			Store.Account me = req.user();
			List<Object> list = new ArrayList<Object>();
			for (String member : tribe(req, cs).members) {
				list.add(store.users.get(member).view(me));
			}
			return Entities.whole(list);
		});
		routes.put("/circle/join", req -> {
			apply(tribe(req, cs), req.user(), store, true);
			return null;
		});
		// what can't be asked for (a member, an earlier request) is left out
		routes.put("/circle/multijoin", req -> {
			Store.Account me = req.user();
			for (String id : req.p("circleids").split(",")) {
				if (id.trim().isEmpty()) {
					continue; // none picked (the DNA screen skipped with no tribe to offer)
				}
				Circles.Tribe t = cs.tribes.get(parse(id));
				if (t == null) {
					throw new ApiError("51002");
				}
				apply(t, me, store, false);
			}
			return null;
		});
		routes.put("/circle/invite", req -> {
			Store.Account me = req.user();
			Circles.Tribe t = tribe(req, cs);
			if (!t.members.contains(me.userid)) {
				throw new ApiError("51015");
			}
			if (!t.creator.equals(me.userid)) {
				invite(t, me, req.p("users"), store);
				return null;
			}
			List<String> added = new ArrayList<String>();
			for (String id : req.p("users").split(",")) {
				Store.Account user = store.users.get(id.trim());
				if (id.trim().isEmpty() || user == me || t.members.contains(id.trim())) {
					continue;
				}
				if (user == null) {
					throw new ApiError("60000");
				}
				if (t.members.size() + added.size() >= Circles.MAX_MEMBERS) {
					throw new ApiError("51030");
				}
				added.add(user.userid);
			}
			t.members.addAll(added);
			tell(t, added, me, me.nickname + " 把你加入了部落「" + t.name + "」", store);
			return null;
		});
		routes.put("/circle/quit", req -> {
			Store.Account me = req.user();
			Circles.Tribe t = tribe(req, cs);
			if (!t.members.contains(me.userid)) {
				throw new ApiError("51015");
			}
			if (t.creator.equals(me.userid)) {
				throw new ApiError("51016");
			}
			t.members.remove(me.userid);
			return null;
		});
		routes.put("/circle/kick", req -> {
			Store.Account me = req.user();
			Circles.Tribe t = tribe(req, cs);
			if (!t.creator.equals(me.userid)) {
				throw new ApiError("51017");
			}
			List<String> out = new ArrayList<String>();
			for (String id : req.p("userid").split(",")) {
				if (id.trim().equals(me.userid)) {
					throw new ApiError("51018");
				}
				if (!t.members.contains(id.trim())) {
					throw new ApiError("51037");
				}
				out.add(id.trim());
			}
			t.members.removeAll(out);
			tell(t, out, me, "你已被移出部落「" + t.name + "」", store);
			return null;
		});
		// circles of the games given (any game when none), that the caller isn't in
		routes.put("/circle/dna", req -> {
			Store.Account me = req.user();
			List<String> gameids = List.of(req.p("gameids").split(","));
			List<Entities.Circle> list = new ArrayList<Entities.Circle>();
			for (Circles.Tribe t : cs.tribes.values()) {
				Entities.Forum f = store.forums.get(t.forumid);
				if (!t.members.contains(me.userid)
						&& (req.p("gameids").trim().isEmpty() || gameids.contains(String.valueOf(f.gameid)))) {
					list.add(cs.view(t, me, false));
				}
			}
			return Entities.byPage(list, req);
		});
		// type 1: the caller's circles of the game; else the others
		routes.put("/forum/circlelist", req -> {
			Store.Account me = req.user();
			boolean mine = req.intp("type", 0) == 1;
			List<Entities.Circle> list = new ArrayList<Entities.Circle>();
			for (Circles.Tribe t : cs.tribes.values()) {
				if (store.forums.get(t.forumid).gameid == req.intp("gameid", 0) && t.members.contains(me.userid) == mine) {
					list.add(cs.view(t, me, false));
				}
			}
			return Entities.byPage(list, req);
		});
		routes.put("/friend/listbynotcircle", req -> {
			Store.Account me = req.user();
			Circles.Tribe t = tribe(req, cs);
			List<Object> list = new ArrayList<Object>();
			for (String id : me.friends) {
				if (!t.members.contains(id) && !me.blacklist.contains(id)) {
					list.add(store.users.get(id).view(me));
				}
			}
			return Entities.whole(list);
		});
		// status 1 agrees (the invitee, or the applicant, joins), 2 refuses
		routes.put("/notice/circleapply", req -> {
			Store.Account me = req.user();
			Notices.Note n = store.notices.request(req.intp("id", 0), "[23]", me);
			Circles.Tribe t = cs.tribes.get(Integer.parseInt(n.relateid));
			if (!"1".equals(req.p("status")) && !"2".equals(req.p("status"))) {
				throw new ApiError("10005");
			}
			if ("1".equals(req.p("status"))) {
				if (t == null) {
					throw new ApiError("51002");
				}
				if (t.members.size() >= Circles.MAX_MEMBERS) {
					throw new ApiError("51030");
				}
				boolean invited = Notices.CIRCLE_INVITE.equals(n.typeid);
				t.members.add(invited ? me.userid : n.from);
				store.notices.add(me.userid, n.from, Notices.CIRCLE_INFO, n.relateid, "", invited
						? me.nickname + " 接受了你的邀请，加入了部落「" + t.name + "」"
						: "你已加入部落「" + t.name + "」");
			}
			n.handled = true;
			return null;
		});
	}

	/** A request to join, to the creator (typeid 3); strict: a member or an earlier request is an error. */
	private static void apply(Circles.Tribe t, Store.Account me, Store store, boolean strict) {
		boolean member = t.members.contains(me.userid);
		boolean asked = false;
		for (Notices.Note n : store.notices.listOf(t.creator, true)) {
			asked |= Notices.CIRCLE_JOIN.equals(n.typeid) && n.from.equals(me.userid)
					&& n.relateid.equals(String.valueOf(t.id));
		}
		if (strict && member) {
			throw new ApiError("51013");
		}
		if (strict && asked) {
			throw new ApiError("55001");
		}
		if (strict && t.members.size() >= Circles.MAX_MEMBERS) {
			throw new ApiError("51030");
		}
		if (store.users.get(t.creator).blacklist.contains(me.userid)) {
			throw new ApiError("51043");
		}
		if (!member && !asked) {
			store.notices.add(me.userid, t.creator, Notices.CIRCLE_JOIN, String.valueOf(t.id), "申请加入部落", "");
		}
	}

	/** Invitations (typeid 2) to the comma list of userids, leaving out members and those already asked. */
	private static void invite(Circles.Tribe t, Store.Account me, String users, Store store) {
		for (String id : users.split(",")) {
			Store.Account user = store.users.get(id.trim());
			if (id.trim().isEmpty() || user == me) {
				continue;
			}
			if (user == null) {
				throw new ApiError("60000");
			}
			boolean asked = false;
			for (Notices.Note n : store.notices.listOf(user.userid, true)) {
				asked |= Notices.CIRCLE_INVITE.equals(n.typeid) && n.relateid.equals(String.valueOf(t.id));
			}
			if (!t.members.contains(user.userid) && !asked) {
				store.notices.add(me.userid, user.userid, Notices.CIRCLE_INVITE, String.valueOf(t.id),
						me.nickname + " 邀请你加入部落「" + t.name + "」", "");
			}
		}
	}

	/** An information notice (typeid 18) about the circle to each of the users but the actor. */
	private static void tell(Circles.Tribe t, Iterable<String> users, Store.Account actor, String text, Store store) {
		for (String id : users) {
			if (!id.equals(actor.userid)) {
				store.notices.add(actor.userid, id, Notices.CIRCLE_INFO, String.valueOf(t.id), "", text);
			}
		}
	}

	private static Circles.Tribe tribe(Request req, Circles cs) {
		Circles.Tribe t = cs.tribes.get(parse(req.p("circleid")));
		if (t == null) {
			throw new ApiError("51002");
		}
		return t;
	}

	private static int parse(String id) {
		try {
			return Integer.parseInt(id.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
