/*
 * Part of the stand-in for the app's own API server: sending chat, as called by
 * common.http.api.ChatApi (/chat/add, on the service host, multipart for a picture). The server
 * keeps each message and delivers it over XMPP (Xmpp): to the peer for a single chat (roomtype 1),
 * to every other member for a tribe (roomtype 2); the sender gets no copy.
 */
package stubserver;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Handler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ChatApi {

	private ChatApi() {
	}

	static void register(Map<String, Handler> routes, Store store) {
		routes.put("/chat/add", req -> {
			Store.Account me = req.user();
			int type = req.intp("type", 0);
			String body = req.p("body");
			String fileUrl = "";
			if (type == 2) {
				if (req.files.isEmpty()) {
					throw new ApiError("40003");
				}
				fileUrl = store.putUpload(req.files.values().iterator().next());
				body = fileUrl;
			} else if (type != 1) {
				throw new ApiError("10005");
			} else if (body.isEmpty()) {
				throw new ApiError("10000");
			}
			List<String> to = new ArrayList<String>();
			int roomtype = req.intp("roomtype", 0);
			if (roomtype == 1) {
				Store.Account peer = store.users.get(req.p("roomid"));
				if (peer == null || peer == me || peer.official) {
					throw new ApiError("60000");
				}
				if (peer.blacklist.contains(me.userid)) {
					throw new ApiError("61003");
				}
				to.add(peer.userid);
			} else if (roomtype == 2) {
				Circles.Tribe t = store.circles.tribes.get(req.intp("roomid", 0));
				if (t == null) {
					throw new ApiError("51002");
				}
				if (!t.members.contains(me.userid)) {
					throw new ApiError("51015");
				}
				to.addAll(t.members);
				to.remove(me.userid);
			} else {
				throw new ApiError("10005");
			}
			Entities.ChatMessage m = new Entities.ChatMessage();
			m.id = "c" + (store.chats.size() + 1);
			m.roomtype = roomtype;
			m.roomid = req.p("roomid");
			m.userid = me.userid;
			m.nickname = me.nickname;
			m.avatar = me.avatar;
			m.type = type;
			m.body = body;
			m.timestamp = System.currentTimeMillis();
			store.chats.add(m);
			for (String userid : to) {
				Xmpp.send(userid, m);
			}
			Entities.ChatResponse r = new Entities.ChatResponse();
			r.id = m.id;
			r.timestamp = String.valueOf(m.timestamp);
			r.file_url = fileUrl;
			return r;
		});
	}

	/** A dock's articles to a new follower, as dock messages (roomtype 3, type 4 article cards). */
	static void sendArticles(Store.Account dock, Store.Account to, Store store) {
		for (Store.Article a : store.articles) {
			if (!a.userid.equals(dock.userid)) {
				continue;
			}
			Entities.ChatMessage m = new Entities.ChatMessage();
			// the app opens the article of a card by the message's id
			m.id = String.valueOf(a.id);
			m.roomtype = 3;
			m.roomid = dock.userid;
			m.userid = to.userid;
			m.nickname = dock.nickname;
			m.avatar = dock.avatar;
			m.type = 4;
			Map<String, String> card = new LinkedHashMap<String, String>();
			card.put("id", String.valueOf(a.id));
			card.put("title", a.title);
			card.put("cover", a.cover);
			card.put("summary", a.summary);
			card.put("url", store.base + "/wap/article/details?id=" + a.id);
			card.put("icon", dock.avatar);
			card.put("typeid", "1");
			m.body = card;
			m.timestamp = a.created;
			Xmpp.send(to.userid, m);
		}
	}
}
