/*
 * Base fragment screen that closes on the exit broadcast, sends an activity event on resume for a
 * logged-in user, and owns a lazily created loading dialog. It also acts as an ICancelable whose
 * state follows isFinishing, so it can be handed to work that should stop once the screen is
 * closing. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.briveno.qiekenao.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.widget.LoadingDialog;
import com.briveno.qiekenao.util.StringUtil;
import com.briveno.qiekenao.util.UserHelper;
import com.briveno.qknbasic.api.LogApi;
import com.briveno.qknbasic.api.base.ResultCallback;

import common.http.entry.Result;
import common.util.ICancelable;
import common.util.Logger;

public class BaseFragmentActivity extends FragmentActivity implements ICancelable {
	
	public final static String REFRESH_EXIT = "refresh_exit";
	private static final String TAG = "BaseFragmentActivity";
	/**
	 * Assigned in onCreate. Code running before then sees null.
	 */
	public Context mContext;
	/**
	 * Stays null until onCreate. The onDestroy check relies on that.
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
		// Must be matched by the unregister in onDestroy. Every instance past onCreate listens, so
		// one broadcast finishes them all.
		registerReceiver(refreshUi, iFilter);
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Whether the screen's requests are no longer wanted: true once it is finishing.
	 */
	@Override
	public boolean isCanceled() {
		return isFinishing();
	}

	@Override
	protected void onDestroy() {
		if (dialog != null) {
			// Dismissed before super.onDestroy so the dialog window does not outlive the activity
			// it is attached to.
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
		
		// Uses the static user state. An empty id or token skips the event entirely.
		String userid = UserHelper.mUser.userid;
		String access_token = UserHelper.mUser.access_token;
		if (!TextUtils.isEmpty(userid) && !TextUtils.isEmpty(access_token)) {
			String lastDauTime = UserHelper.getInstance(mContext).getLastDauTime();
			String currentTime = StringUtil.getLastDauTime();
			Logger.d(TAG, "lastDauTime:" + lastDauTime + "  currentTime:" + currentTime);
			// The timestamp is saved before sending, so a failed request is not repeated until
			// getLastDauTime yields a new value. The callback bodies are empty, so the outcome is
			// ignored.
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
		// The first caller fixes the loading text. The message overload cannot change it once a
		// dialog exists.
		if (dialog == null) {
			dialog = new LoadingDialog(mContext, getString(R.string.main_loading_tips), false);
		}
		// Nothing is shown or dismissed once finishing has begun.
		if (!isFinishing()) {
			if (bShow) {
				dialog.show();
			} else {
				dialog.dismiss();
			}
		}
		
	}
	
	public void isShowDialog(String message , boolean bShow) {
		// The message is used only when creating the dialog. An existing dialog keeps its text.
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
			// Sets the exit flag first, then finishes this screen.
			if (intent.getAction().equals(REFRESH_EXIT)) {
				UserHelper.getInstance(mContext).setExit(true);
				finish();
			} 
		}
	}
}
