/*
 * Binds the generic SimpleDao to DBSingleMessage over the given ORMLite connection source.
 */
package common.database.xmpp.single;

import com.j256.ormlite.support.ConnectionSource;

import common.database.SimpleDao;

public class DBSingleMessageDao extends SimpleDao<DBSingleMessage> {
	public DBSingleMessageDao(ConnectionSource connectionSource) {
		super(connectionSource, DBSingleMessage.class);
	}
}
