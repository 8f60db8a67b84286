/*
 * Binds the generic SimpleDao to DBChatRoomMessage over the given ORMLite connection source.
 */
package common.database.xmpp.single;

import com.j256.ormlite.support.ConnectionSource;

import common.database.SimpleDao;

public class DBChatRoomMessageDao extends SimpleDao<DBChatRoomMessage> {
	public DBChatRoomMessageDao(ConnectionSource connectionSource) {
		super(connectionSource, DBChatRoomMessage.class);
	}
}
