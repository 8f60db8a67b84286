/*
 * Reads and changes a user's stored one-to-one and game messages in the DBSingleMessage table.
 * Most methods open the DAO through DBApi.loadDao, build an example object or an ORMLite where
 * clause in the DAO callback, and report success, cancellation or failure through the given
 * IDBCallback. removeMessagesOutOfUsers and updateStatusFromUnreadToRead build session ids as uid
 * + "_" + the other user's id, and these must agree with the ids stored on the rows for the
 * filters to match. Paging goes through loadAll, inherited from DBCacheApi, while deleteById
 * reports nothing back.
 */
package com.briveno.qiekenao.db.api;

import com.briveno.qknbasic.api.entity.User;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import common.database.DBManager;
import common.database.IDao;
import common.database.Page;
import common.database.PageQuery;
import common.database.api.impl.DBApi;
import common.database.api.impl.IDaoCallback;
import common.database.xmpp.single.DBSingleMessage;
import common.util.CommonUtil;
import common.util.ICancelable;
import common.util.Logger;
import common.xmpp.IXMPPMessage;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Singleton access to stored one-to-one messages, keyed by a session id of the form uid + "_" +
 * other user id. Work runs inside DBApi.loadDao, and results come back through IDBCallback.
 */
public class DBSingleMessageApi extends DBCacheApi<DBSingleMessage> {

    /**
     * Public, so the same tag can label this class's Logger output.
     */
    public static final String TAG = "DBSingleMessageApi";
    /**
     * Created eagerly when the class loads, and the private constructor keeps it the only
     * instance.
     */
    private static final DBSingleMessageApi INSTANCE = new DBSingleMessageApi();

    private DBSingleMessageApi() {

    }

    public static DBSingleMessageApi getInstance() {
        return INSTANCE;
    }

    /**
     * Unlike updateStatusFromUnreadToRead, this takes the built session id directly and not the
     * other user's id.
     */
    public void countOfStatusUnread(final String uid, final String sessionId,
            final IDBCallback<Long> callback,
            ICancelable... cancelables) {
        // The DAO loads asynchronously, and all three outcomes go to callback along with the
        // cancelables passed back.
        DBApi.loadDao(DBSingleMessage.class,
                new IDaoCallback<DBSingleMessage>() {
                    @Override
                    public void onCancelled() {
                        callback.canceled();
                    }

                    @Override
                    public void onException(Exception e, ICancelable... cancelables) {
                        callback.exception(e, cancelables);
                    }

                    @Override
                    public void onDaoCallback(DBManager manager, IDao<DBSingleMessage> dao,
                            ICancelable... cancelables) {

                        // Query by example: the three fields set here are the match values.
                        // countOf returns the number of matching rows, which goes to success as a
                        // Long.
                        DBSingleMessage singleMessage = new DBSingleMessage();
                        singleMessage._uid = uid;
                        singleMessage.sessionId = sessionId;
                        singleMessage.status = IXMPPMessage.STATUS_UNREAD;
                        callback.success(dao.countOf(singleMessage), cancelables);
                    }
                }, cancelables);
    }

    /**
     * 移除不属于给定好友会话的消息<br>
     * return: 移除成功的数目<br>
     */
    public void removeMessagesOutOfUsers(
            final String uid, final Collection<User> users,
            final IDBCallback<Long> callback,
            ICancelable... cancelables) {
        // Forwards callbacks the same way as countOfStatusUnread, and only onDaoCallback differs.
        DBApi.loadDao(DBSingleMessage.class,
                new IDaoCallback<DBSingleMessage>() {
                    @Override
                    public void onCancelled() {
                        callback.canceled();
                    }

                    @Override
                    public void onException(Exception e, ICancelable... cancelables) {
                        callback.exception(e, cancelables);
                    }

                    @Override
                    public void onDaoCallback(DBManager manager, IDao<DBSingleMessage> dao,
                            ICancelable... cancelables) {
                        try {
                            long count = 0;
                            // A null or empty user collection deletes nothing and reports success
                            // with 0, so it never clears all of this user's sessions.
                            if (!CommonUtil.isEmpty(users)) {
                                // Builds one session id per friend, so n users give n ids in the
                                // NOT IN list, and a repeated user only repeats an id.
                                List<String> sessionIds = new ArrayList<String>();//生成sessionId
                                for (User user : users) {
                                    // This must match the session id format used in
                                    // updateStatusFromUnreadToRead. For example, uid "7" and
                                    // userid "12" give "7_12".
                                    sessionIds.add(uid + "_" + user.userid);
                                }
                                DeleteBuilder<DBSingleMessage, String> deleteBuilder =
                                        dao.deleteBuilder();
                                // This user's rows are deleted only when their sessionId is
                                // outside that list.
                                Where<DBSingleMessage, String> where = deleteBuilder.where();
                                where =
                                        where.and(where.eq("_uid", uid),
                                                  where.notIn("sessionId", sessionIds));

                                deleteBuilder.setWhere(where);
                                // delete returns the row count as an int, which is widened into
                                // count.
                                count = deleteBuilder.delete();
                            }
                            // Reached with count 0 on the empty path and with the deleted total
                            // otherwise.
                            callback.success(count, cancelables);
                        } catch (SQLException e) {
                            // SQL errors take the same exception path as DAO load failures.
                            onException(e, cancelables);
                        }
                    }
                }, cancelables);
    }

    /**
     * Returns one page of a session's messages, newest first because ascById is false. roomtype is
     * one of the match values along with uid and sessionId.
     */
    public void getPageChatMessage(
            final String uid, final String sessionId, final int roomType,
            final IDBCallback<Page<DBSingleMessage>> callback, long page, long pageSize) {
        // page and pageSize go into PageQuery unchanged, and loadAll decides how they map to rows.
        PageQuery pageQuery = new PageQuery();
        pageQuery.ascById = false;
        pageQuery.page = page;
        pageQuery.size = pageSize;

        DBSingleMessage param = new DBSingleMessage();
        param._uid = uid;
        param.sessionId = sessionId;
        param.roomtype = roomType;
        // getInstance() is this same object. loadAll delivers the Page to callback, and this
        // method has no way to pass cancelables.
        getInstance().loadAll(DBSingleMessage.class, param, pageQuery, callback);
    }

    /**
     * Marks a conversation as read. A row changes only when it belongs to uid, has this roomType
     * and session, and is still unread. Success receives the number of rows updated, which is 0
     * when none were unread.
     */
    public void updateStatusFromUnreadToRead(
            final String uid, final String toUserid, final int roomType,
            final IDBCallback<Integer> callback,
            ICancelable... cancelables) {
        DBApi.loadDao(DBSingleMessage.class,
                new IDaoCallback<DBSingleMessage>() {
                    @Override
                    public void onCancelled() {
                        callback.canceled();
                    }

                    @Override
                    public void onException(Exception e, ICancelable... cancelables) {
                        callback.exception(e, cancelables);
                    }

                    @Override
                    public void onDaoCallback(DBManager manager, IDao<DBSingleMessage> dao,
                            ICancelable... cancelables) {
                        try {
                            // Built the same way as in removeMessagesOutOfUsers. toUserid is
                            // therefore the other user's id, not a session id.
                            String sessionId = uid + "_" + toUserid;
                            UpdateBuilder<DBSingleMessage, String> updateBuilder =
                                    dao.updateBuilder();
                            // The inner and groups roomtype, sessionId and status, and the outer
                            // and adds _uid, so all four conditions must hold.
                            Where<DBSingleMessage, String> where = updateBuilder.where();
                            where = where.and(where.eq("_uid", uid),
                                              where.and(where.eq("roomtype", roomType),
                                                        where.eq("sessionId", sessionId),
                                                        where
                                                                .eq("status",
                                                                    IXMPPMessage.STATUS_UNREAD)));
                            updateBuilder.setWhere(where);
                            // Only the status column is written. For example, uid "7", toUserid
                            // "12" and three unread rows in session "7_12" give success(3).
                            updateBuilder.updateColumnValue("status", IXMPPMessage.STATUS_READ);
                            callback.success(updateBuilder.update(), cancelables);
                        } catch (SQLException e) {
                            onException(e, cancelables);
                        }
                    }
                }, cancelables);
    }
    /**
     * 清空该user的对应的游戏消息
     */
    public void clearGameMessageForUser(final String id, final String uid,
            final IDBCallback<Void> callback,
            ICancelable... cancelables) {
        // id is the other user's id and comes before uid in the parameters. Success receives null
        // once delete returns.
        DBApi.loadDao(DBSingleMessage.class,
                new IDaoCallback<DBSingleMessage>() {
                    @Override
                    public void onCancelled() {
                        callback.canceled();
                    }

                    @Override
                    public void onException(Exception e, ICancelable... cancelables) {
                        callback.exception(e, cancelables);
                    }

                    @Override
                    public void onDaoCallback(DBManager manager, IDao<DBSingleMessage> dao,
                            ICancelable... cancelables) {
                        IDao<DBSingleMessage> gameMessageDao = manager
                                .openDao(DBSingleMessage.class);
                        // The example matches messages for this user where userid is the given id,
                        // toUserid is this user and roomtype is 3.
                        DBSingleMessage dbGameMessage = new DBSingleMessage();
                        dbGameMessage._uid = uid;//uid
                        dbGameMessage.userid = id;//该消息对应朋友另一名称
                        dbGameMessage.toUserid = uid;
                        dbGameMessage.roomtype = 3;//游戏消息
                        Logger.d(TAG,"dbGameMessage："+dbGameMessage.toString());
                        // delete receives the example object with its four fields set, and success
                        // is sent only after it returns.
                        gameMessageDao.delete(dbGameMessage);
                        callback.success(null, cancelables);
                    }
                }, cancelables);
    }

    /**
     * No callback and no cancelables are passed, so the caller does not learn when or whether the
     * row was removed. Failures are only printed.
     */
    public void deleteById(final Integer id) {
        DBApi.loadDao(DBSingleMessage.class,
                new IDaoCallback<DBSingleMessage>() {
                    // A cancelled load ends silently, since nothing is reported anywhere.
                    @Override
                    public void onCancelled() {
                    }

                    @Override
                    public void onException(Exception e, ICancelable... cancelables) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onDaoCallback(DBManager manager, IDao<DBSingleMessage> dao,
                            ICancelable... cancelables) {
                        // Only _id is set on the entity handed to delete, so the row is picked by
                        // its id.
                        DBSingleMessage gameMessage = new DBSingleMessage();
                        gameMessage._id = id;
                        dao.delete(gameMessage);
                    }
                });
    }
}
