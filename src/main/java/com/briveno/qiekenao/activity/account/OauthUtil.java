/*
 * Completes a third-party sign-in against the app's backend once OauchActivity has stored the
 * provider token and open id through Users. In bind mode toLoginQQ and toLoginSina send them to
 * OtherApi.bind and report through the shared static BindListener; otherwise taskLogin trades them
 * for an app token via Oauth2Api, after which loginListener saves it, sends a client-init log and
 * fetches the user profile. The profile callback starts the chat-server login on a new thread,
 * then sets result 30000 or opens MainActivity and finishes the host, so mContext must be an
 * Activity. bindTypeStr tells the shared bind callback which provider is pending.
 */
package com.briveno.qiekenao.activity.account;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.MainActivity;
import com.briveno.qiekenao.util.Messager;
import com.briveno.qiekenao.util.Users;
import com.briveno.qknbasic.api.LogApi;
import com.briveno.qknbasic.api.Oauth2Api;
import com.briveno.qknbasic.api.OtherApi;
import com.briveno.qknbasic.api.UserApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Token;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qiekenao.ui.widget.LoadingDialog;
import com.briveno.qiekenao.ui.widget.MessageToast;

import common.http.api.XMPPApi;
import common.http.entry.Result;
import common.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class OauthUtil {
	private static final String TAG = OauthUtil.class.getSimpleName();

	/**
	 * Static, so setBindListener on any instance replaces the listener that every instance's
	 * mBindListener calls.
	 */
	private static BindListener mListener = null;

	private Context mContext;

	/**
	 * mBbind is set by each toLogin call; mFromGame changes only through setFromGame and is read
	 * once the profile arrives.
	 */
	private boolean mBbind, mFromGame;

	/**
	 * Set before each request so the shared callbacks know whose token to clear or whose type to
	 * record.
	 */
	private String bindTypeStr = "";

	/**
	 * Created on the first isShowDialog call and reused after that.
	 */
	private LoadingDialog dialog;

	public OauthUtil(Context context) {
		mContext = context;
	}

	/**
	 * A helper working with the given context; the bind listener is shared by all of them.
	 */
	public static OauthUtil getInstance(Context context) {
		return new OauthUtil(context);
	}

	public void setBindListener(BindListener listener) {
		mListener = listener;
	}
	
	public void setFromGame(boolean fromGame) {
		mFromGame = fromGame;
	}

	/** 绑定回调接口 */
	public interface BindListener {
		/** 绑定QQ or Sina */
		public void bindSinaQQ();
	}

	/**
	 * QQ 登录注册
	 * @param isBind
	 */
	public void toLoginQQ(boolean isBind) {
		mBbind = isBind;

		if (mBbind) {
			bindTypeStr = "qq_weibo";
			OtherApi.ParamBind param = new OtherApi.ParamBind();
			// access_token is assigned through the class name, so it is a static field shared by
			// every ParamBind.
			OtherApi.ParamBind.access_token = Users.getAccessToken(mContext);
			param.other_openid = Users.getQQOpenId(mContext);
			param.other_type = "qq_weibo";
			param.other_token = Users.getQQToken(mContext);
			isShowDialog(true);
			// The dialog is shown before the request, and every mBindListener path hides it again.
			OtherApi.getInstance(mContext).bind(param, mBindListener);
		} else {
			bindTypeStr = "qq_weibo";
			// taskLogin reads the open id and token that OauchActivity.getData already stored.
			taskLogin("qq_weibo");
		}
	}

	/**
	 * Sina 登录注册
	 * @param isBind
	 */
	public void toLoginSina(boolean isBind) {
		mBbind = isBind;

		if (mBbind) {
			bindTypeStr = "sina_weibo";
			OtherApi.ParamBind param = new OtherApi.ParamBind();
			param.other_type = "sina_weibo";
			OtherApi.ParamBind.access_token = Users.getAccessToken(mContext);
			param.other_openid = Users.getSinaOpenId(mContext);
			param.other_token = Users.getSinaToken(mContext);
			isShowDialog(true);
			OtherApi.getInstance(mContext).bind(param, mBindListener);
		} else {
			bindTypeStr = "sina_weibo";
			taskLogin("sina_weibo");
		}
	}

	/** 注册回调 */
	public ResultCallback<User> mRegListener = new ResultCallback<User>() {

		@Override
		public void onException(Result<User> e) {
			isShowDialog(false);
			Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onEntityError(Result<User> entity) {
			isShowDialog(false);
			Messager.showToast(mContext, entity.error_msg, Toast.LENGTH_SHORT);
		}

		@Override
		public void onEntitySuccess(Result<User> entity) {
			isShowDialog(false);
			Logger.i("第三方注册", "data:" + entity.data);
			// Appending "" turns the user id into its string form before it is stored.
			Users.setUserid(mContext, entity.data.userid + "");
		}
	};

	/** 第三方QQ,Sina 绑定回调 */
	public ResultCallback<Void> mBindListener = new ResultCallback<Void>() {
		@Override
		public void onEntityError(Result<Void> entity) {
			isShowDialog(false);
			// On failure the stored token of the provider named in bindTypeStr is cleared; the
			// listener is notified on both failure and success.
			if (bindTypeStr.equals("qq_weibo")) {
				Users.setQQToken(mContext, "");
			} else if (bindTypeStr.equals("sina_weibo")) {
				Users.setSinaToken(mContext, "");
			}
			mListener.bindSinaQQ();
			Messager.showToast(mContext, entity.error_msg, Toast.LENGTH_SHORT);
		}

		@Override
		public void onEntitySuccess(Result<Void> entity) {
			isShowDialog(false);
			if (bindTypeStr.equals("qq_weibo")) {
				// Records the provider type of the newly bound account.
				Users.setQQType(mContext, bindTypeStr);
			} else if (bindTypeStr.equals("sina_weibo")) {
				Users.setSinaType(mContext, bindTypeStr);
			}
			Toast.makeText(mContext, mContext.getString(R.string.bind_successful) + "", Toast.LENGTH_SHORT).show();
			mListener.bindSinaQQ();
		}

		@Override
		public void onException(Result<Void> e) {
			isShowDialog(false);
			Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * 人人API调用签名逻辑
	 */
	public String getRenrenSignature(String accesstoken, String secret) {
		// 将参数按字典序排序后串接，再追加secret，计算MD5得到签名

		List<String> paramList = new ArrayList<String>();
		try {
			// Re-decodes default-charset bytes as UTF-8; if that encoding is rejected, the
			// access_token entry is left out of the signature. A null accesstoken throws here.
			paramList.add("access_token=" + new String(accesstoken.getBytes(), "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		paramList.add("format=json");
		paramList.add("method=users.getLoggedInUser");
		paramList.add("v=1.0");

		// Sorting keeps the order unchanged here, since the four keys already start with a, f, m
		// and v.
		Collections.sort(paramList);

		StringBuffer sb = new StringBuffer();

		for (String param : paramList) {
			sb.append(param);
		}
		sb.append(secret);

		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			StringBuffer sb2 = new StringBuffer();
			try {
				for (byte b : md.digest(sb.toString().getBytes("UTF-8"))) {
					// High nibble then low nibble, so each byte yields exactly two lowercase hex
					// digits; byte 0x0f gives "0f", where Integer.toHexString on the whole byte
					// would give "f".
					sb2.append(Integer.toHexString((b & 0xf0) >>> 4));
					sb2.append(Integer.toHexString(b & 0xf));
				}
			} catch (UnsupportedEncodingException e) {
				// Falls back to the platform default charset for the input bytes.
				for (byte b : md.digest(sb.toString().getBytes())) {
					sb2.append(Integer.toHexString((b & 0xf0) >>> 4));
					sb2.append(Integer.toHexString(b & 0xf));
				}
			}

			return sb2.toString();

		} catch (NoSuchAlgorithmException e) {

			e.printStackTrace();
			// Null means the MD5 algorithm was unavailable.
			return null;
		}
	}

	/**
	 * 获取本机IP地址
	 * 
	 * @return
	 */
	public String getLocalIpAddress() {
		try {
			// Returns the first non-loopback address without ":" (an IPv4 address) in enumeration
			// order; IPv6 addresses are skipped, and null comes back when none is found or
			// enumeration fails.
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface intf = en.nextElement();
				Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
				while (enumIpAddr.hasMoreElements()) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						if (inetAddress.getHostAddress().toString().indexOf(":") != -1) {
							continue;
						} else {
							Logger.d("获取IP", "==========>" + inetAddress.getHostAddress().toString());
							return inetAddress.getHostAddress().toString();
						}
					}
				}
			}
		} catch (SocketException ex) {
			Logger.e("获取IP异常", ex.toString());
		}
		return null;
	}

	/** 登录注册回调 */
	private ResultCallback<Token> loginListener = new ResultCallback<Token>() {
		@Override
		public void onEntityError(Result<Token> entity) {
			isShowDialog(false);
			Toast.makeText(mContext, mContext.getString(R.string.login_fail) + entity.error_msg, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onEntitySuccess(Result<Token> entity) {
			// The loading dialog stays visible on success until getUserInfo's callback hides it.
			System.setProperty("account.login.username", entity.data.user_id);
			Users.SaveToken(mContext, entity, "");

			// taskLog reads the user id and access token back from Users, so SaveToken has to run
			// first.
			taskLog();
			getUserInfo();
		}

		@Override
		public void onException(Result<Token> e) {
			isShowDialog(false);
			Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Any type other than "sina_weibo" uses the qq_weibo credentials. The username is
	 * "<type>,<open id>", so open id "123" gives "qq_weibo,123", and the provider token is sent as
	 * the password.
	 */
	public void taskLogin(String type) {

		Oauth2Api.ParamToken param2 = new Oauth2Api.ParamToken();

		if (type.equals("sina_weibo")) {
			param2.username = "sina_weibo," + Users.getSinaOpenId(mContext);
			param2.password = Users.getSinaToken(mContext);
		} else {
			param2.username = "qq_weibo," + Users.getQQOpenId(mContext);
			param2.password = Users.getQQToken(mContext);
		}
		isShowDialog(true);
		Oauth2Api.getInstance(mContext).token(param2, loginListener);

	}

	/** 统计信息 */
	private void taskLog() {
		String userId = Users.getUserid(mContext);
		String token = Users.getAccessToken(mContext);
		// The init flag is set before the request goes out, whatever its outcome; all three
		// callbacks ignore the result.
		Users.setInitFlag(mContext, true);
		LogApi.getInstance(mContext).clientInit(userId, token, new ResultCallback<Void>() {
			@Override
			public void onException(Result<Void> e) {
			}

			@Override
			public void onEntitySuccess(Result<Void> entity) {
			}

			@Override
			public void onEntityError(Result<Void> err) {
			}
		});
	}
	
	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		UserApi.getInstance(mContext).me(new ResultCallback<User>() {
			@Override
			public void onException(Result<User> e) {
				isShowDialog(false);
				MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);
			}

			@Override
			public void onEntitySuccess(final Result<User> entity) {
				// The success path goes on even when data is null; it just saves no profile.
				if (entity.data != null) {
					Users.SaveUserInfo(mContext, entity.data);
				}

				/**
				 * 后台登录聊天服务器
				 */
				new Thread() {
					@Override
					public void run() {
						super.run();
						// Credentials are read from Users after SaveUserInfo, and the login runs
						// on its own thread, apart from the thread delivering this callback.
						XMPPApi.getInstance(mContext).login(
								Users.getUserid(mContext),
								Users.getPassword(mContext));
					};
				}.start();

				if (mFromGame) {
					//从游戏中启动时，返回结果给前一个页面
					((Activity)mContext).setResult(30000);
				} else {
					MainActivity.actionLaunch(mContext, 0);
				}
				// The dialog is dismissed before the host activity finishes.
				isShowDialog(false);
				((Activity) mContext).finish();
			}

			@Override
			public void onEntityError(Result<User> err) {
				isShowDialog(false);
				MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * 是否显示 LoadingDialog
	 */
	private void isShowDialog(boolean flag) {
		// Any failure, such as mContext not being an Activity, is logged and swallowed, so callers
		// never see an exception from showing or hiding the dialog.
		try {
			if (dialog == null) {
				dialog = new LoadingDialog((Activity) mContext, mContext.getResources().getString(R.string.main_loading_tips), false);
			}
			if (flag) {
				dialog.show();
			} else {
				dialog.dismiss();
			}
		} catch (Exception e) {
			Logger.i(TAG, "--------->" + e.toString());
			e.printStackTrace();
		}
	}
}
