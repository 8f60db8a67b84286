/*
 * Stores friend push messages in the ORMLite table t_friend_push_message. A NormalMessage with
 * command code 2003 is copied field by field into a new row object that starts unread. The
 * no-argument constructor is what ORMLite uses to rebuild rows. equals and hashCode go only by the
 * inherited _id, not by the server-side id field.
 */
package common.database.xmpp.xpush.friend;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import common.database.xmpp.AbsXMPPMessage;
import common.xmpp.NormalMessage;

@DatabaseTable(tableName = "t_friend_push_message")
public class DBFriendPushMessage extends AbsXMPPMessage {

    @DatabaseField
    public String from_userid;// 消息来源id

    @DatabaseField
    public String from_username;// 消息来源昵称
    
    @DatabaseField
    public String to_userid;// 消息目标id

    @DatabaseField
    public String typeid;// 消息类型

    @DatabaseField
    public String relateid;// 消息关联id

    @DatabaseField
    public String typedata;// 消息数据

    @DatabaseField
    public Integer status;// 消息阅读状态

    @DatabaseField
    public String id;// 消息id

    public DBFriendPushMessage() {
    }

    /**
     * Any other command code throws IllegalArgumentException before anything is copied, so rows
     * here only come from code 2003. message.cmd must be non-null, or intValue throws.
     */
    public DBFriendPushMessage(NormalMessage message) {
        if (message.cmd.intValue() != 2003) {
            throw new IllegalArgumentException("不能转换的NormalMessage#cmd " + message.cmd);
        }

        this.from_userid = message.from_userid;
        this.from_username = message.from_username;
        this.to_userid = message.to_userid;
        this.typeid = message.typeid;
        this.relateid = message.relateid;
        this.typedata = message.typedata;
        // Every converted message starts as the inherited STATUS_UNREAD, whatever the incoming
        // message held.
        this.status = STATUS_UNREAD;
        this.id = message.id;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only _id feeds the hash, which keeps it consistent with equals. A null _id hashes to 31
        // (31 * 1 + 0).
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
        DBFriendPushMessage other = (DBFriendPushMessage) obj;
        // Any two objects with a null _id are equal, and no field other than _id is compared.
        if (_id == null) {
            if (other._id != null)
                return false;
        } else if (!_id.equals(other._id))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "DBFriendPushMessage [status=" + status + ", from_userid=" + from_userid + ", from_username=" + from_username + ", to_userid=" + to_userid + ", typeid=" + typeid + ", relateid=" + relateid + ", typedata=" + typedata + ", id=" + id + ", _id=" + _id + ", _uid=" + _uid + "]";
    }

}
