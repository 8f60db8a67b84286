/*
 * Part of the stand-in for the app's own API server: the notices one user's act gives another,
 * kept in memory, and their JSON (Notice) as the receiver sees it. Requests (typeid 1 friend,
 * 2 circle invitation, 3 request to join a circle) wait in the receiver's apply list until
 * handled; the rest are information in the system list. A like, a reply or a comment tells the
 * author of what it was given to (19 thread, 23 floor), as does an admin deleting it (20, 21).
 * Each new notice is also pushed to the receiver over XMPP.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Notices {

	static final String FRIEND_REQUEST = "1";
	static final String CIRCLE_INVITE = "2";
	static final String CIRCLE_JOIN = "3";
	/** information rows: about a friend request, about a circle */
	static final String FRIEND_INFO = "17";
	static final String CIRCLE_INFO = "18";
	/** about a thread (a like, a reply), a floor (a comment), a thread or floor deleted */
	static final String THREAD = "19";
	static final String FLOOR = "23";
	static final String THREAD_DELETED = "20";
	static final String FLOOR_DELETED = "21";

	static final class Note {
		final int id;
		final String from;
		final String to;
		final String typeid;
		final String relateid;
		final String memo;
		final String typedata;
		final long created = System.currentTimeMillis();
		boolean read;
		/** a request that was agreed or refused */
		boolean handled;
		/** taken off the receiver's lists */
		boolean ignored;

		Note(int id, String from, String to, String typeid, String relateid, String memo, String typedata) {
			this.id = id;
			this.from = from;
			this.to = to;
			this.typeid = typeid;
			this.relateid = relateid;
			this.memo = memo;
			this.typedata = typedata;
		}

		boolean isRequest() {
			return FRIEND_REQUEST.equals(typeid) || CIRCLE_INVITE.equals(typeid) || CIRCLE_JOIN.equals(typeid);
		}
	}

	final Map<Integer, Note> notes = new LinkedHashMap<Integer, Note>();
	private final Store store;
	private int nextId = 1;

	Notices(Store store) {
		this.store = store;
	}

	/** An information notice from the actor about something of another user's; none to oneself. */
	void tell(Store.Account actor, String to, String typeid, int relateid, String typedata) {
		if (!actor.userid.equals(to)) {
			add(actor.userid, to, typeid, String.valueOf(relateid), "", typedata);
		}
	}

	/** A new notice, pushed to the receiver over XMPP (Xmpp) as it is made. */
	Note add(String from, String to, String typeid, String relateid, String memo, String typedata) {
		Note n = new Note(nextId++, from, to, typeid, relateid, memo, typedata);
		notes.put(n.id, n);
		push(n);
		return n;
	}

	/** cmd 2003 a friend request, 2002 a circle request, 2001 the rest (the system list). */
	private void push(Note n) {
		Store.Account from = store.users.get(n.from);
		Entities.NormalMessage m = new Entities.NormalMessage();
		m.id = "n" + n.id + "-" + n.created;
		m.cmd = FRIEND_REQUEST.equals(n.typeid) ? 2003 : n.isRequest() ? 2002 : 2001;
		m.from_userid = n.from;
		m.from_username = from.nickname;
		m.from_avatar = from.avatar;
		m.to_userid = n.to;
		m.typeid = n.typeid;
		m.relateid = n.relateid;
		m.typedata = n.typedata;
		if (m.cmd == 2002) {
			Circles.Tribe t = store.circles.tribes.get(Integer.parseInt(n.relateid));
			m.circlename = t == null ? "" : t.name;
		}
		Xmpp.push(n.to, m);
	}

	/** The receiver's notices on one list (requests waiting, or information), newest first. */
	List<Note> listOf(String to, boolean requests) {
		List<Note> list = new ArrayList<Note>();
		for (Note n : notes.values()) {
			if (n.to.equals(to) && !n.ignored && n.isRequest() == requests && !n.handled) {
				list.add(n);
			}
		}
		Collections.reverse(list);
		return list;
	}

	/** A pending request of the type, addressed to the viewer: else 70007 (none), 70002 (not theirs), 70008 (handled). */
	Note request(int id, String typeid, Store.Account viewer) {
		Note n = notes.get(id);
		if (n == null || n.ignored || !n.typeid.matches(typeid)) {
			throw new StubServer.ApiError("70007");
		}
		if (!n.to.equals(viewer.userid)) {
			throw new StubServer.ApiError("70002");
		}
		if (n.handled) {
			throw new StubServer.ApiError("70008");
		}
		return n;
	}

	Entities.Notice view(Note n, Store.Account viewer) {
		Entities.Notice v = new Entities.Notice();
		v.id = String.valueOf(n.id);
		v.from_userid = n.from;
		v.to_userid = n.to;
		v.typeid = n.typeid;
		v.relateid = n.relateid;
		v.memo = n.memo;
		v.typedata = n.typedata;
		v.isread = n.read ? "1" : "0";
		v.raw_add_time = Entities.time(n.created);
		v.from_userinfo = store.users.get(n.from).view(viewer);
		if (CIRCLE_INVITE.equals(n.typeid) || CIRCLE_JOIN.equals(n.typeid) || CIRCLE_INFO.equals(n.typeid)) {
			Circles.Tribe t = store.circles.tribes.get(Integer.parseInt(n.relateid));
			v.circle_info = t == null ? null : store.circles.view(t, viewer, false);
		} else if (THREAD.equals(n.typeid)) {
			v.thread_info = store.threads.feed(store.threads.topics.get(Integer.parseInt(n.relateid)), viewer);
		} else if (FLOOR.equals(n.typeid)) {
			v.post_info = store.threads.post(store.threads.floors.get(Integer.parseInt(n.relateid)), viewer);
		}
		return v;
	}
}
