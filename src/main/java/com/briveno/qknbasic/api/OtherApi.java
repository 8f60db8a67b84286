/*
 * Covers accounts linked to third-party services: binding and unbinding a service, listing friends
 * found through it, sending an invite, and submitting contacts. Each method copies its inputs into
 * a string map, pairs an endpoint path with a Gson type for the Result it expects, and calls the
 * inherited Post. The callback it passes relays each outcome unchanged to the caller's callback.
 * Two nested parameter classes group the fields for bind and for the friend listing, while the
 * other methods take plain strings.
 */
package com.briveno.qknbasic.api;

import android.content.Context;

import com.briveno.qknbasic.api.base.BaseApi;
import com.briveno.qknbasic.api.base.ParamPage;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Ids;
import com.briveno.qknbasic.api.entity.OtherUser;
import com.briveno.qknbasic.api.entity.Page;
import com.google.gson.reflect.TypeToken;

import common.Config;
import common.http.entry.Result;

import java.lang.reflect.Type;
import java.util.HashMap;

public class OtherApi extends BaseApi {
	/**
	 * Built lazily by getInstance. Later context arguments are ignored, so the first Context stays
	 * in use.
	 */
	private static OtherApi mInstance = null;
	/**
	 * Extends Config, but bind reads only the three fields declared here.
	 */
	public static class ParamBind extends Config {
		public String other_type;
		public String other_openid;
		public String other_token;
	}
	
	public static class ParamOauthFriend extends ParamPage {
		public String other_token;
		public String other_openid;
		public String other_type;
		public String type;
		/**
		 * This field hides the size field that ParamPage supplies, which PKApi.ParamList relies
		 * on. oauthFriend reads size through a ParamOauthFriend reference, so it sends "200"
		 * unless this field is changed, whatever the inherited field holds.
		 */
		public String size = "200";
	}
	
	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public OtherApi(Context context) {
		super(context);
	}

	/**
	 * 单例方法，用于返回类的唯一实例
	 * 
	 * @param context
	 * @return 该类的唯一实例
	 */
	public static OtherApi getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new OtherApi(context);
		}
		return mInstance;
	}
	
	/**
	 * 绑定第三方账号
	 * 
	 * @param param
	 * @param callback
	 */
	public void bind(ParamBind param, final ResultCallback<Void> callback) {
		// Unset fields go into the map as null values rather than being left out.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("other_type", param.other_type);
		params.put("other_openid", param.other_openid);
		params.put("other_token", param.other_token);
		
		final Type mType = new TypeToken<Result<Void>>() {}.getType();
		Post("/other/bind", params, mType, new ResultCallback<Void>() {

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
	 * Only the service type is sent; the openid and token given to bind are not repeated here.
	 */
	public void unbind(String other_type, final ResultCallback<Void> callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("other_type", other_type);
		
		final Type mType = new TypeToken<Result<Void>>() {}.getType();
		Post("/other/unbind", params, mType, new ResultCallback<Void>() {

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
	
	public void oauthFriend(ParamOauthFriend param, final ResultCallback<Page<OtherUser>> callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		// type and other_type are separate keys, and both are put into the map even when one of
		// them is null.
		params.put("other_token", param.other_token);
		params.put("other_openid", param.other_openid);
		params.put("other_type", param.other_type);
		params.put("type", param.type);
		// page is inherited from ParamPage, while size on the next line is the hiding field
		// declared in ParamOauthFriend.
		params.put("page", param.page);
		params.put("size", param.size);
		
		final Type mType = new TypeToken<Result<Page<OtherUser>>>() {}.getType();
		Post("/other/oauthfriend", params, mType, new ResultCallback<Page<OtherUser>>() {

			@Override
			public void onEntitySuccess(Result<Page<OtherUser>> e) {
				callback.onEntitySuccess(e);
			}

			@Override
			public void onEntityError(Result<Page<OtherUser>> e) {
				callback.onEntityError(e);
			}

			@Override
			public void onException(Result<Page<OtherUser>> e) {
				callback.onException(e);
			}
		});
	}
	
	/**
	 * Both values are sent as given. The expected type is Result<Void>, so success carries no
	 * typed payload.
	 */
	public void invite(String other_type,String other_nickname, final ResultCallback<Void> callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("other_type", other_type);
		params.put("other_nickname", other_nickname);
		
		final Type mType = new TypeToken<Result<Void>>() {}.getType();
		Post("/other/invite", params, mType, new ResultCallback<Void>() {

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

	public void contact(String contact, final ResultCallback<Ids> callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The whole contact data travels as one string value, and the reply is parsed as Ids.
		params.put("contact", contact);
		
		final Type mType = new TypeToken<Result<Ids>>() {}.getType();
		Post("/other/contact", params, mType, new ResultCallback<Ids>() {

			@Override
			public void onEntitySuccess(Result<Ids> e) {
				callback.onEntitySuccess(e);
			}

			@Override
			public void onEntityError(Result<Ids> e) {
				callback.onEntityError(e);
			}

			@Override
			public void onException(Result<Ids> e) {
				callback.onException(e);
			}
		});
	}
}
