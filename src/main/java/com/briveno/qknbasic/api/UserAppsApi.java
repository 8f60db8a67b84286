/*
 * Holds a single request, override, which posts the app-status list in appids to /user/override
 * along with the fixed terminal value "aphone-ng". It uses the same shared getInstance and the
 * same callback forwarding as the other API classes.
 */
package com.briveno.qknbasic.api;

import android.content.Context;

import com.briveno.qknbasic.api.base.BaseApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.google.gson.reflect.TypeToken;

import common.http.entry.Result;

import java.lang.reflect.Type;
import java.util.HashMap;

public class UserAppsApi extends BaseApi {
	public UserAppsApi(Context context) {
		super(context);
	}

	private static UserAppsApi mInstance = null;

	public static UserAppsApi getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new UserAppsApi(context);
		}
		return mInstance;
	}

	/**
	 * 全是安装列表
	 * 
	 * @param appids
	 *            appid id + ":" + 是否安装 例如 411:2,249:1
	 *            [appid]:[位数,1为未安装，2为安装],以","逗号分割 设备值用"0","."分割 第一位为手机, 第二位为PAD
	 *            例：[appid]:[11].
	 *            或者[appid]:[1].如果第一位和第二位为统一值.已安装未使用：2.已安装未使用：1.未安装：10
	 * 
	 * @param callback
	 */
	public void override(String appids, final ResultCallback<Void> callback) {
		final HashMap<String, String> args = new HashMap<String, String>();
		
		// "aphone-ng" is the same fixed terminal value that UserApi.edit sends.
		args.put("terminal", "aphone-ng");
		
		// appids is sent as one preformatted String, and no parsing or checks happen here.
		args.put("appids", appids);
		Type type = new TypeToken<Result<Void>>() {
		}.getType();

		Post("/user/override", args, type, new ResultCallback<Void>() {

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
