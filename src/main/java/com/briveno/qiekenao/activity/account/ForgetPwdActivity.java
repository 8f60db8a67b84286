/*
 * Shows a web page inside the app for password recovery and account binding, titled from the
 * launch extras, with a loading indicator tied to page start, finish and error. The page's own
 * navigation decides the outcome: PageWebViewClient checks each requested URL for a "type=" marker
 * and either finishes a bind (bindSuccess), logs the user out (logoutAccount) or keeps browsing.
 * Page confirm dialogs are shown as a single-button app dialog by PageWebChromeClient. The
 * requestCode passed at launch is kept and later decides whether a bind updates the mobile number
 * or the email.
 */
package com.briveno.qiekenao.activity.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import com.briveno.qiekenao.ui.common.account.LoginActivity;
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.ui.info.EditUserInfoActivity;
import com.briveno.qiekenao.db.api.DBTokenApi;
import com.briveno.qiekenao.util.CleanApplicationDataUtil;
import com.briveno.qiekenao.util.Messager;
import com.briveno.qiekenao.util.Users;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qiekenao.ui.widget.CustomDialog;
import com.briveno.qiekenao.util.MessageNotification;

import common.http.api.XMPPApi;

public class ForgetPwdActivity extends BaseFragmentActivity implements View.OnClickListener {
    public static final String TAG = ForgetPwdActivity.class.getSimpleName();
    private TextView title_text;
    private WebView mWebView;
    private String url;
    private String title;
    private Button back_btn;
    private Button mBtn_option;
    /**
     * Read from the launch intent, defaulting to 0; bindSuccess compares it with
     * EditUserInfoActivity.MOBILE and EMAIL.
     */
    private int requestCode;


    /**
     * The context is cast to Activity so the result can come back through onActivityResult; a
     * non-Activity context throws ClassCastException.
     */
    public static void actionLaunch(Context context, String title, String url, int requestCode) {
        Intent i = new Intent(context, ForgetPwdActivity.class);
        i.putExtra("url", url);
        i.putExtra("title", title);
        i.putExtra("requestCode", requestCode);
        ((Activity) context).startActivityForResult(i, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initView();
    }


    private void initView() {
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        requestCode = getIntent().getIntExtra("requestCode", 0);
        title_text = (TextView) findViewById(R.id.tv_title);
        title_text.setText("" + getString(R.string.forget_password_title));
        // The title extra overwrites the string set just above, so a null extra leaves the title
        // empty.
        title_text.setText(title);
        back_btn = (Button) findViewById(R.id.btn_back);
        back_btn.setOnClickListener(this);
        mBtn_option = (Button) findViewById(R.id.btn_option);
        mBtn_option.setVisibility(View.GONE);
        mWebView = (WebView) findViewById(R.id.explorer);
        // JavaScript is on because the page logic, including the confirm dialogs handled below,
        // runs in the page itself.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setSaveFormData(false);
        mWebView.getSettings().setSavePassword(false);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // No cache is used, so each launch fetches the page from the network again.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.loadUrl(url);
        mWebView.setWebViewClient(new PageWebViewClient());
        mWebView.setWebChromeClient(new PageWebChromeClient());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }


    class PageWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // Clicking the only button closes the dialog and confirms the page's request; the page
            // gets no cancel path.
            CustomDialog dialog = new CustomDialog(mContext,
                    getString(R.string.prompt_dialog_title), message, false,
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
            // Returning true tells the WebView the dialog is handled here, so the WebView shows no
            // default dialog of its own.
            return true;
        }
    }

    class PageWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Hides the loading indicator on failure, because onPageFinished may not be reached
            // for an error.
            isShowDialog(false);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Checks are made in this order, so a URL with more than one marker takes the first
            // match.
            if (url.contains("type=general_bind")) {
                Messager.showToast(mContext, getResources().getString(R.string.bind_successful), Toast.LENGTH_SHORT);
                bindSuccess(url);
            } else if (url.contains("type=oauth_bind")) {
                Messager.showToast(mContext, getResources().getString(R.string.bind_successful), Toast.LENGTH_SHORT);
                bindSuccess(url);
            } else if (url.contains("type=password")) {
                Messager.showToast(mContext, getResources().getString(R.string.modify_success_re_login), Toast.LENGTH_SHORT);
                logoutAccount();
            } else {
                // Every other URL is loaded in this same WebView rather than handed to another
                // app.
                view.loadUrl(url);
            }
            // Always true, so the WebView never loads a URL on its own; every navigation passes
            // through the branches above.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            //开始加载网页
            isShowDialog(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            //结束加载网页
            isShowDialog(false);
        }
    }


    /**
     * Clears local data, cached token, cached app entries, the XMPP session and notifications. It
     * then flags the exit, broadcasts "refresh_exit" and opens login. An exception partway through
     * skips the remaining cleanup steps, but the exit flag, broadcast and login still follow.
     */
    private void logoutAccount() {
        try {
            CleanApplicationDataUtil.cleanApplicationData(mContext);
            DBTokenApi.deleteTokenUserFromCache(mContext);
            QKNApp.INSTANCE.removeData("appInfo");
            QKNApp.INSTANCE.removeData("appList");
            QKNApp.INSTANCE.removeData("apps");
            XMPPApi.getInstance(mContext).logout();
            MessageNotification.cancelAllNotification();
        } catch (OutOfMemoryError e) {
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Users.setExit(mContext, true);
            Intent intentExit = new Intent("refresh_exit");
            mContext.sendBroadcast(intentExit);
            LoginActivity.launch(mContext);
        }
    }

    private void bindSuccess(String url) {
        Intent intent = new Intent(mContext, EditUserInfoActivity.class);
        // The URL matched a "type=" marker, so it contains "="; the result is the text after the
        // last one, for example a URL ending "&val=abc" gives "abc".
        String result = url.substring(url.lastIndexOf("=") + 1);
        User user = (User) QKNApp.INSTANCE.getData("data.user");
        // MOBILE updates the mobile number and EMAIL updates the email. Any other code saves
        // the user unchanged and returns no "phonemail" extra.
        if (requestCode == EditUserInfoActivity.MOBILE) {
            Users.setMobile(mContext, result);
            intent.putExtra("phonemail", result);
            user.mobile = result;

        } else if (requestCode == EditUserInfoActivity.EMAIL) {
            Users.setEmail(mContext, result);
            intent.putExtra("phonemail", result);
            user.email = result;
        }
        // The user is saved to cache and the global "data.user" entry in every case, even when
        // neither field changed.
        DBTokenApi.saveUserToCache(user);
        QKNApp.INSTANCE.putData("data.user", user);
        // The caller reads RESULT_OK and the optional "phonemail" extra in onActivityResult under
        // the requestCode it launched with.
        setResult(RESULT_OK, intent);
        finish();
    }
}
