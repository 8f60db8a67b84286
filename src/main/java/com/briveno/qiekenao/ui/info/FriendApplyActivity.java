/*
 * Shows one incoming friend request, carried in a Notice extra, and lets the user agree to or
 * reject it. actionLaunch starts it for a result. onCreate binds the views, fills them from the
 * notice, then wires one shared click listener. Agree and reject both go through
 * taskFriendMsgOperator, which sends the notice id with status 1 or 2. On success it returns
 * RESULT_OK with an isRefresh flag and closes; on failure it only shows a toast and keeps the
 * screen open for a retry.
 */
package com.briveno.qiekenao.ui.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFlingBackActivity;
import com.briveno.qiekenao.util.StringUtil;
import com.briveno.qknbasic.api.NoticeApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Notice;
import com.briveno.qknbasic.bitmap.BitmapLoader;

import common.http.entry.Result;

public class FriendApplyActivity extends BaseFlingBackActivity {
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
	private ImageView iv_avatar;
	private RelativeLayout rl_user_info;
	private Notice notice;
	private boolean isRefresh;

	/**
	 * The context is cast to Activity so startActivityForResult can be called, so callers must
	 * pass an Activity, which later receives the result under requestCode.
	 */
	public static void actionLaunch(Context mContext, Notice notice,
			int requestCode, int position) {
		Intent intent = new Intent(mContext, FriendApplyActivity.class);
		intent.putExtra("notice", notice);
		intent.putExtra("position", position);
		((Activity) mContext).startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_apply);
		// Views must be bound before initView and setOnclickListener, since both dereference these
		// fields.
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
		iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
		rl_user_info = (RelativeLayout) findViewById(R.id.rl_user_info);
	}

	private void initView() {
		// The notice arrives serialized through the intent; when it is missing, every user field
		// keeps its layout default.
		notice = (Notice) getIntent().getSerializableExtra("notice");
		tv_title.setText(getString(R.string.friend_apply));
		btn_option.setVisibility(View.INVISIBLE);
		if (null != notice) {
			tv_validate_info.setText(notice.memo);
			if (null != notice && null != notice.from_userinfo) {
				tv_nickname.setText(notice.from_userinfo.nickname);
				// Sex "1" and "2" each pick a label; any other value, including null, leaves
				// tv_sex as laid out.
				if ("1".equals(notice.from_userinfo.sex)) {
					tv_sex.setText(getString(R.string.boy));
				} else if ("2".equals(notice.from_userinfo.sex)) {
					tv_sex.setText(getString(R.string.girl));
				}
				// With no birthday, tv_age keeps its layout visibility. An age of 0 hides it;
				// otherwise an age of 25 shows as "25" followed by the year string.
				if (null != notice.from_userinfo.birthday) {
					int age = StringUtil
							.getYearAt(notice.from_userinfo.birthday);
					if (age == 0) {
						tv_age.setVisibility(View.GONE);
					} else {
						tv_age.setVisibility(View.VISIBLE);
						tv_age.setText(age + getString(R.string.year));
					}
				}
				tv_address.setText(notice.from_userinfo.location);
				String avatar = notice.from_userinfo.avatar;
				// Only the first "small" is swapped, so ".../small/a.jpg" loads ".../big/a.jpg";
				// an empty or null avatar goes to the loader unchanged.
				if (!TextUtils.isEmpty(avatar) && avatar.contains("small")) {
					avatar = avatar.replaceFirst("small", "big");
				}
				BitmapLoader.getInstance(mContext, R.drawable.default_user_icon,
						R.drawable.default_user_icon).loadImageView(iv_avatar,
								avatar);
			}
		}
	}

	private void setOnclickListener() {
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_back:
					finish();
					break;
				case R.id.rl_user_info:
					if (null != notice.from_userinfo) {
						// The sender's user info on the notice held by this activity is marked
						// with friend_flag "-4" before the details screen opens, so the change
						// stays on that object afterwards.
						notice.from_userinfo.friend_flag = "-4";
						DetailsInfoActivity.actionLaunch(mContext,
								notice.from_userinfo, "2");
					}
					break;
				case R.id.btn_agree:
					taskFriendMsgOperator(notice.id, 1);
					break;
				case R.id.btn_reject:
					taskFriendMsgOperator(notice.id, 2);
					break;
				}
			}
		};

		btn_back.setOnClickListener(listener);
		btn_agree.setOnClickListener(listener);
		btn_reject.setOnClickListener(listener);
		rl_user_info.setOnClickListener(listener);
	}

	/**
	 * Status 1 comes from the agree button and 2 from the reject button, and it is sent as a
	 * string. The progress dialog is shown here, and every callback hides it first.
	 */
	private void taskFriendMsgOperator(String noticeId, final int status) {
		isShowDialog(true);
		NoticeApi.getInstance(mContext).friendApply(noticeId, status + "",
				new ResultCallback<Void>() {

					@Override
					public void onException(Result<Void> e) {
						isShowDialog(false);
						Toast.makeText(
								mContext,
								getResources().getString(R.string.network_error),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onEntityError(Result<Void> entity) {
						isShowDialog(false);
						// Appending an empty string lets a null error_msg be shown as the text
						// null.
						Toast.makeText(mContext, entity.error_msg + "",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onEntitySuccess(Result<Void> entity) {
						isShowDialog(false);
						// isRefresh is only set here, so the flag is delivered only after a
						// successful agree or reject; leaving through the back button sets no
						// result.
						isRefresh = true;
						if(status == 1){
							Toast.makeText(
									mContext,
									getResources().getString(R.string.agreed_to_apply),
									Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(
									mContext,
									getResources().getString(R.string.ignored_to_apply),
									Toast.LENGTH_SHORT).show();
						}
						Intent intent = new Intent();
						intent.putExtra("isRefresh", isRefresh);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				});
	}
}
