/*
 * Hosts a WebView inside a fragment and loads one page from its arguments. onCreate reads the
 * "title" and "url" arguments into fields. onCreateView inflates the layout and calls
 * findViewById, which fills in the title bar and then calls initialize to configure the WebView
 * and start loading, so the page begins loading as the view is created. PageWebViewClient opens
 * "tel:" links in the phone dialer and keeps every other link in the same view. It also shows the
 * loading dialog while a page loads and hides it when the page finishes or fails.
 */
package com.briveno.qiekenao.activity.info;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragment;
import com.briveno.qiekenao.ui.widget.LoadingDialog;

public class PageWebView extends BaseFragment {

	private WebView mWebView;
	private String mTitle;
	private String mUrl;
	private TextView tvTitle;
	private Button btnBack;
	private Button btnOption;
	
	private LoadingDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are optional: with no bundle both fields stay null, and the title text becomes
		// empty.
		Bundle bundle = getArguments();
		if (null != bundle) {
			mTitle = bundle.getString("title");
			mUrl = bundle.getString("url");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The inflated layout is wrapped in a fresh FrameLayout, and that wrapper is the
		// fragment's root view.
		FrameLayout fragmentContainer = new FrameLayout(getContext());
		mView = inflater.inflate(R.layout.page_webview, null);
		findViewById();
		fragmentContainer.addView(mView);

		return fragmentContainer;
		
	}

	protected void findViewById() {
		mWebView = (WebView) mView.findViewById(R.id.webview);
		tvTitle = (TextView) mView.findViewById(R.id.tv_title);
		btnBack = (Button) mView.findViewById(R.id.btn_back);
		btnOption = (Button) mView.findViewById(R.id.btn_option);
		
		tvTitle.setText(mTitle);
		// The option button in the shared title bar is never used here, so it is hidden.
		btnOption.setVisibility(View.GONE);

		// Back closes the whole host activity, not just this fragment, so mContext must be an
		// Activity.
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((Activity)mContext).finish();
			}
		});
		initialize();
	}


	/**
	 * 配置网页属性
	 */
	private void initialize() {
		// If the url argument was missing, mUrl.startsWith throws. The catch only logs it, so the
		// page is left blank and nothing loads.
		try {
			WebSettings settings = mWebView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setSaveFormData(false);
			settings.setSavePassword(false);
			mWebView.setScrollbarFadingEnabled(true);
			mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			PageWebViewClient client = new PageWebViewClient();
			if (mUrl.startsWith("www")) {
				mUrl = "http://"+mUrl;
			}
			mWebView.loadUrl(mUrl);
			mWebView.setWebViewClient(client);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	class PageWebViewClient extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			isShowDialog(false);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true below means the WebView never handles navigation by itself. A "tel:"
			// link starts an ACTION_DIAL intent, and every other link is reloaded in this same
			// view.
			if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				mContext.startActivity(intent);
			} else {
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			isShowDialog(true);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			isShowDialog(false);
		}
	}

	/**
	 * The dialog is built lazily on first use and then reused. Show or dismiss runs only while the
	 * host activity exists and is not finishing.
	 */
	private void isShowDialog(boolean flag) {
		if (dialog == null) {
			dialog = new LoadingDialog(mContext,getString(R.string.main_loading_tips),false);
		}
		Activity activity = (Activity) mContext;
		if (activity!=null && !activity.isFinishing()) {
			if (flag) {
				dialog.show();
			} else {
				dialog.dismiss();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
