/*
 * Part of the stand-in for the app's own API server: the JSON shapes of its replies. Field names
 * are those of the app's com.briveno.qknbasic.api.entity classes, which Gson reads by name; and
 * the two paging styles of common Page replies.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.ToIntFunction;

final class Entities {

	private Entities() {
	}

	/** The app shows times in this form. */
	static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	static class Token {
		String access_token;
		String expires_in;
		String token_type = "Bearer";
		String refresh_token;
		String nickname;
		String password;
		String user_id;
		String scope = "basic";
	}

	static class Games implements Cloneable {
		String gameid;
		String gamename;
		String gameicon;
		String gamecover;
		String description;
		String file_url = "";
		List<String> screenlist = new ArrayList<String>();
		/** package names: the app opens the game when one is installed */
		List<String> schemes = new ArrayList<String>();
		int inmy_flag;
		int friendcnt;

		Games copy() {
			try {
				return (Games) clone();
			} catch (CloneNotSupportedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A game's forum; follow_flag, fans_cnt and the sex counts are filled per reply. */
	static class Forum implements Cloneable {
		int id;
		int gameid;
		int userid;
		String name;
		String icon;
		String cover;
		String rule;
		String title;
		int thread_cnt;
		int post_cnt;
		int postcnt;
		int cmtcnt;
		int fans_cnt;
		int male_cnt;
		int female_cnt;
		int follow_flag;
		int admin_flag;
		List<Object> admin_list = new ArrayList<Object>();

		Forum copy() {
			try {
				return (Forum) clone();
			} catch (CloneNotSupportedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static class Gtags {
		String id;
		String tagname;
		String status_flag = "1";
		String raw_add_time;
		String tagicon;
	}

	static class HomeAd {
		String area_code;
		String relateid;
		String title;
		String thumb;
		String linkto;
		int type_flag;
	}

	/** A thread (the app's Feed); userinfo is a User, foruminfo the viewer's Forum. */
	static class Feed {
		int id;
		int userid;
		int sysid;
		int good_flag;
		int top_flag;
		int maxfloor;
		int viewcnt;
		int replycnt;
		int likecnt;
		String title;
		String body;
		String terminal = "aphone-ng";
		String raw_add_time;
		String lasttime;
		int audit_flag = 1;
		int like_flag;
		int favorite_flag;
		int del_flag;
		Object userinfo;
		Forum foruminfo;
		List<String> pics;
	}

	/** A floor of a thread, with its first comments. */
	static class Post {
		String id;
		String forumid;
		String userid;
		String floorindex;
		String raw_add_time;
		String terminal = "aphone-ng";
		String body;
		int commentcnt;
		int pic_flag;
		int del_flag;
		int admin_flag;
		int audit_flag = 1;
		List<String> pics;
		Object userinfo;
		List<Comment> cmtlist;
	}

	/** A comment on a floor; replayuser (sic) is the user answered. */
	static class Comment {
		String id;
		String threadid;
		String postid;
		String userid;
		String replyuserid;
		String replyid;
		String del_flag;
		String body;
		String raw_add_time;
		Object userinfo;
		Object replayuser;
	}

	static class Picture {
		String picid;
		String userid;
		String terminal;
		String file_url;
		String small_url;
		String raw_add_time;
	}

	/** An event of the activity centre; endtime in epoch seconds, url its web page. */
	static class ActivityCenter {
		String _id;
		int id;
		String raw_add_time;
		String time;
		String endtime;
		String title;
		String summary;
		String phoneos = "all";
		String cover;
		int type_flag = 1;
		int usercnt;
		int forumid;
		String url;
	}

	/** A notice; from_userinfo is a User, always sent. */
	static class Notice {
		String id;
		String from_userid;
		String to_userid;
		String typeid;
		String relateid;
		String memo;
		String typedata;
		String isread;
		String raw_add_time;
		Object from_userinfo;
		Feed thread_info;
		Post post_info;
		Circle circle_info;
	}

	/** A tribe; admin_user and members are Users, member_flag the viewer's ("0", "1", "2" creator). */
	static class Circle {
		String circleid;
		Object admin_user;
		String icon;
		String circlename;
		String description;
		String membercnt;
		String status_flag = "1";
		String member_flag;
		String audit_flag = "1";
		String raw_add_time;
		List<Games> games;
		List<Object> members;
		int max_member_cnt;
		Forum foruminfo;
	}

	/** What the app's XMPP handler reads from a type=chat body; body is text, a URL or an object. */
	static class ChatMessage {
		String id;
		Integer roomtype;
		String roomid;
		String userid;
		String nickname;
		String avatar;
		Integer type;
		Object body;
		Long timestamp;
	}

	/** A notice as pushed over XMPP (the app's common.xmpp.NormalMessage). */
	static class NormalMessage {
		String id;
		Integer cmd;
		String from_userid;
		String from_username;
		String from_avatar;
		String to_userid;
		String typeid;
		String relateid;
		String typedata;
		String circlename;
	}

	static class ChatResponse {
		String id;
		String timestamp;
		String file_url;
	}

	static class CityInfo {
		String id;
		String parent_id;
		String name;
		String level;
		String scount;
	}

	static class OffLineSet {
		String userid;
		int notice_disable;
	}

	static class FriendAdd {
		String argeeCount;
		String inviteCount;
	}

	static class Ignore {
		int count;
		int fail;
		int success;
	}

	static class Ids {
		String ids;
	}

	static class Account {
		String userid;
		String account;
	}

	static class Mobile {
		String mobile;

		Mobile(String mobile) {
			this.mobile = mobile;
		}
	}

	static class Page<T> {
		Integer total;
		Integer page_total;
		Integer page;
		Integer size;
		List<T> list;
	}

	/** The whole list as one page. */
	static <T> Page<T> whole(List<T> all) {
		Page<T> p = new Page<T>();
		p.total = all.size();
		p.size = all.size();
		p.page = 1;
		p.page_total = 1;
		p.list = all;
		return p;
	}

	/** Page-number style: page from 1, size default 20. */
	static <T> Page<T> byPage(List<T> all, Request req) {
		int size = req.intp("size", 20);
		size = size > 0 ? size : 20;
		int page = Math.max(1, req.intp("page", 1));
		Page<T> p = new Page<T>();
		p.total = all.size();
		p.size = size;
		p.page = page;
		p.page_total = Math.max(1, (all.size() + size - 1) / size);
		int from = Math.min(all.size(), (page - 1) * size);
		p.list = new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
		return p;
	}

	/**
	 * Cursor style: start_id 0 (or none, or -1) is the newest; otherwise the items after start_id
	 * in display order: after that item where it is in the list, else those with ids below it (or
	 * above it with sort=asc). page/page_total tell the client whether more remain. all is in
	 * display order.
	 */
	static <T> Page<T> byCursor(List<T> all, Request req, ToIntFunction<T> id) {
		return byCursor(all, req, id, "asc".equals(req.p("sort")));
	}

	static <T> Page<T> byCursor(List<T> all, Request req, ToIntFunction<T> id, boolean asc) {
		int size = req.intp("size", 20);
		size = size > 0 ? size : 20;
		int start = req.intp("start_id", 0);
		List<T> after = new ArrayList<T>();
		int at = -1;
		for (int k = 0; k < all.size() && start > 0; k++) {
			if (id.applyAsInt(all.get(k)) == start) {
				at = k;
			}
		}
		for (int k = 0; k < all.size(); k++) {
			int i = id.applyAsInt(all.get(k));
			if (start <= 0 || (at >= 0 ? k > at : (asc ? i > start : i < start))) {
				after.add(all.get(k));
			}
		}
		Page<T> p = new Page<T>();
		p.total = all.size();
		p.size = size;
		p.page = Math.max(1, req.intp("page", 1));
		p.page_total = after.size() > size ? p.page + 1 : p.page;
		p.list = new ArrayList<T>(after.subList(0, Math.min(size, after.size())));
		return p;
	}
}
