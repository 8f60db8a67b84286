/*
 * Marks game messages as read using a DAO supplied by DBApi.loadDao. An ORMLite UpdateBuilder sets
 * status to STATUS_READ on rows matching the user, the sender and STATUS_UNREAD, and the number of
 * changed rows goes to the callback. Cancellation and load errors from DBApi reach the same
 * callback.
 */
package com.briveno.qiekenao.support.api;

import com.briveno.qiekenao.db.api.IDBCallback;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import common.database.DBManager;
import common.database.IDao;
import common.database.api.impl.DBApi;
import common.database.api.impl.IDaoCallback;
import common.database.xmpp.game.DBGameMessage;
import common.util.ICancelable;
import common.xmpp.IXMPPMessage;

import java.sql.SQLException;

/**
 * The game messages (t_game_message) kept for a user.
 */
public class GameMessageApi {

    /**
     * Marks this user's unread game messages from the given sender as read; success gets the
     * number of rows changed.
     */
    public static void updateStatusFromUnreadToRead(final String uid, final String userid,
            final IDBCallback<Integer> callback, ICancelable... cancelables) {
        DBApi.loadDao(DBGameMessage.class, new IDaoCallback<DBGameMessage>() {
            @Override
            public void onCancelled() {
                callback.canceled();
            }

            @Override
            public void onException(Exception e, ICancelable... cancelables) {
                callback.exception(e, cancelables);
            }

            @Override
            public void onDaoCallback(DBManager manager, IDao<DBGameMessage> dao, ICancelable... cancelables) {
                try {
                    UpdateBuilder<DBGameMessage, String> updateBuilder = dao.updateBuilder();
                    // where.and(a, b, c) joins the three conditions with AND. The returned Where
                    // is set back on the builder so that update uses the combined clause.
                    Where<DBGameMessage, String> where = updateBuilder.where();
                    where = where.and(where.eq("_uid", uid), where.eq("userid", userid),
                            where.eq("status", IXMPPMessage.STATUS_UNREAD));
                    updateBuilder.setWhere(where);
                    updateBuilder.updateColumnValue("status", IXMPPMessage.STATUS_READ);
                    // Messages already read do not match, so a second identical call reports 0.
                    callback.success(updateBuilder.update(), cancelables);
                } catch (SQLException e) {
                    // An SQL failure goes through onException, so the callback receives it the
                    // same way as a DAO load failure, with the same cancelables.
                    onException(e, cancelables);
                }
            }
        }, cancelables);
    }
}
