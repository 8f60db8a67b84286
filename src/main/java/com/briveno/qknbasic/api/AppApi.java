package com.briveno.qknbasic.api;

import android.content.Context;

import com.briveno.qknbasic.api.base.BaseApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.AppInfo;
import com.google.gson.reflect.TypeToken;

import common.http.entry.Result;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Wraps the /app endpoints. Every method forwards all three outcomes to the caller's callback,
 * which must not be null.
 */
public class AppApi extends BaseApi {
	private static AppApi mInstance = null;

	public AppApi(Context context) {
		super(context);
	}

	/**
	 * The first context wins. Later calls return that instance and ignore their argument.
	 */
	public static AppApi getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new AppApi(context);
		}
		return mInstance;
	}

	/**
	 * Fetches one app (a game's details, pictures and download address) by its appid.
	 */
	public void detail(String appid, final ResultCallback<AppInfo> callback) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("appid", appid);
		Type type = new TypeToken<Result<AppInfo>>() {
		}.getType();
		Post("/app/detail", param, type, new ResultCallback<AppInfo>() {
			@Override
			public void onEntitySuccess(Result<AppInfo> result) {
				callback.onEntitySuccess(result);
			}

			@Override
			public void onEntityError(Result<AppInfo> result) {
				callback.onEntityError(result);
			}

			@Override
			public void onException(Result<AppInfo> e) {
				callback.onException(e);
			}
		});
	}
}
