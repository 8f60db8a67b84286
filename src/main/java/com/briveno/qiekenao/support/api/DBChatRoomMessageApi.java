/*
 * Reads, sorts, marks read and deletes chat rows inside DBApi.loadDao callbacks, reporting each
 * outcome to an IDBCallback as success, exception or canceled. getChatRoomMeaageList queries
 * DBChatRoomMessage rows and sorts them newest first by looking up the latest row for each userId.
 * The other methods reset unread counts or delete rows by user, by room, or by age across the
 * single, circle and chat-room message tables. The sorting helpers overwrite the timestamps of the
 * objects they sort.
 */
package com.briveno.qiekenao.support.api;

import android.text.TextUtils;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import common.database.DBManager;
import common.database.IDao;
import common.database.api.impl.DBApi;
import common.database.api.impl.IDaoCallback;
import common.database.xmpp.circle.DBCircleMessage;
import common.database.xmpp.single.DBChatRoomMessage;
import common.database.xmpp.single.DBSingleMessage;
import common.util.CommonUtil;
import common.util.ICancelable;
import common.util.Logger;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 群聊消息表
 */
public class DBChatRoomMessageApi {
	private static final String TAG = "DBChatRoomMessageApi";

	/**
	 * One instance is built eagerly and shared by every caller; the class keeps no mutable fields.
	 */
	private static final DBChatRoomMessageApi INSTANCE = new DBChatRoomMessageApi();

	public static DBChatRoomMessageApi getInstance() {
		return INSTANCE;
	}

	/**
	 * Queries rows matching the fields set on chatRoomMessage, re-dates and sorts them, and hands
	 * that same list to success. A RuntimeException from the sort helper is caught here and
	 * delivered through callback.exception instead of success.
	 */
	public void getChatRoomMeaageList(final String userId, final DBChatRoomMessage chatRoomMessage, final IDBCallback<List<DBChatRoomMessage>> callback,
									  final ICancelable... cancelables) {
		DBApi.loadDao(DBChatRoomMessage.class, new IDaoCallback<DBChatRoomMessage>() {

			@Override
			public void onCancelled() {
				callback.canceled();
			}

			@Override
			public void onException(Exception e, ICancelable... cancelables) {
				callback.exception(e, cancelables);
			}

			@Override
			public void onDaoCallback(DBManager manager, IDao<DBChatRoomMessage>
					dao, ICancelable... cancelables) {
				try {
					List<DBChatRoomMessage> chatRoomMsgList = dao.query(chatRoomMessage);
					orderByCharRoomLastMessageTimes(userId, chatRoomMsgList);
					callback.success(chatRoomMsgList, cancelables);
				} catch (Exception e) {
					onException(e, cancelables);
				}
			}
		}, cancelables);
	}

	/**
	 * For each row, copies the timestamp of the row with the same userId and the highest _id, then
	 * sorts newest first with null timestamps last; for example, 5, null, 9 becomes 9, 5, null.
	 * When cancelables report cancellation, the timestamps are still updated but the order is left
	 * as it was.
	 */
	public <T> void orderByCharRoomLastMessageTimes(final String uid, final List<DBChatRoomMessage> chatRooms, final ICancelable... cancelables) {
		if (chatRooms != null) {
			try {
				final IDao<DBChatRoomMessage> smDao = DBManager.getInstance().openDao(DBChatRoomMessage.class);
				DBChatRoomMessage first;
				for (DBChatRoomMessage item : chatRooms) {
					QueryBuilder<DBChatRoomMessage, String> queryBuilder = smDao.queryBuilder();

					queryBuilder.where().eq("userId", item.userId);
					queryBuilder.orderBy("_id", false);

					first = queryBuilder.queryForFirst();
					if (first != null) {
						item.timestamp = first.timestamp;
					}
				}
				if (!CommonUtil.isCanceled(cancelables)) {
					Collections.sort(chatRooms, new Comparator<DBChatRoomMessage>() {
						@Override
						public int compare(final DBChatRoomMessage lhs, final DBChatRoomMessage rhs) {
							if (lhs.timestamp == null && rhs.timestamp == null) {
								return 0;
							} else if (lhs.timestamp == null) {
								return 1;
							} else if (rhs.timestamp == null) {
								return -1;
							} else {
								return Long.compare(rhs.timestamp, lhs.timestamp);
							}
						}
					});
				}
			} catch (Exception e) {
				// An exception stops the pass wherever it is and is passed on to the caller.
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Runs the same pass over maps whose "child" value must be a DBChatRoomMessage. A missing key
	 * or another type throws, and unlike the list version the error is only printed, leaving
	 * earlier items re-dated and the list unsorted.
	 */
	public <T> void orderByCharRoomLastMessageTimes_(final String uid, final List<Map<String, T>> chatRooms, final ICancelable... cancelables) {
		if (chatRooms != null) {
			try {
				final IDao<DBChatRoomMessage> smDao = DBManager.getInstance().openDao(DBChatRoomMessage.class);
				DBChatRoomMessage first;
				for (Map<String, T> item : chatRooms) {
					QueryBuilder<DBChatRoomMessage, String> queryBuilder = smDao.queryBuilder();

					queryBuilder.where().eq("userId", ((DBChatRoomMessage) item.get("child")).userId);
					queryBuilder.orderBy("_id", false);

					first = queryBuilder.queryForFirst();
					if (first != null) {
						((DBChatRoomMessage) item.get("child")).timestamp = first.timestamp;
					}
				}
				if (!CommonUtil.isCanceled(cancelables)) {
					Collections.sort(chatRooms, new Comparator<Map<String, T>>() {
						@Override
						public int compare(final Map<String, T> lhs, final Map<String, T> rhs) {
							if (((DBChatRoomMessage) lhs.get("child")).timestamp == null && ((DBChatRoomMessage) rhs.get("child")).timestamp == null) {
								return 0;
							} else if (((DBChatRoomMessage) lhs.get("child")).timestamp == null) {
								return 1;
							} else if (((DBChatRoomMessage) rhs.get("child")).timestamp == null) {
								return -1;
							} else {
								return Long.compare(((DBChatRoomMessage) rhs.get("child")).timestamp, ((DBChatRoomMessage) lhs.get("child")).timestamp);
							}
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sets newCount to 0 on the first row matching userId, uid and roomType, then reports
	 * success(0) whether or not a row was found. Exceptions thrown in onDaoCallback are not caught
	 * in this method.
	 */
	public void updateStatusUnreadToRead(final String uid, final String userId, final String roomType, final IDBCallback<Integer> callback) {
		DBApi.loadDao(DBChatRoomMessage.class, new IDaoCallback<DBChatRoomMessage>() {

			@Override
			public void onCancelled() {
				callback.canceled();
			}

			@Override
			public void onException(final Exception e, final ICancelable... cancelables) {
				callback.exception(e, cancelables);
			}

			@Override
			public void onDaoCallback(final DBManager manager, final IDao<DBChatRoomMessage> dao, final ICancelable... cancelables) {
				DBChatRoomMessage chatRoom = new DBChatRoomMessage();
				chatRoom.userId = userId;
				chatRoom._uid = uid;
				chatRoom.roomType = roomType;
				List<DBChatRoomMessage> olds = dao.query(chatRoom);
				if (olds != null && olds.size() > 0) {
					DBChatRoomMessage tempChtRoom = olds.get(0);
					// Only the first match is reset; any other rows with the same userId, uid and
					// roomType keep their counts.
					tempChtRoom.newCount = 0;
					dao.saveOrUpdate(tempChtRoom);
					Logger.d(TAG, "updateStatusUnreadToRead chatRoom success");
				}
				callback.success(0, cancelables);
			}
		});
	}

	/**
	 * Deletes chat-room rows for uid and userId. roomType is added to the filter object only when
	 * it is non-empty, so a null or empty roomType leaves that field unset on the filter.
	 */
	public void clearChatRoomMessageForUser(final String uid, final String userId, final String roomType, final IDBCallback<Void> callback, final ICancelable... cancelables) {
		DBApi.loadDao(DBChatRoomMessage.class, new IDaoCallback<DBChatRoomMessage>() {

			@Override
			public void onCancelled() {
				callback.canceled();
			}

			@Override
			public void onException(final Exception e, final ICancelable... cancelables) {
				callback.exception(e, cancelables);
			}

			@Override
			public void onDaoCallback(final DBManager manager, final IDao<DBChatRoomMessage> dao, final ICancelable... cancelables) {
				IDao<DBChatRoomMessage> dbChatRoomMessageDao = manager.openDao(DBChatRoomMessage.class);
				DBChatRoomMessage dbChatRoomMessage = new DBChatRoomMessage();
				dbChatRoomMessage._uid = uid;
				dbChatRoomMessage.userId = userId;
				if (!TextUtils.isEmpty(roomType)) {
					dbChatRoomMessage.roomType = roomType;
				}
				dbChatRoomMessageDao.delete(dbChatRoomMessage);

				callback.success(null, cancelables);
			}
		}, cancelables);
	}

	/**
	 * Removes every message row owned by uid from three tables in turn: single, circle, then
	 * chat-room. Nothing wraps the three deletes together, so a failure after the first leaves the
	 * earlier deletions in place and success is not reached.
	 */
	public void clearChatMessageForUser(final String uid, final IDBCallback<Void> callback, final ICancelable... cancelables) {
		DBApi.loadDao(DBSingleMessage.class, new IDaoCallback<DBSingleMessage>() {

			@Override
			public void onCancelled() {
				callback.canceled();
			}

			@Override
			public void onException(final Exception e, final ICancelable... cancelables) {
				callback.exception(e, cancelables);
			}

			@Override
			public void onDaoCallback(final DBManager manager, final IDao<DBSingleMessage> dao, final ICancelable... cancelables) {
				// SINGEL
				Logger.d(TAG, "clearChatMessageForUser onDaoCallback:");
				DBSingleMessage dbSingleMessage = new DBSingleMessage();
				dbSingleMessage._uid = uid;
				dao.delete(dbSingleMessage);

				IDao<DBCircleMessage> dbCircleMessageDao = manager.openDao(DBCircleMessage.class);
				DBCircleMessage dbCircleMessage = new DBCircleMessage();
				dbCircleMessage._uid = uid;
				dbCircleMessageDao.delete(dbCircleMessage);

				IDao<DBChatRoomMessage> dbChatRoomMessageDao = manager.openDao(DBChatRoomMessage.class);
				DBChatRoomMessage dbChatRoomMessage = new DBChatRoomMessage();
				dbChatRoomMessage._uid = uid;
				dbChatRoomMessageDao.delete(dbChatRoomMessage);

				callback.success(null, cancelables);
			}
		}, cancelables);
	}

	/**
	 * Deletes single and circle messages older than seven days; chat-room rows are not touched.
	 * Each table has its own try block, so a failure on the first still lets the second run, and
	 * success is reported even if both fail.
	 */
	public void deleteOldChatMessage(final IDBCallback<Void> callback, final ICancelable... cancelables) {
		DBApi.loadDao(DBSingleMessage.class, new IDaoCallback<DBSingleMessage>() {

			@Override
			public void onCancelled() {
				callback.canceled();
			}

			@Override
			public void onException(final Exception e, final ICancelable... cancelables) {
				callback.exception(e, cancelables);
			}

			@Override
			public void onDaoCallback(final DBManager manager, final IDao<DBSingleMessage> dao, final ICancelable... cancelables) {
				// 7 * 24 * 3600 is 604800 in int arithmetic; the 1000L factor makes the product
				// the long 604800000 ms, so the cutoff is exactly seven days before now.
				Long timeOld = System.currentTimeMillis() - 7 * 24 * 3600 * 1000L;//7天前时间戳

				try {
					DeleteBuilder<DBSingleMessage, String> dbSingleMessageDeleteBuilder = dao.deleteBuilder();
					// lt is a strict comparison, so a message stamped exactly at the cutoff is
					// kept.
					dbSingleMessageDeleteBuilder.where().lt("timestamp", timeOld);
					dbSingleMessageDeleteBuilder.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					IDao<DBCircleMessage> dbCircleMessageDao = manager.openDao(DBCircleMessage.class);
					DeleteBuilder<DBCircleMessage, String> dbCircleMessageDeleteBuilder = dbCircleMessageDao.deleteBuilder();
					dbCircleMessageDeleteBuilder.where().lt("timestamp", timeOld);
					dbCircleMessageDeleteBuilder.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}

				callback.success(null, cancelables);
			}
		}, cancelables);
	}

}
