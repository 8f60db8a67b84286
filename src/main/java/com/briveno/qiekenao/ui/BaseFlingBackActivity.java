/*
 * Base swipe-back screen that closes itself when the exit action is broadcast, sends an activity
 * event on resume for a logged-in user, and manages one loading dialog. onCreate registers the
 * exit receiver and onDestroy unregisters it. The dialog is created by the first isShowDialog call
 * and dismissed in onDestroy.
 */
package com.briveno.qiekenao.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.common.swipeback.SwipeBackActivity;
import com.briveno.qiekenao.ui.widget.LoadingDialog;
import com.briveno.qiekenao.util.StringUtil;
import com.briveno.qiekenao.util.UserHelper;
import com.briveno.qknbasic.api.LogApi;
import com.briveno.qknbasic.api.base.ResultCallback;

import common.http.entry.Result;
import common.util.Logger;

public class BaseFlingBackActivity extends SwipeBackActivity {
	
	public final static String REFRESH_EXIT = "refresh_exit";
	private static final String TAG = "BaseFlingBackActivity";
	/**
	 * Set to this in onCreate and null before that, so subclasses must not use it earlier.
	 */
	public Context mContext;
	/**
	 * Null until onCreate. onDestroy checks it before unregistering.
	 */
	private RefreshUI refreshUi = null;
	protected LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d(TAG, "onCreate");
		mContext = this;
		refreshUi = new RefreshUI();
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(REFRESH_EXIT);
		// Pairs with unregisterReceiver in onDestroy. Each instance past onCreate has its own
		// receiver, so one broadcast closes all such screens.
		registerReceiver(refreshUi, iFilter);
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so the dialog is not left showing over an activity
		// being destroyed.
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
		
		if (refreshUi != null) {
			this.unregisterReceiver(refreshUi);
		}
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reads the static current user directly. Both id and token must be non-empty before
		// anything is sent.
		String userid = UserHelper.mUser.userid;
		String access_token = UserHelper.mUser.access_token;
		if (!TextUtils.isEmpty(userid) && !TextUtils.isEmpty(access_token)) {
			String lastDauTime = UserHelper.getInstance(mContext).getLastDauTime();
			String currentTime = StringUtil.getLastDauTime();
			Logger.d(TAG, "lastDauTime:" + lastDauTime + "  currentTime:" + currentTime);
			// The stored value is updated before the event is sent, so a failed send is not
			// retried until StringUtil.getLastDauTime returns a different value. All three
			// callback results are ignored.
			if (!currentTime.equals(lastDauTime)) {
				UserHelper.getInstance(mContext).setLastDauTime(currentTime);
				Logger.d(TAG, "LogApi event:");
				LogApi.getInstance(mContext).event(userid, access_token, new ResultCallback<Void>() {
					
					@Override
					public void onException(Result<Void> r) {
						
					}
					
					@Override
					public void onEntitySuccess(Result<Void> r) {
						
					}
					
					@Override
					public void onEntityError(Result<Void> r) {
						
					}
				});
			}
		}
	}
	
	public void isShowDialog(boolean bShow) {
		// The text is fixed when the dialog is first created. Later calls of either overload reuse
		// this dialog and its original message.
		if (dialog == null) {
			dialog = new LoadingDialog(mContext, getString(R.string.main_loading_tips), false);
		}
		// While finishing, the call is skipped, so no show or dismiss reaches a window that is
		// going away.
		if (!isFinishing()) {
			if (bShow) {
				dialog.show();
			} else {
				dialog.dismiss();
			}
		}
		
	}
	
	public void isShowDialog(String message , boolean bShow) {
		// The message only applies when no dialog exists yet. Otherwise the existing dialog keeps
		// its earlier text.
		if (dialog == null) {
			dialog = new LoadingDialog(mContext, message, false);
		}
		if (!isFinishing()) {
			if (bShow) {
				dialog.show();
			} else {
				dialog.dismiss();
			}
		}
	}
	
	class RefreshUI extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.d(TAG, "onReceive:" + intent.getAction());
			// Records the exit in UserHelper before finishing, so other code can tell the screen
			// closed because of the broadcast.
			if (intent.getAction().equals(REFRESH_EXIT)) {
				UserHelper.getInstance(mContext).setExit(true);
				finish();
			} 
		}
	}
}
