/*
 * Stores one-to-one chat messages in t_single_message, built from a ChatMessage by one of two
 * constructors. The sent-message constructor takes only room type 1 and treats the room id as the
 * other user. The received-message constructor takes only room type 3 and swaps the roles, so
 * userid always holds the local user and toUserid the other one. The received path also splits
 * article-style bodies into title, cover, summary and the other link fields. sessionId is never
 * set by either constructor and needs a separate setSessionId call; toChatMessage turns a row back
 * into a room type 1 ChatMessage.
 */
package common.database.xmpp.single;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import common.database.xmpp.AbsXMPPMessage;
import common.xmpp.ChatMessage;

import java.util.Map;

@DatabaseTable(tableName = "t_single_message")
public class DBSingleMessage extends AbsXMPPMessage {
	@DatabaseField
	public String userid; // 自己的用户id

	@DatabaseField
	public String toUserid; // 对方的用户id

	@DatabaseField
	public String sessionId; // 方便检索：用户对方排列组合的id

	@DatabaseField
	public String nickname; // 用户昵称

	@DatabaseField
	public String avatar; // 用户头像

	@DatabaseField
	public String body; // 消息内容body，可能为url、json等

	@DatabaseField
	public Integer type; // 消息类型

	@DatabaseField
	public Integer roomtype; // 聊天室类型

	@DatabaseField
	public Long timestamp; // 消息时间戳

	@DatabaseField
	public Integer status; // 消息状态

	@DatabaseField
	public String id; // 消息id

	@DatabaseField
	public String title; // 文章消息标题

	@DatabaseField
	public String cover; // 文章消息封面url

	@DatabaseField
	public String summary; // 文章消息摘要

	@DatabaseField
	public String icon; // 文章消息来源icon

	@DatabaseField
	public String url; // 文章消息内容url

	@DatabaseField
	public String typeid; // 文章消息类型

	@DatabaseField
	public String postsid; // 文章消息的id

	public DBSingleMessage() {
	}

	/**
	 * Joins the two ids with an underscore, and accept decides the order: for userid "a" and
	 * toUserId "b", true gives "b_a" and false gives "a_b".
	 */
	public void setSessionId(String userid, String toUserId, boolean accept) {
		if (accept) {
			sessionId = toUserId + "_" + userid;
		} else {
			sessionId = userid + "_" + toUserId;
		}
	}

	/** 发送的Message **/
	public DBSingleMessage(ChatMessage msg, String actBody) {
		super();
		// Only sent one-to-one messages (room type 1) are accepted here.
		if (msg.roomtype != 1) {
			throw new IllegalArgumentException("不能转换的ChatMessage#roomtype " + msg.roomtype);
		}
		this.avatar = msg.avatar;
		this.toUserid = msg.roomid;
		this.roomtype = msg.roomtype;
		this.timestamp = msg.timestamp;
		this.nickname = msg.nickname;
		this.userid = msg.userid;
		this.status = STATUS_UNREAD;
		this.type = msg.type;
		this.id = msg.id;
		// For type 5 the given actBody is stored in place of msg.body; for any other type actBody
		// is ignored.
		if (type == 5) {// 类型5时使用传入的内容
			this.body = actBody;
		} else {
			this.body = msg.body.toString();
		}
	}

	/** 接收的Message **/
	public DBSingleMessage(ChatMessage msg) {
		super();
		// Only received one-to-one messages (room type 3) are accepted here.
		if (msg.roomtype != 3) {
			throw new IllegalArgumentException("不能转换的ChatMessage#roomtype " + msg.roomtype);
		}
		this.avatar = msg.avatar;
		// Swapped with the sent case: the sender becomes toUserid and the room id, which names the
		// local user, becomes userid.
		this.toUserid = msg.userid;
		this.userid = msg.roomid;
		this.roomtype = msg.roomtype;
		this.timestamp = msg.timestamp;
		this.nickname = msg.nickname;
		this.status = STATUS_UNREAD;
		this.type = msg.type;
		this.id = msg.id;
		// Any exception in the switch, such as ClassCastException for a non-Map type 4 body or
		// NullPointerException for a null body, is printed and swallowed, so the object is still
		// built with the fields set up to that point.
		try {
			switch (msg.type) {
			// Type 1 text fills both title and summary, and body stays null.
			case 1:
				this.title = msg.body.toString();
				this.summary = this.title;
				break;
			case 2:
				// Type 2 puts the body string in cover and leaves body null.
				this.cover = msg.body.toString();
				break;
			case 4:
				// Type 4 expects body to be a Map. The "id" key fills postsid, and the
				// message id above is left unchanged.
				Map<?, ?> map = (Map<?, ?>) msg.body;
				// Each value is cast to String; a non-String value throws, and the catch below
				// leaves that field and all later ones null.
				this.title = (String) map.get("title");
				this.cover = (String) map.get("cover");
				this.summary = (String) map.get("summary");
				this.url = (String) map.get("url");
				this.icon = (String) map.get("icon");
				this.typeid = (String) map.get("typeid");
				this.postsid = (String) map.get("id");
				break;
			default:
				this.body = msg.body.toString();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets roomtype to 1 whatever was stored, and does not copy id, status, sessionId or the
	 * article fields; rows built from received types 1, 2 or 4 give a null body.
	 */
	public ChatMessage toChatMessage() {
		ChatMessage msg = new ChatMessage();
		msg.avatar = this.avatar;
		msg.body = this.body;
		msg.nickname = this.nickname;
		msg.roomtype = 1;
		msg.timestamp = this.timestamp;
		msg.type = this.type;
		msg.userid = this.userid;
		msg.roomid = this.toUserid;

		return msg;
	}

	/**
	 * Only _id feeds the hash, in line with equals.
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
		DBSingleMessage other = (DBSingleMessage) obj;
		if (_id == null) {
			if (other._id != null)
				return false;
		} else if (!_id.equals(other._id))
			return false;

		return true;
	}

	@Override
	public String toString() {
		return "DBSingleMessage [userid=" + userid + ", toUserid=" + toUserid + ", sessionId=" + sessionId + ", nickname=" + nickname + ", avatar="
				+ avatar + ", body=" + body + ", type=" + type + ", roomtype=" + roomtype + ", timestamp=" + timestamp + ", status=" + status + ", id="
				+ id + ", title=" + title + ", cover=" + cover + ", summary=" + summary + ", icon=" + icon + ", url=" + url + ", typeid=" + typeid
				+ ", postsid=" + postsid + "]";
	}
}
