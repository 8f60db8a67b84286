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
			for (Entities.ActivityCenter e : store.events) {
				if (forumid == 0 || e.forumid == forumid) {
					list.add(e);
				}
			}
			return Entities.byPage(list, req);
		});
	}
}
