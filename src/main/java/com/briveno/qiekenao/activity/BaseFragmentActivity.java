/*
 * Base activity providing a shared finish broadcast, a once-per-value usage event and a loading
 * dialog. onCreate registers a receiver that finishes the activity on a REFRESH_EXIT broadcast,
 * and onDestroy unregisters it. onResume sends a LogApi event when a user id and token are stored
 * and the time string has changed. isShowDialog shows or hides one lazily created LoadingDialog.
 */
package com.briveno.qiekenao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.util.StringUtil;
import com.briveno.qiekenao.util.Users;
import com.briveno.qknbasic.api.LogApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.widget.LoadingDialog;

import common.http.entry.Result;
import common.util.Logger;

public class BaseFragmentActivity extends FragmentActivity {
	private static final String TAG = "BaseFragmentActivity";
	public Context mContext;
	/**
	 * Created on the first isShowDialog call. The text from that first call stays, even if later
	 * calls pass different text.
	 */
	protected LoadingDialog dialog;
	/**
	 * Broadcast action; every live instance that receives it calls finish.
	 */
	public static final String REFRESH_EXIT = "refresh_exit";

	private RefreshUI refreshUi = null;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		mContext = this;
		refreshUi = new RefreshUI();
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction(REFRESH_EXIT);
		registerReceiver(refreshUi, intentfilter);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Dismissed before destruction so the dialog window is not left attached to a destroyed
		// activity.
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
		if (refreshUi != null) {
			unregisterReceiver(refreshUi);
		}
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		/** DAU 需要 start */
		String userId = Users.getUserid(mContext);
		// Requires both a stored user id and a stored token. The event is sent only when
		// StringUtil.getLastDauTime differs from the value saved for this user. The new value is
		// saved before the request, so a failed request is not repeated until the value changes.
		if (!"".equals(Users.getUserid(mContext)) && !"".equals(Users.getAccessToken(mContext))) {
			String lastDauTime = Users.getLastDauTime(mContext, userId);
			String currentTime = StringUtil.getLastDauTime();
			Logger.d(TAG, "lastDauTime:" + lastDauTime + "  currentTime:" + currentTime);
			if (!currentTime.equals(lastDauTime)) {
				Users.setLastDauTime(mContext, userId, currentTime);
				Logger.d(TAG, "LogApi event:");
				LogApi.getInstance(mContext).event(userId, Users.getAccessToken(mContext), new ResultCallback<Void>() {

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
		}
		/** end */
	}

	public void isShowDialog(boolean state) {
		if (dialog == null) {
			dialog = new LoadingDialog(mContext, getString(R.string.main_loading_tips),false);
		}
		// Skipped while finishing, so no dialog is shown or dismissed on an activity that is going
		// away.
		if (!isFinishing()) {
			if (state) {
				dialog.show();
			} else {
				dialog.dismiss();
			}
		}
	}

	public void isShowDialog(String text, boolean state) {
		if (dialog == null) {
			dialog = new LoadingDialog(mContext, text, false);
		}
		if (!isFinishing()) {
			if (state) {
				dialog.show();
			} else {
				dialog.dismiss();
			}
		}
	}

	class RefreshUI extends android.content.BroadcastReceiver {
		@Override
		public void onReceive(Context paramContext, Intent paramIntent) {
			// Only REFRESH_EXIT is registered, so this check matches every intent the receiver
			// gets.
			if (paramIntent.getAction().equals(REFRESH_EXIT)) {
				finish();
			}
		}
	}
}
