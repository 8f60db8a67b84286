/*
 * Offers ways to invite friends: through Sina or Tencent weibo, the local address book, or the
 * add-friends screen, with an optional skip to game choice. The fromFlag extra set by actionLaunch
 * decides which of the back and later buttons show and where going back leads. When a weibo
 * account is not yet bound, the tap records mType and waits for OauthUtil to call bindSinaQQ;
 * otherwise the friend selector opens at once. Results from the selector and local-friend screens
 * are either forwarded to this screen's caller with RESULT_OK or turned into a system SMS to the
 * picked numbers.
 */
package com.briveno.qiekenao.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.friends.AddFriendsActivity;
import com.briveno.qiekenao.ui.common.account.OauchActivity;
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.activity.info.MyFriendsListActivity;
import com.briveno.qiekenao.ui.info.SelectFriendActivity;
import com.briveno.qiekenao.activity.tribe.TribeFragment;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.util.Users;

/**
 * 邀请好友
 * 
 */
public class InvitedFriendActivity extends BaseFragmentActivity implements
		View.OnClickListener, OauthUtil.BindListener {
	private LinearLayout btnSina;
	private LinearLayout btnTencent;
	private LinearLayout btnLocal;
	private Button btnBack;
	private TextView titleContent;
	/**
	 * Obtained in initView and registered as the bind listener only when an unbound weibo button
	 * is tapped.
	 */
	private OauthUtil mOauthUtil = null;
	private LinearLayout btnAddFriend;
	private TextView btnLater;

	/**
	 * 1: 隐藏返回按钮，返回时进入选择游戏界面 2: 隐藏"以后再说"按钮
	 */
	private int fromFlag;
	private TextView tvShowTip;
	/**
	 * 1 after a Sina tap, 2 after a Tencent tap, -1 before either; bindSinaQQ reads it to pick
	 * which selector to open.
	 */
	private int mType = -1;

	/**
	 * ctx must be an Activity, since it is cast to start this screen for a result.
	 */
	public static void actionLaunch(Context ctx, int from, int requestCode) {
		Intent i = new Intent(ctx, InvitedFriendActivity.class);
		i.putExtra("fromFlag", from);
		((Activity) ctx).startActivityForResult(i, requestCode);
	}

	public static void actionLaunch(Context ctx, Fragment fragment,
			int from, int requestCode) {
		Intent i = new Intent(ctx, InvitedFriendActivity.class);
		i.putExtra("fromFlag", from);
		fragment.startActivityForResult(i, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invited_friend);
		initView();

	}

	private void initView() {
		// Reads fromFlag from the launch intent before the button visibility below depends on it;
		// without this call fromFlag would stay 0 and both buttons would show.
		onNewIntent(getIntent());
		btnBack = (Button) findViewById(R.id.btn_back);
		titleContent = (TextView) findViewById(R.id.tv_title);
		tvShowTip = (TextView) findViewById(R.id.tv_top_content);
		btnSina = (LinearLayout) findViewById(R.id.tv_btn_sina);
		btnTencent = (LinearLayout) findViewById(R.id.tv_btn_tencent);
		btnLocal = (LinearLayout) findViewById(R.id.tv_btn_local_friends);
		btnAddFriend = (LinearLayout) findViewById(R.id.tv_btn_add_friends);
		btnLater = (TextView) findViewById(R.id.tv_btn_later);
		mOauthUtil = OauthUtil.getInstance(this);

		titleContent.setText("" + getString(R.string.invite_friends_title));

		btnBack.setOnClickListener(this);
		btnSina.setOnClickListener(this);
		btnTencent.setOnClickListener(this);
		btnLocal.setOnClickListener(this);
		btnAddFriend.setOnClickListener(this);
		btnLater.setOnClickListener(this);

		if (fromFlag == 2)
			btnLater.setVisibility(View.GONE);

		if (fromFlag == 1) {
			btnBack.setVisibility(View.GONE);
		} else {
			btnBack.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		fromFlag = intent.getIntExtra("fromFlag", 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is routed through goBack so that fromFlag 1 leads to game choice instead of simply
		// closing; false is returned for this key.
		case KeyEvent.KEYCODE_BACK:
			goBack();
			return false;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			goBack();
			break;
		case R.id.tv_btn_sina:
			mType = 1;
			// When the account is already bound the selector opens with type 4; otherwise binding
			// starts and bindSinaQQ opens the selector once it completes.
			if (Users.getSinaType(this).equals("sina_weibo")) {
				SelectFriendActivity.actionLaunch(
						InvitedFriendActivity.this, 4, "",
						(byte) SelectFriendActivity.REQUESTCODE_ADD_FRIEND, null);
			} else {
				mOauthUtil.setBindListener(this);
				OauchActivity.actionLaunch(InvitedFriendActivity.this,
						2, true);
			}
			break;
		case R.id.tv_btn_tencent:
			mType = 2;
			if (Users.getQQType(this).equals("qq_weibo")) {
				SelectFriendActivity.actionLaunch(
						InvitedFriendActivity.this, 3, "",
						(byte) SelectFriendActivity.REQUESTCODE_ADD_FRIEND, null);
			} else {
				mOauthUtil.setBindListener(this);
				OauchActivity
						.actionLaunch(InvitedFriendActivity.this, 1,
								true);
			}
			break;
		case R.id.tv_btn_local_friends:
			// Only request code 104 is handled in onActivityResult, where the picked numbers
			// become an SMS; a result under 103 is not acted on here.
			if (fromFlag == 1)
				LocalFriendAuthActivity.actionLaunch(
						InvitedFriendActivity.this, 104);
			else
				LocalFriendAuthActivity.actionLaunch(
						InvitedFriendActivity.this, 103);
			break;
		case R.id.tv_btn_add_friends:
			AddFriendsActivity.actionLaunch(InvitedFriendActivity.this, 0);
			break;
		case R.id.tv_btn_later:
			ChooseGameActivity.actionLaunch(InvitedFriendActivity.this);
			break;
		default:
			break;
		}

	}

	private void goBack() {
		if (fromFlag == 1) {
			// Game choice is opened without finishing the current screen.
			ChooseGameActivity.actionLaunch(InvitedFriendActivity.this);
		} else {
			finish();
		}
	}

	@Override
	public void bindSinaQQ() {
		// The selector opens only if the stored token for the network recorded in mType is
		// non-empty after binding.
		if (mType == 1 && !TextUtils.isEmpty(Users.getSinaToken(mContext))) {
			SelectFriendActivity.actionLaunch(InvitedFriendActivity.this,
					4, "", (byte) SelectFriendActivity.REQUESTCODE_ADD_FRIEND, null);
		} else if (mType == 2 && !TextUtils.isEmpty(Users.getQQToken(mContext))) {
			SelectFriendActivity.actionLaunch(InvitedFriendActivity.this,
					3, "", (byte) SelectFriendActivity.REQUESTCODE_ADD_FRIEND, null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SelectFriendActivity.REQUESTCODE_ADD_FRIEND) {
			Intent intent = new Intent(this, MyFriendsListActivity.class);
			onResult(data, intent);
		} else if (requestCode == 105) {
			// A result for request code 105 is forwarded the same way, in an intent naming
			// TribeFragment.
			Intent intent = new Intent(this, TribeFragment.class);
			onResult(data, intent);
		} else if (requestCode == 104 && data != null) {
			// Turns the comma list into the semicolon form passed to the SMS call: "a,b,c" becomes
			// "a;b;c".
			String[] tel = data.getStringExtra("telPhone").split(",");
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < tel.length; i++) {
				if (i == tel.length - 1) {
					builder.append(tel[i]);
				} else {
					builder.append(tel[i]).append(";");
				}
			}

			String type = data.getStringExtra("type");
			// Only a type of "Contacts" sends the SMS.
			if (type.equals("Contacts")) {
				DeviceUtil.shareSysSMS(InvitedFriendActivity.this,
						builder.toString(),
						getResources().getString(R.string.msg_content));
			}
		}
	}

	private void onResult(Intent data, Intent intent) {
		// With no data nothing is set and the screen stays open.
		if (data != null) {
			String tcl = data.getStringExtra("telPhone");
			String type = data.getStringExtra("type");
			intent.putExtra("telPhone", tcl);
			intent.putExtra("type", type);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
}
