/*
 * Shows one image full screen in a WebView by wrapping the image URL in a small generated HTML
 * page. actionLaunch packs URL, description, big-picture flag, page label and a save directory
 * into an Intent, and starts nothing when the URL is empty. onCreate feeds the launch intent
 * through onNewIntent to read those extras, then sets up the views, the WebView and a connectivity
 * receiver, and loads the image last. Tapping the image runs the page's showImage.close() call,
 * which finishes the activity. WebChromeClient progress drives the percent bar; load errors,
 * JavaScript timeouts and loss of network hide the bar and the web view.
 */
package com.briveno.qiekenao.activity.tribe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.util.FaceUtil;
import com.briveno.qiekenao.util.Messager;

import common.util.Logger;

import java.io.File;

public class ShowImageActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	
	public class JavaScriptInterface {
		// js调用
		public void goBack() {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			}
		}

		public void exit() {
		}

		@JavascriptInterface
		public void close() {
			ShowImageActivity.this.finish();
		}
	}

	class PaymentWebViewClient extends WebViewClient {
		public void close() {
			ShowImageActivity.this.finish();
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		/**
		 * A failed load hides the progress bar and the web view, then tells the user by toast.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			refreshHideProgressBar();
			Messager.showToast(ShowImageActivity.this,
					getResources().getString(R.string.photo_loading_fail), Toast.LENGTH_SHORT);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	private static final String TAG = ShowImageActivity.class.getSimpleName();
	/**
	 * Extra keys shared by initDate and onNewIntent; the page label uses the literal key "page" in
	 * both.
	 */
	private static final String EXTRA_URL = "EXTRA_url";
	private static final String EXTRA_SAVE_DIR = "EXTRA_save_dir";
	private static final String EXTRA_DESC = "EXTRA_desc";
	private static final String EXTRA_BIGPIC = "EXTRA_pic";
	/**
	 * The URL actually loaded, derived from mUrl in onNewIntent.
	 */
	private String mUrlBig;
	private String mUrl;
	private String mDesc;
	private Button btnSave;
	private WebView mWebView;
	private String loadUrl = "";
	private TextView tvPage, tvDesc, tvBar;
	private RelativeLayout rlBar;
	private String mSaveDir;
	/**
	 * Label shown in tvPage, or the literal "no" to hide it.
	 */
	private String page;
	private String saveImagePath;
	/**
	 * Read by the back key and save button: 100 counts as done, -1 as failed, anything else as
	 * still downloading.
	 */
	private int  downLoadProgress;
	private int  webProgress;
	private NetworkInfo info;
	private ConnectivityManager connectivityManager;
	private boolean isBigPic = false;
	public static void actionLaunch(Context context, String url, String desc,
			boolean isBigPic, String page) {
		initDate(context, url, desc, isBigPic, page);
	}

	private static void initDate(Context context, String url, String desc,
			boolean isBigPic, String page) {
		Intent intent = new Intent(context, ShowImageActivity.class);
		intent.putExtra(EXTRA_URL, url);
		// Files are saved under the app cache "saveimage" directory by default, or under
		// "briveno/saveimage" on external storage when an SD card is available.
		String saveDir = new File(context.getCacheDir(), "saveimage").getAbsolutePath();
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){// sd 可用 
        	saveDir = new File(Environment.getExternalStorageDirectory(), "briveno/saveimage").getAbsolutePath();
        }
        intent.putExtra(EXTRA_SAVE_DIR,saveDir);
		// A null description is stored as an empty string.
		intent.putExtra(EXTRA_DESC, (desc == null ? "" : desc));
		intent.putExtra(EXTRA_BIGPIC, isBigPic);
		intent.putExtra("page", page);
		// The intent is built either way, but an empty or null URL only shows a toast and nothing
		// is started.
		if (TextUtils.isEmpty(url)) {
			Toast.makeText(context, context.getResources().getString(R.string.no_find_image), Toast.LENGTH_SHORT)
					.show();
		} else {
			context.startActivity(intent);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle extra = intent.getExtras();
		isBigPic = extra.getBoolean(EXTRA_BIGPIC);
		mUrl = extra.getString(EXTRA_URL);
		if (isBigPic) {
			mUrlBig = mUrl;
		} else {
			// A small image is swapped for its source version by replacing the first "small":
			// ".../small/a.jpg" becomes ".../source/a.jpg"; a URL without "small" is left
			// unchanged.
			mUrlBig = mUrl.replaceFirst("small", "source");
		}
		mSaveDir = extra.getString(EXTRA_SAVE_DIR);
		mDesc = extra.getString(EXTRA_DESC);
		page = extra.getString("page");
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				Logger.d("mark", "网络状态已经改变");
				connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				info = connectivityManager.getActiveNetworkInfo();
				// No active network, or one that is not available, counts as a failed load.
				if (info == null || !info.isAvailable()) {
					refreshHideProgressBar();
					Messager.showToast(ShowImageActivity.this,
							getResources().getString(R.string.photo_loading_fail), Toast.LENGTH_SHORT);
				} else {
					info.getTypeName();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the views are filled, because page and mDesc come from it; page must be
		// non-null for the equals call below.
		onNewIntent(getIntent());
		setContentView(R.layout.activity_show_image_view);
		rlBar = (RelativeLayout) findViewById(R.id.rl_bar);
		tvBar = (TextView) findViewById(R.id.tv_progress);
		rlBar.setVisibility(View.GONE);
		btnSave = (Button) findViewById(R.id.btn_save);
		btnSave.setOnClickListener(this);
		tvPage = (TextView) findViewById(R.id.tv_page);
		tvDesc = (TextView) findViewById(R.id.tv_desc);
		// With a page label, emoticon codes in the description are rendered via FaceUtil; with
		// "no", the description is shown as plain text.
		if (!page.equals("no")) {
			tvPage.setVisibility(View.VISIBLE);
			tvPage.setText(page);
			if (!TextUtils.isEmpty(mDesc)) {
				tvDesc.setText(FaceUtil.textAddFace(mContext, mDesc));
			}
		} else {
			tvPage.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(mDesc)) {
				tvDesc.setText(mDesc);
			}
		}
		mWebView = (WebView) findViewById(R.id.explorer);
		rlBar.setVisibility(View.VISIBLE);
		mWebView.setBackgroundColor(0xFF000000);
		// The second call wins, leaving a fully transparent background.
		mWebView.setBackgroundColor(0);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setWebViewClient(new PaymentWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(true);
		// Needs JavaScript enabled above; the name must match the showImage.close() call in
		// loadImage.
		mWebView.addJavascriptInterface(new JavaScriptInterface(), "showImage");
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		// Together with overview mode, lays the page out to fit the screen width.
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				refreshProgressBar(newProgress);
			}
			@Override
			public boolean onJsTimeout() {
				refreshHideProgressBar();
				return super.onJsTimeout();
			}

		});
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, filter);
		// Runs last, after the clients, bridge and receiver are in place.
		loadImage(mUrlBig);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}
	/**
	 * The image is drawn at full width inside a div covering the page, so any tap closes the
	 * screen; the HTML is loaded with an empty base URL.
	 */
	private void loadImage(String path) {
		rlBar.setVisibility(View.VISIBLE);
		// the path goes into an HTML attribute, so it is escaped first
		String safePath = path == null ? null : TextUtils.htmlEncode(path);
		this.loadUrl = "<html><head><title>Image</title> </head><body style='width:100%;height:100%;text-align:center;border:0px'>";
		loadUrl += "<div onclick=\"showImage.close()\" style='width:100%;height:100%;border:0px'>";
		loadUrl += "<table style='width:100%;height:100%;text-align:center;border:0px'><tr><td align='center'><img src='"
				+ safePath + "' style='width:100%;border:0px'/></td></tr></table>";
		loadUrl += "</div></body></html>";
		mWebView.loadDataWithBaseURL("", loadUrl, "text/html", "utf-8",
				"");
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Unless the download counts as complete, the WebView cache is cleared, disk files
			// included, before finishing; returning false after finish().
			if (downLoadProgress != 100) {
				mWebView.clearCache(true);
			}
			finish();
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			// The save button only reports status by toast; a -1 status with a save path already
			// set shows nothing.
			if (downLoadProgress == 100) {
				Messager.showToast(this,
						getResources().getString(R.string.image_saved_to) + saveImagePath, Toast.LENGTH_SHORT);
			}
			else if (downLoadProgress == -1) {
				if (TextUtils.isEmpty(saveImagePath)) {
					Messager.showToast(this, getResources().getString(R.string.photo_download_fail), Toast.LENGTH_SHORT);
				}
			} else {
				Messager.showToast(this, getResources().getString(R.string.photo_downloading), Toast.LENGTH_SHORT);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Posts to the UI thread since WebChromeClient calls may arrive elsewhere; shows e.g. "42%",
	 * and at 100 records webProgress and hides the bar.
	 */
	public void refreshProgressBar(final int count) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tvBar.setText(count + "%");
				if (count == 100) {
					webProgress = 100;
					rlBar.setVisibility(View.GONE);
				}
			}
		});
	}
	public void refreshHideProgressBar(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				rlBar.setVisibility(View.GONE);
				// INVISIBLE hides the web view but keeps its layout space.
				mWebView.setVisibility(View.INVISIBLE);
			}
		});
	}
}
