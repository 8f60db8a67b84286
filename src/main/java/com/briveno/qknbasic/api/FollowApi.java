/*
 * Wraps the follow endpoints of the server. Each public method packs its arguments into a string
 * map, builds a Gson type token for the Result wrapper of the expected payload, and hands both
 * with a path to the inherited Post. The reply reaches the caller through an anonymous
 * ResultCallback that passes onEntitySuccess, onEntityError and onException on unchanged, so the
 * caller gets the same Result object Post produced. The only state kept between calls is the
 * cached instance returned by getInstance.
 */
package com.briveno.qknbasic.api;

import android.content.Context;

import com.briveno.qknbasic.api.base.BaseApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Follow;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qknbasic.api.entity.User;
import com.google.gson.reflect.TypeToken;

import common.http.entry.Result;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 关注接口
 */
public class FollowApi extends BaseApi {

	/**
	 * Cached instance, created on the first getInstance call and reused after that.
	 */
	private static FollowApi followApi;

	/**
	 * Public, so callers can also build separate instances, and those do not replace the cached
	 * one.
	 */
	public FollowApi(Context context) {
		super(context);
	}

	/**
	 * Builds the instance from the first Context it is given; later calls return that same
	 * instance and ignore their own context argument.
	 */
	public static FollowApi getInstance(Context context) {
		if (followApi == null) {
			followApi = new FollowApi(context);
		}

		return followApi;
	}

	/**
	 * 用户关注列表
	 * 
	 * @param userid
	 * @param page
	 * @param size
	 * @param callback
	 */
	public void getFollowList(String userid, int page, String size,
			final ResultCallback<Page<User>> callback) {
		// 请求参数
		HashMap<String, String> params = new HashMap<String, String>();

		// Concatenating with "" turns a null userid into the text "null" rather than leaving the
		// value out; the same holds for size below.
		params.put("userid", userid + "");
		params.put("page", page + "");
		params.put("size", size + "");

		// The anonymous TypeToken subclass keeps the full generic type Result<Page<User>>, which
		// erasure would otherwise lose, so the response can be parsed into a page of users.
		Type type = new TypeToken<Result<Page<User>>>() {
		}.getType();

		// The wrapper only passes results on, and the caller's callback is dereferenced only when
		// one of these three methods runs.
		super.Post("/follow/list", params, type,
				new ResultCallback<Page<User>>() {
					@Override
					public void onEntityError(Result<Page<User>> err) {
						callback.onEntityError(err);
					}

					@Override
					public void onEntitySuccess(Result<Page<User>> entity) {
						callback.onEntitySuccess(entity);
					}

					@Override
					public void onException(Result<Page<User>> e) {
						callback.onException(e);
					}
				});
	}

	/**
	 * 用户添加关注
	 * 
	 * @param userid
	 * @param callback
	 */
	public void addFollow(String userid,
			final ResultCallback<Follow> callback) {

		// 请求参数
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", userid + "");
		Type type = new TypeToken<Result<Follow>>() {
		}.getType();
		super.Post("/follow/add", params, type,
				new ResultCallback<Follow>() {
					@Override
					public void onEntityError(Result<Follow> err) {
						callback.onEntityError(err);
					}

					@Override
					public void onEntitySuccess(Result<Follow> entity) {
						callback.onEntitySuccess(entity);
					}

					@Override
					public void onException(Result<Follow> e) {
						callback.onException(e);
					}
				});
	}

	/**
	 * 删除用户关注
	 * 
	 * @param userid
	 * @param callback
	 */
	public void DelFollow(String userid, final ResultCallback<Void> callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Unlike addFollow, the id is put as given, so a null stays null in the map.
		params.put("userid", userid);
		Type type = new TypeToken<Result<Void>>() {
		}.getType();
		super.Post("/follow/del", params, type,
				new ResultCallback<Void>() {
					@Override
					public void onEntityError(Result<Void> err) {
						callback.onEntityError(err);
					}

					@Override
					public void onEntitySuccess(Result<Void> entity) {
						callback.onEntitySuccess(entity);
					}

					@Override
					public void onException(Result<Void> e) {
						callback.onException(e);
					}
				});
	}

	/**
	 * 批量添加关注
	 * 
	 * @param userids
	 * @param callback
	 */
	public void multifollowl(String userids, final ResultCallback<Void> callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		// All ids go in one string under userids; the method neither splits nor checks them.
		params.put("userids", userids);
		Type type = new TypeToken<Result<Void>>() {
		}.getType();
		super.Post("/follow/multifollow", params, type,
				new ResultCallback<Void>() {
					@Override
					public void onEntityError(Result<Void> err) {
						callback.onEntityError(err);
					}

					@Override
					public void onEntitySuccess(Result<Void> entity) {
						callback.onEntitySuccess(entity);
					}

					@Override
					public void onException(Result<Void> e) {
						callback.onException(e);
					}
				});
	}

}
