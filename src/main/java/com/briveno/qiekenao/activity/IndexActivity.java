/*
 * Activity that decides where the app goes once startup initialisation is done. On creation it
 * logs a client-init event and honours the app.exit and app.launchRedirect system-property flags.
 * Otherwise it posts itself to IndexApplication, directly or after a delayed handler message, so
 * that run is called only after init. run checks the restored token's expiry and opens
 * MainActivity with the chosen tab, or LoginActivity. onDestroy removes both the pending message
 * and the queued post.
 */
package com.briveno.qiekenao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.briveno.qiekenao.IndexApplication;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.activity.account.LoginActivity;
import com.briveno.qiekenao.support.api.DBTokenApi;
import com.briveno.qiekenao.util.ClientUtil;
import com.briveno.qiekenao.util.Users;
import com.briveno.qknbasic.api.LogApi;
import com.briveno.qknbasic.api.UserApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Token;
import com.briveno.qknbasic.api.entity.User;

import common.http.Config;
import common.http.api.XMPPApi;
import common.http.entry.Result;
import common.util.Logger;

public class IndexActivity extends BaseFragmentActivity implements IndexApplication.IStartRunable{
	private static final String TAG = IndexActivity.class.getSimpleName();
	private static final String EXTRA_INDEX = "Index";
	/**
	 * Message code that makes the handler post this activity once the delay ends.
	 */
	private static final int MESSAGE_START = 65536;
	private int tabIndex = 0;
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MESSAGE_START:
				IndexApplication.INSTANCE.post(IndexActivity.this);
				break;
			}
		}
	};
	
	/**
	 * Builds an intent carrying the tab index. CLEAR_TOP with SINGLE_TOP brings an existing
	 * instance to the top and delivers the intent to onNewIntent.
	 */
	public static Intent actionLaunch(Context context, int index) {
		Intent intent = new Intent(context, IndexActivity.class);
		intent.putExtra(EXTRA_INDEX, index);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}
	public static void launch(Context context) {
		Intent intent = new Intent(context, IndexActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		taskLog();
		//退出
		String exit = System.getProperty("app.exit", "false");
		// When app.exit is "true", this instance finishes and the flag is cleared so the next
		// launch proceeds normally.
		if("true".equals(exit)) {
			//把状态清理掉
			System.clearProperty("app.exit");
			finish();			
		} else {
			//是否不通过引导页直接跳转
			String launchRedirect = System.getProperty("app.launchRedirect", "false");
			// The redirect flag skips the layout and posts straight away, so navigation happens as
			// soon as init allows.
			if("true".equals(launchRedirect)) {				
				System.clearProperty("app.launchRedirect");
				IndexApplication.INSTANCE.post(this);
			} else {
				setContentView(R.layout.index_activity);
				onIntentLogic(getIntent());
				//获取当前tab的index
				getIntent().putExtra(EXTRA_INDEX, tabIndex);
			}
		}
	}
	
	//每次打开application
	public void refreshUserInfo() {
		String userId = Users.getUserid(mContext);
		if (!TextUtils.isEmpty(userId)) {

			taskGetUserInfo(userId);
		}
	}
	
	private void taskLog() {
		/** DAU 数据统计 需要 start */
		String userId = Users.getUserid(mContext);
		String token = Users.getAccessToken(mContext);
		// The init flag is set before the log request, whatever that request's result.
		Users.setInitFlag(mContext, true);
		// 发送日志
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
		/** end */
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		//退出
		String exit = System.getProperty("app.exit", "false");
		if("true".equals(exit)) {
			//把状态清理掉
			System.clearProperty("app.exit");
			finish();			
		} else {
			//确保有效
			tabIndex = intent.getIntExtra(EXTRA_INDEX, tabIndex);
			// Clears the redirect flag before posting. If init is already done, run navigates at
			// once on this thread.
			System.clearProperty("app.launchRedirect");
			IndexApplication.INSTANCE.post(this);
		}
	}
	
	private void onIntentLogic(Intent intent) {
		//退出
		String exit = System.getProperty("app.exit", "false");
		if("true".equals(exit)) {
			//把状态清理掉
			System.clearProperty("app.exit");
			finish();			
		} else {
			//获取有没有参数过来
			Bundle bundle = intent.getExtras();
			if(bundle != null) {
				// Reads the tab from the launch extras, keeping 0 when absent; this value is later
				// passed to MainActivity.
				tabIndex = bundle.getInt(EXTRA_INDEX, tabIndex);
			}
			//是否不通过引导页直接跳转
			String launchRedirect = System.getProperty("app.launchRedirect", "false");
			if("true".equals(launchRedirect)) {
				//把状态清理掉
				System.clearProperty("app.launchRedirect");
				IndexApplication.INSTANCE.post(this);
			} else {
				// If init has already finished, run is delayed by TIME_INIT_MIN_DUR (1000 ms) so
				// the layout stays visible that long, and hasMessages prevents a second start.
				// Otherwise, post queues this activity and onPostExecute runs it after its own
				// minimum wait.
				if(IndexApplication.INSTANCE.isInit()) {
					if(!mHandler.hasMessages(MESSAGE_START)) {
						mHandler.sendEmptyMessageDelayed(MESSAGE_START, IndexApplication.TIME_INIT_MIN_DUR);						
					}
				} else {
					IndexApplication.INSTANCE.post(this);
				}
			}
		}
	}
	
	private Activity getContext() {
		return this;
	}
	@Override
	public void run() {
		toNextActivity();
	}
	/**
	 * 判断是否登录还有授权跳转到相应页面 <br/>
	 */
	private void toNextActivity() {
		Token token = IndexApplication.INSTANCE.getData("data.token");
		if (token != null) {
			// expires_in is read as seconds and added to the last login time in milliseconds. For
			// example, "7200" with a login at T gives an expiry of T + 7,200,000 ms. A non-numeric
			// value throws NumberFormatException.
			long timeStamp = Long.parseLong(token.expires_in);
			long lastTime = Users.getLastLoginTime(this);
			long time = timeStamp * 1000 + lastTime;
			Logger.d(TAG, "currentTime:" + (System.currentTimeMillis() - time));
			// 到期，跳入到登录页面
			if (time < System.currentTimeMillis()) {
				//删除用户信息
				DBTokenApi.deleteTokenUserFromCache(mContext);
				// An expired token leads to the login screen after the cached token and user are
				// deleted.
				LoginActivity.launch(this);
				finish();
			} else {
				/**
				 * 在客户端登录之后可以在进去首页（IndexActivity）的地方取出来进行http 请求用户信息，储存在 Users
				 */
				Config.access_token = token.access_token;
				refreshUserInfo();
				//XMPP
				XMPPApi.getInstance(mContext).login(Users.getUserid(this), Users.getPassword(this));
				Logger.d(TAG, "IndexActivity ----tabIndex:" + tabIndex);
				// MainActivity is launched with the current tab, then ClientUtil.toGuideActivity
				// runs before this activity finishes.
				MainActivity.actionLaunch(getContext(), tabIndex);
				ClientUtil.toGuideActivity(mContext);
				finish();
			}
		} else {
			LoginActivity.launch(getContext());
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing both the delayed message and the queued post keeps run from navigating from a
		// destroyed activity.
		mHandler.removeMessages(MESSAGE_START);
		IndexApplication.INSTANCE.remove(this);
	}

	public void taskGetUserInfo(final String userId) {
		// Saves fetched user info through Users when it is non-null; exceptions and error results
		// are ignored.
		UserApi.getInstance(mContext).me(new ResultCallback<User>() {

			@Override
			public void onEntitySuccess(Result<User> entity) {
				if (entity.data != null) {
					Users.SaveUserInfo(IndexActivity.this.mContext, entity.data);
				}
			}

			@Override
			public void onException(Result<User> e) {

			}

			@Override
			public void onEntityError(Result<User> err) {

			}

		});
	}
	
}
