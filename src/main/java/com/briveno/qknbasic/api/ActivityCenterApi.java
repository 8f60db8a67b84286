/*
 * Requests one page of activity entries for a forum: activityList turns its numbers into string
 * parameters, posts them to the actlist path through the inherited Post, and hands whichever of
 * the three outcomes arrives to the caller's callback unchanged. One shared instance is created
 * lazily on the first getInstance call.
 */
package com.briveno.qknbasic.api;

import android.content.Context;

import com.briveno.qknbasic.api.base.BaseApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.ActivityCenter;
import com.briveno.qknbasic.api.entity.Page;
import com.google.gson.reflect.TypeToken;

import common.http.entry.Result;

import java.lang.reflect.Type;
import java.util.HashMap;

public class ActivityCenterApi extends BaseApi{
	private static ActivityCenterApi mInstance = null;
	public ActivityCenterApi(Context context) {
		super(context);
	}

	public static ActivityCenterApi getInstance(Context context){
		if(mInstance == null){
			// The context of the first call is kept; contexts passed later are ignored.
			mInstance = new ActivityCenterApi(context);
		}
		return mInstance;
	}

	public void activityList(int forumid, int page,int size,
			final ResultCallback<Page<ActivityCenter>> callback){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("forumid", forumid + "");
		params.put("page", page + "");
		params.put("size", size + "");

		// The anonymous TypeToken subclass keeps the full nested generic type despite erasure, so
		// the response can be parsed as Result<Page<ActivityCenter>>.
		Type type = new TypeToken<Result<Page<ActivityCenter>>>() {
		}.getType();

		Post("/article/actlist", params, type, new ResultCallback<Page<ActivityCenter>>() {

			@Override
			public void onEntitySuccess(Result<Page<ActivityCenter>> e) {
				callback.onEntitySuccess(e);
			}

			@Override
			public void onEntityError(Result<Page<ActivityCenter>> e) {
				callback.onEntityError(e);
			}

			@Override
			public void onException(Result<Page<ActivityCenter>> e) {
				callback.onException(e);
			}
		});
	}

}
