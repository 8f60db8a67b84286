/*
 * Part of the stand-in for the app's own API server: the tribes (circles: a group with its group
 * chat) of a game's forum, kept in memory, and their JSON (Circle) as one viewer sees them.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

final class Circles {

	static final int MAX_MEMBERS = 100;

	static final class Tribe {
		final int id;
		final String creator;
		final int forumid;
		String name;
		String description;
		final String icon;
		final long created = System.currentTimeMillis();
		/** the creator first */
		final Set<String> members = new LinkedHashSet<String>();

		Tribe(int id, String creator, int forumid, String name, String description, String icon) {
			this.id = id;
			this.creator = creator;
			this.forumid = forumid;
			this.name = name;
			this.description = description;
			this.icon = icon;
			members.add(creator);
		}
	}

	final Map<Integer, Tribe> tribes = new LinkedHashMap<Integer, Tribe>();
	private final Store store;
	private int nextId = 1;

	Circles(Store store) {
		this.store = store;
	}

	Tribe add(String creator, int forumid, String name, String description, String icon) {
		Tribe t = new Tribe(nextId++, creator, forumid, name, description, icon);
		tribes.put(t.id, t);
		return t;
	}

	Tribe byName(String name) {
		for (Tribe t : tribes.values()) {
			if (t.name.equals(name)) {
				return t;
			}
		}
		return null;
	}

	/** The circle as the viewer sees it: member_flag 2 creator, 1 member, 0 neither; members only when asked. */
	Entities.Circle view(Tribe t, Store.Account viewer, boolean withMembers) {
		Entities.Circle c = new Entities.Circle();
		c.circleid = String.valueOf(t.id);
		c.admin_user = store.users.get(t.creator).view(viewer);
		c.icon = t.icon;
		c.circlename = t.name;
		c.description = t.description;
		c.membercnt = String.valueOf(t.members.size());
		c.member_flag = viewer == null || !t.members.contains(viewer.userid) ? "0"
				: t.creator.equals(viewer.userid) ? "2" : "1";
		c.raw_add_time = Entities.time(t.created);
		c.max_member_cnt = MAX_MEMBERS;
		Entities.Forum forum = store.forums.get(t.forumid);
		c.foruminfo = forum == null ? null : store.forumView(forum, viewer);
		c.games = new ArrayList<Entities.Games>();
		Entities.Games game = forum == null ? null : store.games.get(String.valueOf(forum.gameid));
		if (game != null) {
			c.games.add(store.gameView(game, viewer));
		}
		if (withMembers) {
			c.members = new ArrayList<Object>();
			for (String member : t.members) {
				c.members.add(store.users.get(member).view(viewer));
			}
		}
		return c;
	}
}
