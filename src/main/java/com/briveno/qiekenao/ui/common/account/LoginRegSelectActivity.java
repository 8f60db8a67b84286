/*
 * Shows the entry screen with account login, registration, and QQ, Sina or WeChat login, then
 * decides where to go next from the fromGame mode read out of the launch extras. The static launch
 * helpers write the extras, and onGetIntent reads them both on creation and when a new intent
 * arrives. Child screens report back through onActivityResult: result 30000 either hands off to
 * game authorization (fromGame 1) through the static mCallback, or opens authorization management
 * (fromGame 2–4) with the model that was passed in. mCallback is static state shared across
 * instances, and it is reset to a no-op after it is handed on or answered.
 */
package com.briveno.qiekenao.ui.common.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.bean.OauthManageModel;
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.ui.OauthManageActivity;
import com.briveno.qiekenao.ui.common.PageWebViewActivity;
import com.briveno.qiekenao.ui.game.QiekeNaoOauchActivity;
import com.briveno.qiekenao.ui.widget.CustomDialog;
import com.briveno.qiekenao.ui.widget.LoadingDialog;
import com.briveno.qiekenao.util.UserHelper;
import com.briveno.qiekenao.wxapi.WXEntryActivity;
import com.briveno.qiekenao.wxapi.WXObjectModel;

import common.Config;
import common.util.Logger;
import common.util.SystemUtil;

public class LoginRegSelectActivity extends BaseFragmentActivity {

	private static final String TAG = LoginRegSelectActivity.class
			.getSimpleName();

	/**
	 * No extras are passed, so fromGame stays 0 and offLine stays false, and a 30000 result leaves
	 * this screen open.
	 */
	public static void launch(Context mContext) {
		Intent intent = new Intent(mContext, LoginRegSelectActivity.class);
		mContext.startActivity(intent);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK allows starting from a non-activity Context; passing offLine true
	 * makes onCreate show the offline notice.
	 */
	public static void launch(Context mContext, boolean offLine) {
		Intent intent = new Intent(mContext, LoginRegSelectActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle();
		bundle.putBoolean("offLine", offLine);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}

	/**
	 * onGetIntent reads the model only for fromGame 2, 3 or 4; for any other value
	 * mOauthManageModel stays null.
	 */
	public static void launch(Context mContext, int fromGame,
			OauthManageModel model) {
		Intent intent = new Intent(mContext, LoginRegSelectActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("fromGame", fromGame);
		bundle.putSerializable("mOauthManageModel", model);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}

	/**
	 * A callback that does nothing, put back into mCallback after each use so that later code
	 * never reaches an earlier caller.
	 */
	private static QiekeNaoOauchActivity.IOauthCallback DEFAULT_OAUTH_CALLBACK = new QiekeNaoOauchActivity.IOauthCallback() {

		@Override
		public void oauthData(String clientId, String token, String entityType) {

		}
	};

	/**
	 * Public and static, so it is shared by all instances; actionLaunch sets it, and onLoginOauth
	 * or the back key consumes it.
	 */
	public static QiekeNaoOauchActivity.IOauthCallback mCallback = DEFAULT_OAUTH_CALLBACK;

	/**
	 * 通联第三方授权使用
	 * 
	 * <p>
	 * clientId 游戏ClientId fromGame 1:跳转授权页面
	 * 
	 * @param context
	 */
	public static void actionLaunch(Context context, String clientId,
			QiekeNaoOauchActivity.IOauthCallback callback) {
		// The callback is kept in a static field rather than in the extras, so a second
		// actionLaunch replaces the first caller's callback.
		LoginRegSelectActivity.mCallback = callback;
		Intent intent = new Intent(context, LoginRegSelectActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle();
		bundle.putString("clientId", clientId);
		// fromGame 1 selects the game authorization path: a 30000 result calls onLoginOauth, and
		// the back key sends the callback empty values.
		bundle.putInt("fromGame", 1);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	protected void onNewIntent(Intent intent) {

		Logger.d(TAG, "onNewIntent");
		// setIntent comes first so that getIntent returns the new extras and not the ones from the
		// original launch.
		this.setIntent(intent);
		onGetIntent(getIntent());
	}

	private void onGetIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		// Without extras the fields keep their current values, which are the defaults on first
		// creation.
		if (null != bundle) {
			clientId = bundle.getString("clientId");
			fromGame = bundle.getInt("fromGame", 0);
			offLine = bundle.getBoolean("offLine", false);
			if (fromGame == 2 || fromGame == 3 || fromGame == 4) {
				mOauthManageModel = (OauthManageModel) bundle
						.getSerializable("mOauthManageModel");
			}
		}
		UserHelper.getInstance(mContext);
		// 为空-未登录过 !为空-登录过
		String userName = UserHelper.mUser.lastLoginName;
		TextUtils.isEmpty(userName);
	}

	@InjectView(R.id.btn_login)
	Button btn_login;

	@InjectView(R.id.btn_qq)
	TextView btn_qq;

	@InjectView(R.id.btn_wechat)
	TextView btn_wechat;

	@InjectView(R.id.btn_sina)
	TextView btn_sina;

	@InjectView(R.id.btn_register)
	Button btn_register;

	private int fromGame;
	private boolean offLine;

	private String clientId;
	OauthManageModel mOauthManageModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.i(TAG, "login onCreate");

		// Stores the app version name in the static Config before the layout is built.
		Config.versionname = SystemUtil.getVersionName(mContext);

		setContentView(R.layout.activity_login_reg_select);
		// Injection must follow setContentView because it looks the views up in the inflated
		// layout; onGetIntent then runs before the offLine check reads its result.
		ButterKnife.inject(this);
		onGetIntent(getIntent());

		if (offLine) {
			// This local dialog shadows the dialog field, so onDestroy dismisses only the loading
			// dialog, not this notice.
			CustomDialog dialog = new CustomDialog(mContext, getString(R.string.loginOffLineTitle),
					getString(R.string.loginOffLineContent), false, new CustomDialog.IOnClickLinstener() {

						@Override
						public void onClick(Dialog dialog, int index) {
							dialog.dismiss();
						}
					});
			// With the negative button hidden, the only remaining button dismisses the notice.
			dialog.setNegativeBtnGONE();
			dialog.show();
		}
	}

	public void login(View view) {
	}

	public void findPwd(View view) {
		PageWebViewActivity.actionLaunch(mContext,
				getString(R.string.forget_password_title),
				5);
	}

	@Override
	public void onBackPressed() {
		// onKeyDown handles KEYCODE_BACK itself and returns true; the empty callback notification
		// happens there, and this override only finishes.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The same field is used by isShowDialog; dismissing it here keeps the loading window from
		// outliving the activity.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@OnClick({ R.id.btn_login, R.id.btn_qq, R.id.btn_wechat, R.id.btn_sina,
			R.id.btn_register })
	public void setOnClickListener(View view) {
		// QQ passes 1 and Sina passes 2 as the platform argument, together with this activity
		// itself and fromGame; registration also receives fromGame.
		switch (view.getId()) {
		case R.id.btn_login:
			LoginActivity.launch(mContext);
			break;
		case R.id.btn_register:
			RegisterActivity.actionLaunch(mContext, fromGame);
			break;
		case R.id.btn_sina:
			OauchActivity.actionLaunch(LoginRegSelectActivity.this,
					2, false, fromGame);
			break;
		case R.id.btn_qq:
			OauchActivity.actionLaunch(LoginRegSelectActivity.this,
					1, false, fromGame);
			break;
		case R.id.btn_wechat:

			// WeChat login goes through WXEntryActivity with a new empty model and the
			// REQUEST_LOGIN code.
			WXObjectModel mWXObjectModel = new WXObjectModel();
			WXEntryActivity.actionLaunch(mContext, mWXObjectModel,
					WXEntryActivity.REQUEST_LOGIN);
		default:
			break;
		}
	}

	private void onLoginOauth() {
		// The callback is handed to QiekeNaoOauchActivity before mCallback is reset, so the game
		// caller still gets its result while this class drops its reference; finish then closes
		// the selection screen.
		QiekeNaoOauchActivity.setOauthCallback(mCallback);
		mCallback = DEFAULT_OAUTH_CALLBACK;
		QiekeNaoOauchActivity.actionLaunch(mContext, clientId);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true marks the key as consumed; other keys return whatever the base handler
		// returns.
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			Logger.d(TAG, "fromGame:" + fromGame + "   mCallback：" + mCallback);

			// Only game authorization mode reports back; empty clientId, token and entityType tell
			// the caller that no login happened.
			if (fromGame == 1) {
				mCallback.oauthData("", "", "");
				mCallback = DEFAULT_OAUTH_CALLBACK;
			}
			finish();
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.i(TAG, "onActivityResult resultCode----" + resultCode);

		// Branches on resultCode, not requestCode: any child returning RUSULT_CODE_FINISH closes this screen,
		// 30000 continues by fromGame, and other codes are ignored.
		switch (resultCode) {
		case RegisterActivity.RUSULT_CODE_FINISH:
			finish();
			break;
		case 30000:
			// Example: after actionLaunch(context, id, cb), fromGame is 1, so onLoginOauth runs;
			// after launch(context, 3, model), OauthManageActivity opens with that model and this
			// screen finishes; with fromGame 0 the screen stays open.
			switch (fromGame) {
			case 1:
				onLoginOauth();
				break;
			case 2:
			case 3:
			case 4:
				OauthManageActivity
						.actionLaunch(mContext, mOauthManageModel);
				finish();
				break;
			default:
				break;
			}
			break;
		}
	}

	@Override
	public void isShowDialog(boolean isShow) {
		// The loading dialog is created once and then reused; the isFinishing check skips showing
		// or dismissing it while the activity is closing.
		if (dialog == null) {
			dialog = new LoadingDialog(mContext,
					getString(R.string.main_loading_tips), false);
		}
		if (!isFinishing()) {
			if (isShow) {
				dialog.show();
			} else {
				dialog.dismiss();
			}
		}
	}
}
