package com.briveno.qiekenao.activity.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragmentActivity;

/**
 * 试玩一款HTML5游戏：在页面里打开游戏的地址(openurl)，游戏内的链接也在本页打开，
 * 返回键先回到游戏的上一页。
 */
public class Html5GameActivity extends BaseFragmentActivity {
	private WebView mWebView;
	private TextView tvTitle;
	private String mUrl;

	/**
	 * An Activity context gets the result back in its onActivityResult under requestCode. Any
	 * other context cannot receive a result, so the screen is started without one.
	 */
	public static void actionLaunch(Context context, String url, int requestCode) {
		Intent i = new Intent(context, Html5GameActivity.class);
		i.putExtra("url", url);
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(i, requestCode);
		} else {
			// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
			// startActivity throws.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		mUrl = getIntent().getStringExtra("url");
		initView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		mWebView = (WebView) findViewById(R.id.webview);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		Button btnBack = (Button) findViewById(R.id.btn_back);
		// The shared webview layout has an option button that this screen doesn't use. INVISIBLE
		// hides it but keeps its space in the layout.
		findViewById(R.id.btn_option).setVisibility(View.INVISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Pairs with the isShowDialog(true) call made before the first load.
				isShowDialog(false);
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				tvTitle.setText(title);
			}
		});
		if (mUrl != null && mUrl.startsWith("www")) {
			mUrl = "http://" + mUrl;
		}
		isShowDialog(true);
		mWebView.loadUrl(mUrl);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the WebView has history, back goes to the game's previous page. Only when there is
		// none does the key fall through and close the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
