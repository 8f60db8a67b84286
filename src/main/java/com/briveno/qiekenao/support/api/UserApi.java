/*
 * Keeps a user's friend list as one JSON DBString row through DBStringCache, with common.api.impl
 * User as the element type, and orders friends by their newest DBSingleMessage. loadUsersOrder
 * wraps the caller's callback so the list is sorted before success reaches it.
 * orderByLastMessageTime queries once per friend, then sorts in place unless the cancelables
 * report cancellation. saveUsersToCache writes without a callback.
 */
package com.briveno.qiekenao.support.api;

import com.briveno.qiekenao.db.api.DBStringCache;
import com.briveno.qiekenao.db.api.IDBCallback;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.stmt.QueryBuilder;

import common.api.impl.entity.User;
import common.database.DBManager;
import common.database.IDao;
import common.database.xmpp.single.DBSingleMessage;
import common.util.CommonUtil;
import common.util.ICancelable;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Caches a user's friend list as JSON in a DBString row (the row DBUserApi keeps it in) and
 * orders friends by the newest one-to-one message with each.
 */
public class UserApi {
    /**
     * The key text is the same as DBUserApi's, so both classes read and write one row. Each side
     * rebuilds the shared JSON into its own User class.
     */
    private static final String KEY_USERS = "db.string.users";
    private static final Type TYPE_USERS = new TypeToken<List<User>>() {
    }.getType();

    /**
     * Loads the cached friends, newest message first.
     */
    public static void loadUsersOrder(final String uid, final IDBCallback<List<User>> callback,
            final ICancelable... cancelables) {
        // The cancelables go both to loadAsync and on into the ordering step.
        DBStringCache.loadAsync(uid, KEY_USERS, TYPE_USERS, new IDBCallback<List<User>>() {
            @Override
            public void exception(Exception e, ICancelable... cancelables) {
                callback.exception(e, cancelables);
            }

            @Override
            public void canceled() {
                callback.canceled();
            }

            @Override
            public void success(List<User> users, ICancelable... cancelables) {
                // Ordering runs on the thread that delivers success. When it is cancelled, the
                // list still reaches the caller, just unsorted.
                orderByLastMessageTime(uid, users, cancelables);
                callback.success(users, cancelables);
            }
        }, cancelables);
    }

    public static void saveUsersToCache(String uid, List<User> users) {
        DBStringCache.saveAsync(uid, KEY_USERS, users, TYPE_USERS, null);
    }

    /**
     * Writes the time of the newest message with each friend into lastMessageTime and sorts the
     * list in place, newest first, friends without messages last. Runs on the caller's thread.
     */
    public static void orderByLastMessageTime(String uid, List<User> users, ICancelable... cancelables) {
        if (users == null) {
            return;
        }
        try {
            IDao<DBSingleMessage> dao = DBManager.getInstance().openDao(DBSingleMessage.class);
            for (User item : users) {
                QueryBuilder<DBSingleMessage, String> queryBuilder = dao.queryBuilder();
                // One-to-one sessions are keyed as uid, underscore, friend id; uid u1 and friend
                // 42 query sessionId "u1_42".
                queryBuilder.where().eq("sessionId", uid + "_" + item.userid);
                // Descending _id makes queryForFirst return the last stored message of the
                // session.
                queryBuilder.orderBy("_id", false);
                DBSingleMessage first = queryBuilder.queryForFirst();
                // A friend with no messages keeps any lastMessageTime already set.
                if (first != null) {
                    item.lastMessageTime = first.timestamp;
                }
            }
            // Cancellation is checked only after all the queries. When it is cancelled, the times
            // are written but the loaded order is kept.
            if (!CommonUtil.isCanceled(cancelables)) {
                Collections.sort(users, new Comparator<User>() {
                    @Override
                    public int compare(User lhs, User rhs) {
                        // Null times sort last and the rest in descending order: 300, null, 500
                        // become 500, 300, null.
                        if (lhs.lastMessageTime == null && rhs.lastMessageTime == null) {
                            return 0;
                        } else if (lhs.lastMessageTime == null) {
                            return 1;
                        } else if (rhs.lastMessageTime == null) {
                            return -1;
                        }
                        return Long.compare(rhs.lastMessageTime, lhs.lastMessageTime);
                    }
                });
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed, which can leave times partly written and the
            // list unsorted; loadUsersOrder still reports success.
            e.printStackTrace();
        }
    }
}
