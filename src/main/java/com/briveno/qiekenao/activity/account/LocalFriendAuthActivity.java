/*
 * Asks the user to authorize access to local friends, then opens the friend selector and hands its
 * picked nickname, phone and type back to whoever started this screen. Back and cancel close it
 * without setting a result.
 */
package com.briveno.qiekenao.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.activity.info.MyFriendsListActivity;
import com.briveno.qiekenao.ui.info.SelectFriendActivity;

/**
 * 账号授权
 * 
 */
public class LocalFriendAuthActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private Button btnBack;
	private TextView titleContent;
	private Button btnAuthorize;
	private Button btnCancel;

	/**
	 * ctx must be an Activity because it is cast to start this screen for a result;
	 * InvitedFriendActivity uses codes 103 and 104.
	 */
	public static void actionLaunch(Context ctx, int requestCode) {
		Intent i = new Intent(ctx, LocalFriendAuthActivity.class);
		((Activity) ctx).startActivityForResult(i, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_friends_auth);

		btnBack = (Button) findViewById(R.id.btn_back);
		titleContent = (TextView) findViewById(R.id.tv_title);
		btnAuthorize = (Button) findViewById(R.id.btn_authorize);
		btnCancel = (Button) findViewById(R.id.btn_cancel);

		titleContent.setText("" + getString(R.string.local_friend_oauth));

		btnBack.setOnClickListener(this);
		btnAuthorize.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Finishing without setResult gives the caller RESULT_CANCELED and no data.
		case R.id.btn_back:
			LocalFriendAuthActivity.this.finish();
			break;
		case R.id.btn_authorize:
			// REQUESTCODE_ADD_FRIEND is cast to byte for the selector. Its result is handled in
			// onActivityResult below.
			SelectFriendActivity.actionLaunch(mContext, 5, "",
					(byte) SelectFriendActivity.REQUESTCODE_ADD_FRIEND, null);
			break;
		case R.id.btn_cancel:
			LocalFriendAuthActivity.this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code for REQUESTCODE_ADD_FRIEND closes this screen with RESULT_OK. The reply intent is null when
		// the selector returned no data.
		if (requestCode == SelectFriendActivity.REQUESTCODE_ADD_FRIEND) {
			Intent intent = null;
			if (data != null) {
				String nickname = data.getStringExtra("nickname");
				String tel = data.getStringExtra("telPhone");
				String type = data.getStringExtra("type");
				// The MyFriendsListActivity component is only carried in the reply; the caller
				// reads its extras, as InvitedFriendActivity does for telPhone and type under code
				// 104.
				intent = new Intent(mContext,
						MyFriendsListActivity.class);
				intent.putExtra("nickname", nickname);
				intent.putExtra("telPhone", tel);
				intent.putExtra("type", type);
				setResult(Activity.RESULT_OK, intent);
				((Activity) mContext).finish();
			} else {
				setResult(Activity.RESULT_OK, intent);
				((Activity) mContext).finish();
			}
		}
		// The superclass still sees every result, after this screen has already asked to finish.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
