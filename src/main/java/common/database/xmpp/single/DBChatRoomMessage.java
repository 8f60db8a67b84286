/*
 * Holds one row per conversation in t_chatroom_message, with the other user's id, name and avatar,
 * the latest message body, its type and time, and an unread count. Unlike the message entities it
 * extends AbsEntity directly, so it carries no message status or id. Equality and hashing use only
 * the inherited _id.
 */
package common.database.xmpp.single;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import common.database.AbsEntity;

@DatabaseTable(tableName = "t_chatroom_message")
public class DBChatRoomMessage extends AbsEntity {

	@DatabaseField
	public String userId; // 用户id

	@DatabaseField
	public String nickname; // 用户昵称

	@DatabaseField
	public String avatar; // 用户头像

	@DatabaseField
	public String lastMessage; // 消息内容body，可能为url、json等

	@DatabaseField
	public Integer type; // 消息类型

	/**
	 * Count of unread messages in this conversation; it is stored as a nullable Integer, so null
	 * is possible before it is first set.
	 */
	@DatabaseField
	public Integer newCount; // 未读消息条数

	@DatabaseField
	public Long timestamp; // 消息时间戳
	
	/**
	 * Stored as a String, unlike the Integer roomtype of the message entities.
	 */
	@DatabaseField
	public String roomType; // 对方聊天类型
	
	@DatabaseField
	public String standby; // 备用字段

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
		DBChatRoomMessage other = (DBChatRoomMessage) obj;
		if (_id == null) {
			if (other._id != null)
				return false;
		} else if (!_id.equals(other._id))
			return false;

		return true;
	}

	@Override
	public String toString() {
		// Prints _id and _uid but leaves out standby.
		return "DBChatRoomMessage [userId=" + userId + ", nickname=" + nickname + ", avatar=" + avatar + ", lastMessage="
				+ lastMessage + ", type=" + type + ", newCount=" + newCount + ", timestamp=" + timestamp + ", roomType="
				+ roomType + ", _id=" + _id + ", _uid=" + _uid + "]";
	}

}
