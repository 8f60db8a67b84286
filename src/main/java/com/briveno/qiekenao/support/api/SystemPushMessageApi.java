/*
 * Gives shared access to stored system push messages through a single eagerly built instance. It
 * offers a row count handled by the base cache class, a bulk update that marks one user's unread
 * messages as read, and a paged read of one user's messages. The update gets its DAO
 * asynchronously, builds the statement inside the DAO callback, and reports the changed-row count,
 * a cancellation or an exception through the caller's callback. The paged read fills a query
 * object and a parameter entity and hands both to the inherited loadAll.
 */
package com.briveno.qiekenao.support.api;

import com.briveno.qiekenao.db.api.DBCacheApi;
import com.briveno.qiekenao.db.api.IDBCallback;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import common.util.ICancelable;
import common.database.DBManager;
import common.database.IDao;
import common.database.Page;
import common.database.PageQuery;
import common.database.api.impl.DBApi;
import common.database.api.impl.IDaoCallback;
import common.database.xmpp.xpush.system.DBSystemPushMessage;
import common.xmpp.IXMPPMessage;

import java.sql.SQLException;

public class SystemPushMessageApi extends DBCacheApi<DBSystemPushMessage> {

	/**
	 * Created once when the class loads; the constructor is private, so getInstance is the only
	 * way to reach it.
	 */
	private final static SystemPushMessageApi INSTANCE = new SystemPushMessageApi();

	private SystemPushMessageApi() {
		super();
	}

	public static SystemPushMessageApi getInstance() {
		return INSTANCE;
	}

	@Override
	public void countOf(Class<DBSystemPushMessage> clazz,
			DBSystemPushMessage param, final IDBCallback<Long> callback,
			common.util.ICancelable... cancelables) {
		super.countOf(clazz, param, callback, cancelables);
	}

	public static void updateStatusFromUnreadToRead(final String uid,
			final IDBCallback<Integer> callback,
			common.util.ICancelable... cancelables) {
		// The DAO is only available inside this callback, so the update is built there;
		// cancellation and DAO load failures go straight to the caller's callback.
		DBApi.loadDao(DBSystemPushMessage.class,
				new IDaoCallback<DBSystemPushMessage>() {

					@Override
					public void onCancelled() {
						callback.canceled();
					}

					@Override
					public void onException(Exception e,
							ICancelable... cancelables) {
						callback.exception(e, cancelables);
					}

					@Override
					public void onDaoCallback(DBManager manager,
							IDao<DBSystemPushMessage> dao,
							ICancelable... cancelables) {
						try {
							UpdateBuilder<DBSystemPushMessage, String> updateBuilder = dao
									.updateBuilder();
							// The two conditions are joined with AND, so only rows of this uid
							// whose status is still unread change; read rows and other users' rows
							// stay as they are.
							Where<DBSystemPushMessage, String> where = updateBuilder
									.where();
							where = where.and(where.eq("_uid", uid),
									where.eq("status", IXMPPMessage.STATUS_UNREAD));
							updateBuilder.setWhere(where);
							updateBuilder.updateColumnValue("status",
									IXMPPMessage.STATUS_READ);
							// update() gives the number of rows changed, for example 3 when three
							// unread messages matched and 0 when none did.
							callback.success(updateBuilder.update(), cancelables);
						} catch (SQLException e) {
							// A SQL failure goes through onException, so the caller gets it in the
							// same way as a failure to load the DAO.
							onException(e, cancelables);
						}
					}
				}, cancelables);
	}

	/**
	 * 分页查询系统消息
	 * 
	 * @param uid
	 * @param chatMessageListener
	 * @param page
	 * @param pageSize
	 */
	public static void getPageSystemMessage(String uid,
			final IDBCallback<Page<DBSystemPushMessage>> chatMessageListener,
			long page, long pageSize) {
		// Results are ordered by ascending id; page and pageSize are passed on unchecked.
		PageQuery pageQuery = new PageQuery();
		pageQuery.ascById = true;
		pageQuery.page = page;
		pageQuery.size = pageSize;
		// The parameter entity carries only the uid and is passed to loadAll with the page query.
		DBSystemPushMessage param = new DBSystemPushMessage();
		param._uid = uid;
		SystemPushMessageApi systemApi = SystemPushMessageApi.getInstance();
		systemApi.loadAll(DBSystemPushMessage.class, param, pageQuery,
				chatMessageListener);
	}
}
