/*
 * Binds the generic SimpleDao to DBNormalPushMessage over the given ORMLite connection source.
 */
package common.database.xmpp.xpush;

import com.j256.ormlite.support.ConnectionSource;

import common.database.SimpleDao;

public class DBNormalPushMessageDao extends SimpleDao<DBNormalPushMessage> {
	public DBNormalPushMessageDao(ConnectionSource connectionSource) {
		super(connectionSource, DBNormalPushMessage.class);
	}
}
