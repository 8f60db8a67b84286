/*
 * Each method packs its arguments into a map with the fixed terminal "aphone-ng". It builds the
 * Gson type of the Result wrapper so that BaseApi's Post can parse the reply. It then relays
 * success, error or exception unchanged to the caller's callback. One shared instance is used
 * through getInstance.
 */
package com.briveno.qknbasic.api;

import android.content.Context;

import com.briveno.qknbasic.api.base.BaseApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.AppInfo;
import com.briveno.qknbasic.api.entity.Page;
import com.google.gson.reflect.TypeToken;

import common.http.entry.Result;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * Client for the "/app" endpoints: recommended games, game search and a game's details.
 */
public class AppApi extends BaseApi {
	public AppApi(Context context) {
		super(context);
	}

	private static AppApi mInstance = null;

	/**
	 * Creates the instance lazily on the first call, using that caller's context. Later calls get
	 * the same object, and the context they pass is not used.
	 */
	public static AppApi getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new AppApi(context);
		}
		return mInstance;
	}

	/**
	 * 推荐游戏
	 * 
	 * @param size
	 *            条数
	 * @param type
	 *            类型
	 */
	public void recommend(String size, String type, final ResultCallback<List<AppInfo>> callback) {
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("size", size);
		args.put("type", type);
		args.put("terminal", "aphone-ng");
		// The anonymous TypeToken subclass keeps the full generic type, List<AppInfo> inside
		// Result, which erasure would otherwise drop before Gson parses the reply.
		Type t = new TypeToken<Result<List<AppInfo>>>() {
		}.getType();
		// The wrapper adds nothing: each of the three outcomes goes straight to the caller's
		// callback.
		Post("/app/recommend", args, t, new ResultCallback<List<AppInfo>>() {

			@Override
			public void onEntitySuccess(Result<List<AppInfo>> result) {
				callback.onEntitySuccess(result);
			}

			@Override
			public void onEntityError(Result<List<AppInfo>> result) {
				callback.onEntityError(result);
			}

			@Override
			public void onException(Result<List<AppInfo>> e) {
				callback.onException(e);
			}
		});
	}

	/**
	 * 搜索游戏
	 * 
	 * @param key
	 *            游戏名
	 * @param page
	 *            页码，空为第一页
	 */
	public void search(String key, String page, final ResultCallback<Page<AppInfo>> callback) {
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("key", key);
		// The page value is sent exactly as given, including an empty string.
		args.put("page", page);
		args.put("terminal", "aphone-ng");
		// The search answer parses as a Page of AppInfo, unlike recommend's plain list.
		Type t = new TypeToken<Result<Page<AppInfo>>>() {
		}.getType();
		Post("/app/search", args, t, new ResultCallback<Page<AppInfo>>() {

			@Override
			public void onEntitySuccess(Result<Page<AppInfo>> result) {
				callback.onEntitySuccess(result);
			}

			@Override
			public void onEntityError(Result<Page<AppInfo>> result) {
				callback.onEntityError(result);
			}

			@Override
			public void onException(Result<Page<AppInfo>> e) {
				callback.onException(e);
			}
		});
	}

	/**
	 * 游戏详情
	 */
	public void detail(String appid, final ResultCallback<AppInfo> callback) {
		HashMap<String, String> args = new HashMap<String, String>();
		// The only argument besides the terminal is appid. The reply parses as a single AppInfo.
		args.put("appid", appid);
		args.put("terminal", "aphone-ng");
		Type t = new TypeToken<Result<AppInfo>>() {
		}.getType();
		Post("/app/detail", args, t, new ResultCallback<AppInfo>() {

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
