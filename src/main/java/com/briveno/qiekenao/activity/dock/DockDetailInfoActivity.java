/*
 * Shows the profile of one account, passed in as a serialized User, and lets the user follow or
 * unfollow it. initView reads the User through onNewIntent, fills the header views and calls
 * refreshFollowStatus. That method maps the account's friend_flag onto the follow button and the
 * isFollow field, then broadcasts the flag. A tap on the button calls the follow or remove API
 * depending on that flag. A successful follow rewrites the flag to "1" and refreshes the button; a
 * successful unfollow clears the stored messages for the account, sets the REFRESH_DOCK result and
 * closes the screen.
 */
package com.briveno.qiekenao.activity.dock;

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
import com.briveno.qiekenao.activity.BaseFragmentActivity;
import com.briveno.qiekenao.support.api.DBSingleMessageApi;
import com.briveno.qiekenao.support.api.IDBCallback;
import com.briveno.qiekenao.util.Users;
import com.briveno.qknbasic.api.PublicApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qknbasic.bitmap.BitmapLoader;

import common.http.entry.Result;
import common.util.ICancelable;
import common.util.Logger;

public class DockDetailInfoActivity extends BaseFragmentActivity implements
        View.OnClickListener {
    /**
     * Result code handed back to the launching activity when the account is followed at exit or
     * has just been unfollowed.
     */
    public static final int REFRESH_DOCK = 1000;
    private static final String TAG = "DockDetailInfoActivity";
    private Button btnBack;
    private TextView titleContent;
    private Button btn_quit_follow;
    private ImageView accountHead; // 头像
    private TextView accountUserName; // 用户名称
    private TextView accountInfo; // 账号介绍
    private TextView userid; // 账号识别码
    private View accountInfoDynamic; // 关联订阅号
    /**
     * Account shown on this screen; assigned in onNewIntent and read by every handler, so it must
     * be set before initView touches the views.
     */
    private User mDock = null;
    /**
     * Mirrors friend_flag "1" after each refreshFollowStatus call; onBack uses it to decide
     * whether to set REFRESH_DOCK.
     */
    private boolean isFollow = false;

    /**
     * Starts this screen for a result with request code 0. The context is cast to Activity, so
     * callers must pass an Activity; the User travels as the serializable extra "mDock".
     */
    public static void actionLaunch(Context context, User dock) {
        Intent intent = new Intent(context, DockDetailInfoActivity.class);
        intent.putExtra("mDock", dock);
        ((Activity) context).startActivityForResult(intent, 0);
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

    /**
     * Only reassigns mDock from the "mDock" extra; the views are filled once in initView, so a
     * later intent does not redraw them.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mDock = (User) intent.getSerializableExtra("mDock");
    }

    private void initView() {
        // Called first so mDock is loaded from the launch intent before any of its fields are read
        // below.
        onNewIntent(getIntent());
        btnBack = (Button) findViewById(R.id.btn_back);
        titleContent = (TextView) findViewById(R.id.tv_title);
        btn_quit_follow = (Button) findViewById(R.id.quit_follow);
        accountHead = (ImageView) findViewById(R.id.iv_avatar);
        accountUserName = (TextView) findViewById(R.id.dock_info_username);
        accountInfo = (TextView) findViewById(R.id.dock_info);
        userid = (TextView) findViewById(R.id.dock_info_userid);
        accountInfoDynamic = (View) findViewById(R.id.dock_info_dynamic);
        Button btn_option = (Button) findViewById(R.id.btn_option);
        btn_option.setVisibility(View.GONE);
        titleContent.setText(getResources().getString(R.string.public_account_data));
        accountHead.setImageResource(R.drawable.default_user_icon);
        accountUserName.setText(mDock.nickname + "");
        String intro = mDock.intro;
        // A missing intro, or the literal text "null", is shown as an empty line.
        if (TextUtils.isEmpty(intro) || intro.equals("null")) {
            intro = "";
        }
        accountInfo.setText(intro + "");
        userid.setText(mDock.userid + "");
        btnBack.setOnClickListener(this);
        accountInfoDynamic.setOnClickListener(this);
        btn_quit_follow.setOnClickListener(this);
        String path = mDock.avatar;
        // With no avatar path the default icon is set as the background; otherwise the loader
        // fetches the image, using the default icon as both placeholder and error image.
        if (TextUtils.isEmpty(path)) {
            accountHead.setBackgroundResource(R.drawable.default_user_icon);
        } else {
            BitmapLoader.getInstance(mContext).loadImageView(accountHead, path, R.drawable.default_user_icon, R.drawable.default_user_icon);
        }
        refreshFollowStatus();
    }

    /**
     * Button state by friend_flag: empty or "-1" gives a green follow button with isFollow false,
     * "1" gives a red unfollow button with isFollow true, and "-2" hides the button. Any other
     * value leaves the button and isFollow as they were.
     */
    private void refreshFollowStatus() {
        String following = mDock.friend_flag;
        if (TextUtils.isEmpty(following) || following.equals(null)) {
            btn_quit_follow.setVisibility(View.VISIBLE);
            btn_quit_follow.setText(getResources().getString(R.string.following));
            btn_quit_follow.setBackgroundResource(R.drawable.btn_green_rect_selector);
            isFollow = false;
        } else {
            if (following.equals("-1")) {
                isFollow = false;
                btn_quit_follow.setVisibility(View.VISIBLE);
                btn_quit_follow.setText(getResources().getString(R.string.following));
                btn_quit_follow.setBackgroundResource(R.drawable.btn_green_rect_selector);
            } else if (following.equals("1")) {
                isFollow = true;
                btn_quit_follow.setVisibility(View.VISIBLE);
                btn_quit_follow.setText(getResources().getString(R.string.unfollowing));
                btn_quit_follow.setBackgroundResource(R.drawable.btn_red_rect_selector);
            } else if (following.equals("-2")) {
                btn_quit_follow.setVisibility(View.GONE);
            }
        }
        // The "refresh_follow_state" broadcast is sent on every call, including the first one from
        // initView, and carries the raw flag, which may be null.
        Intent i = new Intent("refresh_follow_state");
        i.putExtra("friend_flag", following);
        sendBroadcast(i);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBack();
                break;
            case R.id.dock_info_dynamic:
                DockDetailPageActivity.actionLaunch(this, mDock.userid,
                        mDock.nickname, 1);
                break;
            // Uses the same flag mapping as refreshFollowStatus: empty or "-1" follows and "1"
            // unfollows. Any other value, including "-2", does nothing.
            case R.id.quit_follow:
                if (TextUtils.isEmpty(mDock.friend_flag)) {
                    taskFollowDock(mDock);
                } else {
                    if (mDock.friend_flag.equals("-1")) {
                        // 未关注，关注对方
                        taskFollowDock(mDock);
                    } else if (mDock.friend_flag.equals("1")) {
                        // 已关注，取消关注
                        taskRemoveFollowDock(mDock);
                    }
                }
                break;
        }
    }

    /**
     * Sets REFRESH_DOCK only while isFollow is true. For example, following during this visit
     * flips the flag to "1", so leaving afterwards reports the change; leaving an unfollowed
     * account returns no result code.
     */
    private void onBack() {
        if (isFollow) {
            setResult(REFRESH_DOCK);
        }
        finish();
    }

    /**
     * Shows the progress dialog, calls the follow API and hides the dialog in every callback.
     * Errors show the server message or a generic network error and leave the flag untouched.
     */
    private void taskFollowDock(User user) {
        String userid = user.userid;
        isShowDialog(true);
        PublicApi.getInstance(mContext).follow(userid,
                new ResultCallback<Void>() {
                    @Override
                    public void onEntityError(Result<Void> entity) {
                        isShowDialog(false);
                        Toast.makeText(mContext, entity.error_msg,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onEntitySuccess(Result<Void> entity) {
                        isShowDialog(false);
                        // Setting the flag locally before refreshFollowStatus turns the button
                        // into the unfollow state without reloading the User.
                        mDock.friend_flag = "1";
                        refreshFollowStatus();
                        // 发广播
                        Intent i = new Intent("refresh_gamedock");
                        sendBroadcast(i);
                    }

                    @Override
                    public void onException(Result<Void> e) {
                        isShowDialog(false);
                        Toast.makeText(mContext,
                                getResources().getString(R.string.network_error),
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void taskRemoveFollowDock(User user) {
        String userid = user.userid;
        isShowDialog(true);
        PublicApi.getInstance(mContext).removeFollow(userid,
                new ResultCallback<Void>() {
                    @Override
                    public void onEntityError(Result<Void> entity) {
                        isShowDialog(false);
                        Toast.makeText(mContext, entity.error_msg,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onEntitySuccess(Result<Void> entity) {
                        isShowDialog(false);
                        // The message cleanup is started but not awaited; the result code is set
                        // and the screen closes right after.
                        deleteMessageForUser(mDock.userid);
                        setResult(REFRESH_DOCK);
                        finish();

                    }

                    @Override
                    public void onException(Result<Void> e) {
                        isShowDialog(false);
                        Toast.makeText(mContext,
                                getResources().getString(R.string.network_error),
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Clears the stored messages between the account id and the logged-in user's id. The two
     * refresh broadcasts go out only on success, posted through runOnUiThread; failures are only
     * logged and a cancel does nothing.
     */
    private void deleteMessageForUser(String gameid) {
        DBSingleMessageApi.getInstance().clearGameMessageForUser(
                gameid, Users.getUserid(this), new IDBCallback<Void>() {
                    @Override
                    public void canceled() {
                    }

                    @Override
                    public void exception(Exception e, ICancelable... cancelables) {
                        Logger.d(TAG, "exception" + e.toString());
                    }

                    @Override
                    public void success(Void callback, ICancelable... cancelables) {
                        Logger.d(TAG, "success");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent("refresh_gamedock");
                                Intent intent1 = new Intent("refresh_game_lastmessage");
                                sendBroadcast(intent);
                                sendBroadcast(intent1);
                            }
                        });
                    }
                });
        
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through onBack and returns true, so the default back handling, which
        // finishes without setting a result, never runs.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBack();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
