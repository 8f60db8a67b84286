package com.briveno.qiekenao.db.api;

import com.google.gson.Gson;

import common.database.DBManager;
import common.database.IDao;
import common.database.api.impl.DBApi;
import common.database.api.impl.IDBManagerCallback;
import common.database.string.DBString;
import common.http.entry.ParamFeed;
import common.util.ICancelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton store for drafts. Each draft is one DBString row under "db.string.drafts" holding a
 * ParamFeed as JSON (SendDynamicUtil writes them); removal comes from DBCacheApi.
 */
public class DBDraftsApi extends DBCacheApi<DBString> {

    private static final String KEY_DRAFTS = "db.string.drafts";

    private static final DBDraftsApi INSTANCE = new DBDraftsApi();

    private DBDraftsApi() {

    }

    public static DBDraftsApi getInstance() {
        return INSTANCE;
    }

    /**
     * Reads this user's drafts; each ParamFeed gets its row's _id, by which it is removed or saved
     * again.
     */
    public void getFeedsListFromCacheAsyn(final String uid, final IDBCallback<List<ParamFeed>> callback, final ICancelable... cancelables) {
        DBApi.loadDBManager(new IDBManagerCallback() {

            @Override
            public void onException(Exception e, ICancelable... cancelables) {
                callback.exception(e, cancelables);
            }

            @Override
            public void onDBManagerCallback(DBManager manager, ICancelable... cancelables) {
                IDao<DBString> dao = manager.openDao(DBString.class);
                DBString dbString = new DBString();
                dbString._uid = uid;
                dbString.string_key = KEY_DRAFTS;
                List<ParamFeed> ret = new ArrayList<ParamFeed>();
                Gson gson = new Gson();
                for (DBString value : dao.query(dbString)) {
                    ParamFeed feed = gson.fromJson(value.string_value, ParamFeed.class);
                    feed._id = value._id;
                    ret.add(feed);
                }
                callback.success(ret, cancelables);
            }

            @Override
            public void onCancelled() {
                callback.canceled();
            }
        }, cancelables);
    }
}
