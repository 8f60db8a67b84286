/*
 * Lets a newly registered user bind a phone number by SMS code, or skip the step. taskGetSMSCode
 * asks the server to send a code; on success it records the number in mPhone and starts a
 * 60-second countdown, which mHandler drives by posting itself one message per second.
 * taskCheckSMSCode sends mPhone, the stored user id and the typed code to bind them. A successful
 * check and the skip button both end in onGo, which opens FollowGameActivity and finishes; the
 * back button is hidden and the back key swallowed.
 */
package com.briveno.qiekenao.ui.common.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.util.UserHelper;
import com.briveno.qknbasic.api.CommonApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Account;
import com.briveno.qknbasic.api.entity.Mobile;

import common.http.entry.Result;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterBindPhoneActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final String TAG = RegisterBindPhoneActivity.class.getSimpleName();

    /**
     * 重新获取验证码倒计时的消息标识
     */
    private static final int TIME_FLAG = 1000;

    /**
     * 控件
     */
    private EditText etPhone;

    private EditText etCode;

    private Button btnGetCode;

    private Button btnNext;

    private Button btnBack;

    private Button btnJump;

    private TextView tvTitle;

    /**
     * The number the last code was sent to, set only when sending succeeds; Next checks the code
     * against this number, not against what the phone field holds now.
     */
    private String mPhone;

    public static void actionLaunch(Context ctx) {
        Intent i = new Intent(ctx, RegisterBindPhoneActivity.class);
        ctx.startActivity(i);
    }

    /**
     * 重新发送倒计时
     */
    private int time = 60;

    /**
     * 消息
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each message takes one second off time. From 60 the button shows 59, then 58 and so
            // on, and the message that brings time to 0 resets it to 60, restores the clickable
            // blue button and posts nothing further.
            time--;
            if (time == 0) {
                time = 60;
                btnGetCode.setText(getString(R.string.obtain_code));
                btnGetCode.setClickable(true);
                btnGetCode.setBackgroundResource(R.drawable.btn_blue_rect_selector);
                mHandler.removeMessages(TIME_FLAG);
            } else {
                btnGetCode.setText(time + "s后重新获取");
                btnGetCode.setClickable(false);
                btnGetCode.setBackgroundResource(R.drawable.btn_gray_rect_selector);
                Message m = mHandler.obtainMessage();
                m.what = TIME_FLAG;
                mHandler.sendMessageDelayed(m, 1000);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every pending message so the countdown does not touch the views after the screen
        // is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_register_activity);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etCode = (EditText) findViewById(R.id.et_code);
        btnGetCode = (Button) findViewById(R.id.btn_obtain_code);
        btnNext = (Button) findViewById(R.id.btn_next);
        btnBack = (Button) findViewById(R.id.btn_back);
        btnJump = (Button) findViewById(R.id.btn_option);
        tvTitle = (TextView) findViewById(R.id.tv_title);

        // The option slot in the title bar becomes the skip button, and the back button is hidden.
        btnJump.setText(R.string.jump);
        btnJump.setBackgroundResource(R.drawable.btn_text_selecter);
        btnJump.setPadding(20, 0, 20, 0);
        tvTitle.setText(getString(R.string.bind_phone));
        btnBack.setVisibility(View.INVISIBLE);
        btnGetCode.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnJump.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is closed on any click, but only when the phone field has text.
        if (!TextUtils.isEmpty(etPhone.getText().toString().trim())) {
            DeviceUtil.closeKeyboard(mContext, etPhone.getWindowToken());
        }
        switch (v.getId()) {
            case R.id.btn_option:
                onGo();
                break;
            // Sending a code needs a non-empty number that checkPhone accepts.
            case R.id.btn_obtain_code:
            case R.id.tv_code_resend:
                String phone = etPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    MessageToast.showToast(getString(R.string.phone_is_null), Toast.LENGTH_SHORT);
                } else if (checkPhone(phone)) {
                    taskGetSMSCode(phone);
                } else {
                    MessageToast.showToast(getString(R.string.input_phone_format_error), Toast.LENGTH_SHORT);
                }
                break;
            case R.id.btn_next:
                String code = etCode.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    MessageToast.showToast(getString(R.string.code_not_null), Toast.LENGTH_SHORT);
                } else if (TextUtils.isEmpty(mPhone)) {
                    MessageToast.showToast(getString(R.string.please_input_current_code), Toast.LENGTH_SHORT);
                } else {
                    taskCheckSMSCode(mPhone, code);
                }
                break;
        }
    }

    /**
     * Resets the code button and stops the countdown before leaving for FollowGameActivity;
     * reached from the skip button and after a successful check.
     */
    private void onGo() {
        btnGetCode.setText(getString(R.string.obtain_code));
        btnGetCode.setClickable(true);
        btnGetCode.setBackgroundResource(R.drawable.btn_blue_rect_selector);
        mHandler.removeMessages(TIME_FLAG);
        FollowGameActivity.actionLaunch(mContext);
        finish();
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

    /** 发送手机验证码 **/
    private void taskGetSMSCode(final String mobile) {
        isShowDialog(true);
        CommonApi.getInstance(mContext).sendSmsCode(mobile, "1", new ResultCallback<Account>() {

            @Override
            public void onEntityError(Result<Account> entity) {
                isShowDialog(false);
                MessageToast.showToast(entity.error_msg + "", Toast.LENGTH_SHORT);
            }

            @Override
            public void onEntitySuccess(Result<Account> entity) {
                isShowDialog(false);
                // The button is disabled at once but keeps its text until the first countdown
                // message, one second later, changes it to show 59.
                btnGetCode.setClickable(false);
                Message msg = mHandler.obtainMessage();
                msg.what = TIME_FLAG;
                mHandler.sendMessageDelayed(msg, 1000);
                MessageToast.showToast(getResources().getString(R.string.code_send_account), Toast.LENGTH_SHORT);

                mPhone = mobile;
            }

            @Override
            public void onException(Result<Account> e) {
                isShowDialog(false);
                MessageToast.showToast(getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
            }
        });
    }

    /** 传入验证码验证是否一致 **/
    private void taskCheckSMSCode(final String mobile, String code) {
        isShowDialog(true);
        // Binds the number to the user id held in UserHelper.mUser; on success the returned mobile
        // is saved before leaving through onGo.
        CommonApi.getInstance(mContext).CheckCodeAndBind(mobile, UserHelper.mUser.userid, code, new ResultCallback<Mobile>() {
            @Override
            public void onEntityError(Result<Mobile> entity) {
                isShowDialog(false);
                MessageToast.showToast(entity.error_msg + "", Toast.LENGTH_SHORT);
            }

            @Override
            public void onEntitySuccess(Result<Mobile> entity) {
                isShowDialog(false);
                MessageToast.showToast("验证成功!", Toast.LENGTH_SHORT);
                UserHelper.getInstance(mContext).setMobile(entity.data.mobile);
                onGo();
            }

            @Override
            public void onException(Result<Mobile> e) {
                isShowDialog(false);
                MessageToast.showToast(getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
            }
        });
    }

    public boolean checkPhone(String phone) {
        // Accepts exactly 11 digits: a 1, then a digit from 3 to 8, then nine more. 13000000000
        // matches, 12000000000 fails on its second digit, and a 10-digit number fails on length.
        Pattern pattern = Pattern.compile("^[1][3-8]\\d{9}");

        Matcher matcher = pattern.matcher(phone);

        return matcher.matches();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always swallowed, so the screen is left only through onGo.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // 屏蔽返回键
                return true;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
