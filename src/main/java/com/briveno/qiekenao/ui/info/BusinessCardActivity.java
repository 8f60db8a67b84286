/*
 * Shows the current user's QR business card. The nickname, intro, sex icon and avatar come from
 * the cached UserHelper.mUser, and the QR image is requested from the server. onCreate inflates
 * the layout and calls initView, which fills the profile views and then calls teskGenerateqr. That
 * method shows a progress dialog, and each of its three callbacks hides the dialog before either
 * loading the returned string into ivCardCode or showing a toast. The back button finishes the
 * activity.
 */
package com.briveno.qiekenao.ui.info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFlingBackActivity;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.util.UserHelper;
import com.briveno.qknbasic.api.UserApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.bitmap.BitmapLoader;

import common.http.entry.Result;

/**
 * 二维码名片页面功能类
 */
public class BusinessCardActivity extends BaseFlingBackActivity implements View.OnClickListener {
    public static final String TAG = BusinessCardActivity.class.getSimpleName();
    private TextView tvTitle;
    private Button btnOption;
    private Button btnBack;
    private ImageView ivAvatar;
    private TextView tvNickname;
    private ImageView ivSex;
    private TextView tvIntro;
    /**
     * Filled only by a successful teskGenerateqr response.
     */
    private ImageView ivCardCode;
    public static void actionLaunch(Context context) {
        Intent i = new Intent(context, BusinessCardActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_card_code);
        initView();
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.dimen_code_name_card));
        btnOption = (Button) findViewById(R.id.btn_option);
        btnOption.setVisibility(View.INVISIBLE);// 设为不可见
        btnBack = (Button) findViewById(R.id.btn_back);
        tvNickname = (TextView) findViewById(R.id.tv_nickname);
        tvIntro = (TextView) findViewById(R.id.tv_intro);
        ivSex = (ImageView) findViewById(R.id.iv_sex);
        ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
        ivCardCode = (ImageView) findViewById(R.id.iv_card_code);
        btnBack.setOnClickListener(this);

        // Every profile field is read from UserHelper.mUser, so it must be non-null when this
        // screen opens.
        tvNickname.setText(UserHelper.mUser.nickname);
        tvIntro.setText(UserHelper.mUser.intro);
        String sex = UserHelper.mUser.sex;
        // "1" shows the male icon and "2" the female icon, and any other non-empty value hides the
        // view. An empty or null sex leaves the view as the layout defines it.
        if (!TextUtils.isEmpty(sex)) {
            if (sex.equals("1")) {
                ivSex.setImageResource(R.drawable.male_icon);
            } else if (sex.equals("2")) {
                ivSex.setImageResource(R.drawable.female_icon);
            } else {
                ivSex.setVisibility(View.GONE);
            }
        }
        String avatar = UserHelper.mUser.avatar;
        BitmapLoader.getInstance(mContext, R.drawable.default_user_icon, R.drawable.default_user_icon)
                .loadImageView(ivAvatar, avatar);
        // The QR request starts only after the profile views are filled, so they are already shown
        // while the dialog is up.
        teskGenerateqr();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    public void teskGenerateqr() {
        // The dialog opened here is closed in every callback, whether the result is success, error
        // or exception.
        isShowDialog(true);
        UserApi.getInstance(mContext).generateqr(new ResultCallback<String>() {
            @Override
            public void onEntityError(Result<String> entity) {
                isShowDialog(false);
                // On a server error ivCardCode is not loaded and the server's error_msg is shown;
                // a null message appears as the text "null".
                Toast.makeText(mContext, ""+entity.error_msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEntitySuccess(Result<String> entity) {
                isShowDialog(false);
                // entity.data is the string handed to the loader for ivCardCode, with
                // default_image passed for both drawable arguments.
                BitmapLoader.getInstance(mContext, R.drawable.default_image, R.drawable.default_image)
                        .loadImageView(ivCardCode, entity.data);

            }

            @Override
            public void onException(Result<String> e) {
                isShowDialog(false);
                // Network failures show the localized network_error text through MessageToast,
                // while server errors use a plain Toast.
                MessageToast.showToast(mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
            }
        });
    }
}
