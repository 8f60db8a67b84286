/*
 * Registers a new account by nickname and password, then signs the new user in and loads the
 * profile before handing off. A click on the register button validates the input in taskRegister,
 * then chains callbacks: account request, login for a token, toNext to store it, and getUserInfo
 * to load the profile, with taskLog fired after toNext. fromGame, read from the launching intent,
 * picks the ending: 0 shows a success dialog that leads to phone binding, and any other value
 * returns result 30000 and finishes. isRegisterSuccess, set only on the dialog path, then blocks
 * both the back button and the back key.
 */
package com.briveno.qiekenao.ui.common.account;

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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.ui.common.PageWebViewActivity;
import com.briveno.qiekenao.ui.widget.CustomDialog;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.util.GeneralUtil;
import com.briveno.qiekenao.util.UserHelper;
import com.briveno.qknbasic.api.LogApi;
import com.briveno.qknbasic.api.Oauth2Api;
import com.briveno.qknbasic.api.ResApi;
import com.briveno.qknbasic.api.UserApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Token;
import com.briveno.qknbasic.api.entity.User;

import common.http.api.XMPPApi;
import common.http.entry.Result;

public class RegisterActivity extends BaseFragmentActivity {

    /**
     * Result code set when the success dialog's button closes this screen.
     */
    public static final int RUSULT_CODE_FINISH = 1100;

    /** 控件 */

    @InjectView(R.id.tv_title)
    TextView tv_title;
    @InjectView(R.id.btn_back)
    Button btn_back;
    @InjectView(R.id.btn_option)
    Button btn_option;

    @InjectView(R.id.btn_reg)
    Button btn_reg;
    @InjectView(R.id.et_username)
    EditText et_username;
    @InjectView(R.id.et_password)
    EditText et_password;
    @InjectView(R.id.cb_agreen)
    CheckBox cb_agreen;
    @InjectView(R.id.iv_clear_name)
    ImageView iv_clear_name;
    @InjectView(R.id.iv_clear_pwd)
    ImageView iv_clear_pwd;
    @InjectView(R.id.tv_agreen)
    TextView tv_agreen;
    /**
     * Taken from the "fromGame" extra, 0 if absent; getUserInfo compares it with 0 to choose how
     * the screen ends.
     */
    private int fromGame;

    /**
     * Set true just before the success dialog shows; from then on the back button and the back key
     * do nothing, so the dialog's button is the way out.
     */
    boolean isRegisterSuccess;

    /**
     * ctx must be an Activity or the cast fails. The screen is started for a result with request
     * code 10, carrying fromGame in its extras.
     */
    public static void actionLaunch(Context ctx, int fromGame) {
        Intent i = new Intent(ctx, RegisterActivity.class);
        i.putExtra("fromGame", fromGame);
        ((Activity) ctx).startActivityForResult(i, 10);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Injection must follow setContentView, because the injector looks up each view in the
        // layout just set.
        ButterKnife.inject(this);

        fromGame = getIntent().getIntExtra("fromGame", 0);

        initView();
    }

    /*
     * 初始化控件
     */
    private void initView() {
        tv_title.setText(getString(R.string.register));
        btn_option.setVisibility(View.INVISIBLE);

        // Each clear icon is visible only while its own field has focus, and is GONE, taking no
        // space, otherwise.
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

    }

    /*
     * 点击事件
     */
    @OnClick({ R.id.btn_back, R.id.tv_agreen, R.id.iv_clear_name, R.id.btn_reg, R.id.iv_clear_pwd })
    public void setOnClickListener(View v) {
        // Dispatches by view id for the five views the injector wires to this method; any other id
        // does nothing.
        switch (v.getId()) {
            case R.id.btn_back:
                if (!isRegisterSuccess) {
                    finish();
                }
                break;
            case R.id.iv_clear_name:
                et_username.setText("");
                break;
            case R.id.iv_clear_pwd:
                et_password.setText("");
                break;
            case R.id.tv_agreen:
                String title = getString(R.string.user_privacy_title);
                PageWebViewActivity.actionLaunch(mContext, title, 1);
                break;
            case R.id.btn_reg:
                taskRegister();
                break;
            default:
                break;
        }
    }

    /**
     * 注册
     */
    private void taskRegister() {
        final String nickName = et_username.getText().toString().trim();
        final String password = et_password.getText().toString().trim();
        nickName.replace("-", "");
        // Checks run in order, and the first failure shows a toast and stops: empty nickname
        // (after trim), a nickname GeneralUtil.isNumeric accepts, then the character check. That
        // check deletes every letter, digit, underscore, whitespace, hyphen and character in the
        // escaped Unicode range, so an empty remainder means nothing else was present: "ab_1"
        // leaves "" and passes, "ab!" leaves "!" and fails. Inside it, an all-underscore name, an
        // empty password, the password length and the agreement box are checked in turn.
        if (TextUtils.isEmpty(nickName)) {
            MessageToast.showToast("" + getString(R.string.nickname_is_null), Toast.LENGTH_SHORT);
            et_username.requestFocus();
        } else if (GeneralUtil.isNumeric(nickName)) {
            MessageToast.showToast("" + getString(R.string.nickname_is_number), Toast.LENGTH_SHORT);
        } else if (nickName.replaceAll("[[a-z][A-Z][\\d][_][\\s][\u4e00-\u9fa5][0-9][-]]*", "").length() == 0) {
            // 昵称
            if (nickName.replace("_", "").length() == 0) { // 全是下划线
                // Reached for a name such as "___", which passes the character check because
                // underscore is allowed.
                MessageToast.showToast("" + getString(R.string.nickname_all_underscore), Toast.LENGTH_SHORT);
            } else if (TextUtils.isEmpty(password)) {
                MessageToast.showToast("" + getString(R.string.pwd_is_null), Toast.LENGTH_SHORT);
                et_password.requestFocus();
            } else if (password.getBytes().length >= 6 && password.getBytes().length <= 16) {
                if (!cb_agreen.isChecked()) {
                    MessageToast.showToast("" + mContext.getString(R.string.please_view_private), Toast.LENGTH_SHORT);
                } else {
                    // The progress dialog stays up across the whole callback chain and is hidden
                    // by whichever step fails, or by getUserInfo when it finishes.
                    isShowDialog(true);
                    // a new phone has no mobile yet: sent empty, as a null field fails the request
                    String mobile = TextUtils.isEmpty(UserHelper.mUser.mobile) ? "" : UserHelper.mUser.mobile;
                    ResApi.getInstance(mContext).clientbynick(nickName, password, mobile, new ResultCallback<User>() {
                        @Override
                        public void onException(Result<User> e) {
                            isShowDialog(false);
                            Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onEntitySuccess(Result<User> entity) {
                            // The returned user id is stored, then the same nickname and password
                            // are used to log in.
                            UserHelper.getInstance(mContext).setUserid(entity.data.userid);
                            login(nickName, password);
                        }

                        @Override
                        public void onEntityError(Result<User> err) {
                            isShowDialog(false);
                            Toast.makeText(mContext, err.error_msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } else {
                MessageToast.showToast("" + getString(R.string.pwd_format_length), Toast.LENGTH_SHORT);
            }
        } else {
            MessageToast.showToast("" + getString(R.string.nickname_format_error), Toast.LENGTH_SHORT);
        }
    }

    /** 登录操作 **/
    private void login(final String nickName, final String password) {
        // Requests a token with the nickname as username. Success continues to toNext and taskLog,
        // while both failure callbacks hide the progress dialog and show a toast.
        Oauth2Api.ParamToken param = new Oauth2Api.ParamToken();
        param.username = nickName;
        param.password = password;
        Oauth2Api.getInstance(mContext).token(param, new ResultCallback<Token>() {
            @Override
            public void onEntityError(Result<Token> entity) {
                isShowDialog(false);
                Toast.makeText(mContext, entity.error_msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEntitySuccess(Result<Token> entity) {
                // toNext runs first, so the token is saved before taskLog reads user fields from
                // UserHelper.mUser.
                toNext(entity, password);
                taskLog();
            }

            @Override
            public void onException(Result<Token> e) {
                isShowDialog(false);
                Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** 存储数据并跳转 **/
    private void toNext(Result<Token> entity, String password) {
        // Records the token's user id as the last login name and the current time in milliseconds
        // as the last login time, saves the token, then loads the profile.
        UserHelper.getInstance(mContext).setLastLoginName(entity.data.user_id);
        UserHelper.getInstance(mContext).setLastLoginTime(System.currentTimeMillis());
        UserHelper.getInstance(mContext).SaveToken(entity, "");
        getUserInfo();
    }

    /** 获取用户信息 **/
    private void getUserInfo() {
        UserApi.getInstance(mContext).me(new ResultCallback<User>() {
            @Override
            public void onException(Result<User> e) {
                isShowDialog(false);
                MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);

            }

            @Override
            public void onEntitySuccess(Result<User> entity) {
                // Profile data is saved only when the response carries it, but the progress dialog
                // is hidden and the ending chosen either way.
                if (entity != null && entity.data != null) {
                    UserHelper.getInstance(mContext).setLastAvatar(entity.data.avatar);
                    UserHelper.getInstance(mContext).SaveUserInfo(entity.data);
                    // The XMPP login runs on a new thread, so this callback does not wait for it;
                    // it reads the id and password from UserHelper.mUser.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            XMPPApi.getInstance(mContext).login(UserHelper.mUser.userid, UserHelper.mUser.password);
                        }
                    }).start();
                }
                isShowDialog(false);
                // A fromGame of 0 keeps the screen behind the success dialog. Any other value
                // returns 30000 to the caller and closes at once, with no dialog and no phone
                // binding.
                if (fromGame == 0) {
                    isRegisterSuccess = true;

                    String nickname = UserHelper.mUser.nickname;
                    String userid = UserHelper.mUser.userid;
                    dialogRegisterSuccess(nickname, userid);
                } else {
                    RegisterActivity.this.setResult(30000);
                    finish();
                }
            }

            @Override
            public void onEntityError(Result<User> err) {
                isShowDialog(false);
                MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
            }
        });
    }

    /** 用户日志发送 **/
    private void taskLog() {
        String userId = UserHelper.mUser.userid;
        String token = UserHelper.mUser.access_token;
        LogApi.getInstance(mContext).clientInit(userId, token, new ResultCallback<Void>() {
            @Override
            public void onException(Result<Void> e) {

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
     * The dialog can't be cancelled and its negative button is hidden, so its one button is the
     * only way on. That button sets RUSULT_CODE_FINISH, finishes this screen and opens phone
     * binding.
     */
    public void dialogRegisterSuccess(final String nickname, final String id) {
        CustomDialog dialog = new CustomDialog(mContext, getString(R.string.register_success_title), getString(R.string.reg_nickname) + nickname,
                getString(R.string.reg_id) + id, false, new CustomDialog.IOnClickLinstener() {
                    @Override
                    public void onClick(Dialog dialog, int position) {
                        dialog.dismiss();

                        RegisterActivity.this.setResult(RUSULT_CODE_FINISH);
                        finish();
                        RegisterBindPhoneActivity.actionLaunch(mContext);
                    }
                });

        dialog.setNegativeBtnGONE();
        dialog.setCancelable(false);
        dialog.show();
        // Widens the shown dialog to the display width minus 60 pixels, with its height wrapping
        // the content.
        dialog.getWindow().setLayout(((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth() - 60,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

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
        builder.create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is swallowed only after success; otherwise it falls through to the default
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // 注册成功后屏蔽返回键
                if (isRegisterSuccess) {
                    return true;
                }
                break;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
