/*
 * Shows one PK challenge between two players and lets the viewer act on it in the mode given by
 * fromFlag. The launch extras are read into fromFlag, noticeId and pkInfo. initViewData then sets
 * the title, buttons and support checkboxes for that mode and fills the game, player and period
 * views from pkInfo. Taps on the buttons are routed, again by fromFlag, to taskSupport, taskReply
 * or taskIgnoreCircleMsg. Each of these shows a progress dialog, calls the server and, on success,
 * sets one of the RESULT_ codes and finishes so the launching screen can refresh. Accepting a
 * challenge also posts a chat message to the PK's circle through sendMessage.
 */
package com.briveno.qiekenao.activity.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragment;
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.ui.MainActivity;
import com.briveno.qiekenao.activity.info.ShowContentActivity;
import com.briveno.qiekenao.util.Users;
import com.briveno.qknbasic.api.NoticeApi;
import com.briveno.qknbasic.api.PKApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Circle;
import com.briveno.qknbasic.api.entity.Ignore;
import com.briveno.qknbasic.api.entity.PKInfo;
import com.briveno.qknbasic.api.entity.Pk;
import com.briveno.qknbasic.bitmap.BitmapLoader;
import com.briveno.qiekenao.ui.widget.MessageToast;

import common.database.xmpp.circle.DBCircleMessage;
import common.http.api.XMPPApi;
import common.http.entry.Result;
import common.util.Logger;

public class GameChallengeActivity extends BaseFragmentActivity implements View.OnClickListener {
	public static final int RESULT_ONLOOKERS = 1000;// 收到的围观请求已处理
	public static final int RESULT_CHALLENGE = 1001;// 比赛邀请已回复
	public static final int RESULT_LUN_ONLOOKERS = 1002;// 赞否队列中围观成功

	public static final String TAG = GameChallengeActivity.class.getSimpleName();

	/**
	 * Modes 0 and 1 show both support checkboxes and vote through taskSupport. Mode 2 answers
	 * through taskReply. Mode 3 hides the bottom bar and the checkboxes, so the screen only
	 * displays the PK.
	 */
	private int fromFlag;// 0：圈子赞否队列，1：收到的围观请求，2：收到的比赛邀请,3:我发出的围观请求
	/**
	 * Set only by the first actionLaunch overload and null when launched from a fragment; it is
	 * forwarded to the support and ignore requests.
	 */
	private String noticeId;
	private PKInfo pkInfo;

	private Button btnBack;// 返回
	private Button btnOption;// 不可见
	private TextView tvTitle;

	private ImageView ivInfoCover;// PK 背景基本信息

	private ImageView ivGameIcon;// 游戏图标
	private TextView tvGameName;// 游戏名称
	private ImageView ivArrawIntro; // 查看详情

	private ImageView ivLeftAvatar;// 头像
	private TextView tvLeftName;
	private TextView tvLeftScore;

	private ImageView ivRightAvatar;
	private TextView tvRightName;
	private TextView tvRightScore;

	private TextView tv_rule;

	private LinearLayout llMark;
	private TextView tvMark;

	private Button btnLeftChallenge;// 左侧支持，或者接受挑战
	private Button btnRightChallenge;// 拒绝围观，或者拒绝挑战

	private CheckBox cbLeftSupport;
	private CheckBox cbRightSupport;
	private TextView tvTimePeriod;
	private LinearLayout llTimeLimit;

	private LinearLayout llWinCondition;
	private TextView tvWinCondition;

	private LinearLayout llFighting;
	private TextView tvFighting;

	private LinearLayout llBottom;

	/**
	 * The context is cast to Activity, so it must be one; the request code is always 0 and the
	 * result comes back to that activity.
	 */
	public static void actionLaunch(Context context, int fromFlag, PKInfo pkInfo, String noticeId) {
		Intent i = new Intent(context, GameChallengeActivity.class);
		Bundle b = new Bundle();
		b.putInt("fromFlag", fromFlag);
		b.putString("noticeId", noticeId);
		b.putSerializable("pkInfo", pkInfo);
		i.putExtras(b);
		((Activity) context).startActivityForResult(i, 0);
	}

	/**
	 * Started from the fragment so the result reaches the fragment's onActivityResult; no noticeId
	 * is put, so it reads back as null.
	 */
	public static void actionLaunch(Context context, int fromFlag, PKInfo pkInfo, BaseFragment f) {
		Intent i = new Intent(context, GameChallengeActivity.class);
		Bundle b = new Bundle();
		b.putInt("fromFlag", fromFlag);
		b.putSerializable("pkInfo", pkInfo);
		i.putExtras(b);
		f.startActivityForResult(i, 0);
	}

	/**
	 * With no extras the fields keep their defaults, fromFlag 0 and pkInfo null.
	 */
	protected void onReNewIntent(Intent intent) {
		Bundle b = intent.getExtras();
		if (b != null) {
			fromFlag = b.getInt("fromFlag");
			noticeId = b.getString("noticeId");
			pkInfo = (PKInfo) b.getSerializable("pkInfo");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_challenge_view_v2);
		initView();
	}

	private void initView() {
		// Extras must be read before initViewData runs at the end of this method, because it
		// branches on fromFlag and reads pkInfo.
		onReNewIntent(getIntent());
		btnBack = (Button) findViewById(R.id.btn_back);
		btnOption = (Button) findViewById(R.id.btn_option);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		ivInfoCover = (ImageView) findViewById(R.id.iv_info_cover);
		ivGameIcon = (ImageView) findViewById(R.id.iv_game_icon);

		ivArrawIntro = (ImageView) findViewById(R.id.iv_arraw_intro);
		ivArrawIntro.setVisibility(View.VISIBLE);

		tv_rule=(TextView) findViewById(R.id.tv_challenge_rule);
		tvGameName = (TextView) findViewById(R.id.tv_game_name);
		ivLeftAvatar = (ImageView) findViewById(R.id.iv_left_avatar);
		ivRightAvatar = (ImageView) findViewById(R.id.iv_right_avatar);
		tvLeftName = (TextView) findViewById(R.id.tv_left_name);
		tvRightName = (TextView) findViewById(R.id.tv_right_name);
		tvLeftScore = (TextView) findViewById(R.id.tv_left_score);
		tvRightScore = (TextView) findViewById(R.id.tv_right_score);
		llMark = (LinearLayout) findViewById(R.id.ll_mark);
		tvMark = (TextView) findViewById(R.id.tv_mark_ongoing);
		btnLeftChallenge = (Button) findViewById(R.id.btn_challenge_left);
		btnRightChallenge = (Button) findViewById(R.id.btn_challenge_right);

		cbLeftSupport = (CheckBox) findViewById(R.id.cb_left_support);
		cbRightSupport = (CheckBox) findViewById(R.id.cb_right_support);
		llTimeLimit = (LinearLayout) findViewById(R.id.ll_time_limit);
		llWinCondition = (LinearLayout) findViewById(R.id.ll_win_condition);
		llFighting = (LinearLayout) findViewById(R.id.ll_fighting);
		llBottom =(LinearLayout) findViewById(R.id.ll_bottom);

		tvFighting = (TextView) findViewById(R.id.tv_fighting_desc);
		tvWinCondition = (TextView) findViewById(R.id.tv_win_conditions);
		tvTimePeriod = (TextView) findViewById(R.id.tv_time_period_value);

		cbLeftSupport.setOnCheckedChangeListener(checkLinstener);
		cbRightSupport.setOnCheckedChangeListener(checkLinstener);
		btnBack.setOnClickListener(this);
		btnLeftChallenge.setOnClickListener(this);
		btnRightChallenge.setOnClickListener(this);
		llTimeLimit.setOnClickListener(this);
		llWinCondition.setOnClickListener(this);
		llFighting.setOnClickListener(this);
		initViewData(fromFlag);
	}

	// 两个支持选项互斥
	private CompoundButton.OnCheckedChangeListener checkLinstener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecking one box checks the other, and checking one unchecks the other. Each
			// nested callback finds its box already in the wanted state, so the recursion stops
			// after one level. Once either box is on, exactly one stays on, but both can still be
			// off before the first choice.
			if (buttonView.getId() == R.id.cb_left_support) {
				cbLeftSupport.setChecked(isChecked);
				cbRightSupport.setChecked(!isChecked);
			} else {
				cbRightSupport.setChecked(isChecked);
				cbLeftSupport.setChecked(!isChecked);
			}
		}
	};

	private void initViewData(int fromFlag) {
		// Defaults are set first and then overridden per mode; mode 3 keeps this default title.
		btnOption.setVisibility(View.GONE);
		tvTitle.setText(R.string.challenge_message);
		BitmapLoader.getInstance(mContext, R.drawable.default_image,
				R.drawable.default_image).loadImageView(ivInfoCover, pkInfo.game_info.gamecover);
		// Mode 0 hides the right button and turns the left one into the support action.
		if (fromFlag == 0) {
			btnRightChallenge.setVisibility(View.GONE);
			tvTitle.setText(R.string.pk_detail);
			tv_rule.setText(R.string.challenge_rule);
			btnLeftChallenge.setText(R.string.ongoing_support);
			cbLeftSupport.setVisibility(View.VISIBLE);
			cbRightSupport.setVisibility(View.VISIBLE);
		} else if (fromFlag == 1) {
			tvTitle.setText(R.string.title_ongoing_invite);
			llMark.setVisibility(View.VISIBLE);
			tvMark.setText(R.string.ongoing_support);
			tv_rule.setText(R.string.set_title);
			btnLeftChallenge.setText(R.string.start_onlookers);
			btnRightChallenge.setText(R.string.refuse_onlookers);
			cbLeftSupport.setVisibility(View.VISIBLE);
			cbRightSupport.setVisibility(View.VISIBLE);
		} else if (fromFlag == 2) {
			tvTitle.setText(R.string.title_challlenge_invite);
			tv_rule.setText(R.string.challenge_rule);
			llMark.setVisibility(View.VISIBLE);
			tvMark.setText(R.string.challenge);
		} else if (fromFlag == 3) {
			llBottom.setVisibility(View.GONE);
			cbLeftSupport.setVisibility(View.GONE);
			cbRightSupport.setVisibility(View.GONE);
			tv_rule.setText(R.string.challenge_rule);
		}
		// The player, game and period views are filled only when both sides are present; otherwise
		// they keep their layout content.
		if (pkInfo != null && pkInfo.from_info != null && pkInfo.to_info != null) {
			BitmapLoader.getInstance(mContext,
					R.drawable.default_game_icon, R.drawable.default_game_icon).loadImageView(ivGameIcon, pkInfo.game_info.gameicon);
			tvGameName.setText(pkInfo.game_info.gamename);
			// Replaces the first "small" with "big" to request the larger avatar. It writes back
			// into pkInfo, so later readers of the object see the changed URL.
			if (!TextUtils.isEmpty(pkInfo.from_info.avatar) && pkInfo.from_info.avatar.contains("small")) {
				pkInfo.from_info.avatar = pkInfo.from_info.avatar.replaceFirst("small", "big");
			}
			BitmapLoader.getInstance(mContext,
					R.drawable.default_user_icon, R.drawable.default_user_icon).loadImageView(ivLeftAvatar, pkInfo.from_info.avatar);
			tvLeftName.setText(pkInfo.from_info.nickname);
			tvLeftScore.setText("" + pkInfo.from_info.maxscore);
			if (!TextUtils.isEmpty(pkInfo.to_info.avatar) && pkInfo.to_info.avatar.contains("small")) {
				pkInfo.to_info.avatar = pkInfo.to_info.avatar.replaceFirst("small", "big");
			}
			BitmapLoader.getInstance(mContext,
					R.drawable.default_user_icon, R.drawable.default_user_icon).loadImageView(ivRightAvatar, pkInfo.to_info.avatar);
			tvRightName.setText(pkInfo.to_info.nickname);
			tvRightScore.setText("" + pkInfo.to_info.maxscore);

			// Up to 24 the value is shown in hours; above 24 it is shown as whole days, and
			// integer division drops the remainder. For example, 50 gives 2天 and 24 gives 24小时.
			if (pkInfo.period > 24) {
				tvTimePeriod.setText(pkInfo.period / 24 + "天");
			} else {
				tvTimePeriod.setText(pkInfo.period + "小时");
			}

			tvFighting.setText(pkInfo.pk_desc);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false even after finishing, so the key event is reported as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.ll_fighting:
			ShowContentActivity.actionLaunch(mContext, "", getString(R.string.fighting_desc),
					pkInfo.pk_desc);
			break;
		case R.id.btn_challenge_left:
			switch (fromFlag) {
			case 0:
			case 1:
				// The supported user is the side whose checkbox is on. If neither is on, a toast
				// is shown and no request is sent.
				int supportId = 0;
				if (cbLeftSupport.isChecked()) {
					supportId = pkInfo.from_info.userid;
				} else if (cbRightSupport.isChecked()) {
					supportId = pkInfo.to_info.userid;
				} else {
					MessageToast.showToast(R.string.must_support_one, Toast.LENGTH_SHORT);
					return;
				}
				taskSupport(pkInfo.pkid, supportId, noticeId);
				break;
			case 2:
				// The accept reply is sent only when pk_status is not 1; otherwise the tap does
				// nothing.
				if (pkInfo.pk_status != 1) {
					taskReply(pkInfo.pkid, 1);
				}
				break;
			default:
				break;
			}
			break;
		case R.id.btn_challenge_right:
			switch (fromFlag) {
			case 1:
				// Refusing an onlooker request ignores the notice with type "3".
				taskIgnoreCircleMsg(noticeId, "3");
				break;
			case 2:
				taskReply(pkInfo.pkid, 0);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Callers pass flag 1 to accept and 0 to refuse. Both outcomes return RESULT_CHALLENGE and
	 * close the screen; errors keep it open with a message.
	 */
	private void taskReply(int pkid, int flag) {
		isShowDialog(true);
		PKApi.getInstance(mContext).reply("" + pkid, "" + flag, new ResultCallback<Pk>() {

			@Override
			public void onEntitySuccess(Result<Pk> entity) {
				isShowDialog(false);
				// Only an accepted challenge announces itself in the circle chat.
				if (flag == 1) {
					MessageToast.showToast("已接受", Toast.LENGTH_SHORT);
					sendMessage();
				} else {
					MessageToast.showToast("已拒绝", Toast.LENGTH_SHORT);
				}
				setResult(RESULT_CHALLENGE);
				finish();
			}

			@Override
			public void onEntityError(Result<Pk> err) {
				isShowDialog(false);
				MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
			}

			@Override
			public void onException(Result<Pk> e) {
				isShowDialog(false);
				Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT)
						.show();
			}
		});

	}

	/**
	 * Builds a circle chat message from the current user's stored id, nickname and avatar,
	 * addressed to pkInfo's circle and stamped with the current time. It is sent through XMPPApi
	 * with the game icon.
	 */
	private void sendMessage() {
		DBCircleMessage circleMessage = new DBCircleMessage();
		circleMessage.avatar = Users.getAvatar(this);
		circleMessage.body = "我接受了挑战,不服来打我";
		circleMessage.circleid = "" + pkInfo.circleid;
		circleMessage.nickname = Users.getNickName(this);
		circleMessage.timestamp = System.currentTimeMillis();

		circleMessage.type = 1;
		circleMessage.roomtype = 4;
		circleMessage.userid = Users.getUserid(this);

		circleMessage._uid = Users.getUserid(this);
		String tribedes = pkInfo.my_role + "-" + pkInfo.from_info.supportcnt + pkInfo.to_info.supportcnt;
		String ext = "";
		// ext becomes the game icon when game_info has a non-empty one; otherwise it stays empty.
		if (pkInfo.game_info != null) {
			if (!TextUtils.isEmpty(pkInfo.game_info.gameicon)) {
				ext = pkInfo.game_info.gameicon;
			}
		} else {
			ext = "";
		}
		XMPPApi.getInstance(mContext).sendMessageChat(circleMessage, ext, pkInfo.game_info.gameicon);
	}

	private void goHomeActivity() {
		Logger.d(TAG, "launch 回首页   ");
		MainActivity.launch(mContext, 1);
	}

	/**
	 * The numeric ids are sent as strings.
	 */
	private void taskSupport(int pkid, int userid, String noticeId) {
		if (fromFlag == 1) {// 收到的围观
		} 
		isShowDialog(true);
		PKApi.getInstance(mContext).support("" + pkid, "" + userid, "" + noticeId, new ResultCallback<Circle>() {

			@Override
			public void onEntitySuccess(Result<Circle> entity) {
				isShowDialog(false);
				// The screen closes only when the response carries data; a null body just hides
				// the dialog and leaves the screen open.
				if (entity.data != null) {
					MessageToast.showToast("成功围观", Toast.LENGTH_SHORT);
					// Mode 0 returns RESULT_LUN_ONLOOKERS, which GameFriendOngoingPKActivity uses
					// to reload its list; mode 1 returns RESULT_ONLOOKERS.
					if (fromFlag == 0) {// 我的赞否队列，围观直接返回结果
						setResult(RESULT_LUN_ONLOOKERS);
					} else {
						setResult(RESULT_ONLOOKERS);
					}
					finish();
				}
			}

			@Override
			public void onEntityError(Result<Circle> err) {
				isShowDialog(false);
				MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
			}

			@Override
			public void onException(Result<Circle> e) {
				// A network failure only hides the dialog, without a message.
				isShowDialog(false);
			}
		});
	}

	/**
	 * On success it returns RESULT_ONLOOKERS, the same code as a successful support in mode 1, so
	 * the caller handles both outcomes alike.
	 */
	private void taskIgnoreCircleMsg(String ids, String type) {
		isShowDialog(true);
		NoticeApi.getInstance(mContext).ignore("" + ids, type, new ResultCallback<Ignore>() {

			@Override
			public void onEntityError(Result<Ignore> entity) {
				isShowDialog(false);
				Toast.makeText(mContext, "" + entity.error_msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onEntitySuccess(Result<Ignore> entity) {
				isShowDialog(false);
				Toast.makeText(mContext, getResources().getString(R.string.ignored_to_request), Toast.LENGTH_SHORT).show();
				setResult(RESULT_ONLOOKERS);
				finish();
			}

			@Override
			public void onException(Result<Ignore> entity) {
				isShowDialog(false);
				Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT)
						.show();
			}

		});
	}

}
