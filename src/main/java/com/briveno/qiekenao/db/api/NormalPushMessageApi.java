package com.briveno.qiekenao.db.api;

import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import common.database.DBManager;
import common.database.IDao;
import common.database.api.impl.DBApi;
import common.database.api.impl.IDaoCallback;
import common.database.xmpp.xpush.DBNormalPushMessage;
import common.util.ICancelable;
import common.xmpp.IXMPPMessage;

import java.sql.SQLException;
import java.util.List;

/**
 * Singleton over the push-message table. Each method loads the DAO asynchronously and reports to
 * the given IDBCallback through exactly one of success, exception or canceled.
 */
public class NormalPushMessageApi extends DBCacheApi<DBNormalPushMessage> {

    private static final NormalPushMessageApi INSTANCE = new NormalPushMessageApi();

    private NormalPushMessageApi() {

    }

    public static NormalPushMessageApi getInstance() {
        return INSTANCE;
    }

    //修改消息状态：未读->已读(type,uid)
    public void updateStatusFromUnreadToRead(final String uid, final int cmd,
            final IDBCallback<Integer> callback, ICancelable... cancelables) {
        DBApi.loadDao(DBNormalPushMessage.class, new IDaoCallback<DBNormalPushMessage>() {

            @Override
            public void onCancelled() {
                callback.canceled();

            }

            @Override
            public void onException(Exception e, ICancelable... cancelables) {
                callback.exception(e, cancelables);

            }

            @Override
            public void onDaoCallback(DBManager manager, IDao<DBNormalPushMessage> dao,
                    ICancelable... cancelables) {
                try {
                    UpdateBuilder<DBNormalPushMessage, String> updateBuilder = dao.updateBuilder();
                    // The three conditions are joined with AND, so only unread rows for this uid
                    // and cmd are changed. Rows that are already read are left alone.
                    Where<DBNormalPushMessage, String> where = updateBuilder.where();
                    where = where.and(where.eq("_uid", uid), where.eq("cmd", cmd),
                            where.eq("status", IXMPPMessage.STATUS_UNREAD));
                    updateBuilder.setWhere(where);
                    updateBuilder.updateColumnValue("status", IXMPPMessage.STATUS_READ);
                    // success receives the number of rows updated, which is 0 when nothing was
                    // unread.
                    callback.success(updateBuilder.update(), cancelables);
                } catch (SQLException e) {
                    // A failed update is reported through the same path as a failure to load the
                    // DAO.
                    onException(e, cancelables);
                }
            }
        }, cancelables);
    }

    //查询状态为未读的数量
    public void countOfStatusUnread(final String uid, final IDBCallback<Long> callback,
            ICancelable... cancelables) {
        DBApi.loadDao(DBNormalPushMessage.class, new IDaoCallback<DBNormalPushMessage>() {

            @Override
            public void onCancelled() {
                callback.canceled();
            }

            @Override
            public void onException(Exception e, ICancelable... cancelables) {
                callback.exception(e, cancelables);
            }

            @Override
            public void onDaoCallback(DBManager manager, IDao<DBNormalPushMessage> dao,
                    ICancelable... cancelables) {
                // The fresh entity serves as the filter for countOf. Only uid and the unread
                // status are set on it.
                DBNormalPushMessage normalPushMessage = new DBNormalPushMessage();
                normalPushMessage._uid = uid;
                normalPushMessage.status = IXMPPMessage.STATUS_UNREAD;
                long count = dao.countOf(normalPushMessage);
                callback.success(count, cancelables);
            }
        }, cancelables);
    }

    //查询某个类型下未读的数量(type,uid,status)
    public void countOfStatusUnreadFromCmd(final String uid, final int cmd,
            final IDBCallback<Long> callback, ICancelable... cancelables) {

        DBApi.loadDao(DBNormalPushMessage.class, new IDaoCallback<DBNormalPushMessage>() {

            @Override
            public void onCancelled() {
                callback.canceled();
            }

            @Override
            public void onException(Exception e, ICancelable... cancelables) {
                callback.exception(e, cancelables);
            }

            @Override
            public void onDaoCallback(DBManager manager, IDao<DBNormalPushMessage> dao,
                    ICancelable... cancelables) {
                // Same filter as countOfStatusUnread, with cmd added.
                DBNormalPushMessage normalPushMessage = new DBNormalPushMessage();
                normalPushMessage._uid = uid;
                normalPushMessage.cmd = cmd;
                normalPushMessage.status = IXMPPMessage.STATUS_UNREAD;
                callback.success(dao.countOf(normalPushMessage), cancelables);
            }
        }, cancelables);
    }

    public void countOfStatusReadFromCmd(final String uid, final int cmd,
            final IDBCallback<Long> callback, ICancelable... cancelables) {

        DBApi.loadDao(DBNormalPushMessage.class, new IDaoCallback<DBNormalPushMessage>() {

            @Override
            public void onCancelled() {
                callback.canceled();
            }

            @Override
            public void onException(Exception e, ICancelable... cancelables) {
                callback.exception(e, cancelables);
            }

            @Override
            public void onDaoCallback(DBManager manager, IDao<DBNormalPushMessage> dao,
                    ICancelable... cancelables) {
                DBNormalPushMessage normalPushMessage = new DBNormalPushMessage();
                normalPushMessage._uid = uid;
                normalPushMessage.cmd = cmd;
                callback.success(dao.countOf(normalPushMessage), cancelables);
            }
        }, cancelables);
    }

    //清空普通推送某个类型消息
    public void deleteNormalFromCmd(final String uid, final int cmd, final IDBCallback<Void> callback,
            ICancelable... cancelables) {
        DBApi.loadDao(DBNormalPushMessage.class, new IDaoCallback<DBNormalPushMessage>() {

            @Override
            public void onCancelled() {
                callback.canceled();
            }

            @Override
            public void onException(Exception e, ICancelable... cancelables) {
                callback.exception(e, cancelables);
            }

            @Override
            public void onDaoCallback(DBManager manager, IDao<DBNormalPushMessage> dao,
                    ICancelable... cancelables) {
                // The entity carries uid and cmd as the delete filter.
                DBNormalPushMessage normalPushMessage = new DBNormalPushMessage();
                normalPushMessage._uid = uid;
                normalPushMessage.cmd = cmd;
                dao.delete(normalPushMessage);
                // The callback is typed Void, so success always receives null.
                callback.success(null, cancelables);
            }
        }, cancelables);
    }

    //查询普通消息的具体信息
    public void getDBNormalPushMessage(final DBNormalPushMessage normalPushMessage,
            final IDBCallback<DBNormalPushMessage> callback, ICancelable... cancelables) {
        DBApi.loadDao(DBNormalPushMessage.class, new IDaoCallback<DBNormalPushMessage>() {

            @Override
            public void onCancelled() {
                callback.canceled();
            }

            @Override
            public void onException(Exception e, ICancelable... cancelables) {
                callback.exception(e, cancelables);
            }

            @Override
            public void onDaoCallback(DBManager manager, IDao<DBNormalPushMessage> dao,
                    ICancelable... cancelables) {
                try {
                    // The passed entity is used as the query filter, and the last row of the
                    // result is returned.
                    List<DBNormalPushMessage> normalPushMsgList = dao.query(normalPushMessage);
                    // An empty result makes get(-1) throw. The broad catch below turns that into
                    // callback.exception instead of a crash.
                    DBNormalPushMessage mDBNormalPushMessage = normalPushMsgList.get(normalPushMsgList
                            .size() - 1);
                    callback.success(mDBNormalPushMessage, cancelables);
                } catch (Exception e) {
                    onException(e, cancelables);
                }
            }
        }, cancelables);
    }
}
