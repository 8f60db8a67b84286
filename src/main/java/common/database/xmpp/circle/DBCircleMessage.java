/*
 * Maps a chat message into a row of table t_circle_message through ORMLite field annotations. The
 * converting constructor rejects the two room types that DBSingleMessage accepts, copies the
 * sender, content and timing fields, and marks the row unread. Equality and hashing look only at
 * the inherited _id, so two unsaved rows whose _id is null compare equal.
 */
package common.database.xmpp.circle;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import common.database.xmpp.AbsXMPPMessage;
import common.xmpp.ChatMessage;

@DatabaseTable(tableName = "t_circle_message")
public class DBCircleMessage extends AbsXMPPMessage {
	@DatabaseField
	public String circleid; // 圈id

	@DatabaseField
	public String userid; // 用户id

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

	public DBCircleMessage() {
	}

	public DBCircleMessage(ChatMessage msg) {
		super();
		// Room types 1 and 3 are the sent and received one-to-one kinds taken by DBSingleMessage,
		// so only other room types may be stored here.
		if (msg.roomtype == 1 || msg.roomtype == 3) {
			throw new IllegalArgumentException("不能转换的ChatMessage#roomtype " + msg.roomtype);
		}
		this.avatar = msg.avatar;
		// The body may be a URL, JSON or other object and is kept as its string form; a null body
		// throws NullPointerException here.
		this.body = msg.body.toString();
		// For circle messages the chat room id is the circle id.
		this.circleid = msg.roomid;
		this.nickname = msg.nickname;
		this.timestamp = msg.timestamp;
		this.roomtype = msg.roomtype;
		this.type = msg.type;
		this.userid = msg.userid;
		this.status = STATUS_UNREAD;
		this.id = msg.id;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only _id feeds the hash, matching equals, so a row's hash changes once the database
		// assigns its _id.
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
		DBCircleMessage other = (DBCircleMessage) obj;
		if (_id == null) {
			if (other._id != null)
				return false;
		} else if (!_id.equals(other._id))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "DBCircleMessage [circleid=" + circleid + ", userid=" + userid + ", nickname=" + nickname + ", avatar="
				+ avatar + ", body=" + body + ", type=" + type + ", roomtype=" + roomtype + ", timestamp=" + timestamp
				+ ", status=" + status + ", id=" + id + "]";
	}

}
