/*
 * Search calls for finding circles and people. Each method posts its page and search terms under
 * /find and relays the decoded page, or the error or exception, unchanged to the caller's
 * callback. The instance is created lazily and shared, as in the other API classes.
 */
package com.briveno.qknbasic.api;

import android.content.Context;

import com.briveno.qknbasic.api.base.BaseApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Circle;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qknbasic.api.entity.User;
import com.google.gson.reflect.TypeToken;

import common.http.entry.Result;

import java.lang.reflect.Type;
import java.util.HashMap;

public class FindApi extends BaseApi {

	private static FindApi mInstance = null;

	public FindApi(Context context) {
		super(context);
	}

	/**
	 * Builds the shared instance only while the field is null, so later contexts are ignored.
	 */
	public static FindApi getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new FindApi(context);
		}
		return mInstance;
	}

	/**
	 * Searches circles by key and type. The types argument is sent under the key type, and page is
	 * passed through as the caller's string.
	 */
	public void friendCircle(String page, String key, String types, final ResultCallback<Page<Circle>> callback) {
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("page", page);
		args.put("key", key);
		args.put("type", types);

		Type type = new TypeToken<Result<Page<Circle>>>() {
		}.getType();
		Post("/find/friendcircle", args, type, new ResultCallback<Page<Circle>>() {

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
	 * Searches users by keywords, one page at a time, and returns a page of User entities.
	 */
	public void friend(String page, String keywords, final ResultCallback<Page<User>> callback) {
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("page", page);
		args.put("keywords", keywords);

		Type type = new TypeToken<Result<Page<User>>>() {
		}.getType();
		Post("/find/friend", args, type, new ResultCallback<Page<User>>() {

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
	

}
