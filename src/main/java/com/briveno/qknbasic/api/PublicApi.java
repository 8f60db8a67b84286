/*
 * Wraps the public and article endpoints: following and unfollowing users, listing followed,
 * searched and recommended users, the dock menu, push messages, a "feel" action on an item, the
 * newest articles, and a share upload to a third party. Most methods put their arguments into a
 * string map and build the Gson type of the expected Result. They send it through the inherited
 * Post call with a callback that forwards success, error and exception unchanged. sharetooauth
 * instead builds a separate multipart client and maps that client's success and error onto the
 * ResultCallback. getInstance hands out one lazily created shared instance.
 */
package com.briveno.qknbasic.api;

import android.content.Context;

import com.briveno.qknbasic.api.base.BaseApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.DockMenu;
import com.briveno.qknbasic.api.entity.News;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qknbasic.api.entity.User;
import com.google.gson.reflect.TypeToken;

import common.database.xmpp.single.DBSingleMessage;
import common.http.IApiProCallback;
import common.http.entry.Result;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class PublicApi extends BaseApi {

	private static PublicApi mInstance = null;
	
	public PublicApi(Context context) {
		super(context);
	}
	
	/**
	 * Only the first call creates the instance; later calls return it and their context argument
	 * is not used.
	 */
	public static PublicApi getInstance(Context context) {
		if (mInstance == null)
			mInstance = new PublicApi(context);
		return mInstance;
	}

	public void follow(String userid, final ResultCallback<Void> callback ) {
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);
		// Result<Void> means the reply carries only its status, with no entity.
		Type resultype = new TypeToken<Result<Void>>(){}.getType();
		Post("/public/follow", params, resultype, new ResultCallback<Void>() {
			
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
	 * Groups the inputs of sharetooauth: the share type, the third-party share type, a short
	 * caption, and the image file sent as the multipart body.
	 */
	public static class ParamShareOauth {
		public String type;//分享类型
		public String other_type;//第三方分享类型
		public String title;//分享简介
		public File pic;//分享图片文件
	}
	
	/**
	 * Only onError and onSuccess reach the caller, as onEntityError and onEntitySuccess; progress
	 * events are dropped and the callback's onException is never called from here.
	 */
	public void sharetooauth(ParamShareOauth param, final ResultCallback<Void> callback ) {
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", param.type);
		params.put("other_type", param.other_type);
		params.put("title", param.title);
		// The "fileName" field is fixed to "pic" here, whereas PicApi.add puts a caller-supplied
		// key in the same field.
		params.put("fileName", "pic");
		Type resultype = new TypeToken<Result<Void>>(){}.getType();
		// A new multipart client is built from mContext on every call instead of going through the
		// inherited Post.
		common.http.api.BaseApi mApi = new common.http.api.BaseApi(mContext);
		mApi.PostMult("/public/sharetooauth", param.pic, params, resultype, new IApiProCallback<Void>() {

			@Override
			public void onError(Result<Void> obj) {
				callback.onEntityError(obj);
			}

			@Override
			public void onSuccess(Result<Void> obj) {
				callback.onEntitySuccess(obj);
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				
			}

		});
	}
	
	public void removeFollow(String userid, final ResultCallback<Void> callback ) {
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);
		Type resultype = new TypeToken<Result<Void>>(){}.getType();
		// Same request shape as follow; only the path differs.
		Post("/public/removefollow", params, resultype, new ResultCallback<Void>() {
			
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
	 * page and size are ints turned into strings by concatenation, so page 2 with size 10 is sent
	 * as "2" and "10", with userid alongside.
	 */
	public void followList(int page, int size, String userid, final ResultCallback<Page<User>> callback ) {
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);
		params.put("page", page + "");
		params.put("size", size + "");
		Type resultype = new TypeToken<Result<Page<User>>>(){}.getType();
		Post("/public/followList", params, resultype, new ResultCallback<Page<User>>() {
			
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
	 * The reply is a plain list of dock menu entries rather than a Page, so the type token is
	 * Result<List<DockMenu>>.
	 */
	public void menuList(String channel, String userid, final ResultCallback<List<DockMenu>> callback ) {
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("channel", channel);
		params.put("userid", userid);
		Type resultype = new TypeToken<Result<List<DockMenu>>>(){}.getType();
		Post("/public/menu", params, resultype, new ResultCallback<List<DockMenu>>() {
			
			@Override
			public void onEntitySuccess(Result<List<DockMenu>> result) {
				callback.onEntitySuccess(result);
			}

			@Override
			public void onEntityError(Result<List<DockMenu>> result) {
				callback.onEntityError(result);
			}

			@Override
			public void onException(Result<List<DockMenu>> e) {
				callback.onException(e);
			}

		});
	}
	
	/**
	 * Unlike followList, page arrives already as a string and is sent as given.
	 */
	public void search(String key, String page, final ResultCallback<Page<User>> callback ) {
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("key", key);
		params.put("page", page);
		Type resultype = new TypeToken<Result<Page<User>>>(){}.getType();
		Post("/public/search", params, resultype, new ResultCallback<Page<User>>() {
			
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
	 * The map stays empty, so the request carries no parameters of its own.
	 */
	public void recommendList(final ResultCallback<Page<User>> callback ) {
		
		HashMap<String, String> params = new HashMap<String, String>();
		Type resultype = new TypeToken<Result<Page<User>>>(){}.getType();
		Post("/public/recommendlist", params, resultype, new ResultCallback<Page<User>>() {
			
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
	 * The types argument is sent under the singular key "type", and the entries come back as a
	 * Page of DBSingleMessage.
	 */
	public void pushlist(String userid, String types, String key, String page, final ResultCallback<Page<DBSingleMessage>> callback ) {
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);
		params.put("type", types);
		params.put("key", key);
		params.put("page", page);
		Type resultype = new TypeToken<Result<Page<DBSingleMessage>>>(){}.getType();
		Post("/public/pushlist", params, resultype, new ResultCallback<Page<DBSingleMessage>>() {
			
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
	
	/**
	 * The reply is parsed as Result<Boolean>, so the success entity is a flag rather than an
	 * object.
	 */
	public void feel(String id, String feel, final ResultCallback<Boolean> callback ) {
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("feel", feel);
		Type resultype = new TypeToken<Result<Boolean>>(){}.getType();
		Post("/public/feel", params, resultype, new ResultCallback<Boolean>() {
			
			@Override
			public void onEntitySuccess(Result<Boolean> result) {
				callback.onEntitySuccess(result);
			}

			@Override
			public void onEntityError(Result<Boolean> result) {
				callback.onEntityError(result);
			}

			@Override
			public void onException(Result<Boolean> e) {
				callback.onException(e);
			}
		});
	}
	
	public void newest(String page, final ResultCallback<Page<News>> callback ) {
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", page);
		Type resultype = new TypeToken<Result<Page<News>>>(){}.getType();
		// The path is under "/article" rather than "/public", though it goes through the same
		// inherited Post.
		Post("/article/newest", params, resultype, new ResultCallback<Page<News>>() {
			
			@Override
			public void onEntitySuccess(Result<Page<News>> result) {
				callback.onEntitySuccess(result);
			}

			@Override
			public void onEntityError(Result<Page<News>> result) {
				callback.onEntityError(result);
			}

			@Override
			public void onException(Result<Page<News>> e) {
				callback.onException(e);
			}

		});
	}
	
}
