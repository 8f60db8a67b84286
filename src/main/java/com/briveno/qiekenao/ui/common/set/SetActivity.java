/*
 * Settings screen where the user toggles message delivery, notification sound and the game helper,
 * clears cache or group chat messages, checks for updates, opens web pages and logs out. initView
 * binds every row and switch to this activity as click listener, and loads the switch states from
 * UserHelper before attaching the change listener. Clear cache, clear chat and logout all share
 * one confirmation dialog; mStatus records which one opened it, and that value travels through
 * clearUserData into mHandler as the message code. mHandler runs the final step on the main
 * thread, and its pending messages are dropped in onDestroy.
 */
package com.briveno.qiekenao.ui.common.set;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.QKNApp;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.db.api.DBChatRoomMessageApi;
import com.briveno.qiekenao.db.api.DBTokenApi;
import com.briveno.qiekenao.db.api.IDBCallback;
import com.briveno.qiekenao.ui.BaseFlingBackActivity;
import com.briveno.qiekenao.ui.common.PageWebViewActivity;
import com.briveno.qiekenao.ui.common.account.LoginRegSelectActivity;
import com.briveno.qiekenao.ui.common.download.Res;
import com.briveno.qiekenao.ui.info.BlackNumberSetActivity;
import com.briveno.qiekenao.ui.widget.CustomDialog;
import com.briveno.qiekenao.ui.widget.ListDialog;
import com.briveno.qiekenao.ui.widget.LoadingDialog;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.ui.widget.SimpleListDialog;
import com.briveno.qiekenao.util.CleanApplicationDataUtil;
import com.briveno.qiekenao.util.ClientUtil;
import com.briveno.qiekenao.util.MessageNotification;
import com.briveno.qiekenao.util.UpgradeUtil;
import com.briveno.qiekenao.util.UserHelper;
import com.briveno.qkn.floatwidget.GameMonitorService;
import com.briveno.qknbasic.api.UserApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.OffLineSet;

import common.http.api.XMPPApi;
import common.http.entry.Result;
import common.util.ICancelable;
import common.util.Logger;

public class SetActivity extends BaseFlingBackActivity implements View.OnClickListener {
	/**
	 * Log tag used by the switch listener.
	 */
	public final static String TAG = SetActivity.class.getSimpleName();
	private LoadingDialog loadingDialog;
	private Button btnOption;
	private Button mBtn_back;
	/** 角标 */
	private ImageView tvNewVersion;
	//跳转到什么界面的Item条目
	private RelativeLayout mRl_clearcache,mRl_clearChatMsg, mRl_black_set, mRl_update, mRl_feedback, mRl_about, mRl_private;
	// 退出登录
	private Button mBtn_logout;

	/**
	 * Values in use: 0 clears the cache, 1 logs out, 2 clears group chat messages; it is read when
	 * the user confirms simpleDialog.
	 */
	private int mStatus = 0;// 用于判断什么情况下调用的dialog

	private TextView tvTitle, tv_prompt, tv_check_update;

	/**
	 * Holds only the most recent worker started by clearUserData; it is cleared in onDestroy but
	 * never joined or interrupted.
	 */
	private Thread mClearCacheThread;
	private SimpleListDialog simpleDialog;
	private CustomDialog promptDialog;
	
	/**Switch*/
	private Switch msgSwitch;
	private Switch soundSwitch;
	private Switch helperSwitch;
	private ImageView ivVersionArrow;
	

	/**
	 * Starts the screen with a plain explicit intent and no extras, so callers can pass any
	 * Context.
	 */
	public static void actionLaunch(Context context) {
		Intent i = new Intent(context, SetActivity.class);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.set_activity);
		initView();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping the thread reference does not stop it; removing the handler's messages below is
		// what keeps a late result from touching dialogs of a destroyed activity.
		mClearCacheThread = null;
		if(promptDialog != null){
			promptDialog.dismiss();
		}
		// Passing null removes every pending message and callback, so a clear or logout result
		// that arrives after destruction is not handled.
		mHandler.removeCallbacksAndMessages(null);

	}

	// 初始化控件
	private void initView() {
		mRl_black_set = (RelativeLayout) findViewById(R.id.rl_black_set);
		mRl_about = (RelativeLayout) findViewById(R.id.about);
		mRl_feedback = (RelativeLayout) findViewById(R.id.retroaction);
		mRl_private = (RelativeLayout) findViewById(R.id.privacy);
		mRl_update = (RelativeLayout) findViewById(R.id.version);
		mRl_clearcache = (RelativeLayout) findViewById(R.id.clearcache);
		mRl_clearChatMsg = (RelativeLayout) findViewById(R.id.clear_chat_msg);
		
		mBtn_logout = (Button) findViewById(R.id.logout_btn);
		mBtn_back = (Button) findViewById(R.id.btn_back);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		btnOption = (Button) findViewById(R.id.btn_option);
		// The shared title bar's option button is kept in the layout but hidden, so the title
		// keeps its position.
		btnOption.setVisibility(View.INVISIBLE);
		tv_prompt = (TextView) findViewById(R.id.tv_prompt);
		tv_prompt.setOnClickListener(this);
		tv_check_update = (TextView) findViewById(R.id.tv_check_update);
		tvNewVersion = (ImageView) findViewById(R.id.tv_new_version);
		ivVersionArrow = (ImageView) findViewById(R.id.iv_version_arrow);
		
		msgSwitch = (Switch) findViewById(R.id.switch_msg_accepts);
		soundSwitch = (Switch) findViewById(R.id.switch_msg_sound);
		helperSwitch = (Switch) findViewById(R.id.switch_game_helper);
		
		tvTitle.setText(getString(R.string.set_title));
		tv_check_update.setText(String.format(mContext.getString(Res
				.getInstance(mContext).getString("check_update_version")),
				ClientUtil.getVersionName(mContext)));
		// When a newer version is known, the badge replaces the arrow on the version row;
		// otherwise the arrow shows and the badge is hidden.
		if(UserHelper.mUser.isNewVersion) {
			tv_check_update.setText(String.format(mContext.getString(Res
					.getInstance(mContext).getString("check_update_version")),
					ClientUtil.getVersionName(mContext)));
			ivVersionArrow.setVisibility(View.GONE);
			tvNewVersion.setVisibility(View.VISIBLE);
		}else{
			ivVersionArrow.setVisibility(View.VISIBLE);
			tvNewVersion.setVisibility(View.GONE);
		}
		// 提示
		initDialog();

		mRl_black_set.setOnClickListener(this);
		mRl_about.setOnClickListener(this);
		mRl_feedback.setOnClickListener(this);
		mRl_private.setOnClickListener(this);
		mRl_update.setOnClickListener(this);
		mBtn_logout.setOnClickListener(this);
		mRl_clearcache.setOnClickListener(this);
		mRl_clearChatMsg.setOnClickListener(this);
		
		mBtn_back.setOnClickListener(this);
		
		// The saved states are applied before the listeners are attached, so setting the initial
		// checked state does not send a server request or start or stop the helper service.
		refreshOflineMsgStatus();
		refreshMsgSoundStatus();
		refreshGameHelperStatus();
		msgSwitch.setOnCheckedChangeListener(onCheckedListener);
		soundSwitch.setOnCheckedChangeListener(onCheckedListener);
		helperSwitch.setOnCheckedChangeListener(onCheckedListener);
		
	}
	/**刷新离线消息状态*/
	private void refreshOflineMsgStatus(){
		// notice_disable 0 means messages are received, so the switch is on; 1 turns it off; any
		// other value leaves the switch as the layout set it.
		int oflineStatus = UserHelper.mUser.notice_disable;
		switch (oflineStatus) {
		case 0:
			msgSwitch.setChecked(true);
			break;
		case 1:
			msgSwitch.setChecked(false);
			break;
		default:
			break;
		}
	}
	/**刷新推送消息声音状态*/
	private void refreshMsgSoundStatus(){
		// Same mapping as the message switch: sound setting 0 turns the switch on, 1 turns it off,
		// other values leave it unchanged.
		int soundStatus = UserHelper.getInstance(mContext).getNotice_sound();
		switch (soundStatus) {
		case 0:
			soundSwitch.setChecked(true);
			break;
		case 1:
			soundSwitch.setChecked(false);
			break;
		default:
			break;
		}
	}
	/**启游戏助手状态*/
	private void refreshGameHelperStatus(){
		boolean helperStatus = UserHelper.getInstance(mContext).getShowHelper();
    	if(helperStatus){
    		helperSwitch.setChecked(true);
    	}else{
    		helperSwitch.setChecked(false);
    	}
	}
	
	/**
	 * One listener serves all three switches and tells them apart by view id; only the message
	 * switch goes to the server, while the sound and helper switches are stored locally at once.
	 */
	private CompoundButton.OnCheckedChangeListener onCheckedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			Logger.d(TAG, "isChecked" + isChecked);
			switch (buttonView.getId()) {
			/**是否接收消息，0—接收，1—不接收*/
			case R.id.switch_msg_accepts:
				if (isChecked) {
					taskIsReceiveMsg(0);
				} else {
					taskIsReceiveMsg(1);
				}
				break;

			case R.id.switch_msg_sound:
				if (isChecked) {
					// Stored as 0 for sound on and 1 for sound off, matching what
					// refreshMsgSoundStatus reads back.
					UserHelper.getInstance(mContext).setNotice_sound(0);
				} else {
					UserHelper.getInstance(mContext).setNotice_sound(1);
				}
				break; 
				
			case R.id.switch_game_helper:
				if (isChecked) {
					// The helper preference is saved before the monitor service is started or
					// stopped, so both stay in step.
					UserHelper.getInstance(mContext).setShowHelper(isChecked);
					Intent intent = new Intent(mContext, GameMonitorService.class);
					startService(intent);
				} else {
					UserHelper.getInstance(mContext).setShowHelper(isChecked);
					Intent intent = new Intent(mContext, GameMonitorService.class);
					stopService(intent);
				}
				break;
			default:
				break;
			}
			
			
		}
	};
	
	/**
	 * 
	 * @param status
	 *            是否接收消息，0—接收，1—不接收
	 */
	public void taskIsReceiveMsg(final int status) {
		// The server expects the flag as text, for example status 1 becomes "1".
		String notice_disable = status+"";
		loadingDialog.setLoadingTitle(getString(R.string.main_loading_tips));
		// The loading dialog stays up until one of the three callbacks below dismisses it.
		loadingDialog.show();
		UserApi.getInstance(mContext).pushdisable(notice_disable,
				new ResultCallback<OffLineSet>() {

					@Override
					public void onEntityError(Result<OffLineSet> entity) {
						loadingDialog.dismiss();
						// On a failed request the switch goes back to where it was before the
						// user's tap.
						revertMsgSwitch(status);
					}
					
					@Override
					public void onEntitySuccess(Result<OffLineSet> entity) {
						loadingDialog.dismiss();
						if(entity != null){
						// The local status shadows the parameter; the switch and the stored
						// offline setting follow what the server returned, not what was requested.
						// The listener stays attached here, so if the returned value differs from
						// the current switch state, the listener fires again and sends another
						// request.
						int status = entity.data.notice_disable;
						if (status == 0) {
							msgSwitch.setChecked(true);
							UserHelper.getInstance(mContext)
							.setOffline_notice_disable(0);
						} else if (status == 1) {
							msgSwitch.setChecked(false);
							UserHelper.getInstance(mContext)
							.setOffline_notice_disable(1);
						}
					}
					}

					@Override
					public void onException(Result<OffLineSet> e) {
						loadingDialog.dismiss();
						// Same rollback as onEntityError, so a network failure never leaves the
						// switch showing an unsaved state.
						revertMsgSwitch(status);
					}
				});
	}

	/** Puts the message switch back to the state before the request, without calling the listener. */
	private void revertMsgSwitch(int status) {
		// The listener is detached around setChecked so the rollback does not start a new request;
		// for example, a failed request with status 0 (user turned it on) sets the switch back to
		// off, since 0 == 1 is false.
		msgSwitch.setOnCheckedChangeListener(null);
		msgSwitch.setChecked(status == 1);
		msgSwitch.setOnCheckedChangeListener(onCheckedListener);
	}

	private void initDialog() {
		loadingDialog = new LoadingDialog(mContext, getString(R.string.main_loading_tips),
				false);
		// Item 0 is OK and item 1 is Cancel; only position 0 acts, so Cancel just closes the
		// dialog.
		String[] items = { mContext.getString(R.string.ok), mContext.getString(R.string.cancel) };
		simpleDialog = new SimpleListDialog(mContext,
				mContext.getString(R.string.choose_tip), items,
				new ListDialog.IOnListItemClickListener() {
					@Override
					public void onListItemClick(ListDialog dialog, int position) {
						dialog.dismiss();
						if (position == 0) {
							String content = "";
							// The loading text follows mStatus: 0 and 2 show the clearing text, 1
							// shows the logout text.
							if (mStatus == 0 || mStatus == 2) {
								content = getString(R.string.clear_ing);
							} else if (mStatus == 1) {
								content = getString(R.string.logout_ing);
							}
							loadingDialog.setLoadingTitle(content);
							loadingDialog.show();
							clearUserData(mStatus);
							//提示登陆后对游戏监听服务再重新初始化
							UserHelper.getInstance(mContext).setinitFlagManager(true);
						}
					}
				});
		promptDialog = new CustomDialog(mContext,
				getString(R.string.propmt_title),
				getString(R.string.qkn_helper_content), false,
				new CustomDialog.IOnClickLinstener() {
					@Override
					public void onClick(Dialog dialog, int which) {
						dialog.dismiss();
					}
				});
		// The prompt has only a confirm button, and that button only dismisses it.
		promptDialog.setNegativeBtnGONE();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_prompt:
			// The check stops a second show on repeated taps while the prompt is already open.
			if (!promptDialog.isShowing())
				promptDialog.show();
			break;
		case R.id.clearcache:// 清除缓存
			mStatus = 0;
			// The shared confirm dialog gets its title set here, right before it is shown, so it
			// always matches the current mStatus.
			simpleDialog.getTitleView()
					.setText(getString(R.string.clear_cache_title));
			simpleDialog.show();
			break;
		case R.id.clear_chat_msg:// 清理群聊消息
			mStatus = 2;
			simpleDialog.getTitleView().setText(getString(R.string.clear_chat_title));
			simpleDialog.show();
			break;
		case R.id.rl_black_set: // 黑名单设置
			BlackNumberSetActivity.actionLaunch(this);
			break;
		case R.id.version:
			// Created on first use and reused, so later taps run the version check on the same
			// UpgradeUtil.
			if(upgradeUtil == null) {
				upgradeUtil = new UpgradeUtil(this, 1);
			}
			upgradeUtil.taskCheckVersion(true);
			break;
		case R.id.about:
			String title3 = getString(R.string.about_title);
			// Each web row opens the same web page activity with its own title and a different
			// page index.
			PageWebViewActivity.actionLaunch(mContext, title3, 3);
			break;
		case R.id.retroaction:
			String title2 = getString(R.string.feedback_title);
			PageWebViewActivity.actionLaunch(mContext, title2, 2);
			break;
		case R.id.privacy:
			String title1 = getString(R.string.privacy_title);
			PageWebViewActivity.actionLaunch(mContext, title1, 1);
			break;
		case R.id.logout_btn:
			mStatus = 1;
			try {
					String phone = UserHelper.mUser.mobile;
					String email = UserHelper.mUser.email;
					String content = "";
					// With neither phone nor email on the account, the prompt also shows the user
					// id, for example "<id text>12345,<exit text>".
					if(TextUtils.isEmpty(phone) && TextUtils.isEmpty(email)){
						content = getString(R.string.keep_in_mind_id) + UserHelper.mUser.userid+ ","+ getString(R.string.exit_tip);
					}else{
						content = getString(R.string.exit_tip);
					}
					simpleDialog.getTitleView()
							.setText(content);
					simpleDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	// 更新信息
	private UpgradeUtil upgradeUtil;

	private void clearUserData(final int index) {
		// Chat clearing runs through the database API, and every outcome (success, exception,
		// cancel) posts the same code so the loading dialog is always dismissed.
		if (index == 2) {
			DBChatRoomMessageApi.getInstance().clearChatMessageForUser(
					UserHelper.mUser.userid,
					new IDBCallback.SimpleDBCallback<Void>() {
						@Override
						public void success(Void callback,
								ICancelable... cancelables) {
							mHandler.sendEmptyMessage(index);
						}

						@Override
						public void exception(Exception e,
								ICancelable... cancelables) {
							mHandler.sendEmptyMessage(index);
						}

						@Override
						public void canceled() {
							mHandler.sendEmptyMessage(index);
						}
					});
			return;
		}
		if (mClearCacheThread != null) {
			mClearCacheThread = null;
		}

		// The worker only posts the code; the actual data cleaning for codes 0 and 1 runs in
		// mHandler on the main thread.
		mClearCacheThread = new Thread(new Runnable() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(index);
			}
		});
		mClearCacheThread.start();
	}

	/**
	 * The Handler is created during field setup, when the activity is constructed on the main
	 * thread, so it is bound to the main looper and can touch views and dialogs.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The loading dialog is dismissed first for every code, including ones that match no
			// branch.
			loadingDialog.dismiss();
			if (msg.what == 0) {
				CleanApplicationDataUtil.cleanApplicationData(SetActivity.this);
				MessageToast.showToast(getResources().getString(R.string.clear_success),Toast.LENGTH_SHORT);
			} else if (msg.what == 1) {
				logoutAccount();
			} else if (msg.what == 2) {
				MessageToast.showToast(getResources().getString(R.string.clear_success),Toast.LENGTH_SHORT);
				// Two broadcasts tell group and single chat screens to reload their now-empty
				// lists.
				Intent circleIntent = new Intent("refresh_circle_message");
				sendBroadcast(circleIntent);
				Intent singleIntent = new Intent("refresh_single_message");
				sendBroadcast(singleIntent);
			}
		}

		private void logoutAccount() {
			try {
				// Steps run in order: wipe app data, remove the cached token, drop cached games,
				// log out of the chat server, cancel notifications, then tell open screens to exit
				// and open the login choice screen.
				CleanApplicationDataUtil.cleanApplicationData(SetActivity.this);

				DBTokenApi.deleteTokenUserFromCache(SetActivity.this);
				QKNApp.INSTANCE.removeData("games");
				XMPPApi.getInstance(mContext).logout();
				MessageNotification.cancelAllNotification();

				MessageToast.showToast(getResources().getString(R.string.logout_success),Toast.LENGTH_SHORT);
				
				Intent intentExit = new Intent("refresh_exit");
				sendBroadcast(intentExit);
				
				LoginRegSelectActivity.launch(SetActivity.this);

			} catch (OutOfMemoryError e) {
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

}
