/*
 * Typed ORMLite DAO binding SimpleDao to the DBGameMessage table, with nothing beyond the
 * constructor.
 */
package common.database.xmpp.game;

import com.j256.ormlite.support.ConnectionSource;

import common.database.SimpleDao;

public class DBGameMessageDao extends SimpleDao<DBGameMessage> {

	public DBGameMessageDao(ConnectionSource connectionSource) {
		super(connectionSource, DBGameMessage.class);
	}

}
