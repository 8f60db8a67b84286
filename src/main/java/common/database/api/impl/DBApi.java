/*
 * Runs database setup off the caller's thread: each request is posted to the shared pool, checks
 * the cancelables, then hands DBManager or an opened dao to the callback.
 */
package common.database.api.impl;

import common.database.AbsEntity;
import common.database.DBManager;
import common.database.IDao;
import common.database.api.AbsDBApi;
import common.util.CommonUtil;
import common.util.ICancelable;

public class DBApi extends AbsDBApi {

	protected static void post(Runnable runnable) {
		sAsyncHttpRequest.execute(runnable);
	}

	public static void loadDBManager(final IDBManagerCallback callback, final ICancelable... cancelables) {
		post(new Runnable() {
			@Override
			public void run() {

				try {
					// Cancellation is checked once, before any work starts; exceptions thrown by
					// the callback itself also end up in onException.
					if (CommonUtil.isCanceled(cancelables)) {
						callback.onCancelled();
						return;
					}
					callback.onDBManagerCallback(DBManager.getInstance(), cancelables);
				} catch (Exception e) {
					callback.onException(e, cancelables);

				}
			}
		});
	}

	public static <T extends AbsEntity> void loadDao(final Class<T> clazz, final IDaoCallback<T> callback,
			final ICancelable... cancelables) {
		post(new Runnable() {

			@Override
			public void run() {
				try {
					if (CommonUtil.isCanceled(cancelables)) {
						callback.onCancelled();
						return;
					}
					DBManager dbManager = DBManager.getInstance();
					IDao<T> openDao = dbManager.openDao(clazz);
					callback.onDaoCallback(DBManager.getInstance(), openDao, cancelables);
				} catch (Exception e) {
					callback.onException(e, cancelables);
				}

			}
		});
	}
}
