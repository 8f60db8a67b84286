/*
 * Wraps the server's notice endpoints in one shared client. Each public method packs its arguments
 * into a string map, builds a Gson type for the Result payload it expects, and hands both to the
 * inherited Post with an endpoint path. The reply reaches the caller only through an inline
 * ResultCallback that relays success, error and exception unchanged, so callers see exactly what
 * Post delivers. No state is kept besides the cached instance, so the requests are independent and
 * can be issued in any order.
 */
package com.briveno.qknbasic.api;

import android.content.Context;

import com.briveno.qknbasic.api.base.BaseApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Ignore;
import com.briveno.qknbasic.api.entity.MessageCnt;
import com.briveno.qknbasic.api.entity.Notice;
import com.briveno.qknbasic.api.entity.Page;
import com.google.gson.reflect.TypeToken;

import common.http.entry.Result;

import java.lang.reflect.Type;
import java.util.HashMap;

public class NoticeApi extends BaseApi {

	/**
	 * Filled lazily by getInstance and never reset, so the Context given on the first call stays
	 * in use for the life of the process.
	 */
	private static NoticeApi mInstance = null;

	public NoticeApi(Context context) {
		super(context);
	}
	
	public static NoticeApi getInstance(Context context){
		// The check has no locking, and once the instance exists every later context argument is
		// ignored.
		if (mInstance == null) {
			mInstance = new NoticeApi(context);
		}
		return mInstance;
	}
	
	
	/**
	 * 圈子消息列表
	 * @param start_id
	 * @param size
	 * @param callback
	 */
	public void feedsNoticelist(int start_id,int size,final ResultCallback<Page<Notice>> callback){
		// The ints become strings by concatenation, so a start_id of 0 and a size of 20 are sent
		// as "0" and "20".
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("start_id", start_id+"");
		params.put("size", size+"");
		
		// The anonymous TypeToken subclass keeps the full generic type Result<Page<Notice>>, which
		// a plain class literal would lose to erasure; Post receives this Type to describe the
		// reply.
		final Type mType = new TypeToken<Result<Page<Notice>>>() {}.getType();
		// The inline callback only forwards each of the three outcomes, so the caller's callback
		// must be non-null or the first reply to arrive would throw a NullPointerException.
		Post("/notice/feedsnoticelist", params, mType,
				new ResultCallback<Page<Notice>>() {

					@Override
					public void onEntitySuccess(Result<Page<Notice>> e) {
						callback.onEntitySuccess(e);
					}

					@Override
					public void onEntityError(Result<Page<Notice>> e) {
						callback.onEntityError(e);
					}

					@Override
					public void onException(Result<Page<Notice>> e) {
						callback.onException(e);
					}
				});
	}
	
	/**
	 * 通知列表
	 * @param start_id
	 * @param callback
	 */
	public void noticeList(String start_id, final ResultCallback<Page<Notice>> callback){
		HashMap<String, String > params = new HashMap<String, String>();
		// The page size is fixed at 20 here, unlike feedsNoticelist, where the caller chooses it.
		// start_id is a String and is passed through as given, null included.
		params.put("size", "20");
		params.put("start_id", start_id);
		
		final Type mType = new TypeToken<Result<Page<Notice>>>() {}.getType();
		Post("/notice/noticelist", params, mType,
				new ResultCallback<Page<Notice>>() {

					@Override
					public void onEntitySuccess(Result<Page<Notice>> e) {
						callback.onEntitySuccess(e);
					}

					@Override
					public void onEntityError(Result<Page<Notice>> e) {
						callback.onEntityError(e);
					}

					@Override
					public void onException(Result<Page<Notice>> e) {
						callback.onException(e);
					}
				});
	}
	
	/**
	 * 通知申请列表
	 * @param page
	 * @param types
	 * @param callback
	 */
	public void applyList(String page,String types, final ResultCallback<Page<Notice>> callback){
		HashMap<String, String > params = new HashMap<String, String>();
		// This list pages by page number rather than by a start id, and the types argument is sent
		// under the singular key "type".
		params.put("page", page);
		params.put("type", types);
		
		final Type mType = new TypeToken<Result<Page<Notice>>>() {}.getType();
		Post("/notice/applylist", params, mType,
				new ResultCallback<Page<Notice>>() {

					@Override
					public void onEntitySuccess(Result<Page<Notice>> e) {
						callback.onEntitySuccess(e);
					}

					@Override
					public void onEntityError(Result<Page<Notice>> e) {
						callback.onEntityError(e);
					}

					@Override
					public void onException(Result<Page<Notice>> e) {
						callback.onException(e);
					}
				});
	}
	
	/**
	 * 通知圈子申请
	 * @param id
	 * @param status
	 * @param callback
	 */
	public void circleApply(String id,String status, final ResultCallback<Void> callback){
		HashMap<String, String > params = new HashMap<String, String>();
		params.put("id", id);
		// status is forwarded verbatim. The expected type is Result<Void>, so success carries no
		// typed payload.
		params.put("status", status);
		
		final Type mType = new TypeToken<Result<Void>>() {}.getType();
		Post("/notice/circleapply", params, mType,
				new ResultCallback<Void>() {

					@Override
					public void onEntitySuccess(Result<Void> e) {
						callback.onEntitySuccess(e);
					}

					@Override
					public void onEntityError(Result<Void> e) {
						callback.onEntityError(e);
					}

					@Override
					public void onException(Result<Void> e) {
						callback.onException(e);
					}
				});
	}
	
	/**
	 * 通知好友申请
	 * @param id
	 * @param status
	 * @param callback
	 */
	public void friendApply(String id, String status, final ResultCallback<Void> callback){
		HashMap<String, String > params = new HashMap<String, String>();
		params.put("id", id);
		// This has the same request shape as circleApply and differs only in the path, so both
		// take an id and a status string.
		params.put("status", status);
		
		final Type mType = new TypeToken<Result<Void>>() {}.getType();
		Post("/notice/friendapply", params, mType,
				new ResultCallback<Void>() {

					@Override
					public void onEntitySuccess(Result<Void> e) {
						callback.onEntitySuccess(e);
					}

					@Override
					public void onEntityError(Result<Void> e) {
						callback.onEntityError(e);
					}

					@Override
					public void onException(Result<Void> e) {
						callback.onException(e);
					}
				});
	}
	
	/**
	 * 忽略通知
	 * @param ids
	 * @param types
	 * @param callback
	 */
	public void ignore(String ids,String types,final ResultCallback<Ignore> callback){
		HashMap<String, String > params = new HashMap<String, String>();
		// ids is sent as one string value, so any list of ids must be joined before the call.
		// types goes under the key "type", as in applyList.
		params.put("ids", ids);
		params.put("type", types);
		
		final Type mType = new TypeToken<Result<Ignore>>() {}.getType();
		Post("/notice/ignore", params, mType,
				new ResultCallback<Ignore>() {

					@Override
					public void onEntitySuccess(Result<Ignore> e) {
						callback.onEntitySuccess(e);
					}

					@Override
					public void onEntityError(Result<Ignore> e) {
						callback.onEntityError(e);
					}

					@Override
					public void onException(Result<Ignore> e) {
						callback.onException(e);
					}
				});
	}
	
	/**
	 * 消息总数
	 * @param callback
	 */
	public void cnt(final ResultCallback<MessageCnt> callback){
		// The map stays empty, so the request carries no arguments of its own, and the reply is
		// parsed as MessageCnt.
		HashMap<String, String > params = new HashMap<String, String>();
		
		final Type mType = new TypeToken<Result<MessageCnt>>() {}.getType();
		Post("/notice/cnt", params, mType,
				new ResultCallback<MessageCnt>() {

					@Override
					public void onEntitySuccess(Result<MessageCnt> e) {
						callback.onEntitySuccess(e);
					}

					@Override
					public void onEntityError(Result<MessageCnt> e) {
						callback.onEntityError(e);
					}

					@Override
					public void onException(Result<MessageCnt> e) {
						callback.onException(e);
					}
				});
	} 

}
