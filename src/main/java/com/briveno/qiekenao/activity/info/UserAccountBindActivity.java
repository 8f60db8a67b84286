/*
 * Lists the Sina and QQ third-party account links and lets the user bind or unbind each. Each
 * button's look follows whether a token for that provider is stored in Users, while a click checks
 * the stored type instead. If bound, a shared confirm dialog leads to an unbind request through
 * OtherApi. If not bound, OauchActivity is started with OauthUtil set to report back through
 * bindSinaQQ. mBindType records the provider last clicked and is read by both the dialog and the
 * unbind callback, so it must be set before either runs.
 */
package com.briveno.qiekenao.activity.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.ui.common.account.OauchActivity;
import com.briveno.qiekenao.activity.account.OauthUtil;
import com.briveno.qiekenao.util.Users;
import com.briveno.qknbasic.api.OtherApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qiekenao.ui.widget.ListDialog;
import com.briveno.qiekenao.ui.widget.SimpleListDialog;

import common.http.entry.Result;

/**
 * 用户绑定第三方账号
 */

public class UserAccountBindActivity extends BaseFragmentActivity implements View.OnClickListener,
        OauthUtil.BindListener {

    public final static int REQUEST_SET = 110;
    public final static String TAG = "UserAccountBindActivity";

    private Button btnBack, mBtnSna, mBtnQq;
    private TextView tvTitle;
    /**
     * Last clicked provider, "sina_weibo" or "qq_weibo"; empty until a provider button is clicked.
     */
    private String mBindType = "";
    /**
     * Built once in setUp and reused for both providers; which account it unbinds comes from
     * mBindType at the time of the click.
     */
    private SimpleListDialog listDialog;
    private OauthUtil mOauthUtil = null;

    /**
     * Both launchers start the page for a result from the given activity; c is only used to build
     * the intent.
     */
    public static void actionLaunch(Context c, FragmentActivity context, int requestCode) {
        Intent i = new Intent(c, UserAccountBindActivity.class);
        context.startActivityForResult(i, requestCode);
    }

    public static void actionLaunchs(Context c, Activity context, int requestCode) {
        Intent i = new Intent(c, UserAccountBindActivity.class);
        context.startActivityForResult(i, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUp(savedInstanceState);
    }

    protected void setUp(Bundle savedInstanceState) {
        setContentView(R.layout.feed_user_set_bind_view);
        mOauthUtil = new OauthUtil(this);
        mBtnSna = (Button) findViewById(R.id.sina_btn);
        mBtnQq = (Button) findViewById(R.id.qq_btn);
        tvTitle = (TextView) this.findViewById(R.id.tv_title);
        btnBack = (Button) this.findViewById(R.id.btn_back);
        btnBack.setVisibility(View.VISIBLE);
        tvTitle.setText(getResources().getString(R.string.bindaccount_title));
        updateBindStatus();
        mBtnSna.setOnClickListener(this);
        mBtnQq.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        // Item order matters: position 0 is the confirm text and the only one that triggers
        // taskUnBind, while cancel just closes the dialog.
        String[] items = new String[] { getString(R.string.ok), getString(R.string.cancel) };
        listDialog = new SimpleListDialog(mContext, getString(R.string.unbind_tip), items,
                new ListDialog.IOnListItemClickListener() {
                    @Override
                    public void onListItemClick(ListDialog dialog, int position) {
                        dialog.dismiss();
                        if (position == 0) {
                            taskUnBind(mBindType);
                        }
                    }
                });
    }

    /**
     * A non-empty stored token marks a provider as bound, giving its button the "bind" label, the
     * on drawable and white text. An empty or missing token gets the off look. Called during
     * setup, after a successful unbind and from bindSinaQQ.
     */
    private void updateBindStatus() {
        String sinaToken = Users.getSinaToken(mContext);
        String qqToken = Users.getQQToken(mContext);

        if (!TextUtils.isEmpty(sinaToken)) {
            mBtnSna.setText(getResources().getString(R.string.bind));
            mBtnSna.setBackgroundResource(R.drawable.bind_icon_on);
            mBtnSna.setTextColor(getResources().getColor(R.color.WHITE));
        } else {
            mBtnSna.setText(getResources().getString(R.string.unbind));
            mBtnSna.setBackgroundResource(R.drawable.bind_icon_off);
            mBtnSna.setTextColor(getResources().getColor(R.color.SMALL_GRAY));
        }

        if (!TextUtils.isEmpty(qqToken)) {
            mBtnQq.setText(getResources().getString(R.string.bind));
            mBtnQq.setBackgroundResource(R.drawable.bind_icon_on);
            mBtnQq.setTextColor(getResources().getColor(R.color.WHITE));
        } else {
            mBtnQq.setText(getResources().getString(R.string.unbind));
            mBtnQq.setBackgroundResource(R.drawable.bind_icon_off);
            mBtnQq.setTextColor(getResources().getColor(R.color.SMALL_GRAY));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.btn_back:
            finish();
            break;
        case R.id.sina_btn:
            // Set before the dialog shows, so a later confirm unbinds this provider and the
            // success callback clears its stored values.
            mBindType = "sina_weibo";
            // Whether this click unbinds or binds comes from the stored type, not from the token
            // that the button's look uses.
            if (Users.getSinaType(this).equals("sina_weibo")) {
                listDialog.show();
            } else {
                mOauthUtil.setBindListener(this);
                // The listener is attached before the authorization page is launched, so
                // bindSinaQQ can redraw the buttons afterwards.
                OauchActivity.actionLaunch(this, 2, true);
            }
            break;
        case R.id.qq_btn:
            mBindType = "qq_weibo";
            if (Users.getQQType(this).equals("qq_weibo")) {
                listDialog.show();
            } else {
                mOauthUtil.setBindListener(this);
                OauchActivity.actionLaunch(this, 1, true);
            }
            break;
        }
    }

    private void taskUnBind(String type) {
        String other_type = type;
        isShowDialog(true);
        OtherApi.getInstance(mContext).unbind(other_type, unBindListener);
    }

    /**
     * Shared by both providers. On success it reads mBindType to decide which stored open id, type
     * and token to blank, then redraws the buttons. Each path hides the progress dialog shown in
     * taskUnBind.
     */
    private ResultCallback<Void> unBindListener = new ResultCallback<Void>() {

        @Override
        public void onException(Result<Void> e) {
            isShowDialog(false);
            Toast.makeText(
                    mContext,
                    getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onEntitySuccess(Result<Void> entity) {
            isShowDialog(false);
            if (mBindType.equals("sina_weibo")) {
                Users.setSinaOpenId(mContext, "");
                Users.setSinaType(mContext, "");
                Users.setSinaToken(mContext, "");
            } else if (mBindType.equals("qq_weibo")) {
                Users.setQQOpenId(mContext, "");
                Users.setQQType(mContext, "");
                Users.setQQToken(mContext, "");
            } 
            updateBindStatus();
        }

        @Override
        public void onEntityError(Result<Void> entity) {
            isShowDialog(false);
            // The server's error text is appended directly to the network error string.
            Toast.makeText(mContext,
                    getResources().getString(R.string.network_error) + entity.error_msg,
                    Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Callback from OauthUtil.BindListener; redraws the buttons from the stored tokens.
     */
    @Override
    public void bindSinaQQ() {
        updateBindStatus();
    }
}
