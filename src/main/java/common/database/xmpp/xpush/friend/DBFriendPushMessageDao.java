/*
 * Gives data access to DBFriendPushMessage rows by binding the generic SimpleDao to that class
 * over the supplied ConnectionSource.
 */
package common.database.xmpp.xpush.friend;

import com.j256.ormlite.support.ConnectionSource;

import common.database.SimpleDao;

public class DBFriendPushMessageDao extends SimpleDao<DBFriendPushMessage> {

    public DBFriendPushMessageDao(final ConnectionSource connectionSource) {
        super(connectionSource, DBFriendPushMessage.class);
    }
}
