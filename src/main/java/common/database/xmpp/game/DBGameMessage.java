/*
 * ORMLite-mapped row for game-room chat messages, either built from a ChatMessage or left empty
 * for the ORM's no-argument constructor. The conversion copies sender and room header fields and
 * marks the row unread. It then fills the title, summary, cover and link fields according to the
 * message type. setSessionId derives the conversation key separately, so callers set it after
 * construction.
 */
package common.database.xmpp.game;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import common.database.xmpp.AbsXMPPMessage;
import common.xmpp.ChatMessage;

import java.util.Map;

@DatabaseTable(tableName = "t_game_message")
public class DBGameMessage extends AbsXMPPMessage {

	/** 
	 * 发送者的id
	 */
	@DatabaseField
	public String userid;
	@DatabaseField
	public String nickname;
	@DatabaseField
	public String avatar;
	@DatabaseField
	public String gameid;
	@DatabaseField
	public Long timestamp;
	@DatabaseField
	public Integer type;
	@DatabaseField
	public Integer status;
	@DatabaseField
	public String id;
	@DatabaseField
	public String sessionId;
	
	@DatabaseField
	public String title;
	@DatabaseField
	public String summary;
	@DatabaseField
	public String cover;
	@DatabaseField
	public String url;
	@DatabaseField
	public String icon;
	@DatabaseField
	public String typeid;

	public DBGameMessage() {
		super();
	}

	/**
	 * 根据收发送的id与roomId生成与其他人的对话id
	 * 
	 * @param id
	 * @param roomId
	 * @param isSend
	 */
	public void setSessionId(String id, String roomId, boolean isSend) {
		// The order of the parts follows direction: id "u1" and roomId "g9" give "g9_u1" when
		// sending and "u1_g9" when receiving.
		if(isSend){
			sessionId = roomId + "_" + id;
		}else{
			sessionId = id + "_" + roomId;
		}
	}

	/**
	 * Any roomtype other than 3 throws IllegalArgumentException before any field is set.
	 */
	public DBGameMessage(ChatMessage xMessage) {
		// roomtype 3: game room
		if (xMessage.roomtype != 3) {
			throw new IllegalArgumentException("不能转换的ChatMessage#roomtype "
					+ xMessage.roomtype);
		}
		this.gameid = xMessage.roomid;
		this.nickname = xMessage.nickname;
		this.avatar = xMessage.avatar;
		this.type = xMessage.type;
		this.userid = xMessage.userid;
		this.timestamp = xMessage.timestamp;
		this.status = STATUS_UNREAD;
		this.id = xMessage.id;
		// Any failure reading the body is printed and swallowed, and the content fields for it
		// stay null. This includes a null type, which throws when the switch unboxes it.
		try {
			switch (this.type) {
			case 1: // text
				this.title = xMessage.body.toString();
				// Text messages reuse the whole body as both title and summary.
				this.summary = title;
				break;
			case 2: // image
				this.cover = xMessage.body.toString();
				break;
			case 4: // news
				// News bodies must be a Map; any other body throws on the cast and is caught
				// below.
				@SuppressWarnings("unchecked")
				Map<String, String> mps = (Map<String, String>) xMessage.body;
				this.title = mps.get("title");
				this.cover = mps.get("cover");
				this.summary = mps.get("summary");
				this.url = mps.get("url");
				this.icon = mps.get("icon");
				// News entries overwrite the id copied from the message with the map's id, or with
				// null if the map has none.
				this.id = mps.get("id");
				this.typeid = mps.get("typeid");
				break;
			// Types other than 1, 2 and 4 keep only the header fields.
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Equality and hashing use only the inherited _id. A null _id hashes to 31, and two instances
	 * whose _id values are both null compare equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_id == null) ? 0 : _id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DBGameMessage other = (DBGameMessage) obj;
		if (_id == null) {
			if (other._id != null)
				return false;
		} else if (!_id.equals(other._id))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "DBGameMessage [gameid=" + gameid + ", sessionId=" + sessionId
				+ ", title=" + title + ", cover=" + cover + ", summary="
				+ summary + ", icon=" + icon + ", url=" + url + ", type="
				+ type + ", timestamp=" + timestamp + ", nickname=" + nickname
				+ ", status=" + status + ", avatar=" + avatar + ", userid="
				+ userid + ", id=" + id + ", typeid=" + typeid + "]";
	}
}
