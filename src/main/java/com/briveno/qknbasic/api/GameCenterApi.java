/*
 * Wraps the game-center server paths: game list, game info, circle, pier and friend lists, ads,
 * good, good list and record. Each public method fills a string-to-string parameter map, builds
 * the full generic result type with a Gson TypeToken, and passes the path, map, type and an
 * adapter callback to the inherited Post. The adapter passes success, entity-error and exception
 * results straight to the caller's callback, so callers get the same three outcomes with the same
 * Result objects. A lazily created static field holds the shared instance, and the methods need no
 * set call order.
 */
package com.briveno.qknbasic.api;

import android.content.Context;

import com.briveno.qknbasic.api.base.BaseApi;
import com.briveno.qknbasic.api.base.ParamPage;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Circle;
import com.briveno.qknbasic.api.entity.GameAd;
import com.briveno.qknbasic.api.entity.GameEntity;
import com.briveno.qknbasic.api.entity.Good;
import com.briveno.qknbasic.api.entity.GoodList;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qknbasic.api.entity.Record;
import com.briveno.qknbasic.api.entity.User;
import com.google.gson.reflect.TypeToken;

import common.http.entry.Result;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class GameCenterApi extends BaseApi {
	/**
	 * Filled by the first getInstance call and reused after that, together with the Context it was
	 * built with.
	 */
	private static GameCenterApi mInstance = null;

	/**
	 * The constructor is public, so callers can also build separate instances that bypass the
	 * shared field.
	 */
	public GameCenterApi(Context context) {
		super(context);
	}

	/**
	 * Builds the instance on first use; once it exists, the Context passed to later calls is
	 * ignored.
	 */
	public static GameCenterApi getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new GameCenterApi(context);
		}
		return mInstance;
	}

	/**
	 * Sends an empty parameter map; the reply is parsed as a page of GameEntity.
	 */
	public void list(final ResultCallback<Page<GameEntity>> callback) {
		HashMap<String, String> param = new HashMap<String, String>();
		// The anonymous TypeToken subclass keeps the nested generic arguments that a plain class
		// literal would lose, so the reply can be parsed as Result<Page<GameEntity>> instead of a
		// raw Result.
		Type type = new TypeToken<Result<Page<GameEntity>>>() {
		}.getType();
		// Every outcome is forwarded unchanged, so callback must not be null, or forwarding the
		// reply throws a NullPointerException.
		Post("/gamecenter/list", param, type,
				new ResultCallback<Page<GameEntity>>() {
					@Override
					public void onEntitySuccess(Result<Page<GameEntity>> result) {
						callback.onEntitySuccess(result);
					}

					@Override
					public void onEntityError(Result<Page<GameEntity>> result) {
						callback.onEntityError(result);
					}

					@Override
					public void onException(Result<Page<GameEntity>> e) {
						callback.onException(e);
					}
				});
	}

	/**
	 * Fetches one game's details; gameid and clientid go into the map as given.
	 */
	public void info(String gameid, String clientid,
			final ResultCallback<GameEntity> callback) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("gameid", gameid);
		param.put("clientid", clientid);
		Type type = new TypeToken<Result<GameEntity>>() {
		}.getType();
		Post("/gamecenter/info", param, type,
				new ResultCallback<GameEntity>() {
					@Override
					public void onEntitySuccess(Result<GameEntity> result) {
						callback.onEntitySuccess(result);
					}

					@Override
					public void onEntityError(Result<GameEntity> result) {
						callback.onEntityError(result);
					}

					@Override
					public void onException(Result<GameEntity> e) {
						callback.onException(e);
					}
				});
	}

	/**
	 * Requests one page of the circle listing; page is already a string from ParamPage, and
	 * install_flag becomes its decimal text, e.g. 1 becomes "1".
	 */
	public void circle(ParamCircle param, final ResultCallback<Page<Circle>> callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", param.page);
		params.put("gameid", param.gameid);
		params.put("clientid", param.clientid);
		params.put("install_flag", param.install_flag+"");
		
		Type type = new TypeToken<Result<Page<Circle>>>() {
		}.getType();
		Post("/gamecenter/circle", params, type, new ResultCallback<Page<Circle>>() {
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
	 * Request fields for circle; an untouched instance sends "" for both ids and "0" for
	 * install_flag.
	 */
	public static class ParamCircle extends ParamPage {
		public String gameid = "";
		public String clientid = "";
		public int install_flag = 0;
	}
	
	/**
	 * Takes the same four parameters as circle but posts to the pier path and parses a page of
	 * User.
	 */
	public void pier(ParamPier param, final ResultCallback<Page<User>> callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", param.page);
		params.put("gameid", param.gameid);
		params.put("clientid", param.clientid);
		params.put("install_flag", param.install_flag+"");
		
		Type type = new TypeToken<Result<Page<User>>>() {}.getType();
		Post("/gamecenter/pier", params, type, new ResultCallback<Page<User>>() {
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
	 * Has the same fields and defaults as ParamCircle but is a separate class, so a field added to
	 * one is not sent by the other's method.
	 */
	public static class ParamPier extends ParamPage {
		public String gameid = "";
		public String clientid = "";
		public int install_flag = 0;
	}
	
	/**
	 * Sends the same four parameters to the friend path; like pier, the result is a page of User.
	 */
	public void friend(ParamFriend param, final ResultCallback<Page<User>> callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", param.page);
		params.put("gameid", param.gameid);
		params.put("clientid", param.clientid);
		params.put("install_flag", param.install_flag+"");
		
		Type type = new TypeToken<Result<Page<User>>>() {}.getType();
		Post("/gamecenter/friend", params, type, new ResultCallback<Page<User>>() {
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
	 * Same fields and defaults as ParamPier; friend reads page plus these three fields.
	 */
	public static class ParamFriend extends ParamPage {
		public String gameid = "";
		public String clientid = "";
		public int install_flag = 0;
	}
	
	/**
	 * Takes no parameters; unlike the paged calls, the result type is a plain List of GameAd.
	 */
	public void ad(final ResultCallback<List<GameAd>> callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		Type type = new TypeToken<Result<List<GameAd>>>() {}.getType();
		Post("/gamecenter/ad", params, type, new ResultCallback<List<GameAd>>() {
					@Override
					public void onEntitySuccess(Result<List<GameAd>> result) {
						callback.onEntitySuccess(result);
					}

					@Override
					public void onEntityError(Result<List<GameAd>> result) {
						callback.onEntityError(result);
					}

					@Override
					public void onException(Result<List<GameAd>> e) {
						callback.onException(e);
					}
				});
	}
	
	/**
	 * Queries one Good for the given user, game and client; each id is put under its own name.
	 */
	public void good(String userid, String gameid, String clientid,
			final ResultCallback<Good> callback) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("userid", userid);
		param.put("gameid", gameid);
		param.put("clientid", clientid);
		Type type = new TypeToken<Result<Good>>() {
		}.getType();
		Post("/gamecenter/good", param, type,
				new ResultCallback<Good>() {
					@Override
					public void onEntitySuccess(Result<Good> result) {
						callback.onEntitySuccess(result);
					}

					@Override
					public void onEntityError(Result<Good> result) {
						callback.onEntityError(result);
					}

					@Override
					public void onException(Result<Good> e) {
						callback.onException(e);
					}
				});
	}
	
	/**
	 * Takes the same three ids as good but posts to goodlist and parses a Page of GoodList; no
	 * page parameter is sent.
	 */
	public void goodList(String userid, String gameid, String clientid,
			final ResultCallback<Page<GoodList>> callback) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("userid", userid);
		param.put("gameid", gameid);
		param.put("clientid", clientid);
		Type type = new TypeToken<Result<Page<GoodList>>>() {
		}.getType();
		Post("/gamecenter/goodlist", param, type,
				new ResultCallback<Page<GoodList>>() {
					@Override
					public void onEntitySuccess(Result<Page<GoodList>> result) {
						callback.onEntitySuccess(result);
					}

					@Override
					public void onEntityError(Result<Page<GoodList>> result) {
						callback.onEntityError(result);
					}

					@Override
					public void onException(Result<Page<GoodList>> e) {
						callback.onException(e);
					}
				});
	}
	
	/**
	 * Adds size, passed through as text, to the three ids that good uses; the reply is a single
	 * Record.
	 */
	public void record(String userid, String gameid, String clientid, String size,
			final ResultCallback<Record> callback) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("userid", userid);
		param.put("gameid", gameid);
		param.put("clientid", clientid);
		param.put("size", size);
		Type type = new TypeToken<Result<Record>>() {
		}.getType();
		Post("/gamecenter/record", param, type,
				new ResultCallback<Record>() {
					@Override
					public void onEntitySuccess(Result<Record> result) {
						callback.onEntitySuccess(result);
					}

					@Override
					public void onEntityError(Result<Record> result) {
						callback.onEntityError(result);
					}

					@Override
					public void onException(Result<Record> e) {
						callback.onException(e);
					}
				});
	}
}
