/*
 * Static wrappers that give each of three cached lists (the feed list, the banner ad list and the
 * game list) its fixed DBString key and Gson type, then hand them to DBStringCache. Each save
 * serializes the whole list into the single row for uid and key. Each load rebuilds the list from
 * that row. Both go through DBStringCache's async forms, with results reported through an
 * IDBCallback.
 */
package com.briveno.qiekenao.db.api;

import com.briveno.qknbasic.api.entity.Feed;
import com.briveno.qknbasic.api.entity.GameEntity;
import com.briveno.qknbasic.api.entity.HomeAd;
import com.google.gson.reflect.TypeToken;

import common.database.string.DBString;
import common.util.ICancelable;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Caches the home page's feed list and banner ads per user, each as JSON in a DBString row; and
 * the old game centre's game list the same way.
 */
public class DBGameCenterApi {
    private static final String KEY_DYNAMICS = "db.string.dynamics";
    private static final String KEY_DYNAMIC_ADS = "db.string.dynamic_ads";
    /**
     * The TypeToken types keep the generic element type, which a plain List class would lose to
     * erasure, so Gson rebuilds Feed, HomeAd and GameEntity objects rather than generic maps.
     */
    private static final Type TYPE_DYNAMICS = new TypeToken<List<Feed>>() {
    }.getType();
    private static final Type TYPE_DYNAMIC_ADS = new TypeToken<List<HomeAd>>() {
    }.getType();
    private static final String KEY_GAMES = "db.string.gamecenter_games";
    private static final Type TYPE_GAMES = new TypeToken<List<GameEntity>>() {
    }.getType();

    /**
     * The callback receives the saved DBString. Its _id is taken from the existing row when one is
     * already stored.
     */
    public static void saveDynamicListToCacheAsync(String uid, List<Feed> feeds, IDBCallback<DBString> callback) {
        DBStringCache.saveAsync(uid, KEY_DYNAMICS, feeds, TYPE_DYNAMICS, callback);
    }

    /**
     * The cancelables go to DBApi.loadDBManager and are then passed back to the callback.
     */
    public static void loadDynamicListFromCacheAsync(String uid, IDBCallback<List<Feed>> callback,
            ICancelable... cancelables) {
        DBStringCache.loadAsync(uid, KEY_DYNAMICS, TYPE_DYNAMICS, callback, cancelables);
    }

    public static void saveDynamicAdListToCacheAsync(String uid, List<HomeAd> ads, IDBCallback<DBString> callback) {
        DBStringCache.saveAsync(uid, KEY_DYNAMIC_ADS, ads, TYPE_DYNAMIC_ADS, callback);
    }

    public static void loadDynamicAdListFromCacheAsync(String uid, IDBCallback<List<HomeAd>> callback,
            ICancelable... cancelables) {
        DBStringCache.loadAsync(uid, KEY_DYNAMIC_ADS, TYPE_DYNAMIC_ADS, callback, cancelables);
    }

    /**
     * No callback is passed, so the caller hears nothing of success, failure or cancellation. The
     * write is still asynchronous even though the name lacks Async.
     */
    public static void saveGameListToCache(String uid, List<GameEntity> games) {
        DBStringCache.saveAsync(uid, KEY_GAMES, games, TYPE_GAMES, null);
    }

    public static void loadGameListFromCacheAsync(String uid, IDBCallback<List<GameEntity>> callback,
            ICancelable... cancelables) {
        DBStringCache.loadAsync(uid, KEY_GAMES, TYPE_GAMES, callback, cancelables);
    }
}
