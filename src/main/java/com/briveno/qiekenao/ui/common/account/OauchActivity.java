/*
 * Runs a QQ or Sina Weibo OAuth2 token flow in a WebView, pulls the access token and open id out
 * of the redirect URL, and stores them through UserHelper. It then either binds that third-party
 * account to the current user or logs in with it. onCreate reads the launch extras, sets up the
 * WebView, and loads the authorize URL through OauthLogin with a Callback.
 * PaymentWebViewClient.dispathUrl checks every URL and passes the redirect to that callback, which
 * runs getData and then toLoginQQ or toLoginSina. A bind goes to OtherApi with mBindListener; a
 * login goes through taskLogin, taskLog and getUserInfo, which sets the result and finishes.
 */
package com.briveno.qiekenao.ui.common.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.Constants;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFlingBackActivity;
import com.briveno.qiekenao.ui.MainActivity;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.util.NetworkUtil;
import com.briveno.qiekenao.util.UserHelper;
import com.briveno.qknbasic.api.LogApi;
import com.briveno.qknbasic.api.Oauth2Api;
import com.briveno.qknbasic.api.OtherApi;
import com.briveno.qknbasic.api.UserApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Token;
import com.briveno.qknbasic.api.entity.User;

import common.http.api.XMPPApi;
import common.http.entry.Result;
import common.util.Logger;

/**
 * The lint warning is suppressed because onCreate turns on JavaScript for the WebView.
 */
@SuppressLint("SetJavaScriptEnabled")
public class OauchActivity extends BaseFlingBackActivity implements
		View.OnClickListener {
	private static final String TAG = "OauchActivity";

	/** 第三方登录 1 QQ即腾讯微博，2 新浪微博 */
	private static final String EXTRA_TYPE = "OauthType";
	/**
	 * When true, the received token is bound to the current account through OtherApi instead of
	 * being used to log in.
	 */
	private static final String EXTRA_BIND = "isBind";

	public static final int REQUEST_SEND = 10030;
	/**
	 * 1 selects QQ and 2 selects Sina; any other value leaves the title unset and the authorize
	 * URL empty.
	 */
	private int mOauthType = 0;

	// 绑定第三方账号
	private boolean isBind = false;
	/**
	 * Set before each bind or login request so mBindListener knows which stored token to clear or
	 * which type to record.
	 */
	private String bindTypeStr = "";
	/**
	 * Static, so it outlives this screen; only a successful bind calls it.
	 */
	public static BindListener mListener;

	private WebView mWebView;
	private Button btnBack;
	private Button btnOption;
	private TextView tvTitle;
	/**
	 * Set by loadUrl and called by dispathUrl once the provider redirects back.
	 */
	private Callback mCallback;
	private static final String FROM_GAME = "fromGame";
	/**
	 * Stays 0 when launched by the three-argument actionLaunch, because getInt returns 0 for a
	 * missing key; any other value makes getUserInfo return result 30000 instead of opening
	 * another screen.
	 */
	private int fromGame;

	/**
	 * 第三方登录
	 * 
	 * @param context
	 * @param oauthType
	 * @param isBind
	 */
	public static void actionLaunch(Context context, int oauthType,
			boolean isBind, int fromGame) {
		Intent intent = new Intent(context, OauchActivity.class);
		intent.putExtra(EXTRA_TYPE, oauthType);
		intent.putExtra(EXTRA_BIND, isBind);
		intent.putExtra(FROM_GAME, fromGame);
		((Activity) context).startActivityForResult(intent, 1);
	}

	public static void actionLaunch(Context context, int oauthType,
			boolean isBind) {
		Intent intent = new Intent(context, OauchActivity.class);
		intent.putExtra(EXTRA_TYPE, oauthType);
		intent.putExtra(EXTRA_BIND, isBind);
		// No FROM_GAME extra is written, so a successful login goes on to the follow-game or main
		// screen.
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oauch_activity_view);

		// Called directly so the extras are read before mOauthType picks the title and the URL
		// below.
		onNewIntent(getIntent());

		tvTitle = (TextView) findViewById(R.id.tv_title);
		if (mOauthType == 1) {
			tvTitle.setText(getString(R.string.qq_oauth_title));
		} else if (mOauthType == 2) {
			tvTitle.setText(getString(R.string.sina_oauth_title));
		}

		btnBack = (Button) findViewById(R.id.btn_back);
		btnOption = (Button) findViewById(R.id.btn_option);
		btnOption.setVisibility(View.INVISIBLE);

		btnBack.setOnClickListener(this);

		mWebView = (WebView) findViewById(R.id.explorer);

		// Clears the cache, form data and history before the first load, and the settings below
		// stop form data and passwords from being saved.
		mWebView.clearCache(true);
		mWebView.clearFormData();
		mWebView.clearHistory();
		mWebView.clearMatches();

		mWebView.setBackgroundColor(0);
		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.getSettings().setSaveFormData(false);
		mWebView.getSettings().setSavePassword(false);

		mWebView.setWebViewClient(new PaymentWebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				Logger.d(TAG, "onProgressChanged:" + newProgress);
				// Progress runs 0 to 100; the dialog hides once past 30 and is shown again by each
				// onPageStarted.
				if (newProgress > 30) {
					isShowDialog(false);
				}
			}
		});

		// Loading starts only after both clients are set, so the first page already goes through
		// dispathUrl.
		OauthLogin();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			mOauthType = bundle.getInt(EXTRA_TYPE);
			isBind = bundle.getBoolean(EXTRA_BIND);
			fromGame = bundle.getInt(FROM_GAME);
		}
	}

	private void OauthLogin() {
		if (NetworkUtil.isHasNetWork(this)) {
			String url = "";
			switch (mOauthType) {
			case 1:// QQ
				url = System.getProperty("oauth.qqhost", "https://open.t.qq.com") + "/cgi-bin/oauth2/authorize?response_type=token&client_id=YOUR_QQ_CLIENT_ID&redirect_uri=http://q.app.example/";
				break;
			case 2:// Sina
				// With no oauth.sinahost property the default equals the replaced text, so the URL
				// is unchanged.
				url = Constants.SINA_OAUTH_URL.replace("https://api.weibo.com",
						System.getProperty("oauth.sinahost", "https://api.weibo.com"));
				break;
			default:
				break;
			}

			loadUrl(url, new Callback() {
				@Override
				public void requestToken(String url) {
					getData(url);
					// 只记录地址部分，不记录带令牌的参数
					Logger.e("Url", "url:" + url.split("[?#]")[0]);
				}
			});
		} else {
			// Without a network nothing is loaded and the WebView stays blank.
			MessageToast.showToast("网络无法连接", Toast.LENGTH_LONG);
		}

	}

	public void loadUrl(String url, Callback callback) {
		this.mCallback = callback;
		mWebView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}

	// 解析回调url中的授权信息，保存后登录或绑定
	private void getData(String url) {
		switch (mOauthType) {
		case 1:
			// Splitting on "=" depends on parameter order.
			// "...#access_token=T&expires_in=E&openid=O&openkey=K" gives pieces [...,
			// "T&expires_in", "E&openid", "O&openkey", "K"], so piece 1 yields token T and piece 3
			// yields open id O. Fewer than four pieces throws ArrayIndexOutOfBoundsException.
			String[] qqString = url.toString().split("=");
			UserHelper.getInstance(mContext).setQQToken(
					qqString[1].replace("&expires_in", ""));
			UserHelper.getInstance(mContext).setQQOpenId(
					qqString[3].replace("&openkey", ""));

			toLoginQQ();
			break;

		case 2:
			// "...#access_token=T&remind_in=R&expires_in=X&uid=U" splits into exactly 5 pieces,
			// giving token T from piece 1 and uid U from piece 4. Any other count stores nothing
			// and does not continue.
			String[] sinaString = url.toString().split("=");
			if (sinaString.length == 5) {
				UserHelper.getInstance(mContext).setSinaToken(
						sinaString[1].replace("&remind_in", ""));
				UserHelper.getInstance(mContext).setSinaOpenId(sinaString[4]);
				toLoginSina();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the screen at once instead of stepping back through WebView history.
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes result 30000 from a child screen up to this screen's caller, whatever the request
		// code.
		if (resultCode == 30000) {
			setResult(30000);
			finish();
		}
	}

	class PaymentWebViewClient extends WebViewClient {

		/**
		 * Returns true when the URL is handled here (tel:, a provider error, the token redirect,
		 * or an omasflag page that closes the screen) and false when the WebView should load it.
		 */
		private boolean dispathUrl(WebView view, String url) {
			if (url.indexOf("tel:") >= 0) {
				return true;
			} else {
				// 只记录地址部分，不记录带令牌的参数
				Logger.d("第三方url-->", url.toString().split("[?#]")[0]);
				// Checked before the redirect test, so an error redirect shows the failure toast
				// and is never parsed for a token.
				if (url.contains("error_code")) {
					MessageToast.showToast(
							getResources()
									.getString(R.string.login_oauth_failed),
							Toast.LENGTH_LONG);
				} else if (url.contains("http://q.app.example/#")
						|| url.contains(Constants.SINA_REDIRECT_URL)) {
					Logger.e("qqurl", "url:" + url.split("[?#]")[0]);
					mCallback.requestToken(url);
					// Hides the redirect page while the bind or login request runs.
					mWebView.setVisibility(View.GONE);
				} else if (url.contains("omasflag") && !url.contains("checkType")
						&& !url.contains("via")) {
					finish();
				} else {
					return false;
				}
				return true;
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Unhandled URLs are loaded into this same WebView, and true is always returned, so
			// navigation never leaves it.
			if (!dispathUrl(view, url)) {
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onFormResubmission(WebView view, Message dontResend,
				Message resend) {
			super.onFormResubmission(view, dontResend, resend);
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any certificate error cancels the load and the page is not shown.
			handler.cancel();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Logger.d(TAG, "onPageStarted");
			isShowDialog(true);
			// Also runs on page start, so redirects that skip shouldOverrideUrlLoading still reach
			// the callback; the return value is ignored here.
			dispathUrl(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Logger.d(TAG, "onPageFinished");
		}

	}

	public void toLoginQQ() {
		if (isBind) {
			isShowDialog(true);
			bindTypeStr = "qq_weibo";
			OtherApi.ParamBind param = new OtherApi.ParamBind();
			// Reads the values getData just stored through UserHelper.
			param.other_openid = UserHelper.mUser.QQOpenId;
			param.other_type = "qq_weibo";
			param.other_token = UserHelper.mUser.QQToken;
			OtherApi.getInstance(mContext).bind(param, mBindListener);
		} else {
			bindTypeStr = "qq_weibo";
			taskLogin("qq_weibo");
		}
	}

	public void toLoginSina() {
		if (isBind) {
			isShowDialog(true);
			bindTypeStr = "sina_weibo";
			OtherApi.ParamBind param = new OtherApi.ParamBind();
			param.other_type = "sina_weibo";
			param.other_openid = UserHelper.mUser.SinaOpenId;
			param.other_token = UserHelper.mUser.SinaToken;
			OtherApi.getInstance(mContext).bind(param, mBindListener);
		} else {
			bindTypeStr = "sina_weibo";
			taskLogin("sina_weibo");
		}
	}

	/**
	 * 登录请求
	 * 
	 * @param type
	 */
	public void taskLogin(String type) {
		Oauth2Api.ParamToken param = new Oauth2Api.ParamToken();
		if (type.equals("sina_weibo")) {
			// The provider and open id are joined as "sina_weibo,U", and the provider token is
			// sent as the password.
			param.username = "sina_weibo," + UserHelper.mUser.SinaOpenId;
			param.password = UserHelper.mUser.SinaToken;
		} else {
			// qq
			param.username = "qq_weibo," + UserHelper.mUser.QQOpenId;
			param.password = UserHelper.mUser.QQToken;
		}

		isShowDialog(true);

		Oauth2Api.getInstance(mContext).token(param,
				new ResultCallback<Token>() {

					@Override
					public void onEntityError(Result<Token> entity) {
						isShowDialog(false);
						Toast.makeText(
								mContext,
								mContext.getString(R.string.login_fail)
										+ entity.error_msg, Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onEntitySuccess(Result<Token> entity) {
						if (entity.data != null) {
							UserHelper.getInstance(mContext)
									.setLastLoginTime(
											System.currentTimeMillis());
							UserHelper.getInstance(mContext).setLastLoginName(
									entity.data.user_id);
						}
						// Saved even when data is null; taskLog and getUserInfo run only after
						// this call.
						UserHelper.getInstance(mContext).SaveToken(entity, "");

						taskLog();

						getUserInfo();
					}

					@Override
					public void onException(Result<Token> e) {
						isShowDialog(false);
						Toast.makeText(
								mContext,
								mContext.getResources().getString(
										R.string.network_error),
								Toast.LENGTH_SHORT).show();
					}

				});
	}

	/**
	 * All callbacks are empty, so the result of this request never affects the login flow.
	 */
	private void taskLog() {
		final String userId = UserHelper.mUser.userid;
		final String token = UserHelper.mUser.access_token;
		LogApi.getInstance(mContext).clientInit(userId, token,
				new ResultCallback<Void>() {
					@Override
					public void onException(Result<Void> e) {
					}

					@Override
					public void onEntitySuccess(Result<Void> entity) {
					}

					@Override
					public void onEntityError(Result<Void> err) {
					}
				});
	}

	/**
	 * 获取个人信息
	 */
	private void getUserInfo() {
		UserApi.getInstance(mContext).me(new ResultCallback<User>() {

			@Override
			public void onException(Result<User> e) {
				isShowDialog(false);
				MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);
			}

			@Override
			public void onEntitySuccess(Result<User> entity) {
				if (entity.data != null) {
					UserHelper.getInstance(mContext).setLastAvatar(
							entity.data.avatar);
					UserHelper.getInstance(mContext).SaveUserInfo(entity.data);
				}
				// The XMPP login runs on its own thread and is not waited for; the screen finishes
				// without it.
				new Thread() {
					public void run() {
						super.run();
						XMPPApi.getInstance(mContext).login(
								UserHelper.mUser.userid,
								UserHelper.mUser.password);
					}
				}.start();

				// fromGame 0 means a normal login: result RUSULT_CODE_FINISH, then the follow-game screen when
				// forumcnt is at most 1, otherwise the main screen. Any other value returns 30000.
				if (fromGame == 0) {
					setResult(RegisterActivity.RUSULT_CODE_FINISH);
					// A null user body or forumcnt above 1 opens the main screen instead.
					if (entity.data != null && entity.data.forumcnt <= 1) {
						FollowGameActivity.actionLaunch(mContext);
					} else {
						MainActivity.actionLaunch(mContext, 0);
					}
				} else {
					setResult(30000);
				}
				isShowDialog(false);
				OauchActivity.this.finish();
			}

			@Override
			public void onEntityError(Result<User> err) {
				isShowDialog(false);
				MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
			}

		});
	}

	/**
	 * 绑定第三方
	 */
	public ResultCallback<Void> mBindListener = new ResultCallback<Void>() {

		@Override
		public void onEntityError(Result<Void> entity) {
			isShowDialog(false);
			// A failed bind clears only the token for the provider that was being bound.
			if (bindTypeStr.equals("qq_weibo")) {
				UserHelper.getInstance(mContext).setQQToken("");
			} else if (bindTypeStr.equals("sina_weibo")) {
				UserHelper.getInstance(mContext).setSinaToken("");
			}
			Logger.d(TAG, "bind Error");
			MessageToast.showToast(entity.error_msg, Toast.LENGTH_SHORT);
			OauchActivity.this.finish();
		}

		@Override
		public void onEntitySuccess(Result<Void> entity) {
			isShowDialog(false);
			if (bindTypeStr.equals("qq_weibo")) {
				UserHelper.getInstance(mContext).setQQType(bindTypeStr);
			} else if (bindTypeStr.equals("sina_weibo")) {
				UserHelper.getInstance(mContext).setSinaType(bindTypeStr);
			}
			Toast.makeText(
					mContext,
					"" + mContext.getString(R.string.bind_successful),
					Toast.LENGTH_SHORT).show();
			Logger.d(TAG, "bind success");
			// Needs setBindListener to have run before a bind succeeds.
			mListener.bindSinaQQ();
			OauchActivity.this.finish();
		}

		@Override
		public void onException(Result<Void> e) {
			// Unlike the error callback, a network exception leaves the screen open so the user
			// can try again.
			isShowDialog(false);
			Toast.makeText(
					mContext,
					mContext.getResources()
							.getString(R.string.network_error),
					Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Receives the full redirect URL, including the token fragment.
	 */
	protected interface Callback {
		public void requestToken(String url);
	}

	public static interface BindListener {
		public void bindSinaQQ();
	}

	/**
	 * Stores the listener in a static field shared by every instance of this screen.
	 */
	public static void setBindListener(BindListener listener) {
		OauchActivity.mListener = listener;
	}

}
