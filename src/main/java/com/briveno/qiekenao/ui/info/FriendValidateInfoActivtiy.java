/*
 * Lets the user write an optional verification note and send a friend request to the user whose id
 * arrives in the intent. ButterKnife binds the views and routes both buttons to
 * setOnclickListener. The send button checks the note length and hands the note to teskAddFriends,
 * which calls FriendApi.add and closes the screen only on success.
 */
package com.briveno.qiekenao.ui.info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFlingBackActivity;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qknbasic.api.FriendApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.FriendAdd;

import common.http.entry.Result;

public class FriendValidateInfoActivtiy extends BaseFlingBackActivity {
    @InjectView(R.id.btn_back)
    Button btn_back;
    @InjectView(R.id.btn_option)
    Button btn_option;
    @InjectView(R.id.tv_title)
    TextView tv_title;
    @InjectView(R.id.et_validate_info)
    EditText et_validate_info;

    private String userId;

    public static void actionLaunch(Context context, String userId) {
        Intent intent = new Intent(context, FriendValidateInfoActivtiy.class);
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_validate);
        // Injection must follow setContentView, since it looks the ids up in the inflated layout,
        // and must precede initView, which uses tv_title and btn_option.
        ButterKnife.inject(this);
        initView();
    }

    private void initView() {
        // A missing extra leaves userId null, and it is passed to the request as is.
        userId = getIntent().getStringExtra("userId");
        tv_title.setText(getString(R.string.friend_validate));
        btn_option.setText(R.string.send);
        btn_option.setBackgroundResource(R.drawable.btn_text_selecter);
        // setPadding takes pixels, so the 20 px horizontal padding is not scaled by screen
        // density.
        btn_option.setPadding(20, 0, 20, 0);
    }

    @OnClick({R.id.btn_back, R.id.btn_option})
    public void setOnclickListener(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            finish();
            break;
        case R.id.btn_option:
            String text = et_validate_info.getText().toString().trim();
            // The limit applies after trimming: 41 characters shows a toast and sends nothing,
            // while 40 characters, or an empty note, goes ahead.
            if (text.length() > 40) {
                MessageToast.showToast("最多输入40个字符", Toast.LENGTH_SHORT);
            } else {
                teskAddFriends(userId, text);
            }
            break;
        }
    }

    /**
     * Each callback hides the progress dialog shown here. Errors show a toast and keep the screen
     * open so the note can be sent again, while success finishes without setting a result.
     */
    private void teskAddFriends(String userid, String memo) {
        isShowDialog(true);
        FriendApi.getInstance(mContext).add(userid, memo, new ResultCallback<FriendAdd>() {

            @Override
            public void onException(Result<FriendAdd> e) {
                isShowDialog(false);
                MessageToast.showToast(getResources().getString(R.string.network_error),
                        Toast.LENGTH_SHORT);
            }

            @Override
            public void onEntityError(Result<FriendAdd> entity) {
                isShowDialog(false);
                MessageToast.showToast(entity.error_msg, Toast.LENGTH_SHORT);
            }

            @Override
            public void onEntitySuccess(Result<FriendAdd> entity) {
                isShowDialog(false);
                MessageToast.showToast(getResources().getString(R.string.invitation_send),
                        Toast.LENGTH_SHORT);
                finish();
            }
        });
    }
}
