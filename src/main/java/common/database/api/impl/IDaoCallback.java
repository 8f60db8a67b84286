/*
 * Receives the outcome of DBApi.loadDao on a pool thread: the manager with the opened dao, an
 * exception, or cancellation before work started.
 */
package common.database.api.impl;

import common.database.AbsEntity;
import common.database.DBManager;
import common.database.IDao;
import common.util.ICancelable;

public interface IDaoCallback<T extends AbsEntity> {

	void onDaoCallback(DBManager dbManager, IDao<T> dao, ICancelable... cancelables);

	void onException(Exception e, ICancelable... cancelables);

	void onCancelled();
}
