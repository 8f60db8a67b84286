/*
 * Builds the login and registration requests. Password tokens and automatic registration go
 * through the numbered Post overload with a server path, while the WeChat exchange goes through
 * Post_2 with a full URL taken from its parameter object. Both token and autoReg attach the same
 * device fields, read through SystemUtil and Util from the cached instance's Context. The
 * parameter classes carry defaults, so callers fill in only what varies.
 */
package com.briveno.qknbasic.api;

import android.content.Context;

import com.briveno.qknbasic.api.base.BaseApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.base.ResultCallback_NoT;
import com.briveno.qknbasic.api.entity.Token;
import com.briveno.qkn.floatwidget.util.Util;
import com.google.gson.reflect.TypeToken;

import common.Config;
import common.http.entry.Result;
import common.util.SystemUtil;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;

public class Oauth2Api extends BaseApi {
	/**
	 * Set by the first getInstance call and reused afterwards, so it holds whichever Context that
	 * call supplied.
	 */
	private static Oauth2Api mInstance = null;

	/**
	 * The defaults are read when an object is created, so changing Config afterwards does not
	 * affect objects that already exist. username and password start as null.
	 */
	public static class ParamToken {
		public String client_id = Config.client_id;
		public String client_secret = Config.client_secret;
		public String grant_type = "password";
		public String username;
		public String password;

		/**
		 * This value is encoded once, here, and token sends the encoded string as it is.
		 */
		public String redirect_uri = URLEncoder.encode("http://www.redirect.example");
	}
	/**
	 * grant_type is the only field with a default. url must be a complete address, because
	 * wechat_login posts straight to it.
	 */
	public static class ParamWechatToken{
		public String url;
		public String appid;
		public String secret;
		public String grant_type = "authorization_code";
		public String code;
	}
	


	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public Oauth2Api(Context context) {
		super(context);
	}

	/**
	 * 单例方法，用于返回类的唯一实例
	 * 
	 * @param context
	 * @return 该类的唯一实例
	 */
	public static Oauth2Api getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new Oauth2Api(context);
		}
		return mInstance;
	}
	
	/**
	 * 获取授权
	 * 
	 * @param callback
	 *            回调方法
	 */
	public void token(ParamToken param,final ResultCallback<Token> callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("client_id", param.client_id);
		params.put("client_secret", param.client_secret);
		params.put("grant_type", param.grant_type);
		params.put("username", param.username);
		params.put("password", param.password);
		params.put("redirect_uri", param.redirect_uri);
		// The device fields come from readers given mContext, which is set by the constructor, so
		// they use the Context of the first getInstance call.
		params.put("deviceid", SystemUtil.getIMEI(mContext));
		params.put("sdk", SystemUtil.getSdkversion() + "");
		params.put("phonename", SystemUtil.getPhoneName());
		params.put("versioncode",SystemUtil.getVersionCode(mContext)+"");
		params.put("network", Util.getNetwork(mContext));
		
		final Type mType = new TypeToken<Result<Token>>() {}.getType();
		Post(1, "/oauth2/token", params, mType, new ResultCallback<Token>() {

			@Override
			public void onEntitySuccess(Result<Token> e) {
				callback.onEntitySuccess(e);
			}

			@Override
			public void onEntityError(Result<Token> e) {
				callback.onEntityError(e);
			}

			@Override
			public void onException(Result<Token> e) {
				callback.onException(e);
			}
		});
	}
	
	/**
	 * 自动注册
	 * 
	 * @param callback
	 *            回调方法
	 */
	public void autoReg(ParamToken param,final ResultCallback<Token> callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Only client_id is read from param, so username, password and the other ParamToken fields
		// are not sent. The client id goes out twice, from param under "client_id" and from Config
		// under "clientid"; the two differ only if the caller changed param.client_id.
		params.put("channel", Config.channel);
		params.put("client_id", param.client_id);
		params.put("clientid", Config.client_id);
		params.put("deviceid", SystemUtil.getIMEI(mContext));
		params.put("sdk", SystemUtil.getSdkversion() + "");
		params.put("phonename", SystemUtil.getPhoneName());
		params.put("versioncode",SystemUtil.getVersionCode(mContext)+"");
		params.put("network", Util.getNetwork(mContext));
		
		final Type mType = new TypeToken<Result<Token>>() {}.getType();
		Post(1, "/reg/autoreg", params, mType, new ResultCallback<Token>() {

			@Override
			public void onEntitySuccess(Result<Token> e) {
				callback.onEntitySuccess(e);
			}

			@Override
			public void onEntityError(Result<Token> e) {
				callback.onEntityError(e);
			}

			@Override
			public void onException(Result<Token> e) {
				callback.onException(e);
			}
		});
	}
	
	public void wechat_login(ParamWechatToken param,final ResultCallback_NoT<Token> callback) {
		// The target address comes entirely from the parameter object instead of a path joined by
		// BaseApi.
		String url = param.url;
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("code", param.code);
		params.put("appid", param.appid);
		params.put("secret", param.secret);
		params.put("grant_type", param.grant_type);
		
		// The type is bare Token, not Result<Token>, so the reply is parsed straight into Token
		// and ResultCallback_NoT hands it over without a Result wrapper.
		final Type mType = new TypeToken<Token>() {}.getType();
		Post_2(2, url, params, mType, new ResultCallback_NoT<Token>() {

			@Override
			public void onEntitySuccess(Token e) {
				callback.onEntitySuccess(e);
			}

			@Override
			public void onEntityError(Token err) {
				callback.onEntityError(err);
			}

			@Override
			public void onException(Token e) {
				callback.onException(e);
			}
		});
	}

}
