package com.briveno.qiekenao.db.api;

import com.briveno.qknbasic.api.entity.News;
import com.briveno.qknbasic.api.entity.User;
import com.google.gson.reflect.TypeToken;

import common.database.string.DBString;
import common.util.ICancelable;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Caches a user's friend list, and the news list of the old side menu, as JSON in DBString rows;
 * callers sort what they load.
 */
public class DBUserApi {
    private static final String KEY_USERS = "db.string.users";
    private static final Type TYPE_USERS = new TypeToken<List<User>>() {
    }.getType();
    private static final String KEY_NEWS = "db.string.news";
    private static final Type TYPE_NEWS = new TypeToken<List<News>>() {
    }.getType();

    private static final DBUserApi INSTANCE = new DBUserApi();

    public static DBUserApi getInstance() {
        return INSTANCE;
    }

    public void loadUsersOrder(String uid, IDBCallback<List<User>> callback, ICancelable... cancelables) {
        DBStringCache.loadAsync(uid, KEY_USERS, TYPE_USERS, callback, cancelables);
    }

    public void saveUsersToCacheAsync(String uid, List<User> users, IDBCallback<DBString> callback) {
        DBStringCache.saveAsync(uid, KEY_USERS, users, TYPE_USERS, callback);
    }

    /**
     * Reads on the calling thread; null when nothing was saved.
     */
    public List<News> getNewsFromCache(String uid) {
        return DBStringCache.load(uid, KEY_NEWS, TYPE_NEWS);
    }

    public void saveNewsToCacheAsync(String uid, List<News> news, IDBCallback<DBString> callback) {
        DBStringCache.saveAsync(uid, KEY_NEWS, news, TYPE_NEWS, callback);
    }
}
