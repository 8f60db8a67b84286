package common.database.xmpp.drafts;

import com.j256.ormlite.support.ConnectionSource;

import common.database.SimpleDao;

/**
 * DAO for t_drafts rows. All of its behaviour comes from SimpleDao.
 */
public class DBParamFeedAddDao extends SimpleDao<DBParamFeedAdd> {

	public DBParamFeedAddDao(ConnectionSource connectionSource) {
		super(connectionSource, DBParamFeedAdd.class);
	}

}
