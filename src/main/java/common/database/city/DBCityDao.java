/*
 * Binds SimpleDao to DBCity, giving t_city rows the generic save, query and delete operations.
 */
package common.database.city;

import com.j256.ormlite.support.ConnectionSource;

import common.database.SimpleDao;

public class DBCityDao extends SimpleDao<DBCity> {

	public DBCityDao(ConnectionSource connectionSource) {
		super(connectionSource, DBCity.class);
	}

}
