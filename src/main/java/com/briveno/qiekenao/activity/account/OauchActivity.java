/*
 * Shows a third-party authorization page in a WebView and turns its redirect into a stored
 * provider token and an app login. onCreate reads the launch extras through onNewIntent, prepares
 * the WebView and loading dialog, then OauthLogin picks the authorize URL by type and loads it
 * together with a Callback. PaymentWebViewClient runs every navigated or started URL through
 * dispathUrl; a recognized callback URL goes to the Callback, whose getData cuts the token and
 * open id out of the URL, stores them through Users and hands off to OauthUtil in goNext. A 30000
 * result from a child activity is passed back to this activity's caller.
 */
package com.briveno.qiekenao.activity.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.activity.BaseFragmentActivity;
import com.briveno.qiekenao.Constants;
import com.briveno.qiekenao.util.ClientUtil;
import com.briveno.qiekenao.util.Messager;
import com.briveno.qiekenao.util.NetworkUtil;
import com.briveno.qiekenao.util.Users;

import common.util.Logger;

/** 第三方授权Activity */
@SuppressLint("SetJavaScriptEnabled")
public class OauchActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Extra keys written by actionLaunch and read back in onNewIntent.
	 */
	private static final String EXTRA_TYPE = "OauthType";

	private static final String EXTRA_BIND = "isBind";
	
	private static final String FROM_GAME = "fromGame";

	/**
	 * Set by loadUrl and invoked by dispathUrl when a callback URL arrives; null until loadUrl has
	 * run.
	 */
	private Callback mCallback;

	/** 来源类型 */
	private int mOauthType = 0;

	/**
	 * When true, goNext binds the provider account to the current user and finishes at once; when
	 * false it starts a login.
	 */
	private boolean isBind = false;

	/**
	 * Forwarded to OauthUtil so a finished login sets result 30000 instead of opening
	 * MainActivity.
	 */
	private boolean fromGame;

	private Button btnBack, btnOption;

	private WebView mWebView;

	private ProgressDialog mLoadDialog;

	/**
	 * Created lazily in goNext and reused on later calls.
	 */
	private OauthUtil oauthUtil = null;
	
	public static final int REQUEST_SEND = 10030;

	private TextView tvTitle;
	
	/**
	 * With fromGame true, context must be an Activity, because it is cast to start this screen for
	 * a result with request code 0; otherwise a plain start is used.
	 */
	public static void actionLaunch(Context context, int type, boolean isBind, boolean fromGame) {
		Intent intent = new Intent(context, OauchActivity.class);
		intent.putExtra(EXTRA_TYPE, type);
		intent.putExtra(EXTRA_BIND, isBind);
		intent.putExtra(FROM_GAME, fromGame);
		
		if (fromGame) {
			((Activity)context).startActivityForResult(intent, 0);
		} else {
			context.startActivity(intent);
		}
	}
	
	/**
	 * FROM_GAME is not put, so onNewIntent reads false for it.
	 */
	public static void actionLaunch(Context context, int type, boolean isBind) {
		Intent intent = new Intent(context, OauchActivity.class);
		intent.putExtra(EXTRA_TYPE, type);
		intent.putExtra(EXTRA_BIND, isBind);
		context.startActivity(intent);
	}
	
	/**
	 * context must be an Activity; the caller receives the result under requestCodes.
	 */
	public static void actionLaunch(Context context, int type, boolean isBind,int requestCodes) {
		Intent intent = new Intent(context, OauchActivity.class);
		intent.putExtra(EXTRA_TYPE, type);
		intent.putExtra(EXTRA_BIND, isBind);
		((Activity)context).startActivityForResult(intent,requestCodes);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mLoadDialog != null) {
			mLoadDialog.dismiss();
			mLoadDialog = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oauch_activity_view);
		// Reuses onNewIntent to parse the launch extras, so mOauthType, isBind and fromGame are
		// set before the title and URL are chosen below.
		onNewIntent(getIntent());
		
		tvTitle = (TextView) findViewById(R.id.tv_title);
		// Types other than 1 and 2 keep the title text from the layout.
		if (mOauthType == 1) {
			tvTitle.setText(getString(R.string.qq_oauth_title));
		} else if (mOauthType == 2) {
			tvTitle.setText(getString(R.string.sina_oauth_title));
		}
		
		btnBack = (Button) findViewById(R.id.btn_back);
		btnOption = (Button) findViewById(R.id.btn_option);
		btnOption.setVisibility(View.GONE);
		btnBack.setOnClickListener(this);
		mWebView = (WebView) findViewById(R.id.explorer);
		// Clearing cache, form data and history means pages and form input from an earlier WebView
		// session are not reused.
		mWebView.clearCache(true);
		mWebView.clearFormData();
		mWebView.clearHistory();
		mWebView.clearMatches();
		mWebView.setBackgroundColor(0);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSaveFormData(false);
		mWebView.getSettings().setSavePassword(false);

		mWebView.setWebViewClient(new PaymentWebViewClient());
		// Page scripts reach JavaScriptInterface under the name "jsExtend".
		mWebView.addJavascriptInterface(new JavaScriptInterface(), "jsExtend");
		
		// The dialog must exist before OauthLogin, because loadUrl shows it.
		initDialog();
		OauthLogin(mOauthType);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle mBundle = intent.getExtras();
		if(mBundle != null) {
			mOauthType = mBundle.getInt(EXTRA_TYPE);
			isBind = mBundle.getBoolean(EXTRA_BIND);
			fromGame = mBundle.getBoolean(FROM_GAME);
		}
	}

	public void initDialog() {
		mLoadDialog = new ProgressDialog(this);
		mLoadDialog.setIndeterminate(false);
		mLoadDialog.setCanceledOnTouchOutside(false);
		mLoadDialog.setMessage(getString(R.string.footer_refreshing));
	}

	/**
	 * The callback is stored before loading so dispathUrl can reach it when the redirect comes
	 * back.
	 */
	public void loadUrl(String url, Callback callback) {
		mCallback = callback;
		mWebView.loadUrl(url);
		showDialog();
	}

	public class JavaScriptInterface {
		public JavaScriptInterface() {
		}

		public void goBack() {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			}
		}

		public void exit() {

		}

		public int getVersionCode() {
			return ClientUtil.getVersionCode(OauchActivity.this);
		}

		public void cancle() {
			finish();
		}
	}

	class PaymentWebViewClient extends WebViewClient {
		/**
		 * Returns true when the URL was handled here and false when it should load normally.
		 * "error_code" is tested first, so a callback URL that carries an error code only shows
		 * the failure toast; URLs containing "tel:" count as handled with no action.
		 */
		private boolean dispathUrl(WebView view, String url) {
			boolean result = true;
			if (url.indexOf("tel:") >= 0) {
			} else {
				Logger.d("接收第三方登陆url", "==========>" + url);
				if (url.contains("error_code")) {
					Messager.showToast(OauchActivity.this, getResources().getString(R.string.login_oauth_failed), Toast.LENGTH_LONG);
				} else if (url.startsWith("http://q.app.example/#") || url.startsWith("http://q.app.example/other/SinaCallback")) {
					// 授权回调地址，从中解析token
					Logger.e("qqurl", "received oauth callback");
					mCallback.requestToken(url);
					// Hides the WebView so the redirect page stays out of sight while login
					// continues.
					mWebView.setVisibility(View.GONE);
				} else if (url.contains("omasflag") && !url.contains("checkType") && !url.contains("via")) {
					finish();
				} else {
					result = false;
				}
			}
			return result;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Unhandled URLs are loaded in the same view, and returning true keeps every
			// navigation inside this WebView.
			if (!dispathUrl(view, url)) {
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onFormResubmission(WebView view, Message dontResend, Message resend) {

			super.onFormResubmission(view, dontResend, resend);
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {

			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			handler.cancel();// 证书错误时取消加载
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Checking again at page start also catches callback URLs that never pass through
			// shouldOverrideUrlLoading, such as the first load.
			if (dispathUrl(view, url)) {
				mLoadDialog.dismiss();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			dismissDialog();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back always closes the activity instead of stepping back through WebView history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismissDialog();
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public void clearView() {
		mWebView.clearView();
	}

	public void unreg() {
		if (mWebView != null) {
			mWebView.clearCache(true);
			mWebView.clearFormData();
		}
	}

	private void showDialog() {
		mLoadDialog.show();
	}

	private void dismissDialog() {
		if (mLoadDialog != null) {
			mLoadDialog.dismiss();
		}
	}

	/**
	 * Without network only a toast is shown and no page loads.
	 */
	private void OauthLogin(final int type) {
		boolean isHas = NetworkUtil.isHasNetWork(this);
		if (isHas) {
			String url = "";
			switch (type) {
			case 1:
				url = "https://open.t.qq.com/cgi-bin/oauth2/authorize?response_type=token&client_id=YOUR_CLIENT_ID&redirect_uri=http://q.app.example/";
				break;
			case 2:
				url = Constants.SINA_OAUTH_URL;
				break;

			default:
				break;
			}
			// The callback captures type so getData knows which URL layout to parse.
			loadUrl(url, new Callback() {

				@Override
				public void requestToken(String url) {
					getData(url, type);
					Logger.e("Url", "token received");
				}
			});
		} else {
			Messager.showToast(this, "网络无法连接", Toast.LENGTH_LONG);
		}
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

	/**
	 * Type 1 example: "x#p=AAA&expires_in=60&q=BBB&openkey=C" split on "=" gives ["x#p",
	 * "AAA&expires_in", "60&q", "BBB&openkey", "C"], so piece 1 minus "&expires_in" is the token
	 * "AAA" and piece 3 minus "&openkey" is the open id "BBB".
	 */
	private void getData(String url, int type) {
		switch (type) {
		case 1:
			String[] tokenArray = url.toString().split("=");
			Users.setQQToken(mContext, tokenArray[1].replace("&expires_in", ""));
			Users.setQQOpenId(mContext, tokenArray[3].replace("&openkey", ""));
			goNext(type);
			break;
		case 2:
			String[] tokenArray1 = url.toString().split("=");
			// Type 2 only goes on when the split yields exactly five pieces; the token is piece 1
			// minus "&remind_in" and the open id is piece 4 whole. Any other count stores nothing
			// and starts no login.
			if (tokenArray1.length == 5) {
				Users.setSinaToken(mContext, tokenArray1[1].replace("&remind_in", ""));
				Users.setSinaOpenId(mContext, tokenArray1[4]);
				goNext(type);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Any type other than 1 takes the toLoginSina branch. The bind path finishes right after
	 * sending its request; the login path leaves finishing to OauthUtil once user info arrives.
	 */
	private void goNext(int type) {
		if (oauthUtil == null) {
			oauthUtil = new OauthUtil(mContext);
		}
		if (isBind) {
			if (type == 1) {
				oauthUtil.toLoginQQ(true);
			} else {
				oauthUtil.toLoginSina(true);
			}
			finish();
		} else {
			if (fromGame) {
				oauthUtil.setFromGame(true);
			}
			if (type == 1) {
				oauthUtil.toLoginQQ(false);
			} else {
				oauthUtil.toLoginSina(false);
			}
		}
	}

	protected interface Callback {
		void requestToken(String requestToken);
	}
	
	/**
	 * A 30000 result is passed up to this activity's caller and closes the screen; all other
	 * results are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == 30000){
			setResult(30000);
			finish();
		}
	}
}
