/*
 * Part of the stand-in for the app's own API server: a user's notices, as called by qknbasic
 * NoticeApi: the apply list (requests waiting), the system list (information, read once listed)
 * and taking notices off either. Requests are answered in FriendApi and CircleApi.
 */
package stubserver;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class NoticeApi {

	private NoticeApi() {
	}

	static void register(Map<String, Handler> routes, Store store) {
		routes.put("/notice/applylist", req -> {
			Store.Account me = req.user();
			List<Entities.Notice> list = new ArrayList<Entities.Notice>();
			for (Notices.Note n : store.notices.listOf(me.userid, true)) {
				list.add(store.notices.view(n, me));
			}
			return Entities.byPage(list, req);
		});
		// takes notices off the caller's system list (type 0) or apply list (type 4, refusing them)
		routes.put("/notice/ignore", req -> {
			Store.Account me = req.user();
			Entities.Ignore result = new Entities.Ignore();
			for (String id : req.p("ids").split(",")) {
				if (id.trim().isEmpty()) {
					continue;
				}
				result.count++;
				Notices.Note n = store.notices.notes.get(Integer.parseInt(id.trim()));
				if (n == null || n.ignored || !n.to.equals(me.userid) || n.isRequest() != "4".equals(req.p("type"))) {
					result.fail++;
					continue;
				}
				n.ignored = true;
				if (Notices.FRIEND_REQUEST.equals(n.typeid) && !n.handled) {
					store.users.get(n.from).applied.remove(n.to);
				}
				result.success++;
			}
			if (result.count == 0) {
				throw new ApiError("10000");
			}
			return result;
		});

		routes.put("/notice/noticelist", req -> {
			Store.Account me = req.user();
			List<Entities.Notice> list = new ArrayList<Entities.Notice>();
			for (Notices.Note n : store.notices.listOf(me.userid, false)) {
				list.add(store.notices.view(n, me));
			}
			Entities.Page<Entities.Notice> page = Entities.byCursor(list, req, n -> Integer.parseInt(n.id), false);
			for (Entities.Notice n : page.list) {
				store.notices.notes.get(Integer.parseInt(n.id)).read = true;
			}
			return page;
		});
	}
}
