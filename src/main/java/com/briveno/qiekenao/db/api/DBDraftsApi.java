package com.briveno.qiekenao.db.api;

import common.database.xmpp.drafts.DBParamFeedAdd;

/**
 * Singleton store for DBParamFeedAdd drafts. Every operation comes from DBCacheApi.
 */
public class DBDraftsApi extends DBCacheApi<DBParamFeedAdd> {

    private static final DBDraftsApi INSTANCE = new DBDraftsApi();

    private DBDraftsApi() {

    }

    public static DBDraftsApi getInstance() {
        return INSTANCE;
    }
}
