/*
 * Binds a phone number to the logged-in account using an SMS code. Requesting a code checks the
 * number's format; on success it records the number in mPhone and starts a one-second countdown
 * driven by mHandler that blocks re-requests. The next step sends that stored number, the typed
 * code and the stored user id to CommonApi. A verified bind saves the mobile into stored user data
 * and moves to the main screen, and the skip button does the same without binding. When launched
 * from a game, the screen is started for a result, and a 30000 result reaching onActivityResult is
 * passed back to the caller.
 */
package com.briveno.qiekenao.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.QKNApp;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.ui.MainActivity;
import com.briveno.qiekenao.ui.friends.ContactSetActivity;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.util.Messager;
import com.briveno.qiekenao.util.Users;
import com.briveno.qknbasic.api.CommonApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Account;
import com.briveno.qknbasic.api.entity.Mobile;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qiekenao.ui.widget.MessageToast;

import common.http.entry.Result;
import common.util.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FirstRegisterActivity extends BaseFragmentActivity implements View.OnClickListener {
    private EditText etPhone;
    private EditText etCode;
    private Button btnGetCode;
    private Button btnBack;
    private Button btnNext;
    private Button btnJump;//跳过
    private TextView tvTitle;

    /**
     * Seconds left before the code can be requested again. It is reset to 60 when the countdown
     * reaches zero.
     */
    private int time = 60;
    /**
     * Set only after a code is sent successfully, so verification uses the number the code went
     * to, even if the field is edited afterwards.
     */
    private String mPhone;//phonenumber
    /**
     * The what value of every countdown message, and the value onGo and onDestroy remove from the
     * queue.
     */
    private static final int TIME_FLAG = 1000;
    private static final String TAG = FirstRegisterActivity.class.getSimpleName();
    /**
     * Read from the launch intent. It decides whether this screen forwards a 30000 result in
     * onActivityResult.
     */
    private boolean fromGame;

    /**
     * When fromGame is true, the context must be an Activity because the screen is started for a
     * result with request code 0; otherwise a plain startActivity is used.
     */
    public static void actionLaunch(Context context, boolean fromGame) {
        Intent intent = new Intent(context, FirstRegisterActivity.class);
        intent.putExtra("fromGame", fromGame);
        Logger.d(TAG, "fromGame:" + fromGame);
        if (fromGame) {
            ((Activity) context).startActivityForResult(intent, 0);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_register_activity);

        fromGame = getIntent().getBooleanExtra("fromGame", false);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etCode = (EditText) findViewById(R.id.et_code);
        btnGetCode = (Button) findViewById(R.id.btn_obtain_code);
        btnNext = (Button) findViewById(R.id.btn_next);
        btnBack = (Button) findViewById(R.id.btn_back);
        btnJump = (Button) findViewById(R.id.btn_option);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        // The title bar's option button is reused as a transparent, white-text skip button.
        btnJump.setVisibility(View.VISIBLE);
        btnJump.setText(R.string.jump);
        btnJump.setTextAppearance(mContext, R.style.Text_White);
        btnJump.setBackgroundColor(Color.TRANSPARENT);
        tvTitle.setText(getString(R.string.bind_phone));
        btnBack.setOnClickListener(this);
        btnGetCode.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnJump.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The keyboard closes only when the phone field has text.
        if (!TextUtils.isEmpty(etPhone.getText().toString().trim())) {
            DeviceUtil.closeKeyboard(mContext, etPhone.getWindowToken());
        }
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_option://skip binding
                onGo(false);
                break;
            // Both ids take the same path: reject an empty number, then check the format, then
            // request the code.
            case R.id.tv_code_resend:
            case R.id.btn_obtain_code:
                //send obtain SMS code again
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
                //check sms
                String code = etCode.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    MessageToast.showToast(getString(R.string.code_not_null), Toast.LENGTH_SHORT);
                } else if (TextUtils.isEmpty(mPhone)) {
                    MessageToast.showToast(getString(R.string.please_input_current_code), Toast.LENGTH_SHORT);
                } else {
                    taskCheckSMSCode(mPhone, code);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Resets the code button and stops the countdown before leaving. true opens ContactSetActivity
     * and false opens MainActivity; the screen finishes in both cases.
     */
    private void onGo(boolean flag) {
        btnGetCode.setText(getString(R.string.obtain_code));
        btnGetCode.setClickable(true);
        btnGetCode.setBackgroundResource(R.drawable.btn_blue_rect_selector);
        mHandler.removeMessages(TIME_FLAG);
        if (flag) {
            ContactSetActivity.actionLaunch(mContext, 0);
        } else {
            MainActivity.actionLaunch(mContext, 0);
        }
        finish();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each message is one tick: decrement, then either finish or update the button and
            // repost after one second. Trace: the first tick turns 60 into 59 and shows "59s…".
            // After the tick that shows 1, the next tick makes time 0, resets it to 60 and
            // re-enables the button, so the block lasts about 60 seconds.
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
                Message message = mHandler.obtainMessage();
                message.what = TIME_FLAG;
                mHandler.sendMessageDelayed(message, 1000L);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Drops pending countdown ticks however the screen closes (back button, system Back, result).
        mHandler.removeMessages(TIME_FLAG);
        super.onDestroy();
    }

    /**
     * Shows a plain alert with the given message; its only button just dismisses the alert.
     */
    public void dialogRegisterFaile(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(msg);
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void taskGetSMSCode(String mobile) {
        isShowDialog(true);
        CommonApi api = CommonApi.getInstance(mContext);
        api.sendSmsCode(mobile, "1", new ResultCallback<Account>() {

            @Override
            public void onEntitySuccess(Result<Account> entity) {
                isShowDialog(false);
                // The countdown starts one second after the server accepts the send request, and
                // mPhone is recorded at the same time.
                Message msg = mHandler.obtainMessage();
                msg.what = TIME_FLAG;
                mHandler.sendMessageDelayed(msg, 1000L);
                Messager.showToast(mContext, getResources().getString(R.string.code_send_account), Toast.LENGTH_SHORT);
                mPhone = mobile;
            }

            @Override
            public void onEntityError(Result<Account> entity) {
                isShowDialog(false);
                Messager.showToast(mContext, "" + entity.error_msg, Toast.LENGTH_SHORT);
            }

            @Override
            public void onException(Result<Account> e) {
                isShowDialog(false);
                Messager.showToast(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
            }
        });
    }

    private void taskCheckSMSCode(String mobile, String code) {
        isShowDialog(true);
        CommonApi api = CommonApi.getInstance(mContext);
        // Sends the stored mobile, the current user id and the typed code in one call that both
        // verifies the code and binds the number.
        api.CheckCodeAndBind(mobile, Users.getUserid(mContext), code, new ResultCallback<Mobile>() {

            @Override
            public void onEntitySuccess(Result<Mobile> entity) {
                isShowDialog(false);
                Messager.showToast(mContext, "验证成功!", Toast.LENGTH_SHORT);
                // The new mobile is written to stored settings and also to the cached user object
                // under "data.user", which is then saved again.
                Users.setMobile(mContext, entity.data.mobile);
                User user = (User) QKNApp.INSTANCE.getData("data.user");
                user.mobile = entity.data.mobile;
                Users.SaveUserInfo(mContext, user);
                // A successful bind always leaves through onGo(false), which goes to the main
                // screen.
                onGo(false);
            }

            @Override
            public void onEntityError(Result<Mobile> entity) {
                isShowDialog(false);
                Messager.showToast(mContext, "" + entity.error_msg, Toast.LENGTH_SHORT);
            }

            @Override
            public void onException(Result<Mobile> e) {
                isShowDialog(false);
                Messager.showToast(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * 手机号.
     */
    public boolean checkPhone(String phone) {
        // matches() requires the whole string to fit: 11 digits, starting with 1, with a second
        // digit from 3 to 8. "13912345678" passes. "12912345678" fails on its second digit, and
        // "1391234567" fails because it has only 10 digits.
        Pattern pattern = Pattern.compile("^[1][3-8]\\d{9}");
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only game launches forward a result. The code 30000 is passed back unchanged and the
        // screen closes; other result codes are ignored.
        if(fromGame ){
            if (resultCode == 30000) {
                setResult(30000);
                finish();
            }
        }
    }
}
