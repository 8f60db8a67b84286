/*
 * Client for the forum (category) endpoints. info, list and search return Forum data, circlelist
 * and userlist return paged circles and users, and addlist, add, del and applyadmin send an id and
 * expect no payload. Every method follows the same order: fill a string map, capture the generic
 * Result type with a Gson TypeToken, then call the inherited Post with a path. Post gets an
 * anonymous ResultCallback that passes each of its three outcomes straight to the caller's
 * callback. The lazily created singleton is the only state kept across calls.
 */
package com.briveno.qknbasic.api;

import android.content.Context;

import com.briveno.qknbasic.api.base.BaseApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Circle;
import com.briveno.qknbasic.api.entity.Forum;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qknbasic.api.entity.User;
import com.google.gson.reflect.TypeToken;

import common.http.entry.Result;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 类目接口
 */
public class ForumApi extends BaseApi {
	/**
	 * Cached instance shared by every getInstance caller; it is null until the first call.
	 */
	private static ForumApi mInstance=null;
	public ForumApi(Context context) {
		super(context);
	}
	
	/**
	 * Only the first call's context is used to build the instance; contexts passed later are
	 * ignored.
	 */
	public static ForumApi getInstance(Context context){
		if (mInstance==null) {
			mInstance=new ForumApi(context);
		}
		
		return mInstance;
	}

	/**
	 * 获取类目详细信息
	 * @param id 类目id/游戏id/publicid
	 * @param types 查询类型
	 * @param callback
	 */
	public void info(int id,int types,final ResultCallback<Forum> callback) {
		// types picks which parameter name carries id: 0 sends id, 1 sends gameid, 2 sends
		// publicid. For example, info(42, 1, cb) posts gameid=42. Any other types value adds
		// nothing, so the request goes out with an empty map.
		HashMap<String, String> args = new HashMap<String, String>();
		if (types==0) {//类目id
			args.put("id", id+"");
		}else if (types==1) {//游戏id
			args.put("gameid", id+"");
		}else if (types==2) {
			args.put("publicid",id+"");
		}
		
		// TypeToken records Result<Forum> at runtime so that Post can build the typed result.
		Type type = new TypeToken<Result<Forum>>() {
		}.getType();
		// The wrapper adds no logic of its own, so all handling of success, error and exception
		// lives in the caller's callback.
		super.Post("/forum/info",args, type,
				new ResultCallback<Forum>() {
					@Override
					public void onEntitySuccess(Result<Forum> result) {
						callback.onEntitySuccess(result);
					}

					@Override
					public void onEntityError(Result<Forum> result) {
						callback.onEntityError(result);
					}

					@Override
					public void onException(Result<Forum> e) {
						callback.onException(e);
					}
				});
	}

	/**
	 * 类目列表
	 * @param types 类型
	 * @param userid
	 * @param page
	 * @param size
	 * @param callback
	 */
	public void list(String types,String userid,int page,int size,final ResultCallback<Page<Forum>> callback) {
		HashMap<String, String> args = new HashMap<String, String>();
		// userid and types are put as given, so null values go into the map unchanged; page and
		// size are turned into decimal text.
		args.put("userid", userid);
		args.put("type", types);
		args.put("page", page+"");
		args.put("size", size+"");
		
		Type type = new TypeToken<Result<Page<Forum>>>() {
		}.getType();
		super.Post("/forum/list", args, type,
				new ResultCallback<Page<Forum>>() {
					@Override
					public void onEntitySuccess(Result<Page<Forum>> result) {
						callback.onEntitySuccess(result);
					}

					@Override
					public void onEntityError(Result<Page<Forum>> result) {
						callback.onEntityError(result);
					}

					@Override
					public void onException(Result<Page<Forum>> e) {
						callback.onException(e);
					}
				});
	}

	/**
	 * 类目搜索
	 * @param keywords
	 * @param page
	 * @param callback
	 */
	public void search(String keywords,int page,final ResultCallback<Page<Forum>> callback) {
		HashMap<String, String> args = new HashMap<String, String>();
		// Only keywords and page are sent; unlike list, this request carries no size.
		args.put("keywords", keywords);
		args.put("page", page+"");
		
		Type type = new TypeToken<Result<Page<Forum>>>() {
		}.getType();
		super.Post("/forum/search", args, type,
				new ResultCallback<Page<Forum>>() {
					@Override
					public void onEntitySuccess(Result<Page<Forum>> result) {
						callback.onEntitySuccess(result);
					}

					@Override
					public void onEntityError(Result<Page<Forum>> result) {
						callback.onEntityError(result);
					}

					@Override
					public void onException(Result<Page<Forum>> e) {
						callback.onException(e);
					}
				});
	}

	/**
	 * Sends gameid, type and page as text and expects a page of Circle entries; here types is an
	 * int, while list takes it as a String.
	 */
	public void circlelist(int gameid,int types,int page,final ResultCallback<Page<Circle>> callback) {
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("gameid", gameid+"");
		args.put("type",types+"");
		args.put("page", page+"");
		
		Type type = new TypeToken<Result<Page<Circle>>>() {
		}.getType();
		super.Post("/forum/circlelist", args, type,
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
	 * Same shape as circlelist, but keyed by id and returning a page of User entries.
	 */
	public void userlist(int id,int types,int page,final ResultCallback<Page<User>> callback) {
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("id", id+"");
		args.put("type", types+"");
		args.put("page", page+"");
		
		Type type = new TypeToken<Result<Page<User>>>() {
		}.getType();
		super.Post("/forum/userlist", args, type,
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
	 * ids is sent untouched as one string under the key id, the same key that add and del use for
	 * a single number.
	 */
	public void addlist(String ids,final ResultCallback<Void> callback) {
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("id", ids);
		
		Type type = new TypeToken<Result<Void>>() {
		}.getType();
		super.Post("/forum/addlist", args, type,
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
	 * add, del and applyadmin differ only in their path: each sends the single int id as text and
	 * expects Result<Void>, so success carries no payload.
	 */
	public void add(int id,final ResultCallback<Void> callback) {
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("id", id+"");
		
		Type type = new TypeToken<Result<Void>>() {
		}.getType();
		super.Post("/forum/add", args, type,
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
	 * Same request as add, posted to /forum/del.
	 */
	public void del(int id,final ResultCallback<Void> callback) {
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("id", id+"");
		
		Type type = new TypeToken<Result<Void>>() {
		}.getType();
		super.Post("/forum/del", args, type,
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
	 * Same request as add, posted to /forum/applyadmin.
	 */
	public void applyadmin(int id,final ResultCallback<Void> callback) {
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("id", id+"");
		
		Type type = new TypeToken<Result<Void>>() {
		}.getType();
		super.Post("/forum/applyadmin", args, type,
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
