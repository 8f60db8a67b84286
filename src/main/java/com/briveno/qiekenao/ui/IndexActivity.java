/*
 * Launch screen that, when QKNApp runs it, opens the guide screen in logged-in or logged-out mode
 * and then finishes. onCreate reports client start-up and may start the game monitor service.
 * After that, a redirect system property, QKNApp's init state and a delayed Handler message decide
 * when this object is posted to QKNApp. QKNApp then calls run and toNextActivity. A stored token
 * counts as valid while lastLoginTime plus expires_in seconds is still ahead of the current time.
 * With a valid token, the token is applied, the profile refreshed and an XMPP login started in the
 * background. The tab index from the intent is passed on to the guide screen.
 */
package com.briveno.qiekenao.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.briveno.qiekenao.QKNApp;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.db.api.DBTokenApi;
import com.briveno.qiekenao.util.ClientUtil;
import com.briveno.qiekenao.util.UserHelper;
import com.briveno.qkn.floatwidget.GameMonitorService;
import com.briveno.qknbasic.api.LogApi;
import com.briveno.qknbasic.api.UserApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Token;
import com.briveno.qknbasic.api.entity.User;

import common.Config;
import common.http.api.XMPPApi;
import common.http.entry.Result;
import common.util.Logger;
import common.util.SystemUtil;

/**
 * 程序启动界面
 */
public class IndexActivity extends BaseFlingBackActivity implements QKNApp.IStartRunable {
	private static final String TAG = IndexActivity.class.getSimpleName();
	private static final String EXTRA_INDEX = "Index";

	private static final int MESSAGE_START = 0x10000;
	/**
	 * Tab to open on the guide screen. It defaults to 0 when no intent carries the extra.
	 */
	private int tabIndex = 0;

	/**
	 * CLEAR_TOP with SINGLE_TOP reuses an existing instance, clearing screens above it, and
	 * delivers pos through onNewIntent instead of creating a second copy.
	 */
	public static Intent actionLaunch(Context context, int pos) {
		Intent intent = new Intent(context, IndexActivity.class);
		intent.putExtra(EXTRA_INDEX, pos);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d(TAG, "onCreate taskId:" + getTaskId());

		Config.versionname = SystemUtil.getVersionName(mContext); // 版本号
		taskLog();
		
		// The monitor service starts only when the stored user has the helper enabled.
		if (UserHelper.mUser.isShowHelper) {
			Intent service = new Intent(mContext, GameMonitorService.class);
    		startService(service);
		}

		// When the property is "true", the layout is skipped and this screen is posted to QKNApp
		// at once. The property is cleared so the redirect applies to one launch only.
		String value = System.getProperty("app.launchRedirect", "false");
		if ("true".equals(value)) {
			System.clearProperty("app.launchRedirect");
			QKNApp.INSTANCE.post(this);
		} else {
			setContentView(R.layout.index_activity);
			onGetIntent(getIntent());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Logger.d(TAG, "onNewIntent");
		// Keeps the current tab when the new intent has no index extra.
		tabIndex = intent.getIntExtra(EXTRA_INDEX, tabIndex);
		// Cleared so a later launch does not take the redirect path.
		System.clearProperty("app.launchRedirect");
		QKNApp.INSTANCE.post(this);
	}

	private void onGetIntent(Intent intent) {
		Logger.d(TAG, "onGetIntent");
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			tabIndex = bundle.getInt(EXTRA_INDEX, tabIndex);
		}

		String value = System.getProperty("app.launchRedirect", "false");
		if ("true".equals(value)) {
			System.clearProperty("app.launchRedirect");
			QKNApp.INSTANCE.post(this);
		} else if (QKNApp.INSTANCE.isInit()) {
			// If init is already done, the start still waits TIME_INIT_MIN_DUR. The hasMessages
			// check stops a repeat call from queuing a second MESSAGE_START.
			if (!mHandler.hasMessages(MESSAGE_START)) {
				mHandler.sendEmptyMessageDelayed(MESSAGE_START,
						QKNApp.TIME_INIT_MIN_DUR);
			}
		} else {
			QKNApp.INSTANCE.post(this);
		}
	}

	@Override
	public void run() {
		toNextActivity();
	}

	private void toNextActivity() {
		Logger.d(TAG, "toNextActivity");
		// 判断下一次是否自动登录
		Token token = (Token) QKNApp.INSTANCE
				.getData("data.token");
		if (token != null) {
			// expires_in is in seconds. For example, lastLoginTime 1,000,000 ms with expires_in
			// "3600" gives 1,000,000 + 3,600,000 = 4,600,000 ms. A non-numeric expires_in throws
			// NumberFormatException.
			long ltime = Long.parseLong(token.expires_in);
			long lastTime = UserHelper.mUser.lastLoginTime;
			long dbExpiresTime = lastTime + (ltime * 1000);
			Logger.d(TAG, "currentTime:" + System.currentTimeMillis()
					+ "  time:" + dbExpiresTime);
			if (dbExpiresTime < System.currentTimeMillis()) {
				// token过期，清除token、删除用户信息
				DBTokenApi.deleteTokenUserFromCache(mContext);
				ClientUtil.toGuideActivity(mContext, false, tabIndex);
			} else {
				// 已登录
				Config.access_token = token.access_token;
				// The profile request is started only after Config.access_token holds the stored
				// token.
				refreshUserInfo();
				// The XMPP login runs on its own thread so this method does not wait for it. Its
				// result is not checked.
				new Thread(new Runnable() {
					@Override
					public void run() {
						XMPPApi.getInstance(mContext).login(
								UserHelper.mUser.userid,
								UserHelper.mUser.password);
					}
				}).start();
				Logger.d(TAG, "IndexActivity ----tabIndex:" + tabIndex);
				ClientUtil.toGuideActivity(mContext, true, tabIndex);
			}
		} else {
			ClientUtil.toGuideActivity(mContext, false, tabIndex);
		}
		// Reached in every branch, so the launch screen does not remain after handing off.
		finish();
	}

	/**
	 * Created during construction on the main thread, so it uses the main Looper. It handles only
	 * MESSAGE_START.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_START:
				// Posts to QKNApp instead of calling run directly, so QKNApp decides when
				// toNextActivity runs.
				QKNApp.INSTANCE.post(IndexActivity.this);
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Withdraws this screen from QKNApp and drops any pending MESSAGE_START, so a destroyed
		// screen is not posted again.
		QKNApp.INSTANCE.remove(IndexActivity.this);
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * 登录成功获取用户信息
	 */
	public void refreshUserInfo() {
		String userid = UserHelper.mUser.userid;
		if (!TextUtils.isEmpty(userid)) {
			taskGetUserInfo(userid);
		}
	}

	/**
	 * 获取用户信息
	 */
	public void taskGetUserInfo(String userid) {

		// The userid argument is not passed to the request. Only non-null data is saved, and
		// exceptions or error results are ignored.
		UserApi.getInstance(mContext).me(new ResultCallback<User>() {

			@Override
			public void onException(Result<User> e) {

			}

			@Override
			public void onEntitySuccess(Result<User> r) {
				if (r.data != null) {
					UserHelper.getInstance(mContext).SaveUserInfo(r.data);
				}
			}

			@Override
			public void onEntityError(Result<User> err) {
			}
		});
	}
	
	private void taskLog() {
		Logger.d(TAG, "taskLog");
		String userid = UserHelper.mUser.userid;
		String access_token = UserHelper.mUser.access_token;
		// Sent on every onCreate, even when userid or token is empty. All results are ignored.
		LogApi.getInstance(mContext).clientInit(userid, access_token, new ResultCallback<Void>() {
			
			@Override
			public void onException(Result<Void> e) {
				
			}
			
			@Override
			public void onEntitySuccess(Result<Void> r) {
				
			}

			@Override
			public void onEntityError(Result<Void> err) {
				
			}
		});
	}
}
