/*
 * Login screen that takes typed credentials, or creates an account through quick registration,
 * then fetches a token and the user profile before moving on. onCreate inflates the layout, binds
 * views, reads launch extras in onGetIntent and then runs initView; onNewIntent rereads the extras
 * when an existing instance is reused. A successful token call runs toNext, which stores the name,
 * time and token, and then getUserInfo, which saves the profile, starts an XMPP login on a
 * background thread and routes by fromGame. mCallback is static and shared by every instance, and
 * it is put back to a no-op default after a game login or a back press. One loading dialog, shown
 * and hidden through isShowDialog, spans the chained network calls.
 */
package com.briveno.qiekenao.ui.common.account;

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

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.bean.OauthManageModel;
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.ui.MainActivity;
import com.briveno.qiekenao.ui.OauthManageActivity;
import com.briveno.qiekenao.ui.common.PageWebViewActivity;
import com.briveno.qiekenao.ui.game.QiekeNaoOauchActivity;
import com.briveno.qiekenao.ui.widget.CustomDialog;
import com.briveno.qiekenao.ui.widget.LoadingDialog;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.util.UserHelper;
import com.briveno.qknbasic.api.LogApi;
import com.briveno.qknbasic.api.Oauth2Api;
import com.briveno.qknbasic.api.UserApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Token;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qknbasic.bitmap.BitmapLoader;

import common.Config;
import common.http.api.XMPPApi;
import common.http.entry.Result;
import common.util.Logger;

public class LoginActivity extends BaseFragmentActivity {
    private static final String TAG = LoginActivity.class.getSimpleName();
    private Context mContext;
    private String clientId;

    /**
     * Values 2, 3 and 4 are also handled; they carry mOauthManageModel and lead to
     * OauthManageActivity after login.
     */
    private int fromGame; // 0,表示从应用进入,1,表示从游戏auth授权进入

    /**
     * Does nothing. mCallback is reset to it after each game login or back-key cancel, so a later
     * launch does not carry the previous caller's callback.
     */
    private static QiekeNaoOauchActivity.IOauthCallback DEFAULT_OAUTH_CALLBACK = new QiekeNaoOauchActivity.IOauthCallback() {
        @Override
        public void oauthData(String access_token, String openId, String nickname) {

        }
    };
    /**
     * Static so that actionLaunch can set it before any instance exists. It is read in
     * onLoginOauth and onKeyDown.
     */
    public static QiekeNaoOauchActivity.IOauthCallback mCallback = DEFAULT_OAUTH_CALLBACK;

    /**
     * These fields are filled by ButterKnife.inject in onCreate and nulled by
     * LoginActivity$$ViewInjector.reset, so they are null before injection.
     */
    @InjectView(R.id.bt_login)
    Button bt_login;
    @InjectView(R.id.btn_back)
    Button btn_back;
    @InjectView(R.id.et_username)
    EditText et_username;
    @InjectView(R.id.iv_clear_name)
    ImageView iv_clear_name;
    @InjectView(R.id.tv_quick_res)
    TextView tv_quick_res;
    @InjectView(R.id.iv_clear_pwd)
    ImageView iv_clear_pwd;
    @InjectView(R.id.iv_avatar)
    ImageView iv_avatar;
    @InjectView(R.id.tv_find_pwd)
    TextView tv_find_pwd;
    @InjectView(R.id.btn_option)
    Button btn_option;
    @InjectView(R.id.et_password)
    EditText et_password;
    @InjectView(R.id.tv_title)
    TextView tv_title;


    /**
     * Read from the extras only when fromGame is 2, 3 or 4; otherwise it keeps its previous value,
     * which is null on a fresh instance.
     */
    OauthManageModel mOauthManageModel;
    /**
     * When true, initView shows a one-button notice dialog.
     */
    private boolean offLine;

    /**
     * 启动登陆页
     *
     * @param context
     */
    public static void launch(Context context) {
        // No extras are added, so a fresh instance keeps fromGame at 0, offLine false and clientId
        // null, which gives the plain app login route.
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * 启动登陆页
     *
     * @param context
     * @param offLine
     */
    public static void launch(Context context, boolean offLine) {
        Intent intent = new Intent(context, LoginActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets this launch from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putBoolean("offLine", offLine);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    /**
     * 启动登陆页
     *
     * @param context
     * @param fromGame
     * @param oauthManageModel
     */
    public static void launch(Context context, int fromGame, OauthManageModel oauthManageModel) {
        Intent intent = new Intent(context, LoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("fromGame", fromGame);
        // onGetIntent reads this back only when fromGame is 2, 3 or 4.
        bundle.putSerializable("mOauthManageModel", oauthManageModel);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 启动登陆页
     *
     * @param context
     * @param clientId 游戏
     * @param callback 用户授权回调接口
     */
    public static void actionLaunch(Context context, String clientId, QiekeNaoOauchActivity.IOauthCallback callback) {
        // Set before the activity starts so the new instance can use it; a second call before
        // login finishes replaces the earlier caller's callback.
        mCallback = callback;
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putString("clientId", clientId);
        bundle.putInt("fromGame", 1);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        Logger.d(TAG, "onNewIntent");
        // setIntent makes getIntent return the new intent rather than the one that first created
        // the activity.
        setIntent(intent);
        onGetIntent(getIntent());
    }

    /**
     * Called from onCreate after injection and from onNewIntent, so the view fields are already
     * bound. When the intent has no extras, clientId, fromGame, offLine and mOauthManageModel keep
     * their current values.
     */
    private void onGetIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            clientId = bundle.getString("clientId");
            fromGame = bundle.getInt("fromGame", 0);
            offLine = bundle.getBoolean("offLine", false);
            if (fromGame == 2 || fromGame == 3 || fromGame == 4) {
                mOauthManageModel = (OauthManageModel) bundle.getSerializable("mOauthManageModel");
            }
        }

        // Prefills the form from the last login kept in UserHelper.mUser. With a saved name, focus
        // jumps to the password field.
        String lastname = UserHelper.mUser.lastLoginName;
        String lastAvatar = UserHelper.mUser.lastLoginAvatar;

        // Loads the avatar only when a URL is stored; both drawable arguments are the default user
        // icon.
        if (!TextUtils.isEmpty(lastAvatar))
            BitmapLoader.getInstance(mContext, R.drawable.default_user_icon, R.drawable.default_user_icon).loadImageView(iv_avatar, lastAvatar);
        if (!TextUtils.isEmpty(lastname)) {
            et_username.setText(lastname);
            et_password.requestFocus();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i(TAG, "login onCreate");
        mContext = this;

        // The order matters: inject must follow setContentView so the views exist. onGetIntent
        // must follow inject because it writes into et_username and iv_avatar. initView runs last
        // so offLine has already been read.
        setContentView(R.layout.activity_login_bak);
        ButterKnife.inject(this);
        onGetIntent(getIntent());
        initView();
    }

    private void initView() {
        btn_option.setVisibility(View.INVISIBLE);
        tv_title.setText(getString(R.string.login));
        // Each clear icon is visible only while its own field has focus.
        et_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    iv_clear_name.setVisibility(View.VISIBLE);
                } else {
                    iv_clear_name.setVisibility(View.GONE);
                }
            }
        });
        et_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    iv_clear_pwd.setVisibility(View.VISIBLE);
                } else {
                    iv_clear_pwd.setVisibility(View.GONE);
                }
            }
        });
        // Any button flag just dismisses the notice, and the negative button is hidden so only one
        // button remains.
        if (offLine) {
            final CustomDialog dialog = new CustomDialog(mContext, getString(R.string.loginOffLineTitle), getString(R.string.loginOffLineContent), false, new CustomDialog.IOnClickLinstener() {

                @Override
                public void onClick(Dialog d, int flag) {
                    switch (flag) {
                        default:
                            d.dismiss();
                            break;
                    }

                }
            });
            dialog.setNegativeBtnGONE();
            dialog.show();
        }
    }

    /**
     * 点击登陆
     */
    public void login() {

        // Both fields are trimmed, so whitespace-only input counts as empty. For example, a
        // username of "  " shows the name-empty toast and focuses the username field without any
        // network call.
        DeviceUtil.closeKeyboard(mContext, et_password.getWindowToken());
        String username = et_username.getText().toString().trim();
        String password = et_password.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            MessageToast.showToast(R.string.login_user_name_not_null, Toast.LENGTH_SHORT);
            et_username.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            MessageToast.showToast(R.string.login_password_not_null, Toast.LENGTH_SHORT);
            et_password.requestFocus();
        } else {
            login(false, username, password);
        }
    }

    /**
     * 忘记密码
     */
    public void findPwd() {
        PageWebViewActivity.actionLaunch(mContext, getString(R.string.forget_password_title), 5);
    }

    /**
     * 快速自动注册
     */
    public void autoRegister() {
        // The loading dialog is shown before the request, and each of the three callbacks hides it
        // again.
        isShowDialog(true);

        Oauth2Api.ParamToken paramToken = new Oauth2Api.ParamToken();
        // Config.channel is set from the api.channel system property before the request, and it is
        // null when that property is unset.
        Config.channel = System.getProperty("api.channel");

        Oauth2Api.getInstance(mContext).autoReg(paramToken, new ResultCallback<com.briveno.qknbasic.api.entity.Token>() {
            @Override
            public void onEntitySuccess(final Result<Token> entity) {
                isShowDialog(false);
                showDialog(entity);
            }

            @Override
            public void onException(Result<Token> e) {
                isShowDialog(false);
                MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);

            }

            @Override
            public void onEntityError(Result<Token> err) {
                isShowDialog(false);
                MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Shows the new account's id, nickname and password in a full-width dialog. It can be closed
     * only with ok, because cancel and outside touch are disabled. ok then logs in with isRegister
     * true, passing entity.data.nickname and entity.data.password.
     */
    private void showDialog(final Result<Token> entity) {
        final Dialog dialog = new Dialog(this, com.briveno.qiekenao.R.style.LoadingDialogTheme);
        final View view = getLayoutInflater().inflate(R.layout.activity_auto_register_success, null);

        final TextView text_userId = (TextView) view.findViewById(R.id.text_userId);
        final TextView text_nickname = (TextView) view.findViewById(R.id.text_nickname);
        final TextView text_password = (TextView) view.findViewById(R.id.text_password);
        final View ok = view.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                isShowDialog(true);
                login(true, entity.data.nickname, entity.data.password);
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
        // Only finishes; the empty-result notice to mCallback is sent from onKeyDown, not here.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog while the window still exists. Nulling the field makes isShowDialog
        // build a fresh dialog if it is called later.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * 各种点击事件
     *
     * @param v
     */
    @OnClick({R.id.btn_back, R.id.iv_clear_name, R.id.iv_clear_pwd, R.id.bt_login, R.id.tv_quick_res, R.id.tv_find_pwd})
    public void setOnClickListener(View v) {
        // The ids listed in @OnClick are the six views the injector wires to this method; any
        // other id falls to the default and is ignored.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.iv_clear_name:
                et_username.setText("");
                break;
            case R.id.iv_clear_pwd:
                et_password.setText("");
                break;
            case R.id.bt_login:
                login();
                break;
            case R.id.tv_quick_res:
                autoRegister();
                break;
            case R.id.tv_find_pwd:
                findPwd();
                break;
            default:
                break;
        }
    }


    /**
     * On a successful token call, the loading dialog stays up because getUserInfo shows it again
     * and hides it when the profile call ends. On an exception or an error, the dialog is hidden
     * here and a toast is shown.
     */
    private void login(final boolean isRegister, final String username, final String password) {
        Oauth2Api.ParamToken param = new Oauth2Api.ParamToken();
        param.username = username;
        param.password = password;
        isShowDialog(true);
        Oauth2Api.getInstance(mContext).token(param, new ResultCallback<com.briveno.qknbasic.api.entity.Token>() {

            @Override
            public void onException(Result<com.briveno.qknbasic.api.entity.Token> e) {
                isShowDialog(false);
                MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);
            }

            @Override
            public void onEntityError(Result<com.briveno.qknbasic.api.entity.Token> entity) {
                isShowDialog(false);
                MessageToast.showToast(entity.error_msg, Toast.LENGTH_SHORT);
            }

            @Override
            public void onEntitySuccess(Result<com.briveno.qknbasic.api.entity.Token> entity) {
                // toNext runs first, so SaveToken has already been called before taskLog reads the
                // user id and access token from UserHelper.mUser.
                toNext(isRegister, password, entity);
                taskLog();
            }
        });
    }

    /**
     * 应用信息收集
     */
    private void taskLog() {
        // All three callbacks are empty, so the outcome of this call has no effect on the login
        // flow.
        String userId = UserHelper.mUser.userid;
        String accessToken = UserHelper.mUser.access_token;
        LogApi.getInstance(mContext).clientInit(userId, accessToken, new ResultCallback<Void>() {
            @Override
            public void onEntitySuccess(Result<Void> entity) {

            }

            @Override
            public void onException(Result<Void> e) {
            }

            @Override
            public void onEntityError(Result<Void> err) {

            }
        });
    }

    /**
     * Records the returned user_id as the last login name, stamps the time in milliseconds, and
     * passes the token together with the password that was sent, then moves on to the profile
     * fetch.
     */
    private void toNext(boolean isRegister, String password, Result<Token> entity) {
        UserHelper.getInstance(mContext).setLastLoginName(entity.data.user_id);
        UserHelper.getInstance(mContext).setLastLoginTime(System.currentTimeMillis());
        UserHelper.getInstance(mContext).SaveToken(entity, password);
        getUserInfo(isRegister);
    }

    private void getUserInfo(final boolean isRegister) {
        isShowDialog(true);
        UserApi.getInstance(mContext).me(new ResultCallback<User>() {
            @Override
            public void onException(Result<User> e) {
                isShowDialog(false);
                MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);
            }

            @Override
            public void onEntitySuccess(Result<User> entity) {
                // The profile is saved only when both entity and data are present. The routing
                // below runs either way.
                if (entity != null && entity.data != null) {
                    UserHelper.getInstance(mContext).setLastAvatar(entity.data.avatar);
                    UserHelper.getInstance(mContext).SaveUserInfo(entity.data);

                    // The XMPP login runs on its own thread so it does not block this callback. It
                    // reads the user id and password from UserHelper.mUser after SaveUserInfo.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String jid = UserHelper.mUser.userid;
                            String password = UserHelper.mUser.password;

                            XMPPApi.getInstance(mContext).login(jid, password);
                        }
                    }).start();
                }

                isShowDialog(false);
                // For example, fromGame 1 goes to onLoginOauth, and 3 opens OauthManageActivity
                // with mOauthManageModel. A value of 0 opens FollowGameActivity after quick
                // registration, or MainActivity after a normal login.
                switch (fromGame) {
                    case 1:// 游戏调用
                        onLoginOauth();
                        break;
                    case 2:
                    case 3:
                    case 4:
                        OauthManageActivity.actionLaunch(mContext, mOauthManageModel);
                        LoginActivity.this.finish();
                        break;
                    default:// 客户端应用调用
                        if (isRegister)
                            FollowGameActivity.actionLaunch(mContext);
                        else
                            MainActivity.actionLaunch(LoginActivity.this, 0);
                        LoginActivity.this.finish();
                        break;
                }
            }

            @Override
            public void onEntityError(Result<User> err) {
                isShowDialog(false);
                MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * 游戏登陆授权
     */
    private void onLoginOauth() {
        // Hands the stored callback to the authorization screen before resetting the static field,
        // so that screen keeps the caller's callback while later logins start from the no-op.
        QiekeNaoOauchActivity.setOauthCallback(mCallback);
        // 还原默认的回调
        mCallback = DEFAULT_OAUTH_CALLBACK;
        QiekeNaoOauchActivity.actionLaunch(mContext, clientId);
        finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed. With fromGame 1, the caller first receives empty token,
        // openId and nickname values and mCallback is reset. All other keys go to the superclass.
        boolean isConsumed = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Logger.d(TAG, "fromGame:" + fromGame + "   mCallback：" + mCallback);
                if (fromGame == 1) {
                    mCallback.oauthData("", "", "");
                    mCallback = DEFAULT_OAUTH_CALLBACK;
                }
                finish();
                break;
            default:
                isConsumed = super.onKeyDown(keyCode, event);
                break;
        }
        return isConsumed;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.i(TAG, "result code----" + resultCode);
        // Switches on resultCode only and ignores requestCode. 1100 closes the screen. 30000
        // routes like getUserInfo for fromGame 1 to 4 and does nothing for any other fromGame.
        switch (resultCode) {
            case 1100:
                finish();
                break;
            case 30000:
                switch (fromGame) {
                    case 1:
                        onLoginOauth();
                        break;
                    case 2:
                    case 3:
                    case 4:
                        OauthManageActivity.actionLaunch(mContext, mOauthManageModel);
                        LoginActivity.this.finish();
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void isShowDialog(boolean isShow) {
        // The dialog is created lazily and then reused. Calls made while the activity is finishing
        // change nothing, so late network callbacks do not show it on a closing screen.
        if (dialog == null) {
            dialog = new LoadingDialog(mContext, getString(R.string.main_loading_tips), false);
        }
        if (!isFinishing()) {
            if (isShow) {
                dialog.show();
            } else {
                dialog.dismiss();
            }
        }
    }
}
