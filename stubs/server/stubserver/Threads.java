/*
 * Part of the stand-in for the app's own API server: the forums' threads, their floors (posts)
 * and the floors' comments, and the uploaded pictures they show, kept in memory; and their JSON
 * (Feed, Post, Comment) as one viewer sees them.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Threads {

	static final class Topic {
		final int id;
		final String userid;
		final int forumid;
		final int sysid;
		final String title;
		final String body;
		final List<String> pics;
		final long created = System.currentTimeMillis();
		long lasttime = created;
		boolean deleted;
		int good;
		int top;
		int viewcnt;
		int maxfloor = 1;
		final Set<String> likes = new LinkedHashSet<String>();
		final Set<String> favorites = new LinkedHashSet<String>();
		final Set<String> reports = new LinkedHashSet<String>();

		Topic(int id, String userid, int forumid, int sysid, String title, String body, List<String> pics) {
			this.id = id;
			this.userid = userid;
			this.forumid = forumid;
			this.sysid = sysid;
			this.title = title;
			this.body = body;
			this.pics = pics;
		}
	}

	/** A floor: a reply to a thread. */
	static final class Floor {
		final int id;
		final int threadid;
		final String userid;
		final int floorindex;
		final String body;
		final List<String> pics;
		final long created = System.currentTimeMillis();
		boolean deleted;

		Floor(int id, int threadid, String userid, int floorindex, String body, List<String> pics) {
			this.id = id;
			this.threadid = threadid;
			this.userid = userid;
			this.floorindex = floorindex;
			this.body = body;
			this.pics = pics;
		}
	}

	/** A comment on a floor, or an answer to another comment of it (replyid, replyuserid). */
	static final class Remark {
		final int id;
		final int postid;
		final String userid;
		final String replyid;
		final String replyuserid;
		final String body;
		final long created = System.currentTimeMillis();
		boolean deleted;

		Remark(int id, int postid, String userid, String replyid, String replyuserid, String body) {
			this.id = id;
			this.postid = postid;
			this.userid = userid;
			this.replyid = replyid;
			this.replyuserid = replyuserid;
			this.body = body;
		}
	}

	final Map<Integer, Topic> topics = new LinkedHashMap<Integer, Topic>();
	final Map<Integer, Floor> floors = new LinkedHashMap<Integer, Floor>();
	final Map<Integer, Remark> remarks = new LinkedHashMap<Integer, Remark>();
	/** uploaded pictures by picid */
	final Map<String, Entities.Picture> pictures = new LinkedHashMap<String, Entities.Picture>();
	private final Store store;
	private int nextTopic = 1;
	/**
	 * Floors and comments share one id sequence: the app tells a comment on a floor from an answer
	 * to a comment by its replyid being the floor's id.
	 */
	private int nextFloor = 1;
	private int nextPicture = 1;

	Threads(Store store) {
		this.store = store;
	}

	Entities.Picture addPicture(String userid, String url) {
		Entities.Picture p = new Entities.Picture();
		p.picid = String.valueOf(nextPicture++);
		p.userid = userid;
		p.file_url = url;
		p.small_url = url;
		p.terminal = "aphone-ng";
		p.raw_add_time = Entities.time(System.currentTimeMillis());
		pictures.put(p.picid, p);
		return p;
	}

	Topic addTopic(String userid, int forumid, int sysid, String title, String body, List<String> pics) {
		Topic t = new Topic(nextTopic++, userid, forumid, sysid, title, body, pics);
		topics.put(t.id, t);
		return t;
	}

	Floor addFloor(Topic t, String userid, String body, List<String> pics) {
		Floor f = new Floor(nextFloor++, t.id, userid, ++t.maxfloor, body, pics);
		floors.put(f.id, f);
		t.lasttime = f.created;
		return f;
	}

	Remark addRemark(Floor f, String userid, String replyid, String replyuserid, String body) {
		Remark r = new Remark(nextFloor++, f.id, userid, replyid, replyuserid, body);
		remarks.put(r.id, r);
		return r;
	}

	/** A thread's live floors, oldest first. */
	List<Floor> floorsOf(Topic t) {
		List<Floor> list = new ArrayList<Floor>();
		for (Floor f : floors.values()) {
			if (f.threadid == t.id && !f.deleted) {
				list.add(f);
			}
		}
		return list;
	}

	/** A floor's live comments, oldest first. */
	List<Remark> remarksOf(Floor f) {
		List<Remark> list = new ArrayList<Remark>();
		for (Remark r : remarks.values()) {
			if (r.postid == f.id && !r.deleted) {
				list.add(r);
			}
		}
		return list;
	}

	/** How a notice names the thread: its title, or the start of its body. */
	static String label(Topic t) {
		String s = t.title.isEmpty() ? t.body : t.title;
		return "「" + (s.length() > 15 ? s.substring(0, 15) + "…" : s) + "」";
	}

	/** The viewer's admin level in the forum (1 or 2), 0 for none. */
	int adminLevel(int forumid, Store.Account viewer) {
		Integer level = viewer == null ? null : viewer.adminOf.get(forumid);
		return level == null ? 0 : level;
	}

	Entities.Feed feed(Topic t, Store.Account viewer) {
		Entities.Feed f = new Entities.Feed();
		f.id = t.id;
		f.userid = Integer.parseInt(t.userid);
		f.sysid = t.sysid;
		f.good_flag = t.good;
		f.top_flag = t.top;
		f.maxfloor = t.maxfloor;
		f.viewcnt = t.viewcnt;
		f.replycnt = floorsOf(t).size();
		f.likecnt = t.likes.size();
		f.title = t.title;
		f.body = t.body;
		f.raw_add_time = Entities.time(t.created);
		f.lasttime = Entities.time(t.lasttime);
		f.del_flag = t.deleted ? -1 : 1;
		f.like_flag = viewer != null && t.likes.contains(viewer.userid) ? 1 : -1;
		f.favorite_flag = viewer != null && t.favorites.contains(viewer.userid) ? 1 : -1;
		f.userinfo = store.users.get(t.userid).view(viewer);
		Entities.Forum forum = store.forums.get(t.forumid);
		f.foruminfo = forum == null ? null : store.forumView(forum, viewer);
		f.pics = t.pics;
		return f;
	}

	Entities.Post post(Floor fl, Store.Account viewer) {
		Topic t = topics.get(fl.threadid);
		Entities.Post p = new Entities.Post();
		p.id = String.valueOf(fl.id);
		p.forumid = String.valueOf(t.forumid);
		p.userid = fl.userid;
		p.floorindex = String.valueOf(fl.floorindex);
		p.raw_add_time = Entities.time(fl.created);
		p.body = fl.body;
		List<Remark> rs = remarksOf(fl);
		p.commentcnt = rs.size();
		p.pic_flag = fl.pics.isEmpty() ? 0 : 1;
		p.pics = fl.pics;
		p.del_flag = fl.deleted ? -1 : 1;
		p.admin_flag = adminLevel(t.forumid, viewer);
		p.userinfo = store.users.get(fl.userid).view(viewer);
		p.cmtlist = new ArrayList<Entities.Comment>();
		for (Remark r : rs.subList(0, Math.min(2, rs.size()))) {
			p.cmtlist.add(comment(r, viewer));
		}
		return p;
	}

	Entities.Comment comment(Remark r, Store.Account viewer) {
		Entities.Comment c = new Entities.Comment();
		c.id = String.valueOf(r.id);
		c.threadid = String.valueOf(floors.get(r.postid).threadid);
		c.postid = String.valueOf(r.postid);
		c.userid = r.userid;
		c.replyid = r.replyid;
		c.replyuserid = r.replyuserid;
		c.del_flag = r.deleted ? "-1" : "1";
		c.body = r.body;
		c.raw_add_time = Entities.time(r.created);
		c.userinfo = store.users.get(r.userid).view(viewer);
		Store.Account to = store.users.get(r.replyuserid);
		c.replayuser = to == null ? null : to.view(viewer);
		return c;
	}
}
