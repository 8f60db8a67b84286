/*
 * Gives data access to DBSystemPushMessage rows by binding the generic SimpleDao to that class
 * over the supplied ConnectionSource.
 */
package common.database.xmpp.xpush.system;

import com.j256.ormlite.support.ConnectionSource;

import common.database.SimpleDao;

public class DBSystemPushMessageDao extends SimpleDao<DBSystemPushMessage> {
    
    public DBSystemPushMessageDao(final ConnectionSource connectionSource) {
        super(connectionSource, DBSystemPushMessage.class);
    }
}
