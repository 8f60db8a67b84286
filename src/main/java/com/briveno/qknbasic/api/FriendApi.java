/*
 * Client for the friend and blacklist endpoints, covering friend requests, friend lists, users
 * outside a circle, the blacklist and per-friend memos. Each method puts its string arguments into
 * a map under the server's parameter names, records the Result payload type with a Gson TypeToken
 * and calls the inherited Post. An anonymous ResultCallback then relays success, error and
 * exception to the caller's callback without change. A lazily created static instance is the only
 * state shared between calls.
 */
package com.briveno.qknbasic.api;

import android.content.Context;

import com.briveno.qknbasic.api.base.BaseApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.FriendAdd;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qknbasic.api.entity.User;
import com.google.gson.reflect.TypeToken;

import common.http.entry.Result;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 好友接口
 */
public class FriendApi extends BaseApi {
    /**
     * Holds the instance handed out by getInstance; once set, it stays set for the life of the
     * class.
     */
    private static FriendApi mInstance=null;
	public FriendApi(Context context) {
		super(context);
	}
	/**
	 * Creates the instance on first use with that call's context; any context argument passed
	 * later has no effect.
	 */
	public static FriendApi getInstance(Context context){
		if (mInstance==null) {
			mInstance=new FriendApi(context);
		}
		
		return mInstance;
	}
	/**
	 *申请好友
	 * @param callback
	 */
	public void add(String userid,String memo,final ResultCallback<FriendAdd> callback) {
		// userid and memo go into the map as passed, with no conversion, so empty or null values
		// are not filtered here.
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("userid", userid);
		args.put("memo", memo);
		// The payload is parsed as FriendAdd; this is the only method in this class whose success
		// carries an entity other than a user page or nothing.
		Type type = new TypeToken<Result<FriendAdd>>() {
		}.getType();
		super.Post("/friend/add",args, type,
				new ResultCallback<FriendAdd>() {
					@Override
					public void onEntitySuccess(Result<FriendAdd> result) {
						callback.onEntitySuccess(result);
					}

					@Override
					public void onEntityError(Result<FriendAdd> result) {
						callback.onEntityError(result);
					}

					@Override
					public void onException(Result<FriendAdd> e) {
						callback.onException(e);
					}
				});
	}
	/**
	 *获取用户好友列表
	 * @param callback
	 */
	public void list(String userid,final ResultCallback<Page<User>> callback) {
		// No page or size is sent, so the list request carries only userid.
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("userid", userid);
		Type type = new TypeToken<Result<Page<User>>>() {
		}.getType();
		super.Post("/friend/list",args, type,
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
	
	public void listByNotCircle(String circleid,final ResultCallback<Page<User>> callback) {
		// Keyed by circleid rather than userid; the reply has the same Page<User> shape as list.
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("circleid", circleid);
		Type type = new TypeToken<Result<Page<User>>>() {
		}.getType();
		super.Post("/friend/listbynotcircle",args, type,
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
	 *获取用户黑名单
	 * @param callback
	 */
	public void blackList(String userid,final ResultCallback<Page<User>> callback) {
		// Same request shape as list, posted to /friend/blacklist.
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("userid", userid);
		Type type = new TypeToken<Result<Page<User>>>() {
		}.getType();
		super.Post("/friend/blacklist",args, type,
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
	 * addblacklist and removeblacklist send only userid and expect Result<Void>, so success tells
	 * the caller the call went through but returns no data.
	 */
	public void addblacklist(String userid,final ResultCallback<Void> callback) {
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("userid", userid);
		Type type = new TypeToken<Result<Void>>() {
		}.getType();
		super.Post("/friend/addblacklist",args, type,
				new ResultCallback<Void>() {
					@Override
					public void onEntitySuccess(Result<Void> result) {
						callback.onEntitySuccess(result);
					}

					@Override
					public void onEntityError(Result<Void> result) {
						callback.onEntityError(result);
					}

					@Override
					public void onException(Result<Void> e) {
						callback.onException(e);
					}
				});
	}
	/**
	 * Mirrors addblacklist with the /friend/removeblacklist path.
	 */
	public void removeblacklist(String userid,final ResultCallback<Void> callback) {
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("userid", userid);
		Type type = new TypeToken<Result<Void>>() {
		}.getType();
		super.Post("/friend/removeblacklist",args, type,
				new ResultCallback<Void>() {
					@Override
					public void onEntitySuccess(Result<Void> result) {
						callback.onEntitySuccess(result);
					}

					@Override
					public void onEntityError(Result<Void> result) {
						callback.onEntityError(result);
					}

					@Override
					public void onException(Result<Void> e) {
						callback.onException(e);
					}
				});
	}
	
	/**
	 * The memo text is sent under the key user_memo, while add uses the key memo.
	 */
	public void updatememo(String userid,String user_memo,final ResultCallback<Void> callback) {
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("userid", userid);
		args.put("user_memo", user_memo);
		Type type = new TypeToken<Result<Void>>() {
		}.getType();
		super.Post("/friend/updatememo",args, type,
				new ResultCallback<Void>() {
					@Override
					public void onEntitySuccess(Result<Void> result) {
						callback.onEntitySuccess(result);
					}

					@Override
					public void onEntityError(Result<Void> result) {
						callback.onEntityError(result);
					}

					@Override
					public void onException(Result<Void> e) {
						callback.onException(e);
					}
				});
	}
}
