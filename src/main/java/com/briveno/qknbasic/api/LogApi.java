/*
 * Reports client events to the server's log paths. Each method gathers device details from
 * SystemUtil and the network state from Util, adds the caller's values, and passes the map to the
 * inherited Post. The result type is Result<Void>, since these replies carry no data to read.
 * shareToWechat drops every outcome, while the other methods forward each outcome to the caller's
 * callback unchanged. A lazily created static field holds the shared instance.
 */
package com.briveno.qknbasic.api;

import android.content.Context;

import com.briveno.qknbasic.api.base.BaseApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qkn.floatwidget.util.Util;
import com.google.gson.reflect.TypeToken;

import common.http.entry.Result;
import common.util.SystemUtil;

import java.lang.reflect.Type;
import java.util.HashMap;

public class LogApi extends BaseApi {
	/**
	 * Set on the first getInstance call; Contexts passed to later calls are ignored.
	 */
	private static LogApi mInstance = null;

	public LogApi(Context context) {
		super(context);
	}

	public static LogApi getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new LogApi(context);
		}
		return mInstance;
	}

	/**
	 * The inner callbacks are empty, so the caller learns neither success nor failure of the share
	 * report.
	 */
	public void shareToWechat(String threadid) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("versioncode",
				SystemUtil.getVersionCode(mContext) + "");
		param.put("phonename", SystemUtil.getPhoneName());
		param.put("threadid", threadid);
		Type type = new TypeToken<Result<Void>>() {
		}.getType();
		Post("/log/sharetowechat", param, type,
				new ResultCallback<Void>() {
					@Override
					public void onEntitySuccess(Result<Void> result) {
					}

					@Override
					public void onEntityError(Result<Void> result) {
					}

					@Override
					public void onException(Result<Void> e) {
					}
				});
	}

	public void clientInit(String userId, String token,
			final ResultCallback<Void> callback) {
		HashMap<String, String> param = new HashMap<String, String>();
		// deviceid, sdk, phonename, versioncode and network are the same five device fields that
		// event sends.
		param.put("deviceid", SystemUtil.getIMEI(mContext));
		param.put("sdk", SystemUtil.getSdkversion() + "");
		param.put("phonename", SystemUtil.getPhoneName());
		param.put("versioncode", SystemUtil.getVersionCode(mContext) + "");
		param.put("network", Util.getNetwork(mContext));
		param.put("userid", userId);
		param.put("token", token);
		Type type = new TypeToken<Result<Void>>() {
		}.getType();
		Post("/log/clientinit", param, type, new ResultCallback<Void>() {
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
	 * Sends the same fields as clientInit plus one fixed event value.
	 */
	public void event(String userId, String token,
			final ResultCallback<Void> callback) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("deviceid", SystemUtil.getIMEI(mContext));
		param.put("sdk", SystemUtil.getSdkversion() + "");
		param.put("phonename", SystemUtil.getPhoneName());
		param.put("versioncode", SystemUtil.getVersionCode(mContext) + "");
		param.put("network", Util.getNetwork(mContext));
		param.put("userid", userId);
		param.put("token", token);
		// The event name is a constant, so this method always reports the same event.
		param.put("event", "dau");
		Type type = new TypeToken<Result<Void>>() {
		}.getType();
		Post("/log/event", param, type, new ResultCallback<Void>() {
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
	 * Caller-filled request data for download; the fields have no defaults, so any left unset stay
	 * null.
	 */
	public static class ParamDownload {
		public String userid;
		public String type;
		public String circleid;
		public String gameid;
		public String versioncode;
		public String phonename;
	}

	public void download(ParamDownload param,
			final ResultCallback<Void> callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", param.userid);
		params.put("type", param.type);
		params.put("circleid", param.circleid);
		params.put("gameid", param.gameid);
		// versioncode and phonename are read from the device here, not from the matching fields of
		// param.
		params.put("versioncode", SystemUtil.getVersionCode(mContext) + "");
		params.put("phonename", SystemUtil.getPhoneName());

		Type type = new TypeToken<Result<Void>>() {
		}.getType();
		Post("/log/download", params, type, new ResultCallback<Void>() {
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
