/*
 * Groups the app's general server calls: city data, the upgrade check, sending and checking SMS
 * codes, binding a phone, the tag list and ad lists. Each method fills a string map, builds the
 * Gson type of the Result envelope it expects, and posts through an inherited Post, relaying every
 * outcome unchanged to the caller's callback. The SMS, binding and tag calls use a Post overload
 * with a leading 1; the others use the plain one. A single shared instance is created lazily from
 * the first context given.
 */
package com.briveno.qknbasic.api;

import android.content.Context;

import com.briveno.qknbasic.api.base.BaseApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Account;
import com.briveno.qknbasic.api.entity.Forum;
import com.briveno.qknbasic.api.entity.Gtags;
import com.briveno.qknbasic.api.entity.HomeAd;
import com.briveno.qknbasic.api.entity.Mobile;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qknbasic.api.entity.Upgrade;
import com.google.gson.reflect.TypeToken;

import common.Config;
import common.http.entry.CityInfo;
import common.http.entry.Result;
import common.util.SystemUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class CommonApi extends BaseApi {
	/**
	 * Shared instance, set once by the first getInstance call.
	 */
	private static CommonApi mInstance = null;

	public CommonApi(Context context) {
		super(context);
	}

	/**
	 * Builds the instance only while the field is null, so later contexts are ignored.
	 */
	public static CommonApi getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new CommonApi(context);
		}
		return mInstance;
	}

	/**
	 * Fetches the city list with no arguments. The payload is a plain List rather than a Page, so
	 * the TypeToken names List<CityInfo>.
	 */
	public void cityinfo(final ResultCallback<List<CityInfo>> callback) {
		HashMap<String, String> args = new HashMap<String, String>();
		Type type = new TypeToken<Result<List<CityInfo>>>() {
		}.getType();
		Post("/common/cityinfo", args, type,
				new ResultCallback<List<CityInfo>>() {
					@Override
					public void onEntitySuccess(Result<List<CityInfo>> result) {
						callback.onEntitySuccess(result);
					}

					@Override
					public void onEntityError(Result<List<CityInfo>> result) {
						callback.onEntityError(result);
					}

					@Override
					public void onException(Result<List<CityInfo>> e) {
						callback.onException(e);
					}
				});
	}

	/**
	 * Reports this install's version code, SDK level and channel, and decodes the reply as an
	 * Upgrade. The numbers become text by concatenation, so a version code of 35 is sent as "35".
	 */
	public void upgrade(final ResultCallback<Upgrade> callback) {
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("versioncode", SystemUtil.getVersionCode(mContext) + "");
		args.put("terminal", "aphone-ng");
		args.put("sdkversion", SystemUtil.getSdkversion() + "");
		// Config.channel is read when upgrade runs, so it must be set before this call to be
		// reported.
		args.put("channel", Config.channel);
		Type type = new TypeToken<Result<Upgrade>>() {
		}.getType();
		Post("/common/upgrade", args, type, new ResultCallback<Upgrade>() {

			@Override
			public void onEntitySuccess(Result<Upgrade> result) {
				callback.onEntitySuccess(result);
			}

			@Override
			public void onEntityError(Result<Upgrade> result) {
				callback.onEntityError(result);
			}

			@Override
			public void onException(Result<Upgrade> e) {
				callback.onException(e);
			}
		});
	}

	/**
	 * 发送短信验证码
	 * 
	 * @param mobile
	 *            手机号
	 */
	public void sendSmsCode(String mobile, String types,
			final ResultCallback<Account> callback) {
		// Sends the number and the types value, the latter under the key type, and decodes the
		// reply as an Account.
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("mobile", mobile);
		args.put("type", types);
		Type type = new TypeToken<Result<Account>>() {
		}.getType();
		Post(1, "/common/sendsmscode", args, type, new ResultCallback<Account>() {

			@Override
			public void onEntitySuccess(Result<Account> result) {
				callback.onEntitySuccess(result);
			}

			@Override
			public void onEntityError(Result<Account> result) {
				callback.onEntityError(result);
			}

			@Override
			public void onException(Result<Account> e) {
				callback.onException(e);
			}
		});

	}

	/**
	 * Sends the same mobile and type keys as sendSmsCode, plus the entered code, and decodes the
	 * reply as Mobile.
	 */
	public void checksmscode(String mobile, String types, String code,
			final ResultCallback<Mobile> callback) {
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("mobile", mobile);
		args.put("type", types);
		args.put("code", code);
		Type type = new TypeToken<Result<Mobile>>() {
		}.getType();
		Post(1, "/common/checksmscode", args, type, new ResultCallback<Mobile>() {
			@Override
			public void onEntitySuccess(Result<Mobile> result) {
				callback.onEntitySuccess(result);
			}

			@Override
			public void onEntityError(Result<Mobile> result) {
				callback.onEntityError(result);
			}

			@Override
			public void onException(Result<Mobile> e) {
				callback.onException(e);
			}
		});

	}

	/**
	 * Checks a code and binds the mobile to a user in one request. The path keeps its mixed case,
	 * /common/CheckCodeAndBind, unlike the lowercase routes elsewhere.
	 */
	public void CheckCodeAndBind(String mobile, String userid, String code,
			final ResultCallback<Mobile> callback) {
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("mobile", mobile);
		args.put("userid", userid);
		args.put("code", code);
		Type type = new TypeToken<Result<Mobile>>() {
		}.getType();
		Post(1, "/common/CheckCodeAndBind", args, type,
				new ResultCallback<Mobile>() {
					@Override
					public void onEntitySuccess(Result<Mobile> result) {
						callback.onEntitySuccess(result);
					}

					@Override
					public void onEntityError(Result<Mobile> result) {
						callback.onEntityError(result);
					}

					@Override
					public void onException(Result<Mobile> e) {
						callback.onException(e);
					}
				});
	}

	/**
	 * 获得公会标签
	 */
	public void tagslist(final ResultCallback<Page<Gtags>> callback) {
		// Sends an empty argument map to the same path that CircleApi.gtagslist uses there through
		// the plain Post.
		HashMap<String, String> args = new HashMap<String, String>();
		Type type = new TypeToken<Result<Page<Gtags>>>() {
		}.getType();
		Post(1, "/common/tagslist", args, type, new ResultCallback<Page<Gtags>>() {
			@Override
			public void onEntitySuccess(Result<Page<Gtags>> result) {
				callback.onEntitySuccess(result);
			}

			@Override
			public void onEntityError(Result<Page<Gtags>> result) {
				callback.onEntityError(result);
			}

			@Override
			public void onException(Result<Page<Gtags>> e) {
				callback.onException(e);
			}
		});
	}

	/**
	 * Pages through ads for an area code. page and size arrive as strings, so no conversion is
	 * done, unlike CircleApi.recommend.
	 */
	public void getHomeAd(String area_code,String page,String size,final ResultCallback<Page<HomeAd>> callback) {
    	HashMap<String, String> params = new HashMap<String, String>();
    	params.put("area_code", area_code);
    	params.put("page", page);
    	params.put("size", size);
        Type type = new TypeToken<Result<Page<HomeAd>>>(){}.getType();
        Post("/common/ad", params, type,new ResultCallback<Page<HomeAd>>(){
            @Override
            public void onEntitySuccess(Result<Page<HomeAd>> entity) {
            	callback.onEntitySuccess(entity);
            }
            @Override
            public void onEntityError(Result<Page<HomeAd>> err) {
            	callback.onEntityError(err);
            }
            @Override
            public void onException(Result<Page<HomeAd>> e) {
            	callback.onException(e);
            }
        });
	}

	/**
	 * Posts to the same /common/ad path with the same three keys as getHomeAd. The only difference
	 * is that each item is decoded as a Forum instead of a HomeAd, so one response shape is read
	 * through a different entity.
	 */
	public void getForumAd(String area_code,String page,String size, final ResultCallback<Page<Forum>> callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("area_code",area_code);
		params.put("page",page);
		params.put("size",size);
		Type type = new TypeToken<Result<Page<Forum>>>() {
		}.getType();
		Post("/common/ad", params, type, new ResultCallback<Page<Forum>>() {
			@Override
			public void onEntitySuccess(Result<Page<Forum>> entity) {
				callback.onEntitySuccess(entity);
			}
			@Override
			public void onEntityError(Result<Page<Forum>> err) {
				callback.onEntityError(err);
			}
			@Override
			public void onException(Result<Page<Forum>> e) {
				callback.onException(e);
			}
		});
	}

}
