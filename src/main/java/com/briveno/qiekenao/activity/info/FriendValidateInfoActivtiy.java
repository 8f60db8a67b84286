/*
 * Lets the user write a short verification message and send a friend request to the user whose id
 * arrives in the "userId" extra. onCreate binds the views, turns the title bar's option button
 * into a transparent "send" text button, and attaches one listener for back and send. Sending
 * trims the text, rejects anything over 40 characters with a toast, and otherwise calls
 * FriendApi.add. The screen closes only when the server reports success.
 */
package com.briveno.qiekenao.activity.info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.activity.BaseFragmentActivity;
import com.briveno.qknbasic.api.FriendApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.FriendAdd;
import com.briveno.widget.MessageToast;

import common.http.entry.Result;

/**
 * 好友验证信息界面
 */
public class FriendValidateInfoActivtiy extends BaseFragmentActivity {

	private Button btn_back;
	private Button btn_option;// 发送消息
	private TextView tv_title;
	private EditText et_validate_info;
	private String userId;

	/**
	 * The screen is started with startActivity, so the caller gets no result back.
	 */
	public static void actionLaunch(Context context, String userId) {
		Intent intent = new Intent(context, FriendValidateInfoActivtiy.class);
		intent.putExtra("userId", userId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_validate_info);

		findViewById();
		initView();
		setOnclickListener();
	}

	private void findViewById() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_option = (Button) findViewById(R.id.btn_option);
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_validate_info = (EditText) findViewById(R.id.et_validate_info);
	}

	private void initView() {
		userId = getIntent().getStringExtra("userId");
		tv_title.setText(getString(R.string.friend_validate));
		// The background drawable is cleared and then set to transparent, so the option button
		// shows only its "send" text.
		btn_option.setBackgroundDrawable(null);
		btn_option.setBackgroundColor(getResources().getColor(R.color.transparent));
		btn_option.setText(getString(R.string.send));
	}

	private void setOnclickListener() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_back:
					finish();
					break;
				case R.id.btn_option: {
					// The length is checked after trimming, so leading and trailing spaces don't
					// count. An empty memo is still sent. A 41-character memo shows the toast and
					// returns without any request.
					String memo = et_validate_info.getText().toString().trim();
					if (memo.length() > 40) {
						MessageToast.showToast("最多输入40个字符", Toast.LENGTH_SHORT);
						return;
					}

					teskAddFriends(userId, memo);
				}
					break;
				default:
					break;
				}
			}
		};
		btn_back.setOnClickListener(listener);
		btn_option.setOnClickListener(listener);
	}

	private void teskAddFriends(String userid, String memo) {
		// Each of the three callbacks hides the dialog shown here.
		isShowDialog(true);
		FriendApi.getInstance(mContext).add(userid, memo, new ResultCallback<FriendAdd>() {
			@Override
			public void onEntityError(Result<FriendAdd> entity) {
				isShowDialog(false);
				Toast.makeText(mContext, "" + entity.error_msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onEntitySuccess(Result<FriendAdd> entity) {
				isShowDialog(false);
				Toast.makeText(mContext, mContext.getResources().getString(R.string.invitation_send), Toast.LENGTH_SHORT).show();
				// The screen closes only on success; on an error or exception it stays open with
				// the typed text, so the user can send again.
				finish();
			}

			@Override
			public void onException(Result<FriendAdd> e) {
				isShowDialog(false);
				Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}
		});

	}

}
