/*
 * Runs a WebView-based implicit OAuth authorization for the game client id passed to actionLaunch.
 * onCreate builds the authorize URL from that id, a timestamp state and the logged-in user's
 * token, then loads it. PageWebViewClient switches between a loading text, the page and a refresh
 * link, and it intercepts redirects. A URL containing access_token= is parsed from its fragment
 * and handed to the static callback. A URL containing cancel_oauth, or a parse failure, hands over
 * empty strings. After each hand-off the callback is reset to a no-op, so the empty-strings call
 * in onDestroy reaches the caller only when nothing was delivered earlier.
 */
package com.briveno.qiekenao.ui.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.util.UserHelper;

import common.util.Logger;

import java.net.URL;

/**
 * 授权页面
 * 
 */
public class QiekeNaoOauchActivity extends Activity {
	private static final String TAG = "QiekeNaoOauchActivity";

	public static final int RESULT_OAUCH_SUCCESS = 30000;

	/**
	 * No-op callback that mIOauthCallback falls back to after each delivered result, so later
	 * calls such as the one in onDestroy are dropped.
	 */
	private static IOauthCallback DEFAULT_OAUTH_CALLBACK = new IOauthCallback() {
		@Override
		public void oauthData(String access_token, String uid, String expires_in) {

		}
	};
	/**
	 * Static, so the value set with setOauthCallback before launch is what the new activity
	 * instance reads and resets.
	 */
	public static IOauthCallback mIOauthCallback = DEFAULT_OAUTH_CALLBACK;

	public interface IOauthCallback {
		void oauthData(String access_token, String uid, String expires_in);
	}
	private WebView mWebView;

	private String OauchUrl;

	private String client_id;
	private Button btnBack, btnOption;
	private TextView tvTitle;
	private ViewGroup mLoadingContainer;
	private TextView mLoading;
	private TextView mRefresh;
	private boolean mReceivedError;

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context; the client id travels as
	 * the client_id extra.
	 */
	public static void actionLaunch(Context context, String client_id) {
		Intent intent = new Intent(context, QiekeNaoOauchActivity.class);
		intent.putExtra("client_id", client_id);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.i(TAG, "onCreate");
		setContentView(R.layout.activity_webview_oauth);
		initView();

	}

	private void initView() {
		// Must run before loadUrl below because it is what fills OauchUrl from the client_id
		// extra; without extras OauchUrl stays null.
		onReNewIntent(getIntent());
		btnBack = (Button) findViewById(R.id.btn_back);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getString(R.string.app_name_oauch));
		btnOption = (Button) findViewById(R.id.btn_option);
		btnOption.setVisibility(View.INVISIBLE);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mWebView = (WebView) findViewById(R.id.explorer);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setSaveFormData(false);
		mWebView.getSettings().setSavePassword(false);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.setWebViewClient(new PageWebViewClient());

		mLoadingContainer = (ViewGroup) findViewById(R.id.loading_container);
		mLoading = (TextView) mLoadingContainer.findViewById(R.id.loading);
		mRefresh = (TextView) mLoadingContainer.findViewById(R.id.refresh);
		mRefresh.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshWebView();
			}
		});
		// The page stays hidden behind the loading text until onPageFinished chooses between
		// showing it and showing the refresh link.
		showLoading();

		mWebView.loadUrl(OauchUrl);
	}

	private void refreshWebView() {
		showLoading();
		// Cleared before reload so an error from the previous attempt does not make the next
		// finished load show the refresh link again.
		mReceivedError = false;
		mWebView.reload();
	}

	private void showLoading() {
		mWebView.setVisibility(View.GONE);
		mLoadingContainer.setVisibility(View.VISIBLE);
		mLoading.setVisibility(View.VISIBLE);
		mRefresh.setVisibility(View.GONE);
	}

	private void loadFinish(boolean success) {
		if (success) {
			mWebView.setVisibility(View.VISIBLE);
			mLoadingContainer.setVisibility(View.GONE);
		} else {
			mWebView.setVisibility(View.GONE);
			mLoadingContainer.setVisibility(View.VISIBLE);
			mLoading.setVisibility(View.GONE);
			mRefresh.setVisibility(View.VISIBLE);
		}
	}

	class PageWebViewClient extends WebViewClient {

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

			super.onReceivedError(view, errorCode, description, failingUrl);
			Logger.d(TAG, "onReceivedError->" + failingUrl);
			mReceivedError = true;

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// onReceivedError sets mReceivedError during the load, so when this posted task runs
			// the flag tells whether the finished page failed.
			mLoadingContainer.post(new Runnable() {
				@Override
				public void run() {
					loadFinish(!mReceivedError);
				}
			});
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				// Example: the fragment access_token=abc&expires_in=3600&remind_in=x&user_id=42
				// splits into four parts, giving token abc, expiry 3600 and user 42, with index 2
				// skipped; a fragment with fewer than four parts throws and lands in the catch.
				if (url.contains("access_token=")) {
					URL u = new URL(url);
					String ref = u.getRef();
					StringBuilder sb = new StringBuilder(ref.toString());
					String access_token = sb.toString().split("&")[0];
					String expires_in = sb.toString().split("&")[1];
					String user_id = sb.toString().split("&")[3];

					access_token = access_token.replace("access_token=", "");
					expires_in = expires_in.replace("expires_in=", "");
					user_id = user_id.replace("user_id=", "");
					mIOauthCallback.oauthData(access_token, user_id, expires_in);
					// Reset right after delivery so the empty-strings call in onDestroy after
					// finish reaches the no-op default instead of the caller.
					mIOauthCallback = DEFAULT_OAUTH_CALLBACK;
					finish();
				} else if (url.contains("cancel_oauth")) {
					mIOauthCallback.oauthData("", "", "");
					mIOauthCallback = DEFAULT_OAUTH_CALLBACK;
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();

				// Any exception while parsing is reported like a cancel, with three empty strings.
				mIOauthCallback.oauthData("", "", "");
				mIOauthCallback = DEFAULT_OAUTH_CALLBACK;
				finish();
			}

			// Returning true for the two intercepted kinds keeps the WebView from loading those
			// URLs; every other URL loads normally.
			return url.contains("access_token=") || url.contains("cancel_oauth");
		}
	};

	protected void onReNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle extras = intent.getExtras();
		if (extras != null) {
			client_id = extras.getString("client_id");
			getOauchUrl(client_id);
		}
	}

	private String getOauchUrl(String client_id) {
		String response_type = "token";
		// The state parameter is the current time in milliseconds as a decimal string.
		String state = (System.currentTimeMillis()) + "";
		String qkn_token = UserHelper.mUser.access_token;
		// The host comes from the oauth.host system property when it is set, otherwise from the
		// built-in default.
		OauchUrl = System.getProperty("oauth.host", "https://open.oauthhost.example") + "/oauth2/authorize?response_type="
				+ response_type + "&state=" + state + "&client_id="
				+ client_id + "&qkn_token=" + qkn_token;

		return OauchUrl;
	}

	public static void setOauthCallback(IOauthCallback iOauthCallback) {
		mIOauthCallback = iOauthCallback;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 强制终止直接返回结果
		mIOauthCallback.oauthData("", "", "");
		// Resetting here means the caller hears from this activity at most once through this path.
		mIOauthCallback = DEFAULT_OAUTH_CALLBACK;
	}

	public Service OtherConnService;
}
