/*
 * Receives the outcome of DBApi.loadDBManager on a pool thread: the manager, an exception, or
 * cancellation.
 */
package common.database.api.impl;

import common.database.DBManager;
import common.util.ICancelable;

public interface IDBManagerCallback {

	void onDBManagerCallback(DBManager dbManager, ICancelable... cancelables);

	void onException(Exception e, ICancelable... cancelables);

	void onCancelled();
}
