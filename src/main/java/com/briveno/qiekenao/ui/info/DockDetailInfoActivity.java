/*
 * Shows a public account, passed in as a User, and lets the current user follow or unfollow it.
 * initView reads the User from the Intent, finds the views, fills them and loads the avatar.
 * refreshFollowStatus then derives the follow state from friend_flag, sets the button text and
 * broadcasts the flag. Follow and unfollow go through PublicApi. Both set result code REFRESH_DOCK
 * with an "isFollow" extra for the caller, and unfollow also clears the stored messages for the
 * account and closes the screen.
 */
package com.briveno.qiekenao.ui.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.db.api.DBSingleMessageApi;
import com.briveno.qiekenao.db.api.IDBCallback;
import com.briveno.qiekenao.ui.BaseFlingBackActivity;
import com.briveno.qiekenao.util.UserHelper;
import com.briveno.qknbasic.api.PublicApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qknbasic.bitmap.BitmapLoader;

import common.http.entry.Result;
import common.util.ICancelable;
import common.util.Logger;

/**
 * 公众信息
 */
public class DockDetailInfoActivity extends BaseFlingBackActivity implements View.OnClickListener {
    private static final String TAG = "DockDetailInfoActivity";
    private TextView titleContent;
    private Button btnBack;
    private ImageView accountHead;
    private TextView accountUserName;
    private TextView accountInfo;
    private View accountInfoDynamic;
    private TextView userid;
    private TextView tvFollow;

    /**
     * Set in onNewIntent from the "mDock" extra. initView dereferences it without a check, so the
     * launching Intent must carry a User under that key.
     */
    private User mDock = null;
    /**
     * Changes only when friend_flag is "-1" or "1". Any other flag keeps the previous value, which
     * starts as false.
     */
    private boolean isFollow = false; // 是否关注

    /** 关注状态变化时的返回码 */
    public static final int REFRESH_DOCK = 1000;

    /**
     * context must be an Activity, because the screen is started for a result with request code 0.
     * That lets the caller receive REFRESH_DOCK and the "isFollow" extra.
     */
    public static void actionLaunch(Context context, User dock) {
        Intent i = new Intent(context, DockDetailInfoActivity.class);
        i.putExtra("mDock", dock);
        ((Activity)context).startActivityForResult(i, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dock_list_info);
        initView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mDock = (User) intent.getSerializableExtra("mDock");
    }

    private void initView() {
        // Reads mDock from the launching Intent. This must happen before the field reads below.
        onNewIntent(getIntent());

        btnBack = (Button) findViewById(R.id.btn_back);
        titleContent = (TextView) findViewById(R.id.tv_title);
        accountHead = (ImageView) findViewById(R.id.iv_avatar);
        accountUserName = (TextView) findViewById(R.id.dock_info_username);
        accountInfo = (TextView) findViewById(R.id.dock_info);
        userid = (TextView) findViewById(R.id.dock_info_userid);
        accountInfoDynamic = findViewById(R.id.dock_info_dynamic);
        Button opt = (Button) findViewById(R.id.btn_option);
        opt.setVisibility(View.INVISIBLE);
        titleContent.setText(getResources().getString(R.string.public_account_data));
        accountHead.setImageResource(R.drawable.default_user_icon);
        // Concatenating with "" turns a null nickname or userid into the text "null" rather than
        // throwing.
        accountUserName.setText("" + mDock.nickname);
        String intro = mDock.intro;
        // The literal string "null" is treated like an empty intro. For example, intro "null" is
        // shown as blank.
        if (TextUtils.isEmpty(intro) || intro.equals("null")) {
            intro = "";
        }
        accountInfo.setText("" + intro);
        userid.setText("" + mDock.userid);

        btnBack.setOnClickListener(this);
        accountInfoDynamic.setOnClickListener(this);
        tvFollow = (TextView) findViewById(R.id.tv_follow);
        tvFollow.setOnClickListener(this);

        // Replaces the default icon set above with the account's avatar once it loads.
        BitmapLoader.getInstance(mContext, R.drawable.default_tribe_icon, R.drawable.default_tribe_icon).loadImageView(accountHead, mDock.avatar);
        refreshFollowStatus();
    }

    /**
     * Example: friend_flag "1" sets isFollow true and the button reads unfollowing. "-1" sets it
     * false and the button reads add_follow. "-2" or "0" keep the current state. A
     * "refresh_follow_state" broadcast carrying the flag goes out on every call, including the
     * first display.
     */
    private void refreshFollowStatus() {
        String friend_flag = mDock.friend_flag;
        if (!"-2".equals(friend_flag)) {
            if ("-1".equals(friend_flag)) {
                isFollow = false;
            } else if ("1".equals(friend_flag)) {
                isFollow = true;
            }
        }
        tvFollow.setText(isFollow ? R.string.unfollowing : R.string.add_follow);
        Intent i = new Intent("refresh_follow_state");
        i.putExtra("friend_flag", friend_flag);
        sendBroadcast(i);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            onBack();
            break;

        case R.id.dock_info_dynamic:
            DockDetailPageActivity.actionLaunch(this, mDock.userid, mDock.nickname, 2);
            break;

        case R.id.tv_follow:
            if (isFollow) {
                taskRemoveFollowDock(mDock);
            } else {
                taskFollowDock(mDock);
            }
            break;
        }
    }

    private void onBack() {
        finish();
    }

    /**
     * 关注公众号
     */
    private void taskFollowDock(User user) {
        String userid = user.userid;
        isShowDialog(true);
        PublicApi.getInstance(mContext).follow(userid, new ResultCallback<Void>() {
            @Override
            public void onEntityError(Result<Void> entity) {
                isShowDialog(false);
                Toast.makeText(mContext, entity.error_msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEntitySuccess(Result<Void> entity) {
                isShowDialog(false);
                // The flag is updated before refreshFollowStatus, so the button switches to
                // unfollow. setResult only records the result; the caller gets it when this screen
                // finishes.
                mDock.friend_flag = "1";
                refreshFollowStatus();
                Intent intent = new Intent();
                intent.putExtra("isFollow", "1");
                setResult(REFRESH_DOCK, intent);
            }

            @Override
            public void onException(Result<Void> e) {
                isShowDialog(false);
                Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 取消关注公众号
     */
    private void taskRemoveFollowDock(User user) {
        String userid = user.userid;
        isShowDialog(true);
        PublicApi.getInstance(mContext).removeFollow(userid, new ResultCallback<Void>() {
            @Override
            public void onEntityError(Result<Void> entity) {
                isShowDialog(false);
                Toast.makeText(mContext, entity.error_msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEntitySuccess(Result<Void> entity) {
                isShowDialog(false);
                // Clears the stored messages in the background, then finishes at once. The caller
                // receives REFRESH_DOCK with isFollow "0".
                deleteMessageForUser(mDock.userid);
                Intent intent = new Intent();
                intent.putExtra("isFollow", "0");
                setResult(REFRESH_DOCK, intent);
                finish();
            }

            @Override
            public void onException(Result<Void> e) {
                isShowDialog(false);
                Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Clears stored messages between the given account id and UserHelper.mUser.userid. On success
     * the "refresh_game_lastmessage" broadcast is posted with runOnUiThread, so it goes out from
     * the main thread whichever thread calls success.
     */
    private void deleteMessageForUser(String gameid) {
        DBSingleMessageApi.getInstance().clearGameMessageForUser(gameid, UserHelper.mUser.userid, new IDBCallback<Void>() {

            @Override
            public void success(Void callback, ICancelable... cancelables) {
                Logger.d(TAG, "success");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent("refresh_game_lastmessage");
                        sendBroadcast(intent);
                    }
                });
            }

            @Override
            public void exception(Exception e, ICancelable... cancelables) {
                // Failure is only logged. The user sees no message and the screen may already have
                // finished.
                Logger.d(TAG, "exception" + e.toString());
            }

            @Override
            public void canceled() {
            }
        });
    }

    /**
     * The back key is consumed here and finishes the screen through onBack. Returning true keeps
     * it from the default key handling, and every other key goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            onBack();
            handled = true;
            break;
        default:
            handled = super.onKeyDown(keyCode, event);
            break;
        }
        return handled;
    }
}
