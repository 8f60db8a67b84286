/*
 * Part of the stand-in for the app's own API server: what the Home tab's header calls besides the
 * thread list, as called by qknbasic UserApi (checkin) and ActivityCenterApi. A check-in earns
 * ingots (User.gold), once a day; the wealth page (Pages, /wap/gold/index) shows them.
 */
package stubserver;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Handler;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class HomeApi {

	static final int CHECKIN_GOLD = 10;

	private HomeApi() {
	}

	static void register(Map<String, Handler> routes, Store store) {
		routes.put("/user/checkin", req -> {
			Store.Account me = req.user();
			String today = LocalDate.now().toString();
			if (today.equals(me.lastCheckin)) {
				throw new ApiError("24001");
			}
			me.lastCheckin = today;
			me.checkincnt++;
			me.gold += CHECKIN_GOLD;
			return me.view(me);
		});
		// forumid 0: every event; else that forum's
		routes.put("/article/actlist", req -> {
			int forumid = req.intp("forumid", 0);
			List<Entities.ActivityCenter> list = new ArrayList<Entities.ActivityCenter>();
			for (Store.Article a : store.articles) {
				if (a.endtime > 0 && (forumid == 0 || a.forumid == forumid)) {
					list.add(event(a, store));
				}
			}
			return Entities.byPage(list, req);
		});
	}

	private static Entities.ActivityCenter event(Store.Article a, Store store) {
		Entities.ActivityCenter e = new Entities.ActivityCenter();
		e.id = a.id;
		e._id = String.valueOf(a.id);
		e.raw_add_time = Entities.time(a.created);
		e.time = String.valueOf(a.created / 1000);
		e.endtime = String.valueOf(a.endtime);
		e.title = a.title;
		e.summary = a.summary;
		e.cover = a.cover;
		e.forumid = a.forumid;
		e.url = store.base + "/wap/article/details?id=" + a.id;
		return e;
	}
}
