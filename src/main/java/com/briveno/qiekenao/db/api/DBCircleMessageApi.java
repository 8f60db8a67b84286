/*
 * Wraps per-user circle message storage in a singleton that offers asynchronous paging, counting,
 * deleting and status updates. Every method except paging asks DBApi.loadDao for the
 * DBCircleMessage dao and does its work inside onDaoCallback. Cancellation goes to
 * callback.canceled and failures go to callback.exception, so the caller learns the outcome only
 * through its IDBCallback. Rows are scoped by the pair of _uid and circleid, and the status column
 * moves from IXMPPMessage.STATUS_UNREAD to STATUS_READ. Paging goes through loadAll, which is
 * inherited from DBCacheApi.
 */
package com.briveno.qiekenao.db.api;

import com.briveno.qknbasic.api.entity.Circle;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import common.database.DBManager;
import common.database.IDao;
import common.database.Page;
import common.database.PageQuery;
import common.database.api.impl.DBApi;
import common.database.api.impl.IDaoCallback;
import common.database.xmpp.circle.DBCircleMessage;
import common.util.CommonUtil;
import common.util.ICancelable;
import common.util.Logger;
import common.xmpp.IXMPPMessage;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class DBCircleMessageApi extends DBCacheApi<DBCircleMessage> {

    private static final String TAG = DBCircleMessageApi.class.getSimpleName();

    /**
     * Eagerly built single instance; the private constructor below keeps callers on getInstance.
     */
    private static final DBCircleMessageApi INSTANCE = new DBCircleMessageApi();

    private DBCircleMessageApi() {

    }

    public static DBCircleMessageApi getInstance() {
        return INSTANCE;
    }

    /**
     * Loads one page of one user's messages in one circle; page and pageSize go into PageQuery
     * unchanged, and the uid and circleid pair is passed to loadAll as the param row.
     */
    public void getPageChatMessage(
            final String uid, final String circleId,
            final IDBCallback<Page<DBCircleMessage>> callback, long page, long pageSize) {
        PageQuery pageQuery = new PageQuery();
        // ascById is switched off, so the page is not requested in ascending id order.
        pageQuery.ascById = false;
        pageQuery.page = page;
        pageQuery.size = pageSize;

        DBCircleMessage param = new DBCircleMessage();
        param._uid = uid;
        param.circleid = circleId;

        Logger.d(TAG, "" + pageQuery);
        Logger.d(TAG, "" + param);
        getInstance().loadAll(DBCircleMessage.class, param, pageQuery, callback);
    }

    /**
     * Counts rows whose _uid, circleid and status equal the example row, so only this user's
     * STATUS_UNREAD messages in this circle are counted; the long from countOf goes straight to
     * success.
     */
    public void countOfStatusUnread(
            final String uid, final String circleId,
            final IDBCallback<Long> callback,
            ICancelable... cancelables) {
        DBApi.loadDao(DBCircleMessage.class,
                new IDaoCallback<DBCircleMessage>() {
                    @Override
                    public void onCancelled() {
                        callback.canceled();
                    }

                    @Override
                    public void onException(Exception e, ICancelable... cancelables) {
                        callback.exception(e, cancelables);
                    }

                    @Override
                    public void onDaoCallback(DBManager manager, IDao<DBCircleMessage> dao,
                            ICancelable... cancelables) {

                        DBCircleMessage circleMessage = new DBCircleMessage();
                        circleMessage._uid = uid;
                        circleMessage.circleid = circleId;
                        circleMessage.status = IXMPPMessage.STATUS_UNREAD;
                        callback.success(dao.countOf(circleMessage), cancelables);
                    }
                }, cancelables);
    }

    /**
     * Deletes a user's messages whose circleid is not among the given circles and reports how many
     * rows were removed.
     */
    public void removeMessagesOutOfCircles(
            final String uid, final Collection<Map<String, Circle>> circles,
            final IDBCallback<Long> callback,
            ICancelable... cancelables) {
        DBApi.loadDao(DBCircleMessage.class,
                new IDaoCallback<DBCircleMessage>() {
                    @Override
                    public void onCancelled() {
                        callback.canceled();
                    }

                    @Override
                    public void onException(Exception e, ICancelable... cancelables) {
                        callback.exception(e, cancelables);
                    }

                    @Override
                    public void onDaoCallback(DBManager manager, IDao<DBCircleMessage> dao,
                            ICancelable... cancelables) {
                        try {
                            long count = 0;
                            // When CommonUtil.isEmpty holds for circles, nothing is deleted and
                            // success receives 0.
                            if (!CommonUtil.isEmpty(circles)) {
                                List<String> circleids = new ArrayList<String>();
                                // Each map's "child" entry supplies a circle id to keep; for
                                // example, children A and B keep rows in A and B and delete this
                                // user's rows in any other circle.
                                for (Map<String, Circle> map : circles) {
                                    circleids.add(map.get("child").circleid);
                                }

                                DeleteBuilder<DBCircleMessage, String> deleteBuilder =
                                        dao.deleteBuilder();
                                // Joining the eq and notIn conditions with and limits the delete
                                // to this uid, so other users' messages are untouched.
                                Where<DBCircleMessage, String> where = deleteBuilder.where();
                                where =
                                        where.and(where.eq("_uid", uid),
                                                where.notIn("circleid", circleids));
                                deleteBuilder.setWhere(where);

                                // delete returns the number of rows removed, and that number
                                // becomes the success value.
                                count = deleteBuilder.delete();
                            }
                            callback.success(count, cancelables);
                        } catch (SQLException e) {
                            // SQL errors are routed through onException, so the caller sees them
                            // on callback.exception.
                            onException(e, cancelables);
                        }
                    }
                }, cancelables);
    }

    /**
     * Marks this user's unread messages in one circle as read and reports how many rows changed;
     * the status condition skips rows that are already read, so a second call with no new unread
     * rows reports 0.
     */
    public void updateStatusFromUnreadToRead(
            final String uid, final String circleId,
            final IDBCallback<Integer> callback,
            ICancelable... cancelables) {
        DBApi.loadDao(DBCircleMessage.class,
                new IDaoCallback<DBCircleMessage>() {
                    @Override
                    public void onCancelled() {
                        callback.canceled();
                    }

                    @Override
                    public void onException(Exception e, ICancelable... cancelables) {
                        callback.exception(e, cancelables);
                    }

                    @Override
                    public void onDaoCallback(DBManager manager, IDao<DBCircleMessage> dao,
                            ICancelable... cancelables) {
                        try {
                            UpdateBuilder<DBCircleMessage, String> updateBuilder =
                                    dao.updateBuilder();
                            Where<DBCircleMessage, String> where = updateBuilder.where();
                            where = where.and(where.eq("_uid", uid),
                                    where.eq("circleid", circleId),
                                    where.eq("status", IXMPPMessage.STATUS_UNREAD));
                            updateBuilder.setWhere(where);
                            // Only the status column is rewritten; update runs the statement and
                            // returns the affected row count.
                            updateBuilder.updateColumnValue("status", IXMPPMessage.STATUS_READ);
                            callback.success(updateBuilder.update(), cancelables);
                        } catch (SQLException e) {
                            onException(e, cancelables);
                        }
                    }
                }, cancelables);
    }

    /**
     * 清空该用户在此圈子中的消息记录.
     */
    public void clearCircleMessageForUser(final String circleId, final String uid,
            final IDBCallback<Void> callback,
            ICancelable... cancelables) {
        // The delete matches on _uid and circleid only, so read and unread rows alike are removed;
        // note that circleId is the first parameter here and uid the second, the reverse of the
        // other methods.
        DBApi.loadDao(DBCircleMessage.class,
                new IDaoCallback<DBCircleMessage>() {
                    @Override
                    public void onCancelled() {
                        callback.canceled();
                    }

                    @Override
                    public void onException(Exception e, ICancelable... cancelables) {
                        callback.exception(e, cancelables);
                    }

                    @Override
                    public void onDaoCallback(DBManager manager, IDao<DBCircleMessage> dao,
                            ICancelable... cancelables) {
                        IDao<DBCircleMessage> circleMessageDao = manager
                                .openDao(DBCircleMessage.class);
                        DBCircleMessage dbCircleMessage = new DBCircleMessage();
                        dbCircleMessage._uid = uid;
                        dbCircleMessage.circleid = circleId;
                        circleMessageDao.delete(dbCircleMessage);
                        // Success carries null because the result type is Void.
                        callback.success(null, cancelables);
                    }
                }, cancelables);
    }

}
