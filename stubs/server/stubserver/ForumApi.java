/*
 * Part of the stand-in for the app's own API server: the game forums and their games, as called
 * by qknbasic ForumApi (info, list, search, userlist, add, del, applyadmin), GamesApi (detail,
 * recommend) and LogApi (download). A forum's players are its followers. An application to
 * moderate is granted at once while the forum has fewer than two admins, else it waits.
 */
package stubserver;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ForumApi {

	private ForumApi() {
	}

	static void register(Map<String, Handler> routes, Store store) {
		// by id, by gameid, or by the userid of its dock (publicid)
		routes.put("/forum/info", req -> {
			Store.Account me = req.optUser();
			for (Entities.Forum f : store.forums.values()) {
				if (String.valueOf(f.id).equals(req.p("id")) || String.valueOf(f.gameid).equals(req.p("gameid"))
						|| String.valueOf(f.userid).equals(req.p("publicid"))) {
					return store.forumView(f, me);
				}
			}
			throw new ApiError("42000");
		});
		routes.put("/forum/list", req -> {
			Store.Account me = req.user();
			Store.Account user = store.named(req);
			List<Entities.Forum> list = new ArrayList<Entities.Forum>();
			for (int id : user.forums) {
				list.add(store.forumView(store.forums.get(id), me));
			}
			return Entities.byPage(list, req);
		});
		// no keywords: every game forum
		routes.put("/forum/search", req -> {
			Store.Account me = req.optUser();
			String key = req.p("keywords").trim();
			List<Entities.Forum> list = new ArrayList<Entities.Forum>();
			for (Entities.Forum f : store.forums.values()) {
				if (f.gameid != 0 && (f.name.contains(key) || f.title.contains(key))) {
					list.add(store.forumView(f, me));
				}
			}
			return Entities.byPage(list, req);
		});
		// type 1: the caller's friends among the players; 0: the others
		routes.put("/forum/userlist", req -> {
			Store.Account me = req.user();
			Entities.Forum forum = forum(req, store);
			List<Object> list = new ArrayList<Object>();
			for (Store.Account user : store.users.values()) {
				if (user.forums.contains(forum.id) && !user.official
						&& (req.intp("type", 0) == 1) == me.friends.contains(user.userid)) {
					list.add(user.view(me));
				}
			}
			return Entities.byPage(list, req);
		});
		routes.put("/forum/add", req -> {
			if (!req.user().forums.add(forum(req, store).id)) {
				throw new ApiError("80001");
			}
			return null;
		});
		routes.put("/forum/del", req -> {
			if (!req.user().forums.remove(forum(req, store).id)) {
				throw new ApiError("80002");
			}
			return null;
		});
		routes.put("/forum/applyadmin", req -> {
			Store.Account me = req.user();
			Entities.Forum forum = forum(req, store);
			if (me.adminOf.containsKey(forum.id) || !me.adminApplied.add(forum.id)) {
				throw new ApiError("55001");
			}
			if (store.forumView(forum, me).admin_list.size() < 2) {
				me.adminOf.put(forum.id, 2);
			}
			return null;
		});
		routes.put("/games/detail", req -> {
			Entities.Games g = store.games.get(req.p("gameid"));
			if (g == null) {
				throw new ApiError("53003");
			}
			return store.gameView(g, req.optUser());
		});
		routes.put("/games/recommend", req -> {
			Store.Account me = req.optUser();
			List<Entities.Games> list = new ArrayList<Entities.Games>();
			for (Entities.Games g : store.games.values()) {
				list.add(store.gameView(g, me));
			}
			return Entities.byPage(list, req);
		});
		routes.put("/log/download", req -> {
			System.out.println("[log] download userid=" + req.p("userid") + " type=" + req.p("type") + " gameid="
					+ req.p("gameid") + " circleid=" + req.p("circleid"));
			return null;
		});
	}

	private static Entities.Forum forum(Request req, Store store) {
		Entities.Forum f = store.forums.get(req.intp("id", 0));
		if (f == null) {
			throw new ApiError("42000");
		}
		return f;
	}
}
