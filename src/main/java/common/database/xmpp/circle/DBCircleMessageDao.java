/*
 * Binds the generic SimpleDao to DBCircleMessage over the given ORMLite connection source.
 */
package common.database.xmpp.circle;

import com.j256.ormlite.support.ConnectionSource;

import common.database.SimpleDao;

public class DBCircleMessageDao extends SimpleDao<DBCircleMessage> {
	public DBCircleMessageDao(ConnectionSource connectionSource) {
		super(connectionSource, DBCircleMessage.class);
	}
}
