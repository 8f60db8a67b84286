/*
 * Registers a new account by nickname and password, then signs straight in with those same
 * credentials. taskRegister validates the form and calls ResApi.clientbynick; on success the
 * returned user id is stored, and login then requests an OAuth2 token. A granted token triggers
 * taskLog, toNext saving the token and user info through Users, and a background XMPP login.
 * Launched for a game, the activity then returns result code 30000 and finishes; otherwise
 * dialogRegisterSuccess shows the new id and moves on to FirstRegisterActivity. A progress dialog
 * controlled by isShowDialog spans the network calls and is hidden on every network failure path.
 */
package com.briveno.qiekenao.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.activity.BaseFragmentActivity;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.util.GeneralUtil;
import com.briveno.qiekenao.util.Messager;
import com.briveno.qiekenao.util.Users;
import com.briveno.qknbasic.api.LogApi;
import com.briveno.qknbasic.api.Oauth2Api;
import com.briveno.qknbasic.api.ResApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Token;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qknbasic.api.entity.UserId;
import com.briveno.widget.CustomDialog;

import common.http.api.XMPPApi;
import common.http.entry.Result;

/**
 * Handles its own clicks for the back button, the agreement link and the register button; the
 * option button in the title bar is hidden in onCreate.
 */
public class RegisterActivity extends BaseFragmentActivity implements View.OnClickListener {

    private final static String TAG = RegisterActivity.class.getSimpleName();

    //UI references.
    private EditText etUserName;
    private EditText etPassword;
    private TextView tvTitle;
    private Button btnRegister, btnBack, btnJump;
    private CheckBox mCbAgreen;
    private TextView mTvAgreen;

    private Context mContext = null;
    /**
     * Holds the trimmed password from the latest register attempt.
     */
    private String mPassword = "";

    /**
     * True when launched through actionLaunch with requestForGame; read from the fromGame extra in
     * onCreate, it decides whether a successful login returns a result or shows the success
     * dialog.
     */
    private boolean fromGame = false;

    /**
     * With requestForGame true, c must be an Activity because it is cast to start for a result
     * with request code 0; that caller later gets result code 30000 after a successful
     * registration and login. Otherwise a plain startActivity is used.
     */
    public static void actionLaunch(Context c, boolean requestForGame) {
        Intent intent = new Intent(c, RegisterActivity.class);
        intent.putExtra("fromGame", requestForGame);
        if (requestForGame)
            ((Activity) c).startActivityForResult(intent, 0);
        else
            c.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent data = getIntent();
        fromGame = data.getBooleanExtra("fromGame", false);

        setContentView(R.layout.register_activity);
        mContext = this;
        etUserName = (EditText) findViewById(R.id.username_etx);
        etPassword = (EditText) findViewById(R.id.pwd_etx);
        btnRegister = (Button) findViewById(R.id.reg_btn);
        mTvAgreen = (TextView) findViewById(R.id.tv_agreen);
        mCbAgreen = (CheckBox) findViewById(R.id.cb_agreen);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        btnBack = (Button) findViewById(R.id.btn_back);
        btnJump = (Button) findViewById(R.id.btn_option);
        tvTitle.setText(getString(R.string.register));
        btnJump.setVisibility(View.GONE);
        btnBack.setOnClickListener(this);
        mTvAgreen.setOnClickListener(this);
        btnRegister.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {

        // Any click hides the keyboard first, but only when the password field holds non-blank
        // text.
        if (!TextUtils.isEmpty(etPassword.getText().toString().trim())) {
            DeviceUtil.closeKeyboard(mContext, etPassword.getWindowToken());
        }
        switch (v.getId()) {
            case R.id.btn_back:
                onBack();
                break;

            case R.id.tv_agreen:
                AgreementActivity.actionLaunch(this);
                break;

            case R.id.reg_btn:
                taskRegister();
                break;
            default:
                break;
        }
    }

    private void onBack() {
        finish();
    }

    /**
     * Validation runs in a fixed order and stops at the first failure with a toast: nickname
     * empty, nickname numeric as judged by GeneralUtil.isNumeric, disallowed characters, only
     * underscores, then password empty, password length, and the agreement checkbox. The network
     * request starts only when all of these pass.
     */
    private void taskRegister() {
        //初始化数据

        final String nickName = etUserName.getText().toString().trim();
        final String password = etPassword.getText().toString().trim();
        nickName.replace("-", "");
        mPassword = password;
        if (TextUtils.isEmpty(nickName)) {
            Messager.showToast(RegisterActivity.this, "" + getString(R.string.nickname_is_null), Toast.LENGTH_SHORT);
            etUserName.requestFocus();
            return;
        }
        if (GeneralUtil.isNumeric(nickName)) {
            Messager.showToast(RegisterActivity.this, "" + getString(R.string.nickname_is_number), Toast.LENGTH_SHORT);
            return;
        }
        // Deletes every letter, digit, underscore, whitespace, hyphen and character in the CJK
        // range; anything left over is disallowed. Example: "tom!" leaves "!", so the format toast
        // shows, while "tom_1" leaves "" and passes.
        String allrStr = nickName.replaceAll("[[a-z][A-Z][\\d][_][\\s][\u4e00-\u9fa5][0-9][-]]*", "");
        if (allrStr.length() != 0) {
            Messager.showToast(RegisterActivity.this, "" + getString(R.string.nickname_format_error), Toast.LENGTH_SHORT);
        } else {
            // Underscores are allowed, but a name made only of them is not: "___" becomes "" and
            // is rejected.
            String subString = nickName.replace("_", "");

            if (subString.length() == 0) {
                Messager.showToast(RegisterActivity.this, "" + getString(R.string.nickname_all_underscore), Toast.LENGTH_SHORT);
                return;
            }
            if (TextUtils.isEmpty(password)) {
                Messager.showToast(RegisterActivity.this, "" + getString(R.string.pwd_is_null), Toast.LENGTH_SHORT);
                etPassword.requestFocus();
                return;
            } else {
                // Length is counted in bytes of the platform default charset, not in characters,
                // so the 6 to 16 range applies to the encoded form. "abcde" is 5 bytes and is
                // refused, and a multibyte character counts more than once.
                if (password.getBytes().length < 6 || password.getBytes().length > 16) {
                    Messager.showToast(RegisterActivity.this, "" + getString(R.string.pwd_format_length), Toast.LENGTH_SHORT);
                    return;
                }
            }
            if (!mCbAgreen.isChecked()) {
                Messager.showToast(mContext, "" + mContext.getString(R.string.please_view_private), Toast.LENGTH_SHORT);
            } else {
                // The progress dialog shown here is hidden by the failure callbacks below, or
                // after a successful login.
                isShowDialog(true);

                // The mobile number stored in Users is sent along with the nickname and password.
                String mobile = Users.getMobile(mContext);
                ResApi.getInstance(mContext).clientbynick(nickName, password, mobile,
                        new ResultCallback<UserId>() {
                            @Override
                            public void onException(final Result<UserId> e) {
                                isShowDialog(false);
                                Toast.makeText(mContext,
                                        RegisterActivity.this.getResources().getString(R.string.network_error),
                                        Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onEntitySuccess(Result<UserId> entity) {

                                // The new user id is stored before login, so later reads of
                                // Users.getUserid, such as in taskLog and the XMPP thread, see it.
                                Users.setUserid(mContext, entity.data.userid);

                                // Signs in with the nickname and password that were just
                                // registered.
                                login(nickName, password);
                            }

                            @Override
                            public void onEntityError(Result<UserId> err) {

                                isShowDialog(false);
                                Toast.makeText(mContext, err.error_msg, Toast.LENGTH_SHORT).show();
                            }

                        });
            }

        }
    }

    /**
     * Exchanges the credentials for a token through Oauth2Api, using the nickname as the username.
     */
    private void login(final String nickName, final String password) {
        Oauth2Api.ParamToken paramToken = new Oauth2Api.ParamToken();
        paramToken.username = nickName;
        paramToken.password = password;
        Oauth2Api.getInstance(mContext).token(paramToken, new ResultCallback<Token>() {
            @Override
            public void onEntitySuccess(Result<Token> entity) {

                isShowDialog(true);

                taskLog();

                // Persists the token and a User built from the nickname, the password and the
                // returned user_id.
                toNext(entity, nickName, password);
                // The XMPP login runs on its own thread so this callback is not blocked. It takes
                // the id and password from Users, not from the local parameters.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        XMPPApi.getInstance(mContext).login(Users.getUserid(RegisterActivity.this), Users.getPassword(RegisterActivity.this));
                    }
                }.start();

                // Game callers get result code 30000 and this activity closes. Other callers see
                // the success dialog, which holds the flow until it is confirmed.
                if (fromGame) {
                    RegisterActivity.this.setResult(30000);
                    RegisterActivity.this.finish();
                    isShowDialog(false);
                } else {
                    isShowDialog(false);
                    dialogRegisterSuccess(nickName, entity.data.user_id);
                }
            }

            @Override
            public void onException(final Result<Token> e) {
                isShowDialog(false);
                Toast.makeText(mContext,
                        RegisterActivity.this.getResources().getString(R.string.network_error),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEntityError(Result<Token> entity) {
                isShowDialog(false);
                Toast.makeText(mContext, entity.error_msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Marks the client as initialised in Users and reports the stored user id and access token to
     * LogApi.clientInit. None of the callbacks act on the outcome.
     */
    private void taskLog() {
        String userId = Users.getUserid(mContext);
        String token = Users.getAccessToken(mContext);
        Users.setInitFlag(mContext, true);
        LogApi.getInstance(mContext).clientInit(userId, token, new ResultCallback<Void>() {

            @Override
            public void onException(final Result<Void> e) {

            }

            @Override
            public void onEntitySuccess(Result<Void> entity) {

            }

            @Override
            public void onEntityError(Result<Void> err) {

            }
        });
    }

    /**
     * Besides storing the token and the user info, the nickname is also written to the JVM system
     * property account.login.username for this process.
     */
    private void toNext(Result<Token> entity, String mUserName, String mPassword) {
        System.setProperty("account.login.username", mUserName);
        User user = new User();
        user.userid = entity.data.user_id;
        user.nickname = mUserName;
        user.password = mPassword;

        Users.SaveToken(mContext, entity, "");
        Users.SaveUserInfo(mContext, user);

    }

    /**
     * Shows a one-button dialog with the nickname and id. Confirming it launches
     * FirstRegisterActivity, passing fromGame on, and finishes this activity.
     */
    public void dialogRegisterSuccess(String nickName, String userId) {
        CustomDialog dialog = new CustomDialog(mContext,
                getString(R.string.register_success_title),
                getString(R.string.reg_nickname) + nickName,
                getString(R.string.reg_id) + userId,
                false,
                new CustomDialog.IOnClickLinstener() {
                    @Override
                    public void onClick(Dialog dialog, int which) {
                        dialog.dismiss();
                        FirstRegisterActivity.actionLaunch(mContext, fromGame);
                        RegisterActivity.this.finish();
                    }
                });
        dialog.setNegativeBtnGONE();

        dialog.show();
        //改变窗口大小
        Window dialogWindow = dialog.getWindow();
        // The width is the default display width minus 60 pixels, applied after show(). The cast
        // holds because mContext is this activity.
        dialogWindow.setLayout(((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth() - 60, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shows a simple alert with msg and a single button that only dismisses it.
     */
    public void dialogRegisterFaile(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(msg);
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();    //生成一个对话框实例并显示
    }

    /**
     * The back key is consumed and finishes the activity through onBack; other keys get the
     * default handling.
     */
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
