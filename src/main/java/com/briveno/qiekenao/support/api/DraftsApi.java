package com.briveno.qiekenao.support.api;

import com.briveno.qiekenao.db.api.DBCacheApi;

import common.database.xmpp.drafts.DBParamFeedAdd;

/**
 * Singleton store for DBParamFeedAdd drafts. Every operation comes from DBCacheApi.
 */
public class DraftsApi extends DBCacheApi<DBParamFeedAdd> {

    private static final DraftsApi INSTANCE = new DraftsApi();

    private DraftsApi() {

    }

    public static DraftsApi getInstance() {
        return INSTANCE;
    }
}
