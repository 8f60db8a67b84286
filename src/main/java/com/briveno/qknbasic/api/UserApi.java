/*
 * Wraps the user-account endpoints: profile lookup and search, profile edit with an image upload,
 * account and code checks, push and device settings, logout, QR generation, check-in, tag and game
 * lists, and recommendations. Most methods follow one pattern. They fill a map of string
 * arguments, build a Gson Type for Result<T>, call the inherited Post and forward each callback
 * outcome unchanged. edit is the exception: it builds a separate common.http.api.BaseApi and calls
 * PostMult to send a File with progress reports through an IApiProCallback. ParamEdit is the
 * mutable holder edit reads, and instances are shared through the static getInstance.
 */
package com.briveno.qknbasic.api;

import android.accounts.Account;
import android.content.Context;

import com.briveno.qknbasic.api.base.BaseApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.OffLineSet;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qkn.floatwidget.util.Util;
import com.google.gson.reflect.TypeToken;

import common.http.IApiProCallback;
import common.http.entry.Result;
import common.util.SystemUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;

public class UserApi extends BaseApi {
	public UserApi(Context context) {
		super(context);
	}

	private static UserApi mInstance = null;

	/**
	 * The first call fixes the instance and its Context, and later calls return that same object
	 * whatever Context they pass.
	 */
	public static UserApi getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new UserApi(context);
		}
		return mInstance;
	}

	/**
	 * 请求我的信息
	 * 
	 * @param callback
	 */
	public void me(final ResultCallback<User> callback) {
		// The map stays empty, so /user/me is posted with no form arguments.
		final HashMap<String, String> args = new HashMap<String, String>();
		Type type = new TypeToken<Result<User>>() {
		}.getType();

		Post("/user/me", args, type, new ResultCallback<User>() {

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

	/**
	 * 获取用户信息
	 * 
	 * @param userid
	 *            用户ID 如果传则根据id 获取
	 * @param nickname
	 *            昵称，如果传则根据昵称获取 昵称，id 需要传其一，都不传则获取自己信息
	 * @param types
	 *            约定过的类型
	 * @param callback
	 */
	public void info(String userid, String nickname, String types,
			final ResultCallback<User> callback) {
		final HashMap<String, String> args = new HashMap<String, String>();

		// userid and nickname are both stored even when null. The doc comment says one of them
		// selects the user, and leaving both out returns the caller's own profile.
		args.put("userid", userid);
		args.put("nickname", nickname);
		// The parameter named types is sent under the key "type".
		args.put("type", types);

		Type type = new TypeToken<Result<User>>() {
		}.getType();

		Post("/user/info", args, type, new ResultCallback<User>() {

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

	/**
	 * 获取用户搜索列表
	 * 
	 * @param page
	 *            页号
	 * @param keywords
	 *            关键词
	 * @param types
	 *            默认0 0:最新注册 1:最新登陆
	 * @param callback
	 */
	public void search(String page, String keywords, String types,
			final ResultCallback<Page<User>> callback) {
		final HashMap<String, String> args = new HashMap<String, String>();

		// page, keywords and types are passed as given Strings, and types again goes under the key
		// "type".
		args.put("page", page);
		args.put("keywords", keywords);
		args.put("type", types);

		Type type = new TypeToken<Result<Page<User>>>() {
		}.getType();

		Post("/user/search", args, type, new ResultCallback<Page<User>>() {

			@Override
			public void onEntitySuccess(Result<Page<User>> result) {
				callback.onEntitySuccess(result);
			}

			@Override
			public void onEntityError(Result<Page<User>> result) {
				callback.onEntityError(result);
			}

			@Override
			public void onException(Result<Page<User>> e) {
				callback.onException(e);
			}
		});
	}

	/**
	 * Sends the profile fields plus one image file as a multipart request. Upload progress reaches
	 * the caller through onProgress, and the result through onSuccess or onError.
	 */
	public void edit(ParamEdit param, final IApiProCallback<User> callback) {
		final HashMap<String, String> args = new HashMap<String, String>();

		// The terminal key carries the fixed value "aphone-ng" on every edit request.
		args.put("terminal", "aphone-ng");
		// The optional fields are put in without checks, so any field left null in param becomes a
		// null entry in the map.
		args.put("sex", param.sex);// 性别【可选】
		args.put("birthday", param.birthday);// 生日【可选】
		args.put("cityid", param.cityid);// 城市【可选】
		args.put("intro", param.intro);// 个人简介【可选】
		args.put("nickname", param.nickname);// 昵称【可选】
		args.put("password", param.password);// 密码【可选】
		File file = null;

		// Only type 0 picks the avatar, and any other value picks the cover. For example, type=1
		// sends param.cover_client with fileName "cover_client", and type=0 sends param.avatar
		// with fileName "avatar".
		if (param.type == 0) {
			file = param.avatar;
			args.put("fileName", "avatar");
		} else {
			file = param.cover_client;
			args.put("fileName", "cover_client");
		}

		Type type = new TypeToken<Result<User>>() {
		}.getType();

		// A new common.http.api.BaseApi is made from mContext on each call, because the upload
		// uses its PostMult rather than the inherited Post.
		common.http.api.BaseApi baseApi = new common.http.api.BaseApi(mContext);

		// Each of the three IApiProCallback methods, onSuccess, onError and
		// onProgress(bytesWritten, totalSize), is forwarded to the caller's callback unchanged.
		baseApi.PostMult("/user/edit", file, args, type,
				new IApiProCallback<User>() {

					@Override
					public void onSuccess(Result<User> obj) {
						callback.onSuccess(obj);
					}

					@Override
					public void onError(Result<User> err) {
						callback.onError(err);
					}

					@Override
					public void onProgress(int bytesWritten, int totalSize) {
						callback.onProgress(bytesWritten, totalSize);
					}

				});
	}

	/**
	 * Sends one account value. The reply parses into android.accounts.Account, the same type
	 * checkcode uses.
	 */
	public void setaccount(String account,
			final ResultCallback<Account> callback) {
		final HashMap<String, String> args = new HashMap<String, String>();
		args.put("account", account);// 账号

		Type type = new TypeToken<Result<Account>>() {
		}.getType();

		Post("/user/setaccount", args, type, new ResultCallback<Account>() {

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
	 * 验证码
	 * 
	 * @param account
	 * @param code
	 * @param callback
	 */
	public void checkcode(String account, String code,
			final ResultCallback<Account> callback) {
		// Posts the account and the code together so the server can check the code for that
		// account.
		final HashMap<String, String> args = new HashMap<String, String>();
		args.put("account", account);// 账号
		args.put("code", code);// 验证码

		Type type = new TypeToken<Result<Account>>() {
		}.getType();

		Post("/user/checkcode", args, type, new ResultCallback<Account>() {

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
	 * 设置离线消息接口
	 * 
	 * @param notice_disable
	 *            接口类型默认0 0：为不接收离线消息，其他为接收
	 * @param callback
	 */

	public void pushdisable(String notice_disable,
			final ResultCallback<OffLineSet> callback) {
		// The value is sent as given. The doc comment says "0" turns offline messages off and any
		// other value turns them on.
		final HashMap<String, String> args = new HashMap<String, String>();
		args.put("notice_disable", notice_disable);

		Type type = new TypeToken<Result<OffLineSet>>() {
		}.getType();

		Post("/user/pushdisable", args, type, new ResultCallback<OffLineSet>() {

			@Override
			public void onEntitySuccess(Result<OffLineSet> result) {
				callback.onEntitySuccess(result);
			}

			@Override
			public void onEntityError(Result<OffLineSet> result) {
				callback.onEntityError(result);
			}

			@Override
			public void onException(Result<OffLineSet> e) {
				callback.onException(e);
			}
		});
	}

	/**
	 * 用户举报接口
	 * 
	 * @param userid
	 *            用户id
	 * @param callback
	 */
	public void report(String userid, final ResultCallback<Void> callback) {
		// Only the reported user's id is sent, and the Void result carries no payload.
		final HashMap<String, String> args = new HashMap<String, String>();
		args.put("userid", userid);// 用户id

		Type type = new TypeToken<Result<Void>>() {
		}.getType();

		Post("/user/report", args, type, new ResultCallback<Void>() {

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
	 * 客户端上传用户设备的devicetoken
	 * 
	 * @param devicetoken
	 * @param callback
	 */

	public void setdevicetoken(String devicetoken,
			final ResultCallback<Void> callback) {
		// The token string is sent unchanged under the key devicetoken.
		final HashMap<String, String> args = new HashMap<String, String>();
		args.put("devicetoken", devicetoken);

		Type type = new TypeToken<Result<Void>>() {
		}.getType();

		Post("/user/setdevicetoken", args, type, new ResultCallback<Void>() {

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
	 * 退出登录
	 * 
	 * @param callback
	 */
	public void logout(final ResultCallback<Void> callback) {

		// Like me, logout posts an empty argument map.
		final HashMap<String, String> args = new HashMap<String, String>();

		Type type = new TypeToken<Result<Void>>() {
		}.getType();

		Post("/user/logout", args, type, new ResultCallback<Void>() {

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
	 * 生成二维码
	 * 
	 * @param callback
	 */
	public void generateqr(final ResultCallback<String> callback) {

		// The reply payload is parsed as a plain String instead of an entity.
		final HashMap<String, String> args = new HashMap<String, String>();

		Type type = new TypeToken<Result<String>>() {
		}.getType();

		Post("/user/generateqr", args, type, new ResultCallback<String>() {

			@Override
			public void onEntitySuccess(Result<String> result) {
				callback.onEntitySuccess(result);
			}

			@Override
			public void onEntityError(Result<String> result) {
				callback.onEntityError(result);
			}

			@Override
			public void onException(Result<String> e) {
				callback.onException(e);
			}
		});
	}

	/**
	 * 手机签到
	 * 
	 * @param callback
	 */

	public void checkin(final ResultCallback<User> callback) {
		// The device details are read when the call runs. The int values from getSdkversion and
		// getVersionCode become text, for example 19 becomes "19".
		final HashMap<String, String> args = new HashMap<String, String>();
		args.put("deviceid", SystemUtil.getIMEI(mContext));
		args.put("sdk", SystemUtil.getSdkversion() + "");
		args.put("phonename", SystemUtil.getPhoneName());
		args.put("versioncode", SystemUtil.getVersionCode(mContext) + "");
		args.put("network", Util.getNetwork(mContext));

		Type type = new TypeToken<Result<User>>() {
		}.getType();

		Post("/user/checkin", args, type, new ResultCallback<User>() {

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

	/**
	 * 修改用户标签
	 * 
	 * @param ids
	 *            标签id
	 * @param callback
	 */
	public void settags(String ids, final ResultCallback<Void> callback) {
		final HashMap<String, String> args = new HashMap<String, String>();
		// ids is sent as one String under the key "ids". Any joining of several ids into that
		// string happens before this call.
		args.put("ids", ids);// 标签id

		Type type = new TypeToken<Result<Void>>() {
		}.getType();

		Post("/user/settags", args, type, new ResultCallback<Void>() {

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
	 * 修改用户游戏
	 * 
	 * @param gameids
	 *            游戏id
	 * @param callback
	 */

	public void setgames(String gameids, final ResultCallback<Void> callback) {
		// setgames, addgames and delgames send the same single gameids key and differ only in the
		// endpoint path.
		final HashMap<String, String> args = new HashMap<String, String>();
		args.put("gameids", gameids);// 游戏id

		Type type = new TypeToken<Result<Void>>() {
		}.getType();

		Post("/user/setgames", args, type, new ResultCallback<Void>() {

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
	 * 添加用户游戏
	 * 
	 * @param gameids
	 *            游戏id
	 * @param callback
	 */

	public void addgames(String gameids, final ResultCallback<Void> callback) {
		final HashMap<String, String> args = new HashMap<String, String>();
		args.put("gameids", gameids);// 游戏id

		Type type = new TypeToken<Result<Void>>() {
		}.getType();

		Post("/user/addgames", args, type, new ResultCallback<Void>() {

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
	 * 删除用户标签
	 * 
	 * @param ids
	 *            标签id
	 * @param callback
	 */

	public void deltags(String ids, final ResultCallback<Void> callback) {
		final HashMap<String, String> args = new HashMap<String, String>();
		args.put("ids", ids);

		Type type = new TypeToken<Result<Void>>() {
		}.getType();

		Post("/user/deltags", args, type, new ResultCallback<Void>() {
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
	 * 删除用户游戏
	 * 
	 * @param gameids
	 *            游戏id
	 * @param callback
	 */
	public void delgames(String gameids, final ResultCallback<Void> callback) {
		final HashMap<String, String> args = new HashMap<String, String>();
		args.put("gameids", gameids);

		Type type = new TypeToken<Result<Void>>() {
		}.getType();

		Post("/user/delgames", args, type, new ResultCallback<Void>() {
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
	 * Sends both the tag ids and the game ids in one request, and the reply is a page of users.
	 */
	public void userdna(String ids, String gameids,
			final ResultCallback<Page<User>> callback) {
		final HashMap<String, String> args = new HashMap<String, String>();
		args.put("ids", ids);
		args.put("gameids", gameids);

		Type type = new TypeToken<Result<Page<User>>>() {
		}.getType();

		Post("/user/dna", args, type, new ResultCallback<Page<User>>() {
			@Override
			public void onEntitySuccess(Result<Page<User>> result) {
				callback.onEntitySuccess(result);
			}

			@Override
			public void onEntityError(Result<Page<User>> result) {
				callback.onEntityError(result);
			}

			@Override
			public void onException(Result<Page<User>> e) {
				callback.onException(e);
			}
		});
	}

	/**
	 * 获取用户推荐列表
	 * 
	 * @param page
	 * @param size
	 *            默认10
	 * @param type
	 *            为0获取无关注推荐 1为标签推荐用户
	 * @param callback
	 */
	public void getUserRecommend(int page, int size, int type,
			final ResultCallback<Page<User>> callback) {
		// All three ints are turned into text. The doc comment says type 0 asks for
		// recommendations without follows and 1 asks for tag-based users.
		final HashMap<String, String> args = new HashMap<String, String>();
		args.put("page", page + "");
		args.put("size", size + "");
		args.put("type", type + "");

		Type typeToke = new TypeToken<Result<Page<User>>>() {
		}.getType();

		Post("/user/recommend", args, typeToke, new ResultCallback<Page<User>>() {

			@Override
			public void onEntitySuccess(Result<Page<User>> entity) {
				callback.onEntitySuccess(entity);
			}

			@Override
			public void onEntityError(Result<Page<User>> err) {
				callback.onEntityError(err);
			}

			@Override
			public void onException(Result<Page<User>> e) {
				callback.onException(e);
			}
		});
	}

	/**
	 * A plain mutable holder that edit reads once per call. type decides which of avatar and
	 * cover_client is uploaded, and the String fields are copied into the form.
	 */
	public static class ParamEdit {
		/**
		 * 0 ： 上传头像 1 ：上传封面
		 */
		public int type;

		/**
		 * 头像文件
		 */
		public File avatar;

		/**
		 * 封面文件
		 */
		public File cover_client;

		/**
		 * 性别
		 */
		public String sex;

		/**
		 * 生日
		 */
		public String birthday;

		/**
		 * 所在城市ID
		 */
		public String cityid;

		/**
		 * 个人介绍
		 */
		public String intro;

		/**
		 * 昵称
		 */
		public String nickname;

		/**
		 * 密码
		 */
		public String password;

	}
}
