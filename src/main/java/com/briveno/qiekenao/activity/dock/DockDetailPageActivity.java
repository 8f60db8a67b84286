/*
 * Hosts a WebView that shows one article, an account's article list or a given URL, chosen by the
 * fromFlag extra, and adds sharing and in-page app downloads. When an article page finishes
 * loading, the share button appears and the page's androidInfo script is run. onJsAlert parses
 * alert text into title, icon, link and summary, then starts loading the icon bitmap. shareGame
 * builds the share model from mUri, the summary and that bitmap saved to a file, then opens the
 * share dialog. Links carrying url_scheme, followed from a page on the app's own host, are cut
 * into download fields and handed to DownLoadService as a DownloadTask.
 */
package com.briveno.qiekenao.activity.dock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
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

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.briveno.qiekenao.DownLoadService;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.activity.BaseFragmentActivity;
import com.briveno.qiekenao.download.DownloadListener;
import com.briveno.qiekenao.download.DownloadOpenFile;
import com.briveno.qiekenao.download.DownloadState;
import com.briveno.qiekenao.download.DownloadTask;
import com.briveno.qiekenao.ui.common.download.DownloadTaskManager;
import com.briveno.qiekenao.util.ClientUtil;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.util.FileUtils;
import com.briveno.qiekenao.util.Messager;
import com.briveno.qiekenao.util.ShareOauthUtil;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.wxapi.WXObjectModel;
import com.briveno.qknbasic.bitmap.BitmapLoader;
import com.briveno.qknbasic.bitmap.util.BitmapUtil;
import com.briveno.widget.MessageToast;

import common.http.Config;
import common.util.Logger;

import java.io.IOException;
import java.net.URLDecoder;

public class DockDetailPageActivity extends BaseFragmentActivity implements
        View.OnClickListener {

    private static final String TAG = "DockDetailPageActivity";
    private Button btnBack;
    private Button btnForword;
    private TextView titleContent;
    private String mTitle;
    private WebView msgWV;

    /**
     * Page URL loaded at start, then overwritten by every link passed to shouldOverrideUrlLoading,
     * so sharing uses the latest followed link.
     */
    private String mUri;
    private String mDockId;

    @SuppressWarnings("unused")
    private boolean isForward = true;
    private String mSummary;

    /**
     * 0 loads article details for mDockId, 1 loads the article list with mDockId as a user id, and
     * 2 treats mDockId as the full URL; any other value leaves mUri null.
     */
    private int fromFlag;

    /**
     * Cached share helper; onJsAlert resets it to null so the next share rebuilds the model with
     * fresh page data.
     */
    private ShareOauthUtil shareUtil;
    private String mIcon;
    private String webpageUrl;
    private WXObjectModel mWXObjectModel;
    /**
     * Icon image for the share thumbnail, filled asynchronously by getBitmap; shareGame opens
     * nothing while it is null.
     */
    private Bitmap bitmap;

    /**
     * Passes the id, title and fromFlag extras that onNewIntent reads back.
     */
    public static void actionLaunch(Context context, String id, String title,
            int fromFlag) {
        Intent intent = new Intent(context, DockDetailPageActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        intent.putExtra("fromFlag", fromFlag);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dock_list_detail);
        initView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Destroys the WebView before the activity itself is torn down, so it stops loading and
        // frees its resources.
        if (msgWV != null) {
            msgWV.destroy();
        }
        super.onDestroy();
    }

    private void initView() {
        // Reads the launch extras first, since mTitle, fromFlag and mDockId are used below.
        onNewIntent(getIntent());
        btnBack = (Button) findViewById(R.id.btn_back);
        btnForword = (Button) findViewById(R.id.btn_option);
        btnForword.setBackgroundResource(R.drawable.btn_share_selecter);
        btnForword.setVisibility(View.GONE);
        titleContent = (TextView) findViewById(R.id.tv_title);
        titleContent.setText(mTitle);
        msgWV = (WebView) findViewById(R.id.detail_webview);

        btnBack.setOnClickListener(this);
        btnForword.setOnClickListener(this);

        msgWV.getSettings().setSavePassword(false);
        msgWV.getSettings().setSupportZoom(true);
        msgWV.getSettings().setJavaScriptEnabled(true);
        msgWV.getSettings().setBuiltInZoomControls(true);
        msgWV.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        msgWV.getSettings().setGeolocationEnabled(true);
        msgWV.getSettings().setPluginState(WebSettings.PluginState.ON);
        msgWV.setVisibility(View.VISIBLE);
        // Pages are always fetched from the network, not the cache, and the view starts at 25
        // percent zoom.
        msgWV.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        msgWV.setHorizontalScrollBarEnabled(true);
        msgWV.setVerticalScrollBarEnabled(true);
        msgWV.setInitialScale(25);

        msgWV.setWebChromeClient(new WebChromeClient() {
            // 页面通过 alert 传回分享所需的标题、图标、链接和摘要
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                    JsResult result) {
                Logger.d(TAG, "setWebChromeClient   message--?>" + message);
                if (message != null) {
                    // Splitting on "=" must give at least five pieces. For example
                    // "title=T&img_src=I&url=P?id=7&summary=S" gives [title, T&img_src, I&url,
                    // P?id, 7&summary, S], so mTitle is "T", mIcon is "I", webpageUrl is "P?id=7"
                    // and mSummary is "S". Shorter messages are dismissed without touching any
                    // share field.
                    String[] iconStr = message.split("=");
                    if (iconStr.length < 5) {
                        result.cancel();
                        return true;
                    }
                    // Clears the previous share state so a new page's data replaces it rather than
                    // mixing with it.
                    shareUtil = null;
                    mSummary = null;
                    mTitle = iconStr[1].replace("&img_src", "");
                    mIcon = iconStr[2].replace("&url", "");
                    webpageUrl = iconStr[3] + "=" + iconStr[4].replace("&summary", "");
                    // A summary is kept only when a sixth piece exists and the message does not
                    // end with "=".
                    if (iconStr.length > 5 && !"=".equals(message.substring(message.length() -1, message.length()))) {
                        mSummary = iconStr[5];
                    }
                    if (mIcon != null) {
                        getBitmap();
                    }
                }
                // Cancelling the JsResult and returning true suppresses the native alert dialog.
                result.cancel();
                return true;
            }
        });

        msgWV.setWebViewClient(new WebViewClient() {

            // 应用自身页面上带 url_scheme 的链接作为应用下载处理
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null) {
                    mUri = url;
                    Logger.d(TAG, "---OverrideUrl-->" + url);
                    // For "D?name=N%20A&url_scheme=S&icon=I": the download URL is "D"; the app
                    // name is the text after the first "=" up to "&url_scheme=", decoded to "N A";
                    // the scheme is the text after the 12-character "&url_scheme=" up to "&icon=",
                    // giving "S"; the icon is everything after the 6-character "&icon=", giving
                    // "I". Returning true keeps the WebView from navigating, and every other link
                    // loads normally.
                    if (url.contains("url_scheme") && isTrustedPage(view.getUrl())) {
                        String downUrl = url.substring(0, url.indexOf("?"));
                        String appName = url.substring(url.indexOf("=") + 1,
                                url.indexOf("&url_scheme="));
                        String url_schem = url.substring(
                                url.indexOf("&url_scheme=") + 12,
                                url.indexOf("&icon="));
                        String icon = url.substring(url.indexOf("&icon=") + 6,
                                url.length());
                        String strAppName = URLDecoder.decode(appName);
                        downloadApk(
                                mDockId,
                                strAppName,
                                downUrl,
                                url_schem,
                                icon);
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                isShowDialog(false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // List pages hide the share button; every page start shows the progress dialog
                // until onPageFinished or onReceivedError hides it.
                if (url.contains("article/list")) {
                    btnForword.setVisibility(View.GONE);
                }
                isShowDialog(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only article detail pages get the share button and the androidInfo call; the
                // share fields are filled when onJsAlert receives the page's alert.
                if (url.contains("article/details")) {
                    btnForword.setVisibility(View.VISIBLE);
                    msgWV.loadUrl("javascript:androidInfo()");
                }
                isShowDialog(false);
            }

        });

        if (fromFlag == 0) {
            // The query carries the article id, the user's access token, channel, version code,
            // phone name and version name.
            mUri = "https://q2.examplecorp.example/wap/" + "article/details?"
                    + "id="
                    + mDockId
                    + "&"
                    + "access_token"
                    + "="
                    + Users.getAccessToken(mContext)
                    + "&terminal=aphone-ng"
                    + "&channel="
                    + Config.channel
                    + "&versioncode="
                    + ClientUtil.getVersionCode(mContext)
                    + "&phonename="
                    + DeviceUtil.getPN()
                    + "&versionname="
                    + ClientUtil.getVersionName(mContext);
        } else if (fromFlag == 1) {
            mUri = "https://q2.examplecorp.example/wap/" + "article/list?"
                    + "userid=" + mDockId + "&"
                    + "access_token" + "="
                    + Users.getAccessToken(mContext) + "&terminal=aphone-ng"
                    + "&channel=" + Config.channel
                    + "&versioncode=" + ClientUtil.getVersionCode(mContext)
                    + "&phonename=" + DeviceUtil.getPN()
                    + "&versionname=" + ClientUtil.getVersionName(mContext);
        } else if (fromFlag == 2){
            mUri = mDockId;
        }
        msgWV.loadUrl(mUri);
    }

    /**
     * True only for a non-null URL whose host equals the fixed host used to build the article URLs
     * exactly; a subdomain fails the check.
     */
    private static boolean isTrustedPage(String pageUrl) {
        return pageUrl != null
                && "q2.examplecorp.example".equals(Uri.parse(pageUrl).getHost());
    }

    /**
     * Steps back through WebView history first and closes the screen only when there is no earlier
     * page.
     */
    private void onBack() {
        if (msgWV.canGoBack()) {
            msgWV.goBack();
        }
        else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBack();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
    
    /**
     * Volley's ImageLoader can call onResponse first with isImmediate true and a null bitmap, then
     * again with the loaded image. Each call overwrites bitmap, and load errors are ignored.
     */
    private void getBitmap() {
        BitmapLoader.getInstance(mContext).getBitmap(mIcon, new ImageLoader.ImageListener() {
            
            @Override
            public void onErrorResponse(VolleyError error) {
            }
            
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                Logger.d(TAG, "bitmap-->" + response.getBitmap());
                bitmap = response.getBitmap();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mDockId = intent.getStringExtra("id");
        mTitle = intent.getStringExtra("title");
        // fromFlag defaults to 0, so a launch without it opens article details.
        fromFlag = intent.getIntExtra("fromFlag", 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBack();
                break;
                
            case R.id.btn_option:
                shareGame();
                break;
                
            default:
                break;
        }
        
    }

    /**
     * If no icon has loaded yet, the first tap only starts the load and shows nothing; a later tap
     * after the image arrives opens the dialog. The model is built once per shareUtil and reused
     * until onJsAlert clears it.
     */
    private void shareGame() {
        if (bitmap == null) {
            getBitmap();
        }
        if (bitmap != null) {
            if (shareUtil == null) {
                mWXObjectModel = new WXObjectModel();
                mWXObjectModel.title = "分享订阅号";
                mWXObjectModel.type = "public_article";
                mWXObjectModel.webpageUrl = mUri == null ? null
                        : mUri.replaceAll("(?<=[?&])access_token=[^&]*&?", "");
                mWXObjectModel.contentWechat = mSummary;
                mWXObjectModel.contentWeibo = mSummary;
                String filePath = FileUtils.getFailPath(this,
                        "examplecorp/screenshot/");
                // A timestamped name makes each share write a new file. If saving fails,
                // thumbDataPath stays unset and the share dialog still opens.
                String fileName = System.currentTimeMillis() + "game_icon.jpg";
                try {
                    BitmapUtil.saveFile(bitmap, fileName, filePath);
                    mWXObjectModel.thumbDataPath = filePath + fileName;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                shareUtil = new ShareOauthUtil(mContext, getIntent(), mWXObjectModel);
            }
            shareUtil.showDialog();
        }

    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_CANCELED from any returning activity reloads the current page.
        switch (resultCode) {
            case RESULT_CANCELED:
                msgWV.reload();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * An empty URL shows a toast; otherwise the URL is handed to any app that handles ACTION_VIEW.
     */
    public void downloadApk(String url) {
        if (TextUtils.isEmpty(url)) {
            Messager.showToast(mContext, getResources().getString(R.string.no_download_address), Toast.LENGTH_SHORT);
        } else {
            Uri uri = Uri.parse(url);  
            Intent it = new Intent(Intent.ACTION_VIEW, uri);  
            startActivity(it); 
        }

        
    }
    
    private void downloadApk(String id, String appname, String url,
            String url_schem, String icon) {
        Logger.d(TAG, "downloadApk:" + id + "url:" + url);
        Intent intent = new Intent(this, DownLoadService.class);
        // The service receives the fully prepared task as the "downloadTask" extra.
        intent.putExtra("downloadTask", onDownloadAPK(url, appname, url_schem, icon));
        startService(intent);
    }
    
    private DownloadTask onDownloadAPK(String url, String title, String url_schem, String icon) {
        // The file name is derived from the download URL, and the task is stored under
        // DownloadTaskManager.SDCARD together with its title, icon and scheme.
        String fileName = DownloadOpenFile.getFileName(url);
        final DownloadTask downloadTask = new DownloadTask(url, DownloadTaskManager.SDCARD , fileName, title, icon, url_schem);
        DownloadTaskManager.getInstance(mContext).registerListener(downloadTask,
                new DownloadListener() {
                    @Override
                    public void onDownloadPause() {
                        Logger.d(TAG, "onDownloadPause");
                    }

                    @Override
                    public void onDownloadStart() {
                        Logger.d(TAG, "onDownloadStart");
                    }

                    @Override
                    public void onDownloadStop() {
                        Logger.d(TAG, "onDownloadStop");
                    }

                    @Override
                    public void onDownloadFinish(final String filepath) {
                        // Opens the finished file on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.d(TAG, "onDownloadFinish filepath:" + filepath);
                                DownloadOpenFile.openFile(filepath);
                            }
                        });
                    }

                    @Override
                    public void onDownloadProgress(int finishedSize,
                            int totalSize, int speed) {
                    }

                    @Override
                    public void onDownloadFail() {
                        Logger.d(TAG, "onDownloadFail");
                        MessageToast.showToast(R.string.download_failed,
                                Toast.LENGTH_SHORT);
                        // After the failure toast, the task is removed from the manager.
                        DownloadTaskManager.getInstance(mContext)
                                .deleteDownloadTask(downloadTask);
                    }
                });
        Logger.d(TAG, "getInstance");
        // The listener is registered and the state set to START before the task is returned to be
        // sent to the service.
        downloadTask.setDownloadState(DownloadState.START);
        return downloadTask;
    }

}
