/*
 * Binds SimpleDao to DBString so t_string rows get the generic save, delete, query and paging
 * operations.
 */
package common.database.string;

import com.j256.ormlite.support.ConnectionSource;

import common.database.SimpleDao;

public class DBStringDao extends SimpleDao<DBString> {

	public DBStringDao(ConnectionSource connectionSource) {
		super(connectionSource, DBString.class);
	}

}
