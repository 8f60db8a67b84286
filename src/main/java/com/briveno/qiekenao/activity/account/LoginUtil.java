package com.briveno.qiekenao.activity.account;

import android.app.Activity;
import android.content.Context;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.widget.LoadingDialog;

/**
 * Stores login details for a normal or third-party login and shows a loading dialog.
 */
public class LoginUtil{

	private static final String TAG = LoginUtil.class.getSimpleName();

	private static LoginUtil mLoginUtil;
	private Context mContext;

	private boolean isShow = false;

	private static final int REQUEST_LOGIN = 0;
	private static final int REQUEST_INIT_POST = 1;

	// 登陆时的账号和密码 或者第三方登陆的openid和类型
	private String mStrUserNameOrOpenid;
	private String mStrPwdOrType;

	private boolean mBisNormalLogin;
	private int iType;

	private LoadingDialog dialog;
	
	public LoginUtil(Context ctx) {

		mContext = ctx;

	}

	/**
	 * Every caller gets the same instance, rebound to the context of the latest call.
	 */
	public static LoginUtil getInstance(Context ctx) {

		if (mLoginUtil == null) {

			mLoginUtil = new LoginUtil(ctx);

		} else if (mLoginUtil.mContext != ctx) {
			mLoginUtil.mContext = ctx;
			mLoginUtil.dialog = null;
		}
		return mLoginUtil;

	}
	
	/**
	 * @param usernameOrOpenid
	 *            登录帐号
	 * @param pwdOrType
	 *            登录密码
	 * @param isNormal
	 *            是否普通登录（true为普通登录，false为第三方登录）
	 * @param type
	 *            oauth类型
	 */
	public void toLogin(String usernameOrOpenid, String pwdOrType,
			boolean isNormal, int type) {
		// This only stores the values. No login request is made here.
		mStrUserNameOrOpenid = usernameOrOpenid;
		mStrPwdOrType = pwdOrType;
		mBisNormalLogin = isNormal;
		iType = type;
	}

	
	/**
	 * mContext must be an Activity. The finish is posted to the UI thread so callers on other
	 * threads can use it.
	 */
	public void refreshFinish(){
		((Activity)mContext).runOnUiThread(new Runnable() {
			public void run() {
				((Activity) mContext).finish();
			}
		});
	}
	
	/**
	 * 加载对话框
	 * */

	private void isShowDialog(boolean flag) {
		// The dialog is created once per stored context and stays bound to it.
		if (dialog == null) {
			dialog = new LoadingDialog(mContext, mContext.getResources().getString(
					R.string.main_loading_tips), false);
		}
		if (flag) {
			dialog.show();
		} else {
			dialog.dismiss();
		}
	}

}
