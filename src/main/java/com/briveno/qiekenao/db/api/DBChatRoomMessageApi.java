/*
 * Reads, reorders and deletes chat-room and message rows for one account, identified by uid or
 * _uid, through a lazily created shared instance. The query methods run inside DBApi.loadDao and
 * fetch DBChatRoomMessage rows. They then pass the rows to orderByCharRoomLastMessageTimes, which
 * copies each room's latest timestamp onto it and sorts newest first before success is called. The
 * write methods build template entities from their arguments and pass them to IDao.delete or
 * saveOrUpdate, while deleteOldChatMessage prunes rows older than a time cutoff. The query methods
 * also send exceptions thrown in their own body to the caller's exception callback.
 */
package com.briveno.qiekenao.db.api;

import android.text.TextUtils;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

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
 * 好友聊天数据库操作API
 */
public class DBChatRoomMessageApi {

	private static final String TAG = "DBChatRoomMessageApi";

	/**
	 * Set on the first getInstance call and reused after that; apart from TAG this is the only
	 * state the class holds.
	 */
	private static DBChatRoomMessageApi INSTANCE = null;

	public static DBChatRoomMessageApi getInstance() {
		if ( INSTANCE == null ) {
			INSTANCE = new DBChatRoomMessageApi();
		}
		return INSTANCE;
	}

	/**
	 * 加载房间类型为1或2的聊天房间消息
	 * 
	 * @param userId
	 * @param callback
	 * @param cancelable
	 */
	public void getChatRoomMeaageForType(final String userId, final IDBCallback<List<DBChatRoomMessage>> callback, final ICancelable... cancelable) {
		DBApi.loadDao(DBChatRoomMessage.class, new IDaoCallback<DBChatRoomMessage>() {
			@Override
			public void onCancelled() {
				callback.canceled();
			}

			@Override
			public void onException(Exception exception, ICancelable... cancelable) {
				callback.exception(exception, cancelable);

			}

			@Override
			public void onDaoCallback(DBManager manager, IDao<DBChatRoomMessage> dao, ICancelable... cancelable) {
				try {

					QueryBuilder<DBChatRoomMessage, String> queryBuilder = dao.queryBuilder();
					// The or() call joins the two roomType equality clauses, and the and() after
					// it adds the account filter, giving (roomType = "1" OR roomType = "2") AND
					// _uid = userId.
					Where<DBChatRoomMessage, String> where = queryBuilder.where();
					where.or(
							where.eq("roomType", "1"), 
							where.eq("roomType", "2")
					);
					where.and().eq("_uid", userId);
					List<DBChatRoomMessage> chatRoomMsgList = queryBuilder.query();

					// The list is reordered in place before success, so the callback receives it
					// already sorted.
					orderByCharRoomLastMessageTimes(userId,chatRoomMsgList);
					callback.success(chatRoomMsgList, cancelable);
				} catch (Exception e) {
					// Exceptions from building or running the query go to this callback's own
					// onException, so the caller sees them through exception().
					onException(e, cancelable);
				}
			}
		}, cancelable);
	}
	
	/**
	 * 获取单人房间和多人房间的聊天记录
	 * @param userId
	 * @param chatRoomMessage
	 * @param callback
	 * @param cancelable
	 */
	public void getChatRoomMeaageList(final String userId, final DBChatRoomMessage chatRoomMessage, final IDBCallback<List<DBChatRoomMessage>> callback,
			final ICancelable... cancelable) {
		DBApi.loadDao(DBChatRoomMessage.class, new IDaoCallback<DBChatRoomMessage>() {
			@Override
			public void onCancelled() {
				callback.canceled();
			}

			@Override
			public void onException(Exception exception, ICancelable... cancelable) {
				callback.exception(exception, cancelable);

			}

			@Override
			public void onDaoCallback(DBManager manager, IDao<DBChatRoomMessage> dao, ICancelable... cancelable) {
				try {
					// Here the caller's chatRoomMessage is the query template, unlike
					// getChatRoomMeaageForType, which builds its own filter; userId is used only
					// for the reorder.
					List<DBChatRoomMessage> chatRoomMsgList = dao.query(chatRoomMessage);
					orderByCharRoomLastMessageTimes(userId,chatRoomMsgList);
					callback.success(chatRoomMsgList, cancelable);
				} catch (Exception e) {
					onException(e, cancelable);
				}
			}
		}, cancelable);
	}
	
	/**
	 * Overwrites each room's timestamp with the one from the row with the highest _id that shares
	 * its userId and belongs to uid, then sorts the list newest first. Any exception is only printed, so callers
	 * still report success with a list that may be partly updated and unsorted.
	 */
	public <T> void orderByCharRoomLastMessageTimes(final String uid, final List<DBChatRoomMessage> chatRooms, final ICancelable... cancelable){
		try {
			if ( chatRooms != null ) {
				// Opens a DAO directly through DBManager rather than through loadDao; the loop
				// below then runs one query for each room.
				IDao<DBChatRoomMessage> smDao = DBManager.getInstance().openDao(DBChatRoomMessage.class);

				for(DBChatRoomMessage item : chatRooms){
					QueryBuilder<DBChatRoomMessage,String> queryBuilder = smDao.queryBuilder();
					// Selects rows with the same userId under account uid, highest _id first;
					// queryForFirst keeps only that top row, and when nothing matches the room's
					// timestamp stays as it was.
					queryBuilder.where().eq("userId", item.userId).and().eq("_uid", uid);
					queryBuilder.orderBy("_id", false);
					DBChatRoomMessage first = queryBuilder.queryForFirst();
					
					if( first != null ){
						item.timestamp = first.timestamp;
					}

				}
				
				// The cancel check comes only after every timestamp has been updated, so
				// cancelling skips the sort but not the updates.
				if( CommonUtil.isCanceled(cancelable)){
					return;
				}
				
				// 按时间倒序排列，无时间的排在最后
				Collections.sort(chatRooms, new Comparator<DBChatRoomMessage>(){

					@Override
					public int compare(DBChatRoomMessage lhs, DBChatRoomMessage rhs) {

						// Null timestamps go last and the rest sort in descending order: the
						// timestamps 5, null, 9 come out as 9, 5, null, and two nulls compare
						// equal.
						return ((lhs.timestamp == null && rhs.timestamp == null)?0:((lhs.timestamp == null)?1:((rhs.timestamp == null)?-1:Long.compare(rhs.timestamp, lhs.timestamp))));
						
					}
				});
				
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Does the same update and sort as orderByCharRoomLastMessageTimes, but each element is a map
	 * whose "child" entry must hold a DBChatRoomMessage; a missing or wrongly typed entry throws,
	 * and the catch below only prints it.
	 */
	public <T> void orderByCharRoomLastMessageTimes_(final String uid, final List<Map<String, T>> chatRooms, final ICancelable... cancelable){
		try {
			if ( chatRooms != null ) {
				IDao<DBChatRoomMessage> smDao = DBManager.getInstance().openDao(DBChatRoomMessage.class);
				for( Map<String, T> item : chatRooms){
					QueryBuilder<DBChatRoomMessage,String> queryBuilder = smDao.queryBuilder();
					// The lookup matches on the child's userId alone, with no _uid condition.
					queryBuilder.where().eq("userId", ((DBChatRoomMessage)item.get("child")).userId);
					queryBuilder.orderBy("_id", false);
					DBChatRoomMessage first = queryBuilder.queryForFirst();
					
					if( first != null ){
						((DBChatRoomMessage)item.get("child")).timestamp = first.timestamp;
					}

				}
				
				if( CommonUtil.isCanceled(cancelable)){
					return;
				}
				
				Collections.sort(chatRooms, new Comparator<Map<String, T>>(){

					@Override
					public int compare(Map<String, T> lhs, Map<String, T> rhs) {

						// Uses the same order as the list version, nulls last and newest first,
						// comparing the timestamps of the "child" entries.
						return ((((DBChatRoomMessage)lhs.get("child")).timestamp == null && ((DBChatRoomMessage)rhs.get("child")).timestamp == null)?0:((((DBChatRoomMessage)lhs.get("child")).timestamp == null)?1:((((DBChatRoomMessage)rhs.get("child")).timestamp == null)?-1:Long.compare(((DBChatRoomMessage)rhs.get("child")).timestamp, ((DBChatRoomMessage)lhs.get("child")).timestamp))));
						
					}
				});
				
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 新标记为已读,并设置未读条数
	 * 
	 * @param uid
	 * @param userId
	 * @param roomType
	 * @param callback
	 */
	public void updateStatusUnreadToRead(final String uid, final String userId,final String roomType, final IDBCallback<Integer> callback) {
		DBApi.loadDao(DBChatRoomMessage.class, new IDaoCallback<DBChatRoomMessage>() {
			@Override
			public void onCancelled() {
				if ( callback != null ) {
					callback.canceled();
				}
			}

			@Override
			public void onException(Exception exception, ICancelable... cancelable) {
				if ( callback != null ) {
					callback.exception(exception, cancelable);
				}
			}

			@Override
			public void onDaoCallback(DBManager manager, IDao<DBChatRoomMessage> dao, ICancelable... cancelable) {
				DBChatRoomMessage chatRoom = new DBChatRoomMessage();
				chatRoom.userId = userId;
				chatRoom._uid = uid;
				chatRoom.roomType = roomType;
				List<DBChatRoomMessage> olds = dao.query(chatRoom);
				// Only the first matching row has newCount reset to 0 and is saved; when no row
				// matches, nothing is written.
				if (null != olds && olds.size() > 0) {
					DBChatRoomMessage tempChtRoom = olds.get(0);
					tempChtRoom.newCount = 0;
					dao.saveOrUpdate(tempChtRoom);
					Logger.d(TAG, "updateStatusUnreadToRead chatRoom success");
				}
				if ( callback != null ) {
					// Success reports 0 whether or not a row was updated.
					callback.success(0, cancelable);
				}
			}
		});
	}

	/**
	 * 新标记为已读
	 * 
	 * @param uid
	 * @param userId
	 * @param roomType
	 */
	public void updateStatusUnreadToRead(final String uid, final String userId,final String roomType) {
		// Passing null is allowed because the four-argument method checks callback for null before
		// each use.
		updateStatusUnreadToRead(uid, userId, roomType, null);
	}
	
	
	/**
	 * 删除与联系人的聊天消息
	 * 
	 * @param uid
	 * @param userId
	 * @param roomType
	 * @param callback
	 * @param cancelable
	 */
	public void clearChatRoomMessageForUser(final String uid, final String userId,final String roomType, final IDBCallback<Void> callback, final ICancelable... cancelable) {
		DBApi.loadDao(DBChatRoomMessage.class, new IDaoCallback<DBChatRoomMessage>() {
			public void onCancelled() {
				callback.canceled();
			}
			public void onException(Exception exception, ICancelable... cancelable) {
				callback.exception(exception, cancelable);
			}
			public void onDaoCallback(DBManager manager, IDao<DBChatRoomMessage> dao, ICancelable... cancelable) {
				IDao<DBChatRoomMessage> dbChatRoomMessageDao = manager.openDao(DBChatRoomMessage.class);
				DBChatRoomMessage dbChatRoomMessage = new DBChatRoomMessage();
				dbChatRoomMessage._uid = uid;
				dbChatRoomMessage.userId = userId;
				// An empty or null roomType is left unset on the template passed to delete, so it
				// does not narrow the delete by room type.
				if(!TextUtils.isEmpty(roomType)){
					dbChatRoomMessage.roomType = roomType;
				}
				dbChatRoomMessageDao.delete(dbChatRoomMessage);
				callback.success(null, cancelable);
			}
		}, cancelable);
	}
	
	/**
	 * 清除聊天记录
	 * 
	 * @param uid
	 * @param callback
	 * @param cancelable
	 */
	public void clearChatMessageForUser(final String uid,  final IDBCallback<Void> callback, final ICancelable... cancelable) {
		
		DBApi.loadDao(DBSingleMessage.class, new IDaoCallback<DBSingleMessage>() {
			public void onCancelled() {
				callback.canceled();
			}
			public void onException(Exception exception, ICancelable... cancelable) {
				callback.exception(exception, cancelable);
			}
			public void onDaoCallback(DBManager manager, IDao<DBSingleMessage> dao, ICancelable... cancelable) {
				Logger.d(TAG, "clearChatMessageForUser onDaoCallback:");
				// Deletes by uid in order: single messages, then circle messages, then chat-room
				// rows. An exception partway through leaves the earlier deletes in place and skips
				// success.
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
				callback.success(null, cancelable);

			}

		}, cancelable);
		
	}
	
	/**
	 * 删除一周前的聊天记录
	 * @param callback
	 * @param cancelable
	 */
	public void deleteOldChatMessage(final IDBCallback<Void> callback, final ICancelable... cancelable){
		DBApi.loadDao(DBSingleMessage.class, new IDaoCallback<DBSingleMessage>() {
			@Override
			public void onCancelled() {
				callback.canceled();
			}

			@Override
			public void onException(Exception exception, ICancelable... cancelable) {
				callback.exception(exception, cancelable);
			}

			@Override
			public void onDaoCallback(DBManager manager, IDao<DBSingleMessage> dao, ICancelable... cancelable) {

				// The cutoff is seven days in milliseconds: 7*24*3600 = 604800 as an int, and
				// multiplying by 1000L gives 604,800,000 as a long, which is subtracted from the
				// current time.
				Long timeOld = System.currentTimeMillis() - 7*24*3600*1000L;
				try {
					DeleteBuilder<DBSingleMessage, String> dbSingleMessageDeleteBuilder = dao.deleteBuilder();
					dbSingleMessageDeleteBuilder.where().lt("timestamp", timeOld);
					dbSingleMessageDeleteBuilder.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Each delete has its own try, so a failure while pruning single messages still
				// lets circle messages be pruned; chat-room rows are not pruned here.
				try {
					IDao<DBCircleMessage> dbCircleMessageDao = manager.openDao(DBCircleMessage.class);
					DeleteBuilder<DBCircleMessage, String> dbCircleMessageDeleteBuilder = dbCircleMessageDao.deleteBuilder();
					dbCircleMessageDeleteBuilder.where().lt("timestamp", timeOld);
					dbCircleMessageDeleteBuilder.delete();
				}catch(Exception e){
					e.printStackTrace();
				}
				
				// Success is called even if either delete failed, because both failures are only
				// printed.
				callback.success(null, cancelable);
			
			}

		}, cancelable);
	}


}
