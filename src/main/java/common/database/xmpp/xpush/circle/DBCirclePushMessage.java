/*
 * ORMLite-mapped row for circle push notifications, either created from a NormalMessage or left
 * empty for the ORM. The conversion copies the sender, recipient, type, related id, payload and
 * circle name verbatim and marks the row unread. Equality and hashing depend only on the inherited
 * _id.
 */
package common.database.xmpp.xpush.circle;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import common.database.xmpp.AbsXMPPMessage;
import common.xmpp.NormalMessage;

@DatabaseTable(tableName = "t_circle_push_message")
public class DBCirclePushMessage extends AbsXMPPMessage {

	@DatabaseField
	public String from_userid;

	@DatabaseField
	public String from_username;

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

	@DatabaseField
	public Integer status;

	/** 推送消息标签 */
	@DatabaseField
	public String id;

	public DBCirclePushMessage() {
		super();
	}

	/**
	 * Any cmd other than 2002 throws IllegalArgumentException, so callers must filter messages
	 * before constructing one.
	 */
	public DBCirclePushMessage(NormalMessage xMessage) {
		// only circle push messages (cmd 2002) can be converted
		if (xMessage.cmd != 2002) {
			throw new IllegalArgumentException("不能转换的NormalMessage#cmd "
					+ xMessage.cmd);
		}
		this.from_userid = xMessage.from_userid;
		this.from_username = xMessage.from_username;
		this.to_userid = xMessage.to_userid;
		this.typeid = xMessage.typeid;
		this.relateid = xMessage.relateid;
		this.typedata = xMessage.typedata;
		this.circlename = xMessage.circlename;
		// Every converted row starts as STATUS_UNREAD, and no status is taken from the message.
		this.status = STATUS_UNREAD;
		this.id = xMessage.id;
	}

	/**
	 * Kept consistent with equals, since both depend on _id alone. A null _id hashes to 31 (31 * 1
	 * + 0).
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
		DBCirclePushMessage other = (DBCirclePushMessage) obj;
		if (_id == null) {
			if (other._id != null)
				return false;
		} else if (!_id.equals(other._id))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Prints every mapped field plus the inherited _id and _uid.
		return "DBCirclePushMessage [status=" + status + ", from_userid="
				+ from_userid + ", from_username=" + from_username
				+ ", to_userid=" + to_userid + ", typeid=" + typeid
				+ ", relateid=" + relateid + ", typedata=" + typedata
				+ ", circlename=" + circlename + ", id=" + id + ", _id=" + _id
				+ ", _uid=" + _uid + "]";
	}

}
