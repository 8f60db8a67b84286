/*
 * Stores push notifications in t_normal_push_message. The converting constructor copies each field
 * of a NormalMessage one to one under the same names and marks the new row unread, with no checks
 * on cmd or other values. Equality and hashing use only the inherited _id, so rows with equal
 * message ids but different database ids are unequal.
 */
package common.database.xmpp.xpush;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import common.database.xmpp.AbsXMPPMessage;
import common.xmpp.NormalMessage;

@DatabaseTable(tableName = "t_normal_push_message")
public class DBNormalPushMessage extends AbsXMPPMessage {
	@DatabaseField
	public Integer cmd;

	@DatabaseField
	public String from_userid;

	@DatabaseField
	public String from_username;

	@DatabaseField
	public String from_avatar;

	@DatabaseField
	public String to_userid;

	@DatabaseField
	public String typeid;

	@DatabaseField
	public String relateid;

	@DatabaseField
	public String typedata;

	@DatabaseField
	public String circlename;

	/**
	 * Starts as STATUS_UNREAD when built from a NormalMessage; the no-argument constructor leaves
	 * it null.
	 */
	@DatabaseField
	public Integer status; // 消息状态

	@DatabaseField
	public String id; // 消息id

	public DBNormalPushMessage() {
	}

	public DBNormalPushMessage(NormalMessage msg) {
		super();
		this.cmd = msg.cmd;

		this.from_userid = msg.from_userid;
		this.from_username = msg.from_username;
		this.from_avatar = msg.from_avatar;
		this.to_userid = msg.to_userid;
		this.typeid = msg.typeid;
		this.relateid = msg.relateid;
		this.typedata = msg.typedata;
		this.circlename = msg.circlename;
		this.status = STATUS_UNREAD;
		this.id = msg.id;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only _id feeds the hash, in line with equals.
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
		DBNormalPushMessage other = (DBNormalPushMessage) obj;
		if (_id == null) {
			if (other._id != null)
				return false;
		} else if (!_id.equals(other._id))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Lists status right after cmd, apart from field order, and adds the inherited _id and
		// _uid.
		return "DBNormalPushMessage [cmd=" + cmd + ", status=" + status + ", from_userid=" + from_userid + ", from_username=" + from_username + ", from_avatar="
				+ from_avatar + ", to_userid=" + to_userid + ", typeid=" + typeid + ", relateid=" + relateid + ", typedata=" + typedata + ", circlename="
				+ circlename + ", id=" + id + ", _id=" + _id + ", _uid=" + _uid + "]";
	}

}
