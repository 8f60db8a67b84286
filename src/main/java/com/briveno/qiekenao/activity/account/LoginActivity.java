/*
 * Runs the account sign-in screen. Typed credentials, or ones made by one-tap auto-registration,
 * go to the token endpoint; the token is saved, the user profile is fetched and an XMPP login is
 * started. Control then moves to the main screen or, when the screen was opened from a game, to
 * the OAuth authorization screen. Launch flags arrive as intent extras, which onNewIntent copies
 * into fields that later branches read. A static callback slot carries the game's OAuth callback
 * from actionLaunch to onLoginOauth and is reset to a no-op default once it is handed on or
 * answered on back.
 */
package com.briveno.qiekenao.activity.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.activity.BaseFragmentActivity;
import com.briveno.qiekenao.activity.MainActivity;
import com.briveno.qiekenao.activity.game.QiekeNaoOauchActivity;
import com.briveno.qiekenao.util.ClientUtil;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.util.Users;
import com.briveno.qknbasic.api.LogApi;
import com.briveno.qknbasic.api.Oauth2Api;
import com.briveno.qknbasic.api.UserApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Token;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.widget.CustomDialog;
import com.briveno.widget.MessageToast;

import common.http.Config;
import common.http.api.XMPPApi;
import common.http.entry.Result;

public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener {
    private final static String TAG = LoginActivity.class.getSimpleName();
    private EditText mEtUsername;
    private EditText mEtPassword;

    private ImageView ivClearName;
    private ImageView ivClearPwd;
    private TextView tvVersionName;
    private Button btnSina;
    private Button btnQQ;

    private boolean fromGame;
    private String clientId;
    private boolean offLine;

    /**
     * No-op callback put back into mCallback after each hand-off, so the back-key handler can call
     * mCallback without first checking whether a game caller is waiting.
     */
    private static QiekeNaoOauchActivity.IOauthCallback DEFAULT_OAUTH_CALLBACK = new QiekeNaoOauchActivity.IOauthCallback() {

        @Override
        public void oauthData(String access_token, String nickname, String openid) {

        }
    };

    /**
     * Static, so it outlives any one activity instance: actionLaunch stores the caller's callback
     * here before the activity exists, and it is read only later, in onLoginOauth or onKeyDown.
     */
    public static QiekeNaoOauchActivity.IOauthCallback mCallback = DEFAULT_OAUTH_CALLBACK;

    public static void launch(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }


    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context; a true offLine extra
     * makes onCreate open the one-button offline notice dialog.
     */
    public static void launch(Context context, boolean offLine) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("offLine",offLine);
        context.startActivity(intent);
    }

    /**
     * 特殊页面使用
     * @param context
     */
    public static void actionLaunch(Context context, String clientId, QiekeNaoOauchActivity.IOauthCallback callback) {
        // Stored before the activity starts because the new instance reads it only after a
        // successful login; a second call made before then replaces the first caller's callback.
        mCallback = callback;
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("clientId", clientId);
        intent.putExtra("fromGame", true);
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Also called from onCreate with getIntent(), so the three fields reflect the most recent
        // intent; missing extras leave clientId null and both flags false.
        if (intent != null) {
            clientId = intent.getStringExtra("clientId");
            fromGame = intent.getBooleanExtra("fromGame", false);
            offLine = intent.getBooleanExtra("offLine",false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the rest of onCreate, because the offLine check at its end reads the
        // field set here.
        onNewIntent(getIntent());
        ClientUtil.toGuideActivity(mContext);
        // This process-wide property is written by toNext after a successful token request, so it
        // is null on the first run in a process and otherwise holds the last username that signed
        // in.
        String userName = System.getProperty("account.login.username", null);
        setContentView(R.layout.activity_login);
        mEtUsername = (EditText) findViewById(R.id.username);
        mEtPassword = (EditText) findViewById(R.id.password);

        ivClearName = (ImageView) findViewById(R.id.iv_clear_name);
        ivClearPwd = (ImageView) findViewById(R.id.iv_clear_pwd);
        tvVersionName = (TextView) findViewById(R.id.tv_versionName);
        btnSina = (Button) findViewById(R.id.sina);
        btnQQ = (Button) findViewById(R.id.qq);
        btnSina.setOnClickListener(this);
        btnQQ.setOnClickListener(this);

        ivClearName.setOnClickListener(this);
        ivClearPwd.setOnClickListener(this);

        String versionStr = "V" + ClientUtil.getVersionName(mContext);
        tvVersionName.setText(versionStr);

        // With a remembered username, focus moves straight to the password field.
        if (!TextUtils.isEmpty(userName)) {
            mEtUsername.setText(userName);
            mEtPassword.requestFocus();
        }

        // Each clear icon is visible only while its own field has focus, so the clear actions in
        // onClick act on the field being edited.
        mEtUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ivClearName.setVisibility(View.VISIBLE);
                } else {
                    ivClearName.setVisibility(View.GONE);
                }
            }
        });


        mEtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ivClearPwd.setVisibility(View.VISIBLE);
                } else {
                    ivClearPwd.setVisibility(View.GONE);
                }
            }
        });

        if(offLine){
            CustomDialog dialog = new CustomDialog(mContext,getString(R.string.loginOffLineTitle),getString(R.string.loginOffLineContent),false,new CustomDialog.IOnClickLinstener() {
                @Override
                public void onClick(Dialog dialog, int position) {
                    dialog.dismiss();
                }
            });
            // Only the positive button remains, and its click just dismisses the notice.
            dialog.setNegativeBtnGONE();
            dialog.show();
        }
    }

    public void login(View view) {
        DeviceUtil.closeKeyboard(mContext, mEtPassword.getWindowToken());
        String username = mEtUsername.getText().toString().trim();
        String password = mEtPassword.getText().toString().trim();
        // Input is trimmed and checked in order, so when both fields are empty only the username
        // message shows and focus goes to the username field; "  abc " is sent as "abc".
        if (TextUtils.isEmpty(username)) {
            MessageToast.showToast(R.string.login_user_name_not_null, Toast.LENGTH_SHORT);
            mEtUsername.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            MessageToast.showToast(R.string.login_password_not_null, Toast.LENGTH_SHORT);
            mEtPassword.requestFocus();
        } else {
            login(username, password);
        }

    }

    /**
     * 注册
     *
     * @param view
     */
    public void register(View view) {
        RegisterActivity.actionLaunch(mContext, fromGame);
    }

    /**
     * 忘记密码至Web
     *
     * @param view
     */
    public void findPwd(View view) {
        ForgetPwdActivity.actionLaunch(LoginActivity.this, getString(R.string.forget_password_title),
                "http://open.example/wap/forget/findpwd?lang=zh", 0);
    }

    /**
     * 自动注册
     *
     * @param view
     */
    public void autoRegister(View view) {
        // Every callback branch below hides the loading indicator first, so it does not stay up
        // after a failure.
        isShowDialog(true);
        Oauth2Api.ParamToken paramToken = new Oauth2Api.ParamToken();
        // Sets the shared channel value from a system property before the request; an unset
        // property stores null.
        Config.channel = System.getProperty("api.channel");
        Oauth2Api.getInstance(mContext).autoReg(paramToken, new ResultCallback<Token>() {
                    @Override
                    public void onEntitySuccess(final Result<Token> entity) {
                        isShowDialog(false);
                        showDialog(entity);
                    }

                    @Override
                    public void onEntityError(Result<Token> err) {
                        isShowDialog(false);
                        MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onException(final Result<Token> e) {
                        isShowDialog(false);
                        MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);
                    }
                }
        );
    }

    /**
     * Shows the generated user id, nickname and password in a full-width dialog that cannot be
     * cancelled; its OK button is the only way out, and it signs in with the nickname as the
     * username and the generated password.
     */
    private void showDialog(final Result<Token> entity) {
        final Dialog dialog = new Dialog(this, R.style.LoadingDialogTheme);
        View view = getLayoutInflater().inflate(R.layout.activity_auto_register_success, null);
        TextView text_userId = (TextView) view.findViewById(R.id.text_userId);
        TextView text_nickname = (TextView) view.findViewById(R.id.text_nickname);
        TextView text_password = (TextView) view.findViewById(R.id.text_password);
        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                isShowDialog(true);
                login(entity.data.nickname, entity.data.password);
            }
        });

        text_userId.setText(entity.data.user_id);
        text_nickname.setText(entity.data.nickname);
        text_password.setText(entity.data.password);

        dialog.getWindow().setContentView(view);
        dialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the inherited dialog field, if set, so it does not stay on screen after the
        // activity is destroyed.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_clear_name:
                mEtUsername.setText("");
                break;
            case R.id.iv_clear_pwd:
                mEtPassword.setText("");
                break;
            // The two third-party sign-in buttons pass provider codes 2 and 1 to OauchActivity,
            // along with fromGame so that screen knows about a game launch.
            case R.id.sina:
                OauchActivity.actionLaunch(this, 2, false, fromGame);
                break;
            case R.id.qq:
                OauchActivity.actionLaunch(this, 1, false, fromGame);
                break;
            default:
                break;
        }
    }

    /**
     * First step of a chain: a successful token request leads to toNext, which saves the token and
     * starts getUserInfo, and only then to taskLog. The indicator shown here stays up through the
     * profile request until getUserInfo's callback hides it.
     */
    private void login(final String username, final String password) {
        Oauth2Api.ParamToken param = new Oauth2Api.ParamToken();
        param.username = username;
        param.password = password;
        isShowDialog(true);
        Oauth2Api.getInstance(mContext).token(param, new ResultCallback<Token>() {
            @Override
            public void onException(final Result<Token> e) {
                isShowDialog(false);
                MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);
            }

            @Override
            public void onEntityError(final Result<Token> entity) {
                isShowDialog(false);
                MessageToast.showToast(entity.error_msg, Toast.LENGTH_SHORT);
            }

            @Override
            public void onEntitySuccess(final Result<Token> entity) {
                // toNext runs first so that taskLog reads the user id and access token that
                // SaveToken has just stored.
                toNext(username, password, entity);
                taskLog();
            }
        });
    }

    /**
     * Marks initialization as done, then reports the client start with the stored id and token;
     * all three callbacks are empty, so this report's outcome never affects sign-in.
     */
    private void taskLog() {
        String userId = Users.getUserid(mContext);
        String accessToken = Users.getAccessToken(mContext);
        Users.setInitFlag(mContext, true);
        LogApi.getInstance(mContext).clientInit(userId, accessToken, new ResultCallback<Void>() {
            @Override
            public void onEntitySuccess(Result<Void> entity) {

            }

            @Override
            public void onEntityError(Result<Void> err) {

            }

            @Override
            public void onException(Result<Void> e) {

            }
        });


    }

    private void toNext(String username, String password, Result<Token> entity) {
        // Saved for the whole process, so the next LoginActivity created in it pre-fills this
        // username.
        System.setProperty("account.login.username", username);
        Users.SaveToken(mContext, entity, password);
        getUserInfo();
    }

    private void getUserInfo() {
        isShowDialog(true);
        UserApi.getInstance(mContext).me(new ResultCallback<User>() {
                    @Override
                    public void onException(final Result<User> e) {
                        isShowDialog(false);
                        MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onEntitySuccess(final Result<User> entity) {
                        // The profile is stored only when the response carries data. The XMPP
                        // login then uses the user id and password held by Users, not the text
                        // typed on this screen.
                        if (entity.data != null) {
                            Users.SaveUserInfo(mContext, entity.data);
                        }
                        if(entity != null){
                            XMPPApi.getInstance(mContext).login(Users.getUserid(LoginActivity.this),
                                    Users.getPassword(LoginActivity.this));
                        }
                        // A game launch continues to authorization; a normal launch opens the main
                        // screen and closes this one, so back does not return here.
                        if (fromGame) {
                            onLoginOauth();
                        } else {
                            MainActivity.actionLaunch(LoginActivity.this, 0);
                            finish();
                        }
                        isShowDialog(false);
                    }

                    @Override
                    public void onEntityError(final Result<User> err) {
                        isShowDialog(false);
                        MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
                    }
                }

        );
    }

    private void onLoginOauth() {
        // The callback is handed over before the slot is reset, so a later normal sign-in cannot
        // reach the game's callback.
        QiekeNaoOauchActivity.setOauthCallback(mCallback);
        mCallback = DEFAULT_OAUTH_CALLBACK;
        QiekeNaoOauchActivity.actionLaunch(mContext, clientId);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Leaving a game launch with back gives the caller empty access token, nickname
                // and openid values, then restores the default slot; returning true consumes the
                // key.
                if (fromGame) {
                    mCallback.oauthData("", "", "");
                    mCallback = DEFAULT_OAUTH_CALLBACK;
                }
                finish();
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a game launch reacts to a returned result, and only to result code 30000, which
        // continues to authorization; the request code is not checked, and other results are
        // ignored.
        if (fromGame && resultCode == 30000) {
            onLoginOauth();
        }
    }
}
