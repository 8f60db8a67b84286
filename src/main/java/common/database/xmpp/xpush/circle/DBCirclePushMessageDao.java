/*
 * Typed ORMLite DAO binding SimpleDao to the DBCirclePushMessage table, with no methods beyond the
 * constructor.
 */
package common.database.xmpp.xpush.circle;

import com.j256.ormlite.support.ConnectionSource;

import common.database.SimpleDao;

public class DBCirclePushMessageDao extends SimpleDao<DBCirclePushMessage> {

	public DBCirclePushMessageDao(ConnectionSource connectionSource) {
		super(connectionSource, DBCirclePushMessage.class);
	}

}
