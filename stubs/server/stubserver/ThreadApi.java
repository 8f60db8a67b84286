/*
 * Part of the stand-in for the app's own API server: forum threads, their floors and comments,
 * and picture uploads, as called by qknbasic ThreadApi, PostApi and PicApi (through
 * util.DynamicUtil and ui.common.feed.SendDynamicUtil).
 * Rules: a thread's owner or a forum admin deletes it; only an admin marks it essence or pins it;
 * a floor or comment is deleted by its author or a forum admin. A like, reply or comment gives the
 * author a notice, as does an admin's deleting (Notices).
 */
package stubserver;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

final class ThreadApi {

	private ThreadApi() {
	}

	static void register(Map<String, Handler> routes, Store store) {
		Threads th = store.threads;
		routes.put("/thread/list", req -> list(req, store));
		routes.put("/thread/favoritelist", req -> {
			Store.Account me = req.user();
			String userid = req.p("userid").isEmpty() ? me.userid : req.p("userid");
			List<Entities.Feed> list = new ArrayList<Entities.Feed>();
			for (Threads.Topic t : newestFirst(th)) {
				if (!t.deleted && t.favorites.contains(userid)) {
					list.add(th.feed(t, me));
				}
			}
			return Entities.byPage(list, req);
		});
		routes.put("/thread/likelist", req -> {
			Threads.Topic t = topic(req, th);
			List<String> likers = new ArrayList<String>(t.likes);
			Collections.reverse(likers);
			List<Object> list = new ArrayList<Object>();
			for (String userid : likers) {
				list.add(store.users.get(userid).view(req.optUser()));
			}
			return Entities.byPage(list, req);
		});
		routes.put("/thread/postlist", req -> {
			Threads.Topic t = live(topic(req, th));
			boolean asc = !"desc".equals(req.p("sort"));
			List<Threads.Floor> floors = th.floorsOf(t);
			if (!asc) {
				Collections.reverse(floors);
			}
			List<Entities.Post> list = new ArrayList<Entities.Post>();
			for (Threads.Floor f : floors) {
				list.add(th.post(f, req.optUser()));
			}
			return Entities.byCursor(list, req, p -> Integer.parseInt(p.id), asc);
		});
		routes.put("/thread/info", req -> {
			Threads.Topic t = topic(req, th);
			if (!t.deleted) {
				t.viewcnt++;
			}
			return th.feed(t, req.optUser());
		});
		routes.put("/thread/del", req -> {
			Store.Account me = req.user();
			Threads.Topic t = topic(req, th);
			if (!me.userid.equals(t.userid) && th.adminLevel(t.forumid, me) == 0) {
				throw new ApiError("40007");
			}
			if (t.deleted) {
				throw new ApiError("40010");
			}
			t.deleted = true;
			store.notices.tell(me, t.userid, Notices.THREAD_DELETED, t.id, "你的帖子" + Threads.label(t) + "已被管理员删除");
			return null;
		});
		routes.put("/thread/addgood", req -> {
			admin(req, store).good = 1;
			return null;
		});
		routes.put("/thread/addtop", req -> {
			admin(req, store).top = 1;
			return null;
		});
		routes.put("/thread/deltop", req -> {
			admin(req, store).top = 0;
			return null;
		});
		routes.put("/thread/addlike", req -> {
			Threads.Topic t = mark(req, th, x -> x.likes, true, "40011");
			store.notices.tell(req.user(), t.userid, Notices.THREAD, t.id, "赞了你的帖子" + Threads.label(t));
			return null;
		});
		routes.put("/thread/dellike", req -> {
			mark(req, th, t -> t.likes, false, "40012");
			return null;
		});
		routes.put("/thread/addfavorite", req -> {
			mark(req, th, t -> t.favorites, true, "40019");
			return null;
		});
		routes.put("/thread/delfavorite", req -> {
			mark(req, th, t -> t.favorites, false, "40021");
			return null;
		});
		routes.put("/thread/report", req -> {
			Threads.Topic t = mark(req, th, x -> x.reports, true, "40020");
			System.out.println("[report] thread " + t.id + " by " + req.user().userid);
			return null;
		});

		routes.put("/post/add", req -> add(req, store));
		routes.put("/post/commentadd", req -> {
			Store.Account me = req.user();
			Threads.Floor f = floor(req, th);
			if (f.deleted || th.topics.get(f.threadid).deleted) {
				throw new ApiError("42001");
			}
			if (req.p("body").trim().isEmpty()) {
				throw new ApiError("10000");
			}
			String replyuserid = req.p("replyuserid");
			if (!store.users.containsKey(replyuserid)) {
				replyuserid = f.userid;
			}
			String replyid = req.p("replyid").isEmpty() ? String.valueOf(f.id) : req.p("replyid");
			store.notices.tell(me, f.userid, Notices.FLOOR, f.id, "评论了你的跟帖：" + req.p("body"));
			if (!replyuserid.equals(f.userid)) {
				store.notices.tell(me, replyuserid, Notices.FLOOR, f.id, "回复了你的评论：" + req.p("body"));
			}
			return th.comment(th.addRemark(f, me.userid, replyid, replyuserid, req.p("body")), me);
		});
		routes.put("/post/commentdel", req -> {
			Store.Account me = req.user();
			Threads.Remark r = th.remarks.get(req.intp("cmtid", 0));
			if (r == null || r.deleted) {
				throw new ApiError("40017");
			}
			Threads.Topic t = th.topics.get(th.floors.get(r.postid).threadid);
			if (!me.userid.equals(r.userid) && th.adminLevel(t.forumid, me) == 0) {
				throw new ApiError("40018");
			}
			r.deleted = true;
			return null;
		});
		routes.put("/post/del", req -> {
			Store.Account me = req.user();
			Threads.Floor f = floor(req, th);
			Threads.Topic t = th.topics.get(f.threadid);
			if (!me.userid.equals(f.userid) && th.adminLevel(t.forumid, me) == 0) {
				throw new ApiError("40007");
			}
			if (f.deleted) {
				throw new ApiError("40010");
			}
			f.deleted = true;
			store.notices.tell(me, f.userid, Notices.FLOOR_DELETED, f.id, "你在帖子" + Threads.label(t) + "的跟帖已被管理员删除");
			return null;
		});
		routes.put("/post/cmtlist", req -> {
			Threads.Floor f = floor(req, th);
			List<Entities.Comment> list = new ArrayList<Entities.Comment>();
			for (Threads.Remark r : th.remarksOf(f)) {
				list.add(th.comment(r, req.optUser()));
			}
			return Entities.byCursor(list, req, c -> Integer.parseInt(c.id), true);
		});
		routes.put("/post/info", req -> th.post(floor(req, th), req.optUser()));
		routes.put("/pic/add", req -> {
			Store.Account me = req.user();
			if (req.files.isEmpty()) {
				throw new ApiError("40003");
			}
			return th.addPicture(me.userid, store.putUpload(req.files.values().iterator().next()));
		});
	}

	/**
	 * Thread lists: type all (or none), follow (forums I follow), friend (mine and my friends' that
	 * I have not blacklisted),
	 * user, top (pinned), good (essence) or hot (most liked and replied); sysid, forumid, userid
	 * and keywords filter when given and not 0. Newest first, cursor paging by start_id.
	 */
	private static Object list(Request req, Store store) {
		Threads th = store.threads;
		String type = req.p("type");
		Store.Account me = "follow".equals(type) || "friend".equals(type) ? req.user() : req.optUser();
		int sysid = req.intp("sysid", 0);
		int forumid = req.intp("forumid", 0);
		String userid = req.intp("userid", 0) > 0 ? req.p("userid") : "";
		String keywords = req.p("keywords").trim();
		List<Threads.Topic> topics = new ArrayList<Threads.Topic>();
		for (Threads.Topic t : newestFirst(th)) {
			boolean in = !t.deleted
					&& (sysid <= 0 || t.sysid == sysid)
					// a section-5 thread is posted with no forum and shows in every forum's section 5
					&& (forumid <= 0 || t.forumid == forumid || (t.forumid == 0 && t.sysid == 5))
					&& (userid.isEmpty() || userid.equals(t.userid))
					&& (keywords.isEmpty() || t.title.contains(keywords) || t.body.contains(keywords));
			if ("follow".equals(type)) {
				in &= me.forums.contains(t.forumid);
			} else if ("friend".equals(type)) {
				in &= me.friends.contains(t.userid) && !me.blacklist.contains(t.userid) || me.userid.equals(t.userid);
			} else if ("top".equals(type)) {
				in &= t.top > 0;
			} else if ("good".equals(type)) {
				in &= t.good > 0;
			}
			if (in) {
				topics.add(t);
			}
		}
		if ("hot".equals(type)) {
			topics.sort(Comparator.comparingInt((Threads.Topic t) -> -(t.likes.size() + th.floorsOf(t).size())));
		}
		List<Entities.Feed> list = new ArrayList<Entities.Feed>();
		for (Threads.Topic t : topics) {
			list.add(th.feed(t, me));
		}
		return Entities.byCursor(list, req, f -> f.id, false);
	}

	/** A new thread (threadid empty or 0) in forumid, or the forum of gameid; else a floor of threadid. */
	private static Object add(Request req, Store store) {
		Threads th = store.threads;
		Store.Account me = req.user();
		String body = req.p("body");
		List<String> pics = new ArrayList<String>();
		for (String picid : req.p("pics").split(",")) {
			if (picid.trim().isEmpty()) {
				continue;
			}
			Entities.Picture pic = th.pictures.get(picid.trim());
			if (pic == null || !pic.userid.equals(me.userid)) {
				throw new ApiError("40000");
			}
			pics.add(pic.file_url);
		}
		if (body.trim().isEmpty() && pics.isEmpty()) {
			throw new ApiError("10000");
		}
		int threadid = req.intp("threadid", 0);
		if (threadid > 0) {
			Threads.Topic t = th.topics.get(threadid);
			if (t == null || t.deleted) {
				throw new ApiError("42003");
			}
			th.addFloor(t, me.userid, body, pics);
			store.notices.tell(me, t.userid, Notices.THREAD, t.id, "回复了你的帖子" + Threads.label(t));
			return null;
		}
		int forumid = req.intp("forumid", 0);
		if (forumid == 0 && req.intp("gameid", 0) > 0) {
			forumid = -1;
			for (Entities.Forum f : store.forums.values()) {
				if (f.gameid == req.intp("gameid", 0)) {
					forumid = f.id;
				}
			}
		}
		if (forumid != 0 && !store.forums.containsKey(forumid)) {
			throw new ApiError("42000");
		}
		th.addTopic(me.userid, forumid, req.intp("sysid", 0), req.p("title"), body, pics);
		return null;
	}

	private static List<Threads.Topic> newestFirst(Threads th) {
		List<Threads.Topic> list = new ArrayList<Threads.Topic>(th.topics.values());
		Collections.reverse(list);
		return list;
	}

	private static Threads.Topic topic(Request req, Threads th) {
		Threads.Topic t = th.topics.get(req.intp("threadid", 0));
		if (t == null) {
			throw new ApiError("40008");
		}
		return t;
	}

	private static Threads.Topic live(Threads.Topic t) {
		if (t.deleted) {
			throw new ApiError("42003");
		}
		return t;
	}

	private static Threads.Floor floor(Request req, Threads th) {
		Threads.Floor f = th.floors.get(req.intp("postid", 0));
		if (f == null) {
			throw new ApiError("42001");
		}
		return f;
	}

	/** A live thread that the caller moderates (essence, pin). */
	private static Threads.Topic admin(Request req, Store store) {
		Store.Account me = req.user();
		Threads.Topic t = live(topic(req, store.threads));
		if (store.threads.adminLevel(t.forumid, me) == 0) {
			throw new ApiError("10006");
		}
		return t;
	}

	/** Adds the caller to (or takes them from) one of a live thread's sets; twice is the error given. */
	private static Threads.Topic mark(Request req, Threads th, Function<Threads.Topic, Set<String>> set,
			boolean add, String twice) {
		Store.Account me = req.user();
		Threads.Topic t = live(topic(req, th));
		if (add ? !set.apply(t).add(me.userid) : !set.apply(t).remove(me.userid)) {
			throw new ApiError(twice);
		}
		return t;
	}
}
