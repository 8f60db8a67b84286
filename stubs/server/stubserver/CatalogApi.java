/*
 * Part of the stand-in for the app's own API server: the games catalogue the first-run screens
 * show, as called by qknbasic CommonApi (ad, tagslist) and ForumApi (addlist).
 */
package stubserver;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class CatalogApi {

	private CatalogApi() {
	}

	static void register(Map<String, Handler> routes, Store store) {
		// one path, two item types: area guide_top lists forums (Page<Forum>), the others ads (Page<HomeAd>)
		routes.put("/common/ad", req -> {
			String area = req.p("area_code");
			if ("guide_top".equals(area)) {
				Store.Account viewer = req.optUser();
				List<Entities.Forum> list = new ArrayList<Entities.Forum>();
				for (Entities.Forum f : store.forums.values()) {
					if (f.gameid != 0) {
						list.add(store.forumView(f, viewer));
					}
				}
				return Entities.byPage(list, req);
			}
			List<Entities.HomeAd> list = new ArrayList<Entities.HomeAd>();
			for (Entities.HomeAd ad : store.ads) {
				if (ad.area_code.equals(area)) {
					list.add(ad);
				}
			}
			return Entities.byPage(list, req);
		});
		routes.put("/common/tagslist", req -> Entities.byPage(store.tags, req));
		routes.put("/forum/addlist", req -> {
			Store.Account me = req.user();
			List<Integer> ids = new ArrayList<Integer>();
			for (String id : req.p("id").split(",")) {
				try {
					ids.add(Integer.parseInt(id.trim()));
				} catch (NumberFormatException e) {
					throw new ApiError("10005");
				}
			}
			for (int id : ids) {
				if (!store.forums.containsKey(id)) {
					throw new ApiError("42000");
				}
			}
			me.forums.addAll(ids);
			return null;
		});
	}
}
