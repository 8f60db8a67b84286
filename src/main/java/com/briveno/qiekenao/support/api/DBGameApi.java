/*
 * Keeps the game dock list, a list of User accounts, as one JSON DBString row per uid through
 * DBStringCache. It orders that list by each account's newest DBGameMessage. loadGamesOrder wraps
 * the caller's callback so the list is ordered before success is delivered. orderByLastMessageTime
 * runs one query per account, then sorts in place. saveGamesToCache writes without a callback.
 */
package com.briveno.qiekenao.support.api;

import com.briveno.qiekenao.db.api.DBStringCache;
import com.briveno.qiekenao.db.api.IDBCallback;
import com.briveno.qknbasic.api.entity.User;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.stmt.QueryBuilder;

import common.database.DBManager;
import common.database.IDao;
import common.database.xmpp.game.DBGameMessage;
import common.util.ICancelable;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Caches a user's game dock list (the game accounts) as JSON in a DBString row and orders it by
 * the newest game message of each account.
 */
public class DBGameApi {
    private static final String KEY_GAMES = "db.string.games";
    private static final Type TYPE_GAMES = new TypeToken<List<User>>() {
    }.getType();

    /**
     * Loads the cached list, newest message first.
     */
    public static void loadGamesOrder(String uid, final IDBCallback<List<User>> callback) {
        // No cancelables are given to loadAsync, so this load carries no cancel tokens.
        DBStringCache.loadAsync(uid, KEY_GAMES, TYPE_GAMES, new IDBCallback<List<User>>() {
            @Override
            public void exception(Exception e, ICancelable... cancelables) {
                callback.exception(e, cancelables);
            }

            @Override
            public void canceled() {
                callback.canceled();
            }

            @Override
            public void success(List<User> games, ICancelable... cancelables) {
                // Ordering runs on whichever thread delivers success, before the caller sees the
                // list. A null list is passed through unchanged.
                orderByLastMessageTime(games);
                callback.success(games, cancelables);
            }
        });
    }

    public static void saveGamesToCache(String uid, List<User> games) {
        DBStringCache.saveAsync(uid, KEY_GAMES, games, TYPE_GAMES, null);
    }

    /**
     * Writes each account's newest game message time into lastMessageTime and sorts the list in
     * place, newest first, accounts without messages last. Runs on the caller's thread.
     */
    public static void orderByLastMessageTime(List<User> games) {
        if (games == null) {
            return;
        }
        try {
            IDao<DBGameMessage> dao = DBManager.getInstance().openDao(DBGameMessage.class);
            // There is one query per account, so n accounts cost n reads before the sort.
            for (User item : games) {
                QueryBuilder<DBGameMessage, String> queryBuilder = dao.queryBuilder();
                queryBuilder.where().eq("userid", item.userid);
                // Descending _id makes queryForFirst return the last stored message, so "newest"
                // means latest inserted, not largest timestamp.
                queryBuilder.orderBy("_id", false);
                DBGameMessage first = queryBuilder.queryForFirst();
                // An account with no messages keeps whatever lastMessageTime it already had.
                if (first != null) {
                    item.lastMessageTime = first.timestamp;
                }
            }
            Collections.sort(games, new Comparator<User>() {
                @Override
                public int compare(User lhs, User rhs) {
                    // Null times sort last and the rest in descending order: times 300, null, 500
                    // end up as 500, 300, null.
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
        } catch (Exception e) {
            // Any failure is printed and swallowed. If it happens mid-loop, some times are already
            // written and the list stays in its loaded order.
            e.printStackTrace();
        }
    }
}
