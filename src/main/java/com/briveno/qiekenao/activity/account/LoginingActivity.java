/*
 * Runs the token login while showing a waiting screen, then opens the index screen or, on failure,
 * shows a message and closes. login() takes the prepared Oauth2Api.ParamToken from QKNApp's data
 * store and passes this activity to Oauth2Api.token as the ICancelable. On success, entitySuccess
 * keeps the token in a system property, in the app data store and in the local DBString table,
 * unless the screen was cancelled first. onEntitySuccess copies the account profile into Users,
 * logs in to XMPP with the stored id and password, and launches IndexActivity.
 */
package com.briveno.qiekenao.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.briveno.qiekenao.QKNApp;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.IndexActivity;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.google.gson.Gson;

import common.api.ResultCallback;
import common.api.impl.Oauth2Api;
import common.api.impl.XMPPApi;
import com.briveno.qknbasic.api.entity.Other;
import common.api.impl.entity.Result;
import common.api.impl.entity.Token;
import common.util.ICancelable;
import common.util.Logger;
import common.database.DBManager;
import common.database.IDao;
import common.database.api.impl.DBApi;
import common.database.api.impl.IDaoCallback;
import common.database.string.DBString;

import java.util.List;

/**
 * @describe 正在检验帐号信息
 */
public class LoginingActivity extends FragmentActivity implements
		ICancelable {

	private static final String TAG = LoginingActivity.class.getSimpleName();

	/**
	 * Set only by cancel(); once true, a token that arrives later is neither applied nor saved.
	 */
	private boolean mCanceled;

	public static void launch(Context context) {
		Intent intent = new Intent(context, LoginingActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Returns this activity itself, so the inner callback can use it where an Activity is needed.
	 */
	public Activity getContext() {
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logining);
		// The login starts right away on creation and uses no saved state.
		login();
	}

	/**
	 * An empty body, so a new intent sent to a running instance does not start a second login.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
	}

	/**
	 * 登陆
	 */
	private void login() {
		
		// Expects the launching code to have stored an Oauth2Api.ParamToken under
		// "data.paramToken" before calling launch(); removeData reads it under that key.
		Oauth2Api.ParamToken param = (Oauth2Api.ParamToken) QKNApp.INSTANCE.removeData("data.paramToken");
		
		ResultCallback<Result<Token>> callback = new ResultCallback<Result<Token>>() {

			@Override
			public void onEntitySuccess(final Result<Token> entity) {
				if (entity != null) {
					// accountInfo must run before the XMPP login, because Users.getUserid and
					// Users.getPassword read the values it has just written.
					LoginingActivity.this.accountInfo(entity);
					XMPPApi.login(Users.getUserid(LoginingActivity.this),
							Users.getPassword(LoginingActivity.this));
				}
				// IndexActivity is started with 0 even when entity is null, and this activity is
				// not finished here.
				LoginingActivity.this.startActivity(IndexActivity.actionLaunch(LoginingActivity.this.getContext(), 0));
			}

			@Override
			public void onEntityError(Result<Token> entity) {
				// Each failure path shows a toast and finishes, which returns the user to the
				// previous screen.
				MessageToast.showToast(entity.error_msg, Toast.LENGTH_SHORT);
				LoginingActivity.this.finish();
			}

			@Override
			protected void onException(Exception e, ICancelable... params) {
				MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);
				LoginingActivity.this.finish();
			}

			@Override
			public void onEntityNull() {
				MessageToast.showToast(R.string.login_fail, Toast.LENGTH_SHORT);
				LoginingActivity.this.finish();
			}

			@Override
			public void entitySuccess(Result<Token> entity) {
				// Skips all token storage if the user pressed back or cancel while the request was
				// running.
				if (!LoginingActivity.this.isCanceled()) {
					// The access token also goes into the JVM system property "api.accessToken",
					// so other code in the process can read it without a Context.
					final Token token = entity.data;
					// 设置accessToken值
					System.setProperty("api.accessToken",
							token.access_token);
					// 将token保存到应用管理对象中去
					QKNApp.INSTANCE.putData(
							"data.token", entity.data);
					// 本地保存token
					final String jsonToken = new Gson()
							.toJson(token);
					// jsonToken is computed outside the callback and kept final so the DAO
					// callback can capture it. The row is keyed "db.string.token", so saveOrUpdate
					// replaces any earlier saved token rather than adding another row.
					DBApi.loadDao(DBString.class,
							new IDaoCallback<DBString>() {

								@Override
								public void onException(Exception e,
										ICancelable... cancelables) {
									// A failure to open the DAO is only printed and does not stop
									// the login.
									e.printStackTrace();
								}

								@Override
								public void onDaoCallback(DBManager manager,
										IDao<DBString> dao,
										ICancelable... cancelables) {
									DBString dbString = new DBString();
									dbString.string_key = "db.string.token";
									dbString.string_value = jsonToken;
									dao.saveOrUpdate(dbString);
								}

								@Override
								public void onCancelled() {
								}

							});
				}
				// Always called, whether or not the token was stored, so the base class handling
				// still runs after a cancel.
				super.entitySuccess(entity);
			}
		};
		Oauth2Api.token(param, callback, this);
	}

	@Override
	public void onBackPressed() {
		cancel();
	}

	/**
	 * A View-taking overload with the same effect as back, for use as a click handler.
	 */
	public void cancel(View v) {
		cancel();
	}

	private void cancel() {
		// The flag is set before finish() so a reply that arrives later sees the cancel.
		mCanceled = true;
		finish();
	}

	@Override
	public boolean isCanceled() {
		return mCanceled;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * @describe 获取登录账户信息
	 * @param entity
	 */
	private void accountInfo(Result<Token> entity) {
		// The "" + prefix turns numbers, and also nulls, into strings, so a null access_token is
		// stored as the text "null".
		Users.setUserid(LoginingActivity.this, ""
				+ entity.data.uid);
		Users.setAccessToken(LoginingActivity.this,
				"" + entity.data.access_token);
		Users.setExpiresIn(LoginingActivity.this, ""
				+ entity.data.expires_in);
		Users.setScope(LoginingActivity.this, entity.data.scope);

		// This second setUserid replaces the uid stored above, so the saved user id comes from
		// user_info.userid.
		Users.setUserid(LoginingActivity.this, ""
				+ entity.data.user_info.userid);
		Users.setNickName(LoginingActivity.this,
				entity.data.user_info.nickname);
		Users.setAvatar(LoginingActivity.this,
				entity.data.user_info.avatar);
		Users.setCoverClient(LoginingActivity.this,
				entity.data.user_info.cover_client);
		Users.setCoverWeb(LoginingActivity.this,
				entity.data.user_info.cover_web);
		Users.setSex(LoginingActivity.this,
				entity.data.user_info.sex);
		Users.setBirthday(LoginingActivity.this, ""
				+ entity.data.user_info.birthday);
		Users.setIntro(LoginingActivity.this, ""
				+ entity.data.user_info.intro);
		Users.setLocation(LoginingActivity.this,
				entity.data.user_info.location);
		Users.setMobile(LoginingActivity.this,
				entity.data.user_info.mobile);
		Users.setPhone(LoginingActivity.this,
				entity.data.user_info.phone);
		Users.setEmail(LoginingActivity.this,
				entity.data.user_info.email);
		Users.setIsNew(LoginingActivity.this, entity.data.is_new);
		Users.setLoginWay(LoginingActivity.this, "login");
		Users.setPassword(LoginingActivity.this,
				entity.data.user_info.password);
		// Only "qq_weibo" and "sina_weibo" entries are stored, and other types are only logged. If
		// two entries share a type, the later one overwrites the earlier.
		List<Other> otherList = entity.data.user_info.others;
		if (otherList != null && otherList.size() > 0) {
			for (int i = 0; i < otherList.size(); i++) {
				Other other = otherList.get(i);
				String openid = other.openid;
				String type = other.other_type;
				String token = other.token;
				Logger.i("OtherInfo", "openid:" + openid + ",type:" + type);
				if (type.equals("qq_weibo")) {
					Users.setQQType(LoginingActivity.this, type);
					Users.setQQToken(LoginingActivity.this, token);
					Users.setQQOpenId(LoginingActivity.this, openid);
				} else if (type.equals("sina_weibo")) {
					Users.setSinaType(LoginingActivity.this, type);
					Users.setSinaToken(LoginingActivity.this, token);
					Users.setSinaOpenId(LoginingActivity.this, openid);
				}
			}
		}
	}
}
