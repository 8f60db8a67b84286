/*
 * Static entry points that forward one-to-one chat calls to DBSingleMessageApi's singleton. They
 * fix the room type to ROOM_TYPE_SINGLE for read-status updates and paging.
 * removeMessagesOutOfUsers turns common User objects into qknbasic Users that carry only userid,
 * then passes them on.
 */
package com.briveno.qiekenao.support.api;

import com.briveno.qiekenao.db.api.DBSingleMessageApi;
import com.briveno.qiekenao.db.api.IDBCallback;

import common.api.impl.entity.User;
import common.database.Page;
import common.database.xmpp.single.DBSingleMessage;
import common.util.ICancelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The one-to-one chat messages (roomtype 1) for the screens built on the first API generation;
 * the work is DBSingleMessageApi's.
 */
public class SingleMessageApi {

    /**
     * Passed as the room type argument wherever DBSingleMessageApi takes one.
     */
    private static final int ROOM_TYPE_SINGLE = 1;

    public static DBSingleMessageApi getInstance() {
        return DBSingleMessageApi.getInstance();
    }

    public static void updateStatusFromUnreadToRead(String uid, String toUserid, IDBCallback<Integer> callback,
            ICancelable... cancelables) {
        getInstance().updateStatusFromUnreadToRead(uid, toUserid, ROOM_TYPE_SINGLE, callback, cancelables);
    }

    /**
     * sessionId is passed as given; UserApi builds such ids as uid, underscore, friend userid.
     */
    public static void getPageChatMessage(String uid, String sessionId, IDBCallback<Page<DBSingleMessage>> callback,
            long page, long pageSize) {
        getInstance().getPageChatMessage(uid, sessionId, ROOM_TYPE_SINGLE, callback, page, pageSize);
    }

    /**
     * Deletes this user's messages with anyone not among the given users.
     */
    public static void removeMessagesOutOfUsers(String uid, Collection<User> users, IDBCallback<Long> callback,
            ICancelable... cancelables) {
        // A null collection stays null rather than becoming an empty list; what null means is left
        // to DBSingleMessageApi.
        List<com.briveno.qknbasic.api.entity.User> ids = null;
        if (users != null) {
            ids = new ArrayList<com.briveno.qknbasic.api.entity.User>();
            for (User user : users) {
                // Only userid is copied: users a and b become two qknbasic Users with userid a and
                // b and no other fields.
                com.briveno.qknbasic.api.entity.User id = new com.briveno.qknbasic.api.entity.User();
                id.userid = user.userid;
                ids.add(id);
            }
        }
        getInstance().removeMessagesOutOfUsers(uid, ids, callback, cancelables);
    }
}
