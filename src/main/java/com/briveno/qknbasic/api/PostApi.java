/*
 * Wraps the post endpoints for creating and deleting posts, adding, deleting and paging comments,
 * and fetching a single post. Each method packs its arguments into a string map and builds the
 * Gson type of the expected Result so the reply can be parsed into the generic entity. It then
 * sends the request through the inherited Post call. The anonymous callbacks forward success,
 * error and exception to the caller's callback unchanged. getInstance hands out one lazily created
 * shared instance.
 */
package com.briveno.qknbasic.api;

import android.content.Context;
import android.text.TextUtils;

import com.briveno.qknbasic.api.base.BaseApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Comment;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qknbasic.api.entity.Post;
import com.google.gson.reflect.TypeToken;

import common.http.entry.ParamFeed;
import common.http.entry.Result;

import java.lang.reflect.Type;
import java.util.HashMap;

public class PostApi extends BaseApi {

	private static PostApi mInstance = null;
	
	public PostApi(Context context) {
		super(context);
	}
	
	/**
	 * Only the first call's context creates the instance; later calls get the same object whatever
	 * context they pass.
	 */
	public static PostApi getInstance(Context context) {
		if (mInstance == null)
			mInstance = new PostApi(context);
		return mInstance;
	}

	/**
	 * sysid and body are always put into the map; title, threadid, forumid, gameid, pics and
	 * circleid only when non-empty, since the request can't encode a null value.
	 */
	public void add(ParamFeed param, final ResultCallback<Void> callback ) {
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sysid", param.sysid);
		if (!TextUtils.isEmpty(param.title))
			params.put("title", param.title);
		if (!TextUtils.isEmpty(param.threadid))
			params.put("threadid", param.threadid);
		params.put("body", param.body);
		// forumid is also dropped when sysid is "5", so for that system the post goes out without
		// a forum even if one was given.
		if (!TextUtils.isEmpty(param.forumid) && !"5".equals(param.sysid))
			params.put("forumid", param.forumid);
		if (!TextUtils.isEmpty(param.gameid))
			params.put("gameid", param.gameid);
		if (!TextUtils.isEmpty(param.pics))
			params.put("pics", param.pics);
		if (!TextUtils.isEmpty(param.circleid))
			params.put("circleid", param.circleid);
		// The anonymous TypeToken subclass keeps the generic argument, so the reply is parsed as
		// Result<Void> rather than as a raw Result.
		Type resultype = new TypeToken<Result<Void>>(){}.getType();
        Post("/post/add", params, resultype, new ResultCallback<Void>() {
			
			@Override
			public void onEntitySuccess(Result<Void> entity) {
				callback.onEntitySuccess(entity);
			}
			
			@Override
			public void onEntityError(Result<Void> entity) {
				callback.onEntityError(entity);
			}

			@Override
			public void onException(Result<Void> e) {
				callback.onException(e);
			}
		});
	}
	
	public void commentadd(String postid, String body, String replyid, String replyuserid, final ResultCallback<Comment> callback ) {
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("postid", postid);
		params.put("body", body);
		// Unlike add, replyid and replyuserid are put in unconditionally, so they are sent exactly
		// as passed, even when empty.
		params.put("replyid", replyid);
		params.put("replyuserid", replyuserid);
		Type resultype = new TypeToken<Result<Comment>>(){}.getType();
        Post("/post/commentadd", params, resultype, new ResultCallback<Comment>() {
			
			@Override
			public void onEntitySuccess(Result<Comment> entity) {
				callback.onEntitySuccess(entity);
			}
			
			@Override
			public void onEntityError(Result<Comment> entity) {
				callback.onEntityError(entity);
			}

			@Override
			public void onException(Result<Comment> e) {
				callback.onException(e);
			}
		});
	}
	
	/**
	 * commentdel and del take only an id and expect Result<Void>, so a success carries no entity
	 * to read.
	 */
	public void commentdel(String cmtid, final ResultCallback<Void> callback ) {
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cmtid", cmtid);
		Type resultype = new TypeToken<Result<Void>>(){}.getType();
		Post("/post/commentdel", params, resultype, new ResultCallback<Void>() {
			
			@Override
			public void onEntitySuccess(Result<Void> entity) {
				callback.onEntitySuccess(entity);
			}
			
			@Override
			public void onEntityError(Result<Void> entity) {
				callback.onEntityError(entity);
			}

			@Override
			public void onException(Result<Void> e) {
				callback.onException(e);
			}
		});
	}
	
	public void del(String postid, final ResultCallback<Void> callback ) {
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("postid", postid);
		Type resultype = new TypeToken<Result<Void>>(){}.getType();
		Post("/post/del", params, resultype, new ResultCallback<Void>() {
			
			@Override
			public void onEntitySuccess(Result<Void> entity) {
				callback.onEntitySuccess(entity);
			}
			
			@Override
			public void onEntityError(Result<Void> entity) {
				callback.onEntityError(entity);
			}

			@Override
			public void onException(Result<Void> e) {
				callback.onException(e);
			}
		});
	}
	
	public void cmtlist(String postid, String start_id, int size, final ResultCallback<Page<Comment>> callback ) {
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("postid", postid);
		params.put("start_id", start_id);
		// size is turned into a string by concatenation, so 20 is sent as "20", while start_id is
		// passed through as given.
		params.put("size", size + "");
		Type resultype = new TypeToken<Result<Page<Comment>>>(){}.getType();
		Post("/post/cmtlist", params, resultype, new ResultCallback<Page<Comment>>() {
			
			@Override
			public void onEntitySuccess(Result<Page<Comment>> entity) {
				callback.onEntitySuccess(entity);
			}
			
			@Override
			public void onEntityError(Result<Page<Comment>> entity) {
				callback.onEntityError(entity);
			}
			
			@Override
			public void onException(Result<Page<Comment>> e) {
				callback.onException(e);
			}
		});
	}
	
	/**
	 * Fetches one post by id from "/post/info" and parses the reply as Result<Post> before
	 * forwarding it unchanged.
	 */
	public void getPostInfo(String postid, final ResultCallback<Post> callback) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("postid", postid);
		Type resultype = new TypeToken<Result<Post>>() {
		}.getType();
		Post("/post/info", params, resultype, new ResultCallback<Post>() {

			@Override
			public void onEntitySuccess(Result<Post> entity) {
				callback.onEntitySuccess(entity);
			}

			@Override
			public void onEntityError(Result<Post> entity) {
				callback.onEntityError(entity);
			}

			@Override
			public void onException(Result<Post> e) {
				callback.onException(e);
			}
		});
	}
}
