/*
 * Stores one Gson-serialized value per uid and key pair in the DBString table and reads it back.
 * The package-private load, save and delete run on the caller's thread against a DAO opened
 * through DBManager. loadAsync and saveAsync wrap load and save in a DBApi.loadDBManager callback
 * and pass its exception, success and cancellation on to an IDBCallback. Rows are matched with a
 * probe DBString built by keyOf, which has only _uid and string_key set.
 */
package com.briveno.qiekenao.db.api;

import com.google.gson.Gson;

import common.database.DBManager;
import common.database.IDao;
import common.database.api.impl.DBApi;
import common.database.api.impl.IDBManagerCallback;
import common.database.string.DBString;
import common.util.CommonUtil;
import common.util.ICancelable;

import java.lang.reflect.Type;
import java.util.List;

/**
 * A value kept as JSON in the one DBString row of a user (_uid, null for none) and key, as
 * DBCircleApi keeps its circle lists. The async forms run on DBApi's pool.
 */
public class DBStringCache {

    /**
     * The query uses the keyOf probe. When several rows match, only the first is read; when none
     * match, the result is null. T is unchecked, so the caller gets whatever Gson builds for type.
     */
    static <T> T load(String uid, String key, Type type) {
        List<DBString> values = dao().query(keyOf(uid, key));
        return CommonUtil.isEmpty(values) ? null : new Gson().<T>fromJson(values.get(0).string_value, type);
    }

    /**
     * Overwrites the existing row when there is one, so each key keeps a single row.
     */
    static DBString save(String uid, String key, Object value, Type type) {
        IDao<DBString> dao = dao();
        // The lookup comes before the new row is built so that the stored row's _id can be copied
        // across. With that id, saveOrUpdate updates the row instead of inserting a second one.
        List<DBString> values = dao.query(keyOf(uid, key));
        DBString dbString = keyOf(uid, key);
        // A null value is serialized as well, so saving null stores Gson's "null" text rather than
        // removing the row.
        dbString.string_value = new Gson().toJson(value, type);
        if (!CommonUtil.isEmpty(values)) {
            dbString._id = values.get(0)._id;
        }
        dao.saveOrUpdate(dbString);
        return dbString;
    }

    static void delete(String uid, String key) {
        dao().delete(keyOf(uid, key));
    }

    /**
     * callback must not be null here, unlike in saveAsync.
     */
    public static <T> void loadAsync(final String uid, final String key, final Type type, final IDBCallback<T> callback,
            ICancelable... cancelables) {
        DBApi.loadDBManager(new IDBManagerCallback() {
            @Override
            public void onException(Exception e, ICancelable... cancelables) {
                callback.exception(e, cancelables);
            }

            @Override
            public void onDBManagerCallback(DBManager manager, ICancelable... cancelables) {
                // load runs inside the DBManager callback, so the manager is ready before the DAO
                // is opened. The callback gets null when nothing is stored.
                callback.success(DBStringCache.<T>load(uid, key, type), cancelables);
            }

            @Override
            public void onCancelled() {
                callback.canceled();
            }
        }, cancelables);
    }

    /**
     * callback may be null.
     */
    public static void saveAsync(final String uid, final String key, final Object value, final Type type,
            final IDBCallback<DBString> callback) {
        // saveAsync takes no cancelables and passes none to loadDBManager.
        DBApi.loadDBManager(new IDBManagerCallback() {
            @Override
            public void onException(Exception e, ICancelable... cancelables) {
                if (callback != null) {
                    callback.exception(e, cancelables);
                }
            }

            @Override
            public void onDBManagerCallback(DBManager manager, ICancelable... cancelables) {
                DBString saved = save(uid, key, value, type);
                if (callback != null) {
                    callback.success(saved, cancelables);
                }
            }

            @Override
            public void onCancelled() {
                if (callback != null) {
                    callback.canceled();
                }
            }
        });
    }

    private static IDao<DBString> dao() {
        return DBManager.getInstance().openDao(DBString.class);
    }

    /**
     * The same object serves as the query probe and as the base of each saved row, so both always
     * use the same _uid and string_key.
     */
    private static DBString keyOf(String uid, String key) {
        DBString dbString = new DBString();
        dbString._uid = uid;
        dbString.string_key = key;
        return dbString;
    }
}
