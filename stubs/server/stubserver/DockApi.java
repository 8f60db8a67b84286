/*
 * Part of the stand-in for the app's own API server: user profiles and follows, and the official
 * accounts (docks), as called by qknbasic UserApi (info), PublicApi (follow, removefollow,
 * recommendlist) and FollowApi (multifollow). Following a dock delivers its articles over XMPP.
 */
package stubserver;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class DockApi {

	private DockApi() {
	}

	static void register(Map<String, Handler> routes, Store store) {
		// by userid or nickname, as the caller sees them; neither: the caller
		routes.put("/user/info", req -> {
			Store.Account me = req.user();
			return store.named(req).view(me);
		});
		// the new follower gets the dock's articles as dock messages
		routes.put("/public/follow", req -> {
			Store.Account me = req.user();
			// one dock (its page), or several comma-separated (the DNA screen's picks)
			List<Store.Account> docks = new ArrayList<Store.Account>();
			for (String id : req.p("userid").split(",")) {
				docks.add(dock(id.trim(), store));
			}
			boolean added = false;
			for (Store.Account dock : docks) {
				if (me.follows.add(dock.userid)) {
					added = true;
					ChatApi.sendArticles(dock, me, store);
				}
			}
			if (!added) {
				throw new ApiError("80001");
			}
			return null;
		});
		routes.put("/public/removefollow", req -> {
			if (!req.user().follows.remove(dock(req, store).userid)) {
				throw new ApiError("80002");
			}
			return null;
		});
		routes.put("/public/recommendlist", req -> {
			Store.Account me = req.user();
			List<Object> list = new ArrayList<Object>();
			for (Store.Account user : store.users.values()) {
				if (user.official) {
					list.add(user.view(me));
				}
			}
			return Entities.byPage(list, req);
		});
		routes.put("/follow/multifollow", req -> {
			Store.Account me = req.user();
			List<String> ids = new ArrayList<String>();
			for (String id : req.p("userids").split(",")) {
				if (!id.trim().isEmpty()) {
					if (!store.users.containsKey(id.trim())) {
						throw new ApiError("60000");
					}
					if (!id.trim().equals(me.userid)) {
						ids.add(id.trim());
					}
				}
			}
			me.follows.addAll(ids);
			return null;
		});
	}

	private static Store.Account dock(Request req, Store store) {
		return dock(req.p("userid"), store);
	}

	private static Store.Account dock(String userid, Store store) {
		Store.Account dock = store.users.get(userid);
		if (dock == null || !dock.official) {
			throw new ApiError("60000");
		}
		return dock;
	}
}
