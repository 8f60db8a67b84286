/*
 * Runs an OAuth2 implicit-grant (response_type=token) authorization page in a WebView and hands
 * the result back through a static callback. actionLaunch passes a client id; onReNewIntent builds
 * the authorize URL from it, a timestamp state and the stored app access token, and initView loads
 * that URL behind a loading panel. PageWebViewClient parses a URL containing access_token= and
 * delivers the values; a cancel_oauth URL delivers empty strings. Either case closes the activity.
 * mIOauthCallback is static, is set through setOauthCallback, and is reset to a no-op after each
 * delivery, so onDestroy's empty-string call reaches the caller only when nothing was delivered
 * before.
 */
package com.briveno.qiekenao.activity.game;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.util.Users;

import common.util.Logger;

import java.net.URL;

public class QiekeNaoOauchActivity extends Activity {
	private static final String TAG = "QiekeNaoOauchActivity";
	public static final int RESULT_OAUCH_SUCCESS = 30000;
	
	private WebView mWebView;
	private ViewGroup mLoadingContainer;
	private TextView mLoading;
	private TextView mRefresh;
	/**
	 * Set by onReceivedError and read when a page finishes. refreshWebView clears it before
	 * reloading so that an earlier failure does not keep the retry panel showing.
	 */
	private boolean mReceivedError;
	private String client_id;
	private String OauchUrl;
	private TextView tvTitle ;
	
	private Button  btnBack ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		initView();
	}

	
	public static void actionLaunch(Context context, String client_id) {
		Intent i = new Intent(context, QiekeNaoOauchActivity.class);
		i.putExtra("client_id", client_id);
		// NEW_TASK lets a context that is not an Activity start this screen.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
	
	private void initView() {
		// This must come first: it fills OauchUrl, which the loadUrl at the end of initView uses.
		// With no extras, OauchUrl stays null.
		onReNewIntent(getIntent());
		tvTitle = (TextView)findViewById(R.id.tv_title);
		btnBack = (Button)findViewById(R.id.btn_back);
		tvTitle.setText(getString(R.string.app_name_oauch));
		findViewById(R.id.btn_option).setVisibility(View.GONE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 finish();
			}
		});
		
		mWebView = (WebView) findViewById(R.id.explorer);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// Form data and passwords are not stored, and LOAD_NO_CACHE sends each load to the
		// network.
		mWebView.getSettings().setSaveFormData(false);
		mWebView.getSettings().setSavePassword(false);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.setWebViewClient(new PageWebViewClient());

		mLoadingContainer = (ViewGroup) findViewById(R.id.loading_container);
		mLoading = (TextView) mLoadingContainer.findViewById(R.id.loading);
		mRefresh = (TextView) mLoadingContainer.findViewById(R.id.refresh);
		// Underlines the retry text.
		mRefresh.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshWebView();
			}
		});

		showLoading();
		mWebView.loadUrl(OauchUrl);
	}

	private void refreshWebView() {
		showLoading();
		mReceivedError = false;
		mWebView.reload();
	}

	private void showLoading() {
		mWebView.setVisibility(View.GONE);
		mLoadingContainer.setVisibility(View.VISIBLE);
		mLoading.setVisibility(View.VISIBLE);
		mRefresh.setVisibility(View.GONE);
	}

	/**
	 * On success the page replaces the panel. On failure the panel stays, with the retry link
	 * shown in place of the loading text.
	 */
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
	
	protected void onReNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle extras = intent.getExtras();	
		if(extras != null)
		{
			client_id = extras.getString("client_id");
			getOauchUrl(client_id);
		}
	}
	
	private String getOauchUrl(String client_id){
		String response_type = "token";
		// state is the current time in milliseconds, as a string.
		String state = System.currentTimeMillis()+"";
		String qkn_token = Users.getAccessToken(QiekeNaoOauchActivity.this);
		// The URL is stored in the OauchUrl field as well as returned; onReNewIntent relies on the
		// field and ignores the return value.
		OauchUrl = "https://auth.example/oauth2/authorize?response_type="+response_type+"&state="+state+"&client_id="+client_id+"&qkn_token="+qkn_token;
		return OauchUrl;
	}
	
	
	class PageWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				if(url.contains("access_token=")){
					// the token data comes in the URL fragment, '&'-separated
					URL u = new URL(url);
					String ref = u.getRef();
					StringBuffer sb = new StringBuffer(ref);
					// Fields are taken by position: index 0 is access_token, 1 is expires_in and 3
					// is user_id, with index 2 skipped. For example,
					// "access_token=a&expires_in=3600&x=y&user_id=7" gives a, 3600 and 7. Fewer
					// than four fields, or a URL with no fragment, throws and lands in the catch
					// below.
					String[] params = sb.toString().split("&");
					
					String access_token = params[0].replace("access_token=", "");
					String expires_in = params[1].replace("expires_in=", "");
					String user_id = params[3].replace("user_id=", "");
					// The arguments go in as (token, user_id, expires_in), so the parameter named
					// nickname receives expires_in.
					mIOauthCallback.oauthData(access_token,user_id,expires_in);
					// Resetting to the no-op makes each registered callback fire once; the
					// empty-string call in onDestroy then does nothing.
					mIOauthCallback  = 	DEFAULT_OAUTH_CALLBACK;
					QiekeNaoOauchActivity.this.finish();
				}else if(url.contains("cancel_oauth")){
					mIOauthCallback.oauthData("","","");
					mIOauthCallback  = 	DEFAULT_OAUTH_CALLBACK;
					QiekeNaoOauchActivity.this.finish();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				// On a parse failure the caller gets empty strings, but the activity stays open.
				mIOauthCallback.oauthData("","","");
				mIOauthCallback  = 	DEFAULT_OAUTH_CALLBACK;
			}
			
			// Returning true for these two kinds of URL stops the WebView from loading them; every
			// other URL loads normally.
			return url.contains("access_token=") || url.contains("cancel_oauth");
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Posted so that the visibility switch runs after this callback returns. The
			// mReceivedError value for this load decides which panel shows.
			mLoadingContainer.post(new Runnable() {
				@Override
				public void run() {
					loadFinish(!mReceivedError);
				}
			});
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Logger.d(TAG, "onReceivedError->" + failingUrl);
			mReceivedError = true;
		}
	}
	
	public static void setOauthCallback(IOauthCallback iOauthCallback){
		mIOauthCallback = iOauthCallback;
	}
	
	/**
	 * A no-op placeholder, so calls made after a reset do nothing.
	 */
	private static IOauthCallback DEFAULT_OAUTH_CALLBACK = new IOauthCallback() {
		@Override
		public void oauthData(String accessToken, String uid, String nickname) {}
	};
	
	
	/**
	 * Static and shared by every instance: it outlives the activity and keeps the object given to
	 * setOauthCallback until a delivery or onDestroy resets it.
	 */
	public static IOauthCallback mIOauthCallback = DEFAULT_OAUTH_CALLBACK;
	
	public interface IOauthCallback {
		public void oauthData(String accessToken, String uid, String nickname);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// If no result was delivered, for example when the back button closes the screen, the
		// caller still gets one call with empty strings, the same as a cancel.
		mIOauthCallback.oauthData("","","");
		mIOauthCallback  = 	DEFAULT_OAUTH_CALLBACK;
	}
	
	
	public Service OtherConnService;
}
