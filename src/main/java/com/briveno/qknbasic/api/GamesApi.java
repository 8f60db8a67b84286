/*
 * Client calls for the games section of the server: search, recommendations, detail, top list,
 * players, play circle and article list. Numeric arguments are turned into decimal strings and put
 * into one parameter map with the string arguments. The inherited Post then sends that map to a
 * fixed path, together with a Gson type built from a TypeToken. A pass-through callback hands each
 * of the three outcomes to the caller's callback unchanged. Instances are shared through a lazily
 * created static field, as in GameCenterApi.
 */
package com.briveno.qknbasic.api;

import android.content.Context;

import com.briveno.qknbasic.api.base.BaseApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Circle;
import com.briveno.qknbasic.api.entity.Games;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qknbasic.api.entity.User;
import com.google.gson.reflect.TypeToken;

import common.database.xmpp.single.DBSingleMessage;
import common.http.entry.Result;

import java.lang.reflect.Type;
import java.util.HashMap;

public class GamesApi extends BaseApi {
	/**
	 * Created by the first getInstance call and reused after that, keeping the first Context it
	 * was given.
	 */
	private static GamesApi mInstance = null;

	public GamesApi(Context context) {
		super(context);
	}

	public static GamesApi getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new GamesApi(context);
		}
		return mInstance;
	}

	/**
	 * Sends page and size as text, e.g. page 2 and size 20 become "2" and "20"; keywords are put
	 * as given.
	 */
	public void search(int page, String keywords, int size,
			final ResultCallback<Page<Games>> callback) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("page", page + "");
		param.put("keywords", keywords);
		param.put("size", size + "");
		Type type = new TypeToken<Result<Page<Games>>>() {
		}.getType();
		Post("/games/search", param, type,
				new ResultCallback<Page<Games>>() {
					@Override
					public void onEntitySuccess(Result<Page<Games>> result) {
						callback.onEntitySuccess(result);
					}

					@Override
					public void onEntityError(Result<Page<Games>> result) {
						callback.onEntityError(result);
					}

					@Override
					public void onException(Result<Page<Games>> e) {
						callback.onException(e);
					}
				});
	}

	/**
	 * The result Type is held in types because the int parameter already uses the name type; size
	 * and type are sent as decimal strings.
	 */
	public void recommend(int type,int size,final ResultCallback<Page<Games>> callback) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("size", size+"");
		param.put("type", type+"");
		Type types = new TypeToken<Result<Page<Games>>>() {
		}.getType();
		Post("/games/recommend", param, types,
				new ResultCallback<Page<Games>>() {
					@Override
					public void onEntitySuccess(Result<Page<Games>> result) {
						callback.onEntitySuccess(result);
					}

					@Override
					public void onEntityError(Result<Page<Games>> result) {
						callback.onEntityError(result);
					}

					@Override
					public void onException(Result<Page<Games>> e) {
						callback.onException(e);
					}
				});
	}

	/**
	 * Loads one game by gameid and clientid and parses a single Games object rather than a page.
	 */
	public void detail(String gameid, String clientid,
			final ResultCallback<Games> callback) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("gameid", gameid);
		param.put("clientid", clientid);
		Type types = new TypeToken<Result<Games>>() {
		}.getType();
		Post("/games/detail", param, types,
				new ResultCallback<Games>() {
					@Override
					public void onEntitySuccess(Result<Games> result) {
						callback.onEntitySuccess(result);
					}

					@Override
					public void onEntityError(Result<Games> result) {
						callback.onEntityError(result);
					}

					@Override
					public void onException(Result<Games> e) {
						callback.onException(e);
					}
				});
	}

	/**
	 * The top list takes no parameters, so the map is sent empty.
	 */
	public void top(final ResultCallback<Page<Games>> callback) {
		HashMap<String, String> param = new HashMap<String, String>();
		Type types = new TypeToken<Result<Page<Games>>>() {
		}.getType();
		Post("/games/top", param, types,
				new ResultCallback<Page<Games>>() {
					@Override
					public void onEntitySuccess(Result<Page<Games>> result) {
						callback.onEntitySuccess(result);
					}

					@Override
					public void onEntityError(Result<Page<Games>> result) {
						callback.onEntityError(result);
					}

					@Override
					public void onException(Result<Page<Games>> e) {
						callback.onException(e);
					}
				});
	}

	/**
	 * Lists the players of a game; start_id is sent along with page and size, and friend_flag goes
	 * out as its decimal text.
	 */
	public void players(int page, int start_id, int size, String gameid,
			String clientid,int friend_flag,
			final ResultCallback<Page<User>> callback) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("page", page + "");
		param.put("start_id", start_id + "");
		param.put("size", size + "");
		param.put("gameid", gameid);
		param.put("clientid", clientid);
		param.put("friend_flag", friend_flag+"");
		Type types = new TypeToken<Result<Page<User>>>() {
		}.getType();
		Post("/games/players", param, types,
				new ResultCallback<Page<User>>() {
					@Override
					public void onEntitySuccess(Result<Page<User>> result) {
						callback.onEntitySuccess(result);
					}

					@Override
					public void onEntityError(Result<Page<User>> result) {
						callback.onEntityError(result);
					}

					@Override
					public void onException(Result<Page<User>> e) {
						callback.onException(e);
					}
				});
	}
	
	/**
	 * Reads the game's circle feed from the /games/circle path; my_flag is sent as text, e.g. 0 as
	 * "0".
	 */
	public void playcircle(int page, int size, String gameid,
			String clientid,int my_flag,
			final ResultCallback<Page<Circle>> callback) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("page", page + "");
		param.put("size", size + "");
		param.put("gameid", gameid);
		param.put("clientid", clientid);
		param.put("my_flag", my_flag+"");
		Type types = new TypeToken<Result<Page<Circle>>>() {
		}.getType();
		Post("/games/circle", param, types,
				new ResultCallback<Page<Circle>>() {
					@Override
					public void onEntitySuccess(Result<Page<Circle>> result) {
						callback.onEntitySuccess(result);
					}

					@Override
					public void onEntityError(Result<Page<Circle>> result) {
						callback.onEntityError(result);
					}

					@Override
					public void onException(Result<Page<Circle>> e) {
						callback.onException(e);
					}
				});
	}
	
	/**
	 * Article entries are parsed straight into DBSingleMessage objects through the Gson type
	 * below, so the reply is mapped onto that class's fields.
	 */
	public void articlelist(int page, int size, String gameid, String clientid,
			final ResultCallback<Page<DBSingleMessage>> callback) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("page", page + "");
		param.put("gameid", gameid);
		param.put("clientid", clientid);
		param.put("size", size + "");
		Type types = new TypeToken<Result<Page<DBSingleMessage>>>() {
		}.getType();
		Post("/games/articlelist", param, types,
				new ResultCallback<Page<DBSingleMessage>>() {
					@Override
					public void onEntitySuccess(Result<Page<DBSingleMessage>> result) {
						callback.onEntitySuccess(result);
					}

					@Override
					public void onEntityError(Result<Page<DBSingleMessage>> result) {
						callback.onEntityError(result);
					}

					@Override
					public void onException(Result<Page<DBSingleMessage>> e) {
						callback.onException(e);
					}
				});
	}
}
