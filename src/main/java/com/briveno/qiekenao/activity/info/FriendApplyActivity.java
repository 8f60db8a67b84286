/*
 * Shows one incoming friend request, carried in as a Notice extra, and lets the user accept or
 * reject it. onCreate inflates the layout, binds the views, fills them from the Notice and then
 * wires the clicks, in that order because both later steps use the bound views. Agree and reject
 * both go through taskFriendMsgOperator, which sends the choice to NoticeApi and, on success,
 * returns RESULT_OK with the launch intent before closing. Tapping the requester's info block
 * opens their profile.
 */
package com.briveno.qiekenao.activity.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.activity.BaseFragmentActivity;
import com.briveno.qiekenao.util.StringUtil;
import com.briveno.qknbasic.api.NoticeApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Notice;
import com.briveno.qknbasic.bitmap.BitmapLoader;
import com.briveno.widget.RoundImageView;

import common.http.entry.Result;

public class FriendApplyActivity extends BaseFragmentActivity {
	private Button btn_back;
	private Button btn_option;
	private Button btn_agree;
	private Button btn_reject;
	private TextView tv_title;
	private TextView tv_nickname;
	private TextView tv_sex;
	private TextView tv_age;
	private TextView tv_address;
	private TextView tv_validate_info;
	private RoundImageView iv_avatar;
	private Notice notice;
	private RelativeLayout rl_user_info;

	/**
	 * The context is cast to Activity, so callers must pass an Activity; type becomes the request
	 * code that comes back to the caller's onActivityResult.
	 */
	public static void actionLaunch(Context mContext, Notice notice, int type,int position) {
		Intent intent = new Intent(mContext, FriendApplyActivity.class);
		intent.putExtra("notice", notice);
		intent.putExtra("position", position);
		((Activity) mContext).startActivityForResult(intent, type);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_apply);

		findViewById();
		initView();
		setOnclickListener();
	}
	
	private void findViewById() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_option = (Button) findViewById(R.id.btn_option);
		btn_agree = (Button) findViewById(R.id.btn_agree);
		btn_reject = (Button) findViewById(R.id.btn_reject);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_validate_info = (TextView) findViewById(R.id.tv_validate_info);
		iv_avatar = (RoundImageView) findViewById(R.id.iv_avatar);
		rl_user_info = (RelativeLayout) findViewById(R.id.rl_user_info);
	}

	private void initView() {
		// The notice is null when the extra is missing; then only the title and the hidden option
		// button are set up.
		notice = (Notice) getIntent().getSerializableExtra("notice");
		tv_title.setText(getString(R.string.friend_apply));
		btn_option.setVisibility(View.INVISIBLE);
		
		if (notice != null) {
			tv_validate_info.setText(notice.memo);
			if (notice != null && notice.from_userinfo != null) {
				tv_nickname.setText(notice.from_userinfo.nickname);
				// Sex code "1" shows the boy string and "2" the girl string; any other value
				// leaves tv_sex with its layout text.
				if ("1".equals(notice.from_userinfo.sex)) {
					tv_sex.setText(getString(R.string.boy));
				} else if ("2".equals(notice.from_userinfo.sex)) {
					tv_sex.setText(getString(R.string.girl));
				}
				if (notice.from_userinfo.birthday != null) {
					int age = StringUtil.getYearAt(notice.from_userinfo.birthday);
					// A zero age hides the view; any other value, for example 25, is shown as "25"
					// followed by the R.string.year text. A null birthday skips this, so tv_age
					// keeps its layout visibility.
					if (age == 0) {
						tv_age.setVisibility(View.GONE);
					} else {
						tv_age.setVisibility(View.VISIBLE);
						tv_age.setText(age + getString(R.string.year));
					}
				}
				tv_address.setText(notice.from_userinfo.location);

				String avatar = notice.from_userinfo.avatar;
				if (!TextUtils.isEmpty(avatar)) {

					// Only the first "small" is swapped, so ".../small/a.jpg" becomes
					// ".../big/a.jpg". An empty or null avatar skips loading and the layout's
					// image stays. The default user icon is passed for both drawable arguments.
					if (avatar.contains("small")) {
						avatar = avatar.replaceFirst("small", "big");
					}
					BitmapLoader.getInstance(mContext).loadImageView(iv_avatar, avatar, R.drawable.default_user_icon, R.drawable.default_user_icon);
				}
			}
		}
	}

	private void setOnclickListener() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_back:
					finish();
					break;
				case R.id.rl_user_info:
					if (notice.from_userinfo != null) {
						// 加好友的进来
						notice.from_userinfo.friend_flag = "-4";
						OtherInfoActivity.actionLaunch(mContext, notice.from_userinfo, "2");
					}
					break;
				case R.id.btn_agree:
					// Status 1 means agree and 2 means reject; it is sent to the server as the
					// string "1" or "2".
					taskFriendMsgOperator(notice.id, 1);
					break;
				case R.id.btn_reject:
					taskFriendMsgOperator(notice.id, 2);
					break;
				default:
					break;
				}
			}
		};
		btn_back.setOnClickListener(listener);
		btn_agree.setOnClickListener(listener);
		btn_reject.setOnClickListener(listener);
		rl_user_info.setOnClickListener(listener);
	}

	private void taskFriendMsgOperator(String noticeId, final int status) {
		// The progress dialog is shown before the request, and each of the three callbacks hides
		// it again.
		isShowDialog(true);
		NoticeApi.getInstance(mContext).friendApply(noticeId, status + "", new ResultCallback<Void>() {
			@Override
			public void onEntityError(Result<Void> entity) {
				isShowDialog(false);
				// Concatenating with "" turns a null error_msg into the text "null" instead of
				// passing null to the toast.
				Toast.makeText(mContext, "" + entity.error_msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onEntitySuccess(Result<Void> entity) {
				isShowDialog(false);
				// Any status other than 1 shows the ignored message.
				if (status == 1) {
					Toast.makeText(mContext, getResources().getString(R.string.agreed_to_apply), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, getResources().getString(R.string.ignored_to_apply), Toast.LENGTH_SHORT).show();
				}
				// The result data is the launch intent itself, so the caller gets back the
				// "notice" and "position" extras it put in.
				setResult(RESULT_OK, FriendApplyActivity.this.getIntent());
				finish();
			}

			@Override
			public void onException(Result<Void> e) {
				// On a network failure the screen stays open, so the user can press agree or
				// reject again.
				isShowDialog(false);
				Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}
		});
	}
}
