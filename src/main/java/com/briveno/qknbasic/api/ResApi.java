/*
 * Registers a client account by nickname through "/reg/clientbynick" and returns the created User.
 * Along with the nickname, password and mobile, it attaches the configured client id and device
 * details read from SystemUtil and Util. It then forwards the parsed result unchanged to the
 * caller's callback.
 */
package com.briveno.qknbasic.api;

import android.content.Context;

import com.briveno.qknbasic.api.base.BaseApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qkn.floatwidget.util.Util;
import com.google.gson.reflect.TypeToken;

import common.Config;
import common.http.entry.Result;
import common.util.SystemUtil;

import java.lang.reflect.Type;
import java.util.HashMap;

public class ResApi extends BaseApi {

	private static ResApi mInstance = null;

	public ResApi(Context context) {
		super(context);
	}

	/**
	 * Only the first call creates the instance; later calls return it and their context argument
	 * is not used.
	 */
	public static ResApi getInstance(Context context) {
		if (mInstance == null)
			mInstance = new ResApi(context);
		return mInstance;
	}

	public void clientbynick(String nickname, String password, String mobile, final ResultCallback<User> callback) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("nickname", nickname);
		params.put("password", password);
		params.put("mobile", mobile);
		params.put("clientid", Config.client_id);
		params.put("deviceid", SystemUtil.getIMEI(mContext));
		// Numeric values such as the SDK level and the version code become strings by
		// concatenation with "".
		params.put("sdk", SystemUtil.getSdkversion() + "");
		params.put("phonename", SystemUtil.getPhoneName());
		params.put("versioncode", SystemUtil.getVersionCode(mContext) + "");
		params.put("network", Util.getNetwork(mContext));

		Type resultype = new TypeToken<Result<User>>() {}.getType();
		// Uses the Post overload with a leading int argument, unlike the other calls in these
		// classes.
		Post(1, "/reg/clientbynick", params, resultype, new ResultCallback<User>() {

			@Override
			public void onEntitySuccess(Result<User> result) {
				callback.onEntitySuccess(result);
			}

			@Override
			public void onEntityError(Result<User> result) {
				callback.onEntityError(result);
			}

			@Override
			public void onException(Result<User> e) {
				callback.onException(e);
			}
		});
	}

}
