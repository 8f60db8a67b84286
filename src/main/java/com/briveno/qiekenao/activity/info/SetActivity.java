/*
 * Runs the settings screen. initView binds the rows, shows the app version and a new-version
 * marker, and sets both switches from values stored in Users. Clicks open other screens, check for
 * updates, or show one shared confirmation dialog whose action depends on mStatus. A confirmed
 * action goes through clearUserData to mHandler, which does the real work on the thread that
 * created the activity. The message switch changes a server-side push setting through UserApi,
 * while the sound switch is stored only locally. Both settings are stored as 0 for on and 1 for
 * off.
 */
package com.briveno.qiekenao.activity.info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.IndexApplication;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.activity.BaseFragmentActivity;
import com.briveno.qiekenao.activity.account.LoginActivity;
import com.briveno.qiekenao.download.Res;
import com.briveno.qiekenao.support.api.DBChatRoomMessageApi;
import com.briveno.qiekenao.support.api.DBTokenApi;
import com.briveno.qiekenao.support.api.IDBCallback;
import com.briveno.qiekenao.ui.switches.Switch;
import com.briveno.qiekenao.util.CleanApplicationDataUtil;
import com.briveno.qiekenao.util.ClientUtil;
import com.briveno.qiekenao.util.Messager;
import com.briveno.qiekenao.util.UpgradeUtil;
import com.briveno.qiekenao.util.Users;
import com.briveno.qknbasic.api.UserApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.OffLineSet;
import com.briveno.widget.ListDialog;
import com.briveno.widget.LoadingDialog;
import com.briveno.qiekenao.util.MessageNotification;
import com.briveno.widget.SimpleListDialog;

import common.http.api.XMPPApi;
import common.http.entry.Result;
import common.util.ICancelable;
import common.util.Logger;

public class SetActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	/**
	 * Tag used by the Logger call in the switch listener.
	 */
	public static final String TAG = SetActivity.class.getSimpleName();

	private Button mBtn_logout;
	private RelativeLayout mRl_clearcache;
	private RelativeLayout mRl_update;
	private RelativeLayout mRl_about;
	private RelativeLayout mRl_black_set;
	private RelativeLayout mRl_clearChatMsg;
	private RelativeLayout mRl_feedback;
	private RelativeLayout mRl_private;
	private Button mBtn_back;
	private Button btnOption;
	private TextView tvTitle;
	private LoadingDialog loadingDialog;
	private SimpleListDialog simpleDialog;
	/**
	 * This thread only posts a message to mHandler; the cleanup itself runs in the handler.
	 */
	private Thread mClearCacheThread;
	private UpgradeUtil upgradeUtil;
	/**
	 * Selects the confirmed action: 0 clears the cache, 1 logs out, and 2 clears chat messages.
	 * onClick sets it before the dialog is shown, and the dialog's OK handler reads it.
	 */
	private int mStatus = 0;

	private ImageView tvNewVersion;
	private ImageView ivVersionArrow;
	private Switch msgSwitch;
	private Switch soundSwitch;
	private TextView tv_check_update;

	public static void actionLaunch(Context context) {
		Intent i = new Intent(context, SetActivity.class);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
		// Only the reference is dropped; a thread that is still running is not stopped.
		mClearCacheThread = null;
	}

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
		btnOption.setVisibility(View.GONE);
		
		tv_check_update = (TextView) findViewById(R.id.tv_check_update);
		tvNewVersion = (ImageView) findViewById(R.id.tv_new_version);
		ivVersionArrow = (ImageView) findViewById(R.id.iv_version_arrow);
		
		msgSwitch = (Switch) findViewById(R.id.switch_msg_accepts);
		soundSwitch = (Switch) findViewById(R.id.switch_msg_sound);

		tvTitle.setText(getString(R.string.set_title));

		// The format string comes from the resource named "check_update_version" through Res. It
		// is filled with the installed version name.
		tv_check_update.setText(String.format(
				mContext.getString(Res.getInstance(mContext).getString(
						"check_update_version")), ClientUtil
						.getVersionName(mContext)));

		// When Users reports a newer version, the marker replaces the arrow.
		if (Users.getNewVersion(mContext)) {
			ivVersionArrow.setVisibility(View.GONE);
			tvNewVersion.setVisibility(View.VISIBLE);
		} else {
			ivVersionArrow.setVisibility(View.VISIBLE);
			tvNewVersion.setVisibility(View.GONE);
		}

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

		// The switches are set from stored values before their listener is attached, so these
		// initial setChecked calls do not send a server request.
		refreshOflineMsgStatus();
		refreshMsgSoundStatus();

		msgSwitch.setOnCheckedChangeListener(onCheckedListener);
		soundSwitch.setOnCheckedChangeListener(onCheckedListener);
	}

	/**
	 * Checked maps to 0 and unchecked to 1. The message switch sends its value to the server,
	 * while the sound switch only writes it to Users.
	 */
	private CompoundButton.OnCheckedChangeListener onCheckedListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			Logger.d(TAG, "isChecked" + isChecked);
			switch (buttonView.getId()) {
			case R.id.switch_msg_accepts:
				if (isChecked) {
					taskIsReceiveMsg(0);
				} else {
					taskIsReceiveMsg(1);
				}
				break;

			case R.id.switch_msg_sound:
				if (isChecked) {
					Users.setMsgIsSound(mContext, 0);
				} else {
					Users.setMsgIsSound(mContext, 1);
				}
				break;

			}
		}
	};

	/**
	 * A stored 0 checks the switch and a stored 1 unchecks it. Any other value leaves the switch
	 * unchanged.
	 */
	private void refreshOflineMsgStatus() {
		int oflineStatus = Users.getIsReceiveMsg(this);
		switch (oflineStatus) {
		case 0:
			msgSwitch.setChecked(true);
			break;
		case 1:
			msgSwitch.setChecked(false);
			break;

		}
	}

	private void refreshMsgSoundStatus() {
		int soundStatus = Users.getMsgIsSound(this);
		switch (soundStatus) {
		case 0:
			soundSwitch.setChecked(true);
			break;
		case 1:
			soundSwitch.setChecked(false);
			break;

		}
	}

	/**
	 * The status is sent as a string, so 1 becomes "1". The loading dialog stays up until one of
	 * the three callbacks dismisses it.
	 */
	public void taskIsReceiveMsg(int status) {

		String notice_disable = "" + status;
		loadingDialog.setLoadingTitle(getString(R.string.main_loading_tips));
		loadingDialog.show();

		UserApi.getInstance(mContext).pushdisable(notice_disable,
				new ResultCallback<OffLineSet>() {

					@Override
					public void onEntityError(Result<OffLineSet> entity) {
						loadingDialog.dismiss();
						// The listener is detached while the switch is restored from the stored
						// value, so that restoring it does not start another request.
						msgSwitch.setOnCheckedChangeListener(null);
						refreshOflineMsgStatus();
						msgSwitch.setOnCheckedChangeListener(onCheckedListener);
					}

					@Override
					public void onEntitySuccess(Result<OffLineSet> entity) {
						loadingDialog.dismiss();
						if (entity != null) {
							// The value the server returns, not the one requested, decides the
							// final switch position and what is stored.
							int status = entity.data.notice_disable;
							if (status == 0) {
								msgSwitch.setChecked(true);
								Users.setIsReceiveMsg(mContext, 0);
							} else if (status == 1) {
								msgSwitch.setChecked(false);
								Users.setIsReceiveMsg(mContext, 1);
							}
						}
					}

					@Override
					public void onException(Result<OffLineSet> e) {
						// On an exception the dialog is only dismissed. The switch keeps its new
						// position, while the stored value stays as it was.
						loadingDialog.dismiss();
					}
				});
	}

	/**
	 * One list dialog serves all three confirmations, and its title is set on each click. Position
	 * 0 is OK; position 1, Cancel, only closes the dialog.
	 */
	private void initDialog() {
		loadingDialog = new LoadingDialog(mContext,getString(R.string.main_loading_tips),false);
		String[] items = { mContext.getString(R.string.ok),
				mContext.getString(R.string.cancel) };
		simpleDialog = new SimpleListDialog(mContext,
				mContext.getString(R.string.choose_tip), items,
				new ListDialog.IOnListItemClickListener() {

					@Override
					public void onListItemClick(ListDialog dialog, int position) {
						dialog.dismiss();
						if (position == 0) {
							String content = "";
							// Clearing the cache (0) and clearing chats (2) share the "clearing"
							// text, while logout (1) shows its own.
							if (mStatus == 0 || mStatus == 2) {
								content = getString(R.string.clear_ing);
							} else if (mStatus == 1) {
								content = getString(R.string.logout_ing);
							}
							loadingDialog.setLoadingTitle(content);
							loadingDialog.show();
							clearUserData(mStatus);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.version:// 版本更新
			// The updater is created on first use and reused on later clicks.
			if (upgradeUtil == null)
				upgradeUtil = new UpgradeUtil(this, 1);
			upgradeUtil.taskCheckVersion(Users.getAccessToken(mContext), true);
			break;

		case R.id.btn_back:
			finish();
			break;
		case R.id.clearcache:
			mStatus = 0;
			simpleDialog.getTitleView().setText(
					getString(R.string.clear_cache_title));
			simpleDialog.show();
			break;
		case R.id.clear_chat_msg:
			mStatus = 2;
			simpleDialog.getTitleView().setText(
					getString(R.string.clear_chat_title));
			simpleDialog.show();
			break;
		case R.id.rl_black_set:
			BlackNumberSetActivity.actionLaunch(this);
			break;
		case R.id.about:
			AboutActivity.actionLaunch(this, "about", null);
			break;
		case R.id.retroaction:
			String title = getString(R.string.feedback_title);
			// The feedback page receives the current access token as a query parameter.
			String url = "https://app.example/wap/common/feedback?access_token="
					+ Users.getAccessToken(mContext);
			PageWebViewActivity.actionLaunch(mContext, title, url);

			break;
		case R.id.privacy:
			String privacyTitle = getString(R.string.privacy_title);
			String privacyUrl = "http://app.example/wap/common/privacy?";
			PageWebViewActivity
					.actionLaunch(mContext, privacyTitle, privacyUrl);
			break;
		case R.id.logout_btn:
			try {
				mStatus = 1;
				String phone = Users.getMobile(this);
				String email = Users.getEmail(this);
				String content = "";
				// When neither a phone number nor an email is stored, the prompt starts with the
				// user id before the exit text. Otherwise only the exit text is shown.
				if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(email)) {
					content = getString(R.string.keep_in_mind_id)
							+ Users.getUserid(mContext) + ","
							+ getString(R.string.exit_tip);
				} else {
					content = getString(R.string.exit_tip);
				}
				simpleDialog.getTitleView().setText(content);
				simpleDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Created on the activity's thread, so all work here runs there. 0 cleans the app data, 1 logs
	 * out, and 2 shows a toast and sends three refresh broadcasts. Any other value, such as the -1
	 * from a failed chat clear, only closes the loading dialog.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			loadingDialog.dismiss();
			if (msg.what == 0) {
				// 清除缓存
				CleanApplicationDataUtil.cleanApplicationData(SetActivity.this);
				Messager.showToast(mContext, getResources()
						.getString(R.string.clear_success), Toast.LENGTH_SHORT);
			} else if (msg.what == 1) {
				// 退出登录
				logoutAccount();
			} else if (msg.what == 2) {
				Messager.showToast(mContext, getResources()
						.getString(R.string.clear_success), Toast.LENGTH_SHORT);
				Intent circleIntent = new Intent("refresh_circle_lastmessage");
				sendBroadcast(circleIntent);
				Intent SingleIntent = new Intent("refresh_single_lastmessage");
				sendBroadcast(SingleIntent);
				Intent pkIntent = new Intent("refresh_pk_lastmessage");
				sendBroadcast(pkIntent);
			}
		};

		// Clears the app data, the cached token user and three stored app entries. It then logs
		// out of XMPP, cancels notifications, sets the exit flag and broadcasts "refresh_exit".
		// Every path, including the two catch blocks, ends by opening LoginActivity.
		private void logoutAccount() {
			try {
				// 清除缓存
				CleanApplicationDataUtil.cleanApplicationData(SetActivity.this);
				DBTokenApi.deleteTokenUserFromCache(SetActivity.this);
				IndexApplication.INSTANCE.removeData("appInfo");
				IndexApplication.INSTANCE.removeData("appList");
				IndexApplication.INSTANCE.removeData("apps");
				XMPPApi.getInstance(mContext).logout();
				MessageNotification.cancelAllNotification();
				Users.setExit(SetActivity.this, true);
				// 提示退出成功
				Messager.showToast(
						mContext,
						getResources().getString(R.string.logout_success),
						Toast.LENGTH_SHORT);
				// 刷新退出页面
				Intent intentExit = new Intent("refresh_exit");
				sendBroadcast(intentExit);
				LoginActivity.launch(SetActivity.this);
			} catch (OutOfMemoryError e) {
				System.gc();
				LoginActivity.launch(SetActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
				LoginActivity.launch(SetActivity.this);
			}

		}
	};

	private void clearUserData(final int index) {
		// Clearing chat messages goes through the database API's callback, while cache clearing
		// and logout take the thread path.
		if (index == 2) {
			DBChatRoomMessageApi.getInstance().clearChatMessageForUser(
					Users.getUserid(mContext), new IDBCallback.SimpleDBCallback<Void>() {

						@Override
						public void exception(Exception e,
								ICancelable... objects) {
							// 仅关闭加载框
							mHandler.sendEmptyMessage(-1);
						}

						@Override
						public void canceled() {
							// 仅关闭加载框
							mHandler.sendEmptyMessage(-1);
						}

						@Override
						public void success(Void callback,
								ICancelable... objects) {
							// On success the index (2) is forwarded so the handler shows the toast
							// and broadcasts.
							mHandler.sendEmptyMessage(index);
						}
					});
		} else {
			// Any earlier thread is only dereferenced, not stopped. Each confirmation starts a new
			// thread.
			if (mClearCacheThread != null) {
				mClearCacheThread = null;
			}
			mClearCacheThread = new Thread(new Runnable() {

				@Override
				public void run() {
					mHandler.sendEmptyMessage(index);
				}
			});
			mClearCacheThread.start();
		}
	}

}
