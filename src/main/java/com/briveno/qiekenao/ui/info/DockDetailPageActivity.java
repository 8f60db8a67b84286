/*
 * Shows a web article, or a user's article list, inside WebViews chosen by a launch flag, and acts
 * on the links and script alerts those pages send. The launch helpers put an id, title and flag
 * into the extras. initView reads them, builds the start URL and sets up the detail WebView, and
 * adds a second list WebView for flags 2 and 3. Alerts from the detail page fill the title, icon,
 * link and summary fields that the share button later turns into a share model. Links carrying
 * url_scheme start an APK download through a service, and user links fetch a user and open another
 * screen.
 */
package com.briveno.qiekenao.ui.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFlingBackActivity;
import com.briveno.qiekenao.ui.common.download.DownLoadService;
import com.briveno.qiekenao.ui.common.download.DownloadListener;
import com.briveno.qiekenao.ui.common.download.DownloadOpenFile;
import com.briveno.qiekenao.ui.common.download.DownloadState;
import com.briveno.qiekenao.ui.common.download.DownloadTask;
import com.briveno.qiekenao.ui.common.download.DownloadTaskManager;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.util.ClientUtil;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.util.FileUtils;
import com.briveno.qiekenao.util.GeneralUtil;
import com.briveno.qiekenao.util.ShareOauthUtil;
import com.briveno.qiekenao.util.UserHelper;
import com.briveno.qiekenao.wxapi.WXObjectModel;
import com.briveno.qknbasic.api.UserApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qknbasic.bitmap.BitmapLoader;
import com.briveno.qknbasic.bitmap.util.BitmapUtil;

import common.Config;
import common.http.entry.Result;
import common.util.Logger;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;

public class DockDetailPageActivity extends BaseFlingBackActivity implements View.OnClickListener {
    private static final String TAG = "DockDetailPageActivity";

    private TextView titleContent;
    private Button btnBack, btnForword;
    /**
     * mDockId is an article id for flag 0, a user id for flags 2 and 3, or a complete URL for flag
     * 1, as initUrl uses it. mUri tracks the current page: it is set by initUrl, by ordinary link
     * loads and by list taps, and it is the base of the shared link.
     */
    private String mDockId, mTitle, mUri, mIcon, mSummary, webpageUrl;

    /**
     * 0 means article detail, 1 means a direct URL, and 2 or 3 mean user article list. Any other
     * value leaves mUri unset and loads no page.
     */
    private int fromFlag;

    /**
     * mWebView comes from the layout. mWebViewList is created in code by initWebviewList, only for
     * flags 2 and 3, and stays null otherwise.
     */
    private WebView mWebView, mWebViewList;

    /**
     * Cached share helper. onJsAlert sets it back to null so the next share rebuilds the model
     * from fresh fields.
     */
    private ShareOauthUtil shareUtil;

    private WXObjectModel mWXObjectModel;

    private RelativeLayout RlWebview;

    /**
     * Share icon, filled asynchronously by getBitmap. shareGame does nothing until it is non-null.
     */
    private Bitmap bitmap;

    /**
     * The extra keys "id", "title" and "fromFlag" must match the ones onGetIntent reads.
     */
    public static void actionLaunch(Context context, String id, String title,
            int fromFlag) {
        Intent i = new Intent(context, DockDetailPageActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("title", title);
        bundle.putInt("fromFlag", fromFlag);
        i.putExtras(bundle);
        context.startActivity(i);
    }

    public static void actionLaunchs(Context context, String id, String title,
            int fromFlag) {
        Intent i = new Intent(context, DockDetailPageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("title", title);
        bundle.putInt("fromFlag", fromFlag);
        i.putExtras(bundle);
        // Single-top means an instance already at the top of the task receives this intent instead
        // of a new activity being created.
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dock_list_detail);
        initView();
    }

    private void onGetIntent(Intent intent) {

        // With no extras, the id and title stay null and fromFlag keeps its default of 0, the
        // article detail mode.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            mDockId = bundle.getString("id");
            mTitle = bundle.getString("title");
            fromFlag = bundle.getInt("fromFlag", 0);
            Logger.d(TAG, "fromFlag:" + fromFlag);
        }
    }

    @Override
    protected void onDestroy() {
        // Both views are destroyed before super.onDestroy. The list view is null unless the flag
        // was 2 or 3, hence the checks.
        if (mWebView != null) {
            mWebView.destroy();
        }
        if (mWebViewList != null) {
            mWebViewList.destroy();
        }
        super.onDestroy();
    }

    private void initView() {
        // Must come first: the title, initUrl and the flag checks below all read the fields set
        // here.
        onGetIntent(getIntent());

        btnBack = (Button) findViewById(R.id.btn_back);
        btnForword = (Button) findViewById(R.id.btn_option);
        btnForword.setBackgroundResource(R.drawable.btn_share_selecter);
        // Stays hidden until onPageFinished reaches an article details page.
        btnForword.setVisibility(View.INVISIBLE);
        titleContent = (TextView) findViewById(R.id.tv_title);
        titleContent.setText(mTitle);

        RlWebview = (RelativeLayout) findViewById(R.id.rl_webview);
        btnBack.setOnClickListener(this);
        btnForword.setOnClickListener(this);

        mWebView = (WebView) findViewById(R.id.detail_webview);

        // initUrl must run before initWebviewList, which loads mUri straight away.
        initUrl();

        // In list modes the detail view is hidden but still configured below, so an article tapped
        // in the list can be shown in it.
        if (fromFlag == 2 || fromFlag == 3) {
            mWebView.setVisibility(View.GONE);
            initWebviewList();
        }

        setWebViewSetting(mWebView);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存
        mWebView.setWebChromeClient(new WebChromeClient() {

            // Alerts act as a data channel and are always cancelled, so no dialog appears.
            // Splitting on "=" turns "a=T&img_src=I&url=U?x=1&summary=S" into six parts, giving
            // title T, icon I, link "U?x=1" and summary S. Messages with fewer than five parts are
            // ignored.
            @Override
            public boolean onJsAlert(WebView view, String url,
                    String message, JsResult result) {
                Logger.d(TAG, "setWebChromeClient   message--?>" + message);
                if (message != null) {
                    String[] parts = message.split("=");
                    if (parts.length < 5) {
                        result.cancel();
                        return true;
                    }
                    // Clearing these keeps an earlier share model or summary from being reused
                    // with the new data.
                    shareUtil = null;
                    mSummary = null;
                    mTitle = parts[1].replace("&img_src", "");
                    mIcon = parts[2].replace("&url", "");
                    webpageUrl = parts[3] + "=" + parts[4].replace("&summary", "");
                    // A summary is taken only when a sixth part exists and the message does not
                    // end in "=". A summary that contains "=" keeps only the text before it.
                    if (parts.length > 5 && !"=".equals(message.substring(message.length() - 1,
                            message.length()))) {
                        mSummary = parts[5];

                    }
                    // replace never returns null, so every accepted alert starts an icon load.
                    if (mIcon != null) {
                        getBitmap();
                    }
                }
                result.cancel();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The loading dialog is hidden once progress passes 30 percent, not when the page
                // finishes.
                if (newProgress > 30) {
                    isShowDialog(false);
                }
            }
        });
        mWebView
                .setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view,
                            String url) {
                        boolean isOveride = false;
                        Logger.d(TAG, "--mWebView -OverrideUrl-->" + url);
                        // Download links are acted on only when the page now shown has the same
                        // host as the web.host property or its default. Untrusted or malformed
                        // links fall through to the branches below.
                        if (!TextUtils.isEmpty(url)
                                && url.contains("url_scheme") && isTrustedPage(view.getUrl())) {
                            String downUrl = url.substring(0, url.indexOf("?"));
                            String appName = url.substring(
                                    url.indexOf("=") + 1,
                                    url.indexOf("&url_scheme="));
                            String url_schem = url.substring(
                                    url.indexOf("&url_scheme=") + 12,
                                    url.indexOf("&icon="));
                            String icon = url.substring(
                                    url.indexOf("&icon=") + 6, url.length());
                            // Turns the percent-escapes in the app name back into readable text.
                            String str = URLDecoder.decode(appName);
                            downloadApk(mDockId, str, downUrl, url_schem, icon);
                            isOveride = true;
                        } else if (url
                                .contains("briveno://qiekenao.public?act=info&id=")) {
                            String userId = GeneralUtil.decodeUrl(url)
                                    .getString("id");
                            Logger.d(TAG, "userId:" + userId);
                            taskGetUserInfo(userId);
                            isOveride = true;
                        } else {
                            // Any other link is recorded as the current page, and returning false
                            // lets the WebView load it itself.
                            mUri = url;
                        }
                        return isOveride;
                    }

                    @Override
                    public void onPageStarted(WebView view, String url,
                            Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);

                        Logger.d(TAG, "mWebView onPageStarted:" + Uri.parse(url).getPath());
                        // onBack loads about:blank when it leaves the detail view, so no loading
                        // dialog is shown for it.
                        if (url.contains("about:blank")) {

                        } else {
                            isShowDialog(true);
                        }
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        Logger.d(TAG, "mWebView onPageFinished:" + Uri.parse(url).getPath());
                        // On article pages the share button is shown and the page's androidInfo()
                        // script function is called. The share fields this screen uses are filled
                        // only through onJsAlert above.
                        if (url.contains("article/details")) {
                            btnForword.setVisibility(View.VISIBLE);
                            mWebView.loadUrl("javascript:androidInfo()");
                        } else {
                            btnForword.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode,
                            String description, String failingUrl) {

                        super.onReceivedError(view, errorCode, description,
                                failingUrl);
                        // Hides the dialog so it does not stay over a page that failed to load.
                        isShowDialog(false);
                    }
                });

        // List modes load through mWebViewList instead, which initWebviewList has already started.
        if (fromFlag == 0 || fromFlag == 1)
            mWebView.loadUrl(mUri);

    }

    /**
     * Compares only hosts, taken from the web.host system property or its default and from the
     * page URL. A null page URL gives false.
     */
    private static boolean isTrustedPage(String pageUrl) {
        return pageUrl != null && Uri.parse(System.getProperty("web.host", "https://q2.app.example")).getHost()
                .equals(Uri.parse(pageUrl).getHost());
    }

    /**
     * Builds the start URL for the flag. The query carries the current user's access token,
     * channel, version code, device name and version name, so UserHelper.mUser must be set. Flag 1
     * uses the id itself as the URL.
     */
    private void initUrl() {
        final String MODEL = DeviceUtil.getPN();
        if (fromFlag == 0) {
            mUri = System.getProperty("web.host", "https://q2.app.example") + "/wap/article/details" + "?id="
                    + mDockId + "&access_token="
                    + UserHelper.mUser.access_token
                    + "&terminal=aphone-ng&channel=" + Config.channel
                    + "&versioncode=" + ClientUtil.getVersionCode(mContext)
                    + "&phonename=" + MODEL + "&versionname="
                    + ClientUtil.getVersionName(mContext);
        } else if (fromFlag == 2 || fromFlag == 3) {
            mUri = System.getProperty("web.host", "https://q2.app.example") + "/wap/article/list?userid=" + mDockId
                    + "&access_token=" + UserHelper.mUser.access_token
                    + "&terminal=aphone-ng&channel=" + Config.channel
                    + "&versioncode=" + ClientUtil.getVersionCode(mContext)
                    + "&phonename=" + MODEL + "&versionname="
                    + ClientUtil.getVersionName(mContext);
        } else if (fromFlag == 1) {
            mUri = mDockId;
        }
        // the uri carries the access token, so only the page id is logged
        Logger.d(TAG, "id:" + mDockId);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebViewSetting(WebView webView) {
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setInitialScale(25);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebviewList() {
        // Created with mContext and added at the end to RlWebview with MATCH_PARENT in both
        // directions, so it fills that container.
        mWebViewList = new WebView(mContext);
        setWebViewSetting(mWebViewList);

        mWebViewList.loadUrl(mUri);
        mWebViewList.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean isOveride = false;
                Logger.d(TAG, "---Temp--WebviewList--OverrideUrl-->" + url);
                // Tapping an article in the list swaps the views and loads the article in the
                // detail view. Returning true keeps the list on its own page. If the detail view
                // is already showing, the list loads the link itself.
                if (!TextUtils.isEmpty(url) && url.contains("article/details")) {
                    if (!mWebView.isShown()) {
                        mUri = url;
                        mWebViewList.setVisibility(View.GONE);
                        mWebView.setVisibility(View.VISIBLE);
                        mWebView.loadUrl(url);
                        isOveride = true;
                    }
                }
                return isOveride;
            }

            @Override
            public void onPageStarted(WebView view, String url,
                    Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                isShowDialog(true);
            }
        });

        mWebViewList.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress > 30) {
                    isShowDialog(false);
                }
            }
        });
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        RlWebview.addView(mWebViewList, param);
    }

    /**
     * Flags 0 and 1 close at once. In list modes the first back press blanks the detail view,
     * shows the list again and hides the share button, and a press while the list shows closes the
     * activity.
     */
    private void onBack() {
        if (fromFlag == 0 || fromFlag == 1) {
            finish();
        } else {
            if (mWebView.isShown()) {
                mWebView.loadUrl("about:blank");
                mWebView.setVisibility(View.GONE);
                mWebViewList.setVisibility(View.VISIBLE);
                btnForword.setVisibility(View.INVISIBLE);

            } else {
                finish();
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Every back press goes through onBack, so the WebView's own history is never used for
            // back navigation.
            onBack();
            return true; // 拦截返回键事件
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 加载分享用的图标
     */
    private void getBitmap() {
        // Only onLoadingComplete(Bitmap) stores a result. A failed load leaves bitmap null, so
        // sharing stays inactive until a later load works.
        BitmapLoader.getInstance(mContext).loadBitmap(mIcon,
                new BitmapLoader.LoadBitmapLinstener() {

                    @Override
                    public void onLoadingFailed(Bitmap loadedImage) {

                    }

                    @Override
                    public void onLoadingComplete(File loadedImagePath) {

                    }

                    @Override
                    public void onLoadingComplete(Bitmap loadedImage) {
                        Logger.d(TAG, "bitmap-->" + loadedImage);
                        bitmap = loadedImage;

                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBack();
                break;
            case R.id.btn_option:
                // btn_option is the share button set up in initView.
                shareGame();
                break;
        }
    }

    private void shareGame() {
        // When there is no icon yet, this only starts the load. Sharing goes ahead on a later tap
        // once the bitmap has arrived, unless the loader hands it back before returning.
        if (bitmap == null && mIcon != null) {
            getBitmap();
        }
        if (bitmap != null) {
            // The model is built once per set of share data and reused until onJsAlert clears
            // shareUtil.
            if (shareUtil == null) {
                mWXObjectModel = new WXObjectModel();
                mWXObjectModel.title = "分享订阅号";
                mWXObjectModel.contentTitle = mTitle;
                mWXObjectModel.type = "public_article";
                mWXObjectModel.webpageUrl = mUri == null ? null
                        : mUri.replaceAll("(?<=[?&])access_token=[^&]*&?", "");
                mWXObjectModel.contentWechat = mSummary;
                mWXObjectModel.contentWeibo = mSummary;
                String dirPath = FileUtils.getFailPath(this,
                        "briveno/screenshot/");
                // The timestamp prefix gives each saved icon its own file name. If saving fails,
                // thumbDataPath stays unset and the share dialog still opens.
                String imageName = System.currentTimeMillis() + "game_icon.jpg";
                try {
                    BitmapUtil.saveFile(bitmap, imageName, dirPath);
                    mWXObjectModel.thumbDataPath = dirPath + imageName;
                } catch (IOException e) {
                    e.printStackTrace();
                }

                shareUtil = new ShareOauthUtil(mContext, getIntent(),
                        mWXObjectModel);
            }
            shareUtil.showDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Only a cancelled result reloads the detail view. Other result codes are ignored.
        switch (resultCode) {
            case RESULT_CANCELED:
                mWebView.reload();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW for it. An empty or null URL only shows a
     * toast.
     */
    public void downloadApk(String url) {
        if (TextUtils.isEmpty(url)) {
            MessageToast.showToast(
                    getResources().getString(R.string.no_download_address),
                    Toast.LENGTH_SHORT);
        } else {
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(it);
        }
    }

    /**
     * Starts DownLoadService with the task as an extra. A null task means a toast or the browser
     * has already handled the case, and no service is started.
     */
    private void downloadApk(String id, String appname, String url,
            String url_schem, String icon) {
        Logger.d(TAG, "downloadApk:" + id + "url:" + url);
        Intent intent = new Intent(this, DownLoadService.class);
        DownloadTask downloadTask = onDownloadAPK(url, appname, url_schem,
                icon);
        if (downloadTask != null) {
            intent.putExtra("downloadTask", downloadTask);
            startService(intent);
        }
    }

    /**
     * The checks run in this order: the link is HTTP(S) with a file name, the app is not installed
     * under url_schem, the URL is not already downloaded, and the URL ends with ".apk". Only a
     * link passing all of them yields a task.
     */
    private DownloadTask onDownloadAPK(String url, String title,
            String url_schem, String icon) {
        DownloadTask downloadTask = null;
        String fileName = DownloadOpenFile.getFileName(url);
        if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
            if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(url)) {
                if (ClientUtil.isInstallApp(mContext, url_schem)) {
                    MessageToast.showToast(R.string.game_install_end,
                            Toast.LENGTH_SHORT);
                    return null;
                }
                if (DownloadTaskManager.getInstance(mContext).isUrlDownloaded(
                        url)) {
                    MessageToast.showToast(R.string.game_download_end,
                            Toast.LENGTH_SHORT);
                    return null;
                }
                // Links that are not APKs are opened in the browser rather than downloaded.
                if (!TextUtils.isEmpty(url) && !url.endsWith(".apk")) {
                    String type = "public_send_detail";
                    DownloadOpenFile
                            .startBrower(mContext, url, type, "", "");
                    return null;
                }
                // The file is placed at the SDCARD location under the file name taken from the
                // URL, with the title, icon and scheme kept for later use.
                downloadTask = new DownloadTask(url,
                        DownloadTaskManager.SDCARD, fileName, title, icon,
                        url_schem);
                // The listener below needs a final reference to the task to delete it on failure.
                final DownloadTask task = downloadTask;
                DownloadTaskManager.getInstance(mContext).registerListener(
                        downloadTask, new DownloadListener() {

                            @Override
                            public void onDownloadStart() {
                                Logger.d(TAG, "onDownloadStart");
                            }

                            @Override
                            public void onDownloadProgress(int finish, int all,
                                    int percent) {
                            }

                            @Override
                            public void onDownloadPause() {
                                Logger.d(TAG, "onDownloadPause");
                            }

                            @Override
                            public void onDownloadFinish(final String filepath) {
                                // Runs through runOnUiThread so the installer opens on the main
                                // thread, whatever thread reports the finish.
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        Logger.d(TAG, "onDownloadFinish filepath:"
                                                + filepath);
                                        startActivity(DownloadOpenFile.openFile(filepath));
                                    }
                                });
                            }

                            @Override
                            public void onDownloadStop() {
                                Logger.d(TAG, "onDownloadStop");
                            }

                            @Override
                            public void onDownloadFail() {
                                Logger.d(TAG, "onDownloadFail");
                                MessageToast.showToast(
                                        R.string.download_failed,
                                        Toast.LENGTH_SHORT);
                                // Removes the failed task from the manager after the toast.
                                DownloadTaskManager.getInstance(mContext)
                                        .deleteDownloadTask(task);
                            }
                        });
                Logger.d(TAG, "getInstance");
                // The state is set to START before the task is handed to the service.
                downloadTask.setDownloadState(DownloadState.START);
                return downloadTask;
            }
            MessageToast.showToast(R.string.no_download_address,
                    Toast.LENGTH_SHORT);
            return null;
        }
        MessageToast
                .showToast(R.string.no_download_address, Toast.LENGTH_SHORT);
        return null;

    }

    /**
     * The dialog shown here is hidden by every callback. Only a success with non-null data opens
     * DockDetailInfoActivity with that user, and failures close the dialog without a message.
     */
    public void taskGetUserInfo(String userId) {
        isShowDialog(true);
        UserApi.getInstance(mContext).info(userId, "", "all",
                new ResultCallback<User>() {

                    @Override
                    public void onEntityError(Result<User> entry) {
                        isShowDialog(false);
                    }

                    @Override
                    public void onEntitySuccess(Result<User> entry) {
                        isShowDialog(false);
                        if (entry.data != null) {
                            DockDetailInfoActivity.actionLaunch(mContext,
                                    entry.data);
                        }
                    }

                    @Override
                    public void onException(Result<User> entry) {
                        isShowDialog(false);
                    }

                });
    }

}
