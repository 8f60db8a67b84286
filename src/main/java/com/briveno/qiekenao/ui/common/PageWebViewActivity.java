/*
 * Shows an in-app web page chosen by fromFlag, either a fixed path on the configured web host or a
 * URL passed in extra. The access token, version info and terminal name are appended as query
 * parameters. initView reads the launch extras before the URL is built, so the title, URL and back
 * behaviour all follow from the same fromFlag. The WebViewClient intercepts every navigation:
 * special URLs trigger a user-info fetch, the dialer, a bind result returned to the caller through
 * setResult, or a full logout, and all other URLs load in the same view. On the gold pages (flags
 * 9 and 10), the back button and back key walk the WebView history until the gold index page is
 * showing.
 */
package com.briveno.qiekenao.ui.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.QKNApp;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.db.api.DBTokenApi;
import com.briveno.qiekenao.ui.BaseFlingBackActivity;
import com.briveno.qiekenao.ui.common.account.LoginActivity;
import com.briveno.qiekenao.ui.widget.CustomDialog;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.util.CleanApplicationDataUtil;
import com.briveno.qiekenao.util.ClientUtil;
import com.briveno.qiekenao.util.GeneralUtil;
import com.briveno.qiekenao.util.MessageNotification;
import com.briveno.qiekenao.util.UserHelper;
import com.briveno.qknbasic.api.UserApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.User;

import common.Config;
import common.http.api.XMPPApi;
import common.http.entry.Result;
import common.util.Logger;
import common.util.SystemUtil;

public class PageWebViewActivity extends BaseFlingBackActivity {
	private String TAG = PageWebViewActivity.class.getSimpleName();
	private WebView mWebView;
	private String mUrl;
	private Button btnBack;
	private Button btnOption;
	private TextView tvTitle;
	private String mTitle;
	private int fromFlag;
	/**
	 * Its meaning depends on fromFlag: the page URL for flags 4 and 8, the type query value for
	 * flags 6 and 7, and on bind pages the "mobile" or "email" selector read by bindSuccess.
	 */
	private String extra;
	
	public static void actionLaunch(Context context, String title,int fromFlag) {
		actionLaunch(context, title, fromFlag, "");
	}

	public static void actionLaunch(Context context, String title, int fromFlag, String extra) {
		actionLaunch(context, title, fromFlag, extra, 0);
	}

	/**
	 * context must be an Activity, because it is cast before startActivityForResult; the shorter
	 * overloads pass extra "" and request code 0. A bind page returns RESULT_OK with a "phonemail"
	 * extra to this request.
	 */
	public static void actionLaunch(Context context, String title,int fromFlag, String extra, int requestCode) {
		Intent i = buildIntent(context, title, fromFlag, extra);
		((Activity) context).startActivityForResult(i, requestCode);
	}

	private static Intent buildIntent(Context context, String title,int fromFlag, String extra) {
		Intent i = new Intent(context, PageWebViewActivity.class);
		i.putExtra("title", title);
		i.putExtra("fromFlag", fromFlag);
		i.putExtra("extra", extra);
		return i;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		initView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * A missing fromFlag becomes 0, which matches no case in getBuildWebUrl and so yields an empty
	 * URL.
	 */
	private void onGetIntent(Intent intent) {
		super.onNewIntent(intent);
		mTitle = intent.getStringExtra("title");
		extra = intent.getStringExtra("extra");
		fromFlag = intent.getIntExtra("fromFlag", 0);
	}

	/**
	 * Each fixed page is the "web.host" system property (or its default) plus a path. Flag 5 uses
	 * "web.openhost" and already carries a query, flags 4 and 8 use extra as given, and any other
	 * flag leaves the URL empty.
	 */
	private String getBuildWebUrl(){
		String url = "";
		switch (fromFlag) {
		case 1:
			url = System.getProperty("web.host", "https://q2.app.example") + "/wap/common/privacy?";
			break;
		case 2:
			url = System.getProperty("web.host", "https://q2.app.example") + "/wap/common/feedback?";
			break;
		case 3:
			url = System.getProperty("web.host", "https://q2.app.example") + "/wap/common/aboutus?";
			break;
		case 4:
		case 8:
			url = extra;
			break;
		case 5:
			url = System.getProperty("web.openhost", "https://open.app.example") + "/wap/forget/findpwd?lang=zh";
			break;
		case 6:
		case 7:
			if (fromFlag == 6) {
				url = System.getProperty("web.host", "https://q2.app.example") + "/wap/account/modifypwd?";
			} else if (fromFlag == 7){
				url = System.getProperty("web.host", "https://q2.app.example") + "/wap/account/bind?";
			}
			break;
		case 9:		// gold pages
		case 10:
			url = System.getProperty("web.host", "https://q2.app.example") + "/wap/gold/index?";
			break;
		}
		
		url = getParamAppendUrl(url);
		
		return url;
	}
	
	/**
	 * Turns a bare "www" address into an http one, adds the shared parameters after "?" or "&" as
	 * the URL needs, then appends the flag-specific parameters.
	 */
	private String getParamAppendUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		if (url.startsWith("www")) {
			url = "http://" + url;
		}

		String urlParam = ((fromFlag != 4 && fromFlag != 8)
					|| url.startsWith(System.getProperty("web.host", "https://q2.app.example") + "/")
					? "access_token=" + UserHelper.mUser.access_token + "&" : "")
				+ "versionname=" + ClientUtil.getVersionName(mContext) + "&"
				+ "versioncode=" + SystemUtil.getVersionCode(mContext) + "&"
				+ "terminal=aphone-ng";

		// A URL with no "?" gets one, so the next check appends directly. The fixed pages already
		// end in "?", while flag 5's "…findpwd?lang=zh" takes "&".
		if (url.indexOf("?") == -1) {
			url += "?";
		}

		if (url.endsWith("?")) {
			url += urlParam;
		} else {
			url += ("&" + urlParam);
		}

		switch (fromFlag) {
		case 4:
			url += ("&channel="+ Config.channel) + "&phonename="+ SystemUtil.getPhoneName();
			break;
		case 6:
		case 7:
			url += ("&type="+ extra);
			break;
		}
		
		// the url carries the access token, so only the flag is logged
		Logger.d(TAG, "fromFlag:"+fromFlag);
		return url;
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		// Must run first, because the title, the back handling and the URL built in
		// setWebViewOption all read the extras it stores.
		onGetIntent(getIntent());
		mWebView = (WebView) findViewById(R.id.webview);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnOption = (Button) findViewById(R.id.btn_option);

		tvTitle.setText(mTitle);
		btnOption.setVisibility(View.INVISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String uri = mWebView.getUrl();
				// On gold pages, the button steps back through WebView history until the gold
				// index is showing. On the index, with no history, or on any other flag, it closes
				// the activity.
				if ((fromFlag == 9 || fromFlag == 10)) {
					if (uri != null && !uri.contains("/wap/gold/index")) {
						if (mWebView.canGoBack()) {
							mWebView.goBack();
							return;
						}
					}
				}
				finish();
			}
		});

		setWebSettings();
		setWebViewOption();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	private void setWebSettings() {
		WebSettings webSettings = mWebView.getSettings();
		// Form data and passwords are not stored, while JavaScript is on and may open windows
		// automatically.
		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);
		mWebView.setScrollbarFadingEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	}

	private void setWebViewOption() {
		mUrl = getBuildWebUrl();
		mWebView.loadUrl(mUrl);

		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setWebChromeClient(mWebChromeClient);
	}

	private WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.d(TAG, "shouldOverrideUrlLoading:"+url);
			if (url.contains("example-app://app.example?act=info&id=")) {
				// The user id is the "id" parameter decoded by GeneralUtil.decodeUrl.
				Bundle bundle = GeneralUtil.decodeUrl(url);
				String userId = bundle.getString("id");
				taskGetUserInfo(userId);
			} else if (url.startsWith("tel:")) {
				Intent in = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				mContext.startActivity(in);
			} else if (url.contains("type=general_bind")){
				MessageToast.showToast(getResources().getString(R.string.bind_successful), Toast.LENGTH_SHORT);
				bindSuccess(url);
			} else if (url.contains("type=oauth_bind")) {
				MessageToast.showToast(getResources().getString(R.string.bind_successful), Toast.LENGTH_SHORT);
				bindSuccess(url);
			} else if (url.contains("type=password")) {
				MessageToast.showToast(getResources().getString(R.string.modify_success_re_login), Toast.LENGTH_SHORT);
				logoutAccount();
			} else {
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The loading dialog opens on each page start and closes on finish, on error, or once
			// progress passes 30, whichever comes first.
			isShowDialog(true);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			isShowDialog(false);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			isShowDialog(false);
		}
	};

	private WebChromeClient mWebChromeClient = new WebChromeClient() {
		@Override
		public boolean onJsConfirm(WebView view, String url, String message,final JsResult result) {
			// Replaces the page's confirm() with a one-button dialog: tapping it dismisses the
			// dialog and confirms. Returning true tells the WebView that the app handles the
			// prompt.
			CustomDialog dialog = new CustomDialog(mContext,
					getString(R.string.prompt_dialog_title),
					message,
					false,
					new CustomDialog.IOnClickLinstener() {
						@Override
						public void onClick(Dialog dialog, int position) {
							dialog.dismiss();
							result.confirm();
						}
					});
			dialog.setPositiveButton(getString(R.string.know));
			dialog.setNegativeBtnGONE();
			dialog.show();
			return true;
		}
		
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			Log.d(TAG, "onReceivedTitle fromFlag:"+fromFlag+" title:"+title);
			switch (fromFlag) {
			default:
				break;
			}
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			if (newProgress > 30) {
				isShowDialog(false);
			}
		}
	};
	
	/**
     * 系统返回键处理
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the back button on gold pages, but only for KEYCODE_BACK. If getUrl returns
        // null, contains throws, the catch absorbs it, and the key falls through to super.
        try {
    		final String uri = mWebView.getUrl();
            if ((fromFlag == 9 || fromFlag == 10)) {
	            if (!uri.contains("/wap/gold/index")) {
	                if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
	                	mWebView.goBack();
	                    return true;
	                }
	            }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onKeyDown(keyCode, event);
    }

	/**
	 * The dialog shown here is hidden in each of the three callbacks.
	 */
	public void taskGetUserInfo(String userId) {
		isShowDialog(true);
		UserApi.getInstance(mContext).info(userId, "", "all", new ResultCallback<User>() {

			@Override
			public void onException(Result<User> e) {
				isShowDialog(false);
			}

			@Override
			public void onEntityError(Result<User> entity) {
				isShowDialog(false);
			}

			@Override
			public void onEntitySuccess(Result<User> entity) {
				isShowDialog(false);
				User mUser = entity.data;
			}
		});
	}

	/**
	 * Clears app data, the token cache, cached games, the XMPP session and notifications. An
	 * OutOfMemoryError only triggers System.gc, and the finally block still broadcasts
	 * "refresh_exit" and opens LoginActivity even if a step threw.
	 */
	private void logoutAccount() {
		try {
			CleanApplicationDataUtil.cleanApplicationData(mContext);
			DBTokenApi.deleteTokenUserFromCache(mContext);
			QKNApp.INSTANCE.removeData("games");
			XMPPApi.getInstance(mContext).logout();
			MessageNotification.cancelAllNotification();
		} catch (OutOfMemoryError e) {
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Intent intentExit = new Intent("refresh_exit");
			mContext.sendBroadcast(intentExit);
			LoginActivity.launch(mContext);
		}
	}

	private void bindSuccess(String url){
		Intent intent = new Intent();
		// The value is everything after the last "=": "…type=general_bind&val=123" gives "123",
		// while a URL ending in "type=oauth_bind" gives "oauth_bind".
		String result = url.substring(url.lastIndexOf("=")+1);
		// A User must be stored under "data.user" when extra is "mobile" or "email", because its
		// field is set directly.
		User user = (User)QKNApp.INSTANCE.getData("data.user");
		// Any other extra updates no field and returns RESULT_OK without a "phonemail" extra,
		// though the user is still saved again.
		if("mobile".equals(extra)){
			UserHelper.getInstance(mContext).setMobile(result);
			intent.putExtra("phonemail", result);
			user.mobile = result;
		}else if("email".equals(extra)){
			UserHelper.getInstance(mContext).setEmail(result);
			intent.putExtra("phonemail", result);
			user.email = result;
		}
		DBTokenApi.saveUserToCache(user);
		QKNApp.INSTANCE.putData("data.user", user);
		setResult(RESULT_OK, intent);
		finish();
	}
}
