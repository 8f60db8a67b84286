/*
 * Shows a user's profile and offers actions that depend on that user's friend status. onCreate
 * sets the layout, binds the views, then initView reads the launch extras through onNewIntent.
 * When fromFlag is "3" it fetches the user by id through UserApi; otherwise it uses the User
 * object carried in the Intent. initView(User) fills the views and chooses the add-friend button
 * text and the note row's visibility from friend_flag and unfollow_flag. A click on that button
 * branches on the same friend_flag. The fields user and userId are shared by the launch path, the
 * network callbacks, the confirm dialog and note editing, and an edited note returns through
 * onActivityResult and is passed on to a static listener.
 */
package com.briveno.qiekenao.ui.info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFlingBackActivity;
import com.briveno.qiekenao.ui.widget.ListDialog;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.ui.widget.PullScrollView;
import com.briveno.qiekenao.ui.widget.SimpleListDialog;
import com.briveno.qknbasic.api.FriendApi;
import com.briveno.qknbasic.api.UserApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.FriendAdd;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qknbasic.bitmap.BitmapLoader;

import common.http.entry.Result;
import common.util.Logger;

/**
 * 用户详细信息
 */
public class DetailsInfoActivity extends BaseFlingBackActivity implements View.OnClickListener {
    /**
     * Log tag passed to Logger.d in onNewIntent.
     */
    private static final String TAG = "DetailsInfoActivity";

    @InjectView(R.id.iv_client_image)
    ImageView ivClientImage;
    @InjectView(R.id.scroll_view)
    PullScrollView mScrollView;
    @InjectView(R.id.other_username)
    TextView titleName;
    @InjectView(R.id.other_intro)
    TextView titleIntro;
    @InjectView(R.id.btn_add_friend)
    Button mBtnAddFriend;
    @InjectView(R.id.tv_userId)
    TextView mTxtUserId;
    @InjectView(R.id.tv_nickname)
    TextView mTxtNickname;
    @InjectView(R.id.tv_sex)
    TextView mTxtSex;
    @InjectView(R.id.tv_birthday)
    TextView mTxtBirthday;
    @InjectView(R.id.tv_location)
    TextView mTxtLocation;
    @InjectView(R.id.tv_intro)
    TextView mTxtIntro;
    @InjectView(R.id.tv_user_note)
    TextView mTv_user_note;
    @InjectView(R.id.rl_note_set)
    RelativeLayout mRl_note_set;
    @InjectView(R.id.img_avatar)
    ImageView mImgAvatar;
    @InjectView(R.id.btn_back)
    Button mBtnBack;
    @InjectView(R.id.tv_title)
    TextView tvTitle;
    @InjectView(R.id.btn_option)
    Button btnOption;

    /**
     * Comes from the "user" extra or from taskGetUserInfo, so it stays null until one of them
     * supplies it. The click handlers check it before use.
     */
    private User user;
    /**
     * Read from the Intent when fromFlag is "3". isFriendsStatus also sets it to user.userid
     * before showing the blacklist dialog, and the dialog's OK item passes it to
     * taskRemoveBlacklist.
     */
    private String userId;
    private String fromFlag;
    private boolean flag;
    /**
     * Built once in initView with two items, OK and Cancel. isFriendsStatus sets its title each
     * time before showing it.
     */
    private SimpleListDialog listDialog;

    /**
     * 传入用户对象启动
     */
    public static void actionLaunch(Context context, User user, String fromFlag) {
        Intent i = new Intent(context, DetailsInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("fromFlag", fromFlag);
        if (user != null) {
            bundle.putSerializable("user", user);
        }
        i.putExtras(bundle);
        context.startActivity(i);
    }

    /**
     * 传入用户id启动，fromFlag为"3"时按id加载用户信息
     *
     * @param userid
     * @param fromFlag
     */
    public static void actionLaunch(Context context, String userid, String fromFlag) {
        Intent i = new Intent(context, DetailsInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("fromFlag", fromFlag);
        bundle.putString("userId", userid);
        i.putExtras(bundle);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_details);
        // Injection must come after setContentView, because the finder looks the ids up in the
        // inflated layout, and before initView, which uses the injected fields.
        ButterKnife.inject(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        // Reads the extras of the launching Intent through the same code used for later intents.
        // fromFlag, userId and user must be set before the branch at the end of this method.
        onNewIntent(getIntent());
        mScrollView.setHeader(ivClientImage);
        tvTitle.setText(getResources().getString(R.string.user_info));
        btnOption.setVisibility(View.INVISIBLE);
        String[] items = {getString(R.string.ok), getString(R.string.cancel)};
        // Position 0 (OK) starts the blacklist removal for userId. Position 1 (Cancel) only
        // dismisses the dialog.
        listDialog = new SimpleListDialog(mContext, items, new ListDialog.IOnListItemClickListener() {
            @Override
            public void onListItemClick(ListDialog dialog, int position) {
                dialog.dismiss();
                switch (position) {
                    case 0:
                        taskRemoveBlacklist(userId);
                        break;
                }
            }
        });

        mBtnBack.setOnClickListener(this);
        mBtnAddFriend.setOnClickListener(this);
        mRl_note_set.setOnClickListener(this);
        mTv_user_note.setOnClickListener(this);

        // With flag "3" the views are filled later, in the UserApi success callback. Otherwise
        // they are filled now, and only if a User was passed in.
        if ("3".equals(fromFlag)) {
            taskGetUserInfo(userId);
        } else {
            if (user != null) {
                initView(user);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();

        // getExtras is read without a null check. Both actionLaunch overloads attach a Bundle, so
        // intents built there always have extras.
        fromFlag = bundle.getString("fromFlag");

        if ("3".equals(fromFlag)) {
            userId = bundle.getString("userId");
        } else {
            // getSerializable returns null when the key is absent, which leaves user null.
            user = (User) bundle.getSerializable("user");
        }
        Logger.d(TAG, "user" + user);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            finish();
            break;
        case R.id.btn_add_friend:
            // The button acts only once a User is known, whether it came from the Intent or from
            // the info request.
            if (user != null) {
                isFriendsStatus(user);
            }
            break;
        case R.id.rl_note_set:
        case R.id.tv_user_note:
            // RESULT_NOTE is what onActivityResult matches to take the edited note back.
            if (user != null) {
                SetUserNoteActivity.actionLaunch(this, user.userid, "", user.user_memo, SetUserNoteActivity.RESULT_NOTE);
            }
            break;
        }
    }

    /**
     * 根据好友状态刷新界面
     *
     * @param user
     */
    private void initView(User user) {
        // friend_flag must be a decimal integer string. Integer.valueOf throws
        // NumberFormatException for null or non-numeric text, before any view is updated.
        int friend_flag = Integer.valueOf(user.friend_flag);
        BitmapLoader.getInstance(mContext).loadImageView(ivClientImage, user.cover_client);
        // unfollow_flag "0" hides the add-friend button whatever friend_flag holds.
        if ("0".equals(user.unfollow_flag)) {
            mBtnAddFriend.setVisibility(View.GONE);
        } else {
            // Examples: friend_flag 3 (a friend) or -4 (this user's own profile) hides the button.
            // -5 shows it as the revert-blacklist action. Any other value, such as -1, -2, -3, -6
            // or 0, shows it as add-friend.
            if (friend_flag > 0 || friend_flag == -4) {
                mBtnAddFriend.setVisibility(View.GONE);
            } else if (friend_flag == -5) {
                mBtnAddFriend.setVisibility(View.VISIBLE);
                mBtnAddFriend.setText(getResources().getString(R.string.revert_black));
            } else {
                mBtnAddFriend.setVisibility(View.VISIBLE);
                mBtnAddFriend.setText(getResources().getString(R.string.add_friend_plus));
            }
        }

        // 只有好友才显示备注设置
        if (friend_flag > 0) {
            mRl_note_set.setVisibility(View.VISIBLE);
        } else {
            mRl_note_set.setVisibility(View.GONE);
        }

        // Sex code "1" and "2" pick the two strings, and any other non-empty code clears the text.
        // Null or empty leaves the layout's text as it is.
        if (!TextUtils.isEmpty(user.sex)) {
            if (user.sex.equals("1")) {
                mTxtSex.setText(getResources().getString(R.string.boy));
            } else if (user.sex.equals("2")) {
                mTxtSex.setText(getResources().getString(R.string.girl));
            } else {
                mTxtSex.setText("");
            }
        }
        // Swaps the first "small" in the avatar URL for "big" and stores the result back in
        // user.avatar. For example, ".../small/a.jpg" becomes ".../big/a.jpg" before loading.
        if (!TextUtils.isEmpty(user.avatar) && user.avatar.contains("small")) {
            user.avatar = user.avatar.replaceFirst("small", "big");
        }
        BitmapLoader.getInstance(mContext, R.drawable.default_user_icon, R.drawable.default_user_icon).loadImageView(mImgAvatar, user.avatar);
        // Each null field below leaves its TextView with whatever text it already held. nickname
        // and intro also fill the two header views.
        if (user.userid != null) {
            mTxtUserId.setText(String.valueOf(user.userid));
        }
        if (user.nickname != null) {
            mTxtNickname.setText(user.nickname);
            titleName.setText(user.nickname);
        }
        if (user.birthday != null) {
            mTxtBirthday.setText(user.birthday);
        }
        if (user.location != null) {
            mTxtLocation.setText(user.location);
        }
        if (user.intro != null) {
            mTxtIntro.setText(user.intro);
            titleIntro.setText(user.intro);
        }
        if (user.user_memo != null) {
            mTv_user_note.setText(user.user_memo);
        }
    }

    /**
     * Branches on the raw friend_flag string. -5 asks to confirm removal from the blacklist, -1
     * opens the friend validation screen, and -2, -3, -4 and -6 each show a toast. Any other
     * value, such as a positive flag, does nothing.
     */
    private void isFriendsStatus(User user) {
        if (user.friend_flag.equals("-5")) {// 恢复成好友
            String title = getResources().getString(R.string.revert) + user.nickname + getResources().getString(R.string.is_friend);
            listDialog.getTitleView().setText(title);
            listDialog.show();
            // Saved here because the dialog's click callback calls taskRemoveBlacklist with the
            // field, not with this user object.
            userId = user.userid;
        } else if (user.friend_flag.equals("-1")) {// 进入好友验证
            FriendValidateInfoActivtiy.actionLaunch(mContext, user.userid);
        } else if (user.friend_flag.equals("-2")) {// 已向对方发出好友申请
            Toast.makeText(mContext, getResources().getString(R.string.sended_apply_wait_agree), Toast.LENGTH_SHORT).show();
        } else if (user.friend_flag.equals("-3")) {// 对方已向我发出好友申请
            Toast.makeText(mContext, getResources().getString(R.string.applying_add_friend), Toast.LENGTH_SHORT).show();
        } else if (user.friend_flag.equals("-4")) {// 不能添加自己为好友
            Toast.makeText(mContext, getResources().getString(R.string.no_add_self), Toast.LENGTH_SHORT).show();
        } else if (user.friend_flag.equals("-6")) {// 表示已经在我的黑名单中
            Toast.makeText(mContext, getResources().getString(R.string.black_list_tip_2), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests the user by id with empty nickname and types, showing the progress dialog until a
     * callback arrives. On success the result replaces the user field and is rendered. On an error
     * response its error_msg is shown, and on an exception the dialog is only hidden.
     */
    public void taskGetUserInfo(String userId) {
        String nickname = "";
        String types = "";
        isShowDialog(true);
        UserApi.getInstance(mContext).info(userId, nickname, types, new ResultCallback<User>() {
            @Override
            public void onEntityError(Result<User> entity) {
                isShowDialog(false);
                MessageToast.showToast(entity.error_msg, Toast.LENGTH_SHORT);
            }

            @Override
            public void onEntitySuccess(Result<User> entity) {
                isShowDialog(false);
                if (entity != null) {
                    user = entity.data;
                    initView(user);
                }
            }

            @Override
            public void onException(Result<User> e) {
                isShowDialog(false);
            }
        });
    }

    /**
     * 添加好友
     */
    private void teskAddFriends(String userIds) {
        String userid = userIds;
        String memo = "";
        isShowDialog(true);
        FriendApi.getInstance(mContext).add(userid, memo, new ResultCallback<FriendAdd>() {
            @Override
            public void onEntityError(Result<FriendAdd> entity) {
                isShowDialog(false);
                Toast.makeText(mContext, "" + entity.error_msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEntitySuccess(Result<FriendAdd> entity) {
                isShowDialog(false);
                Toast.makeText(mContext, getResources().getString(R.string.invitation_send), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onException(Result<FriendAdd> e) {
                isShowDialog(false);
                Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 解除黑名单
     */
    private void taskRemoveBlacklist(String id) {
        String userid = id;

        isShowDialog(true);
        FriendApi.getInstance(mContext).removeblacklist(userid, new ResultCallback<Void>() {
            @Override
            public void onEntityError(Result<Void> entity) {
                isShowDialog(false);
                Toast.makeText(mContext, "" + entity.error_msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEntitySuccess(Result<Void> entity) {
                isShowDialog(false);
                Intent intent = new Intent("refresh_revert_friend");
                sendBroadcast(intent);
                Toast.makeText(mContext, R.string.reverted, Toast.LENGTH_SHORT).show();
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
     * 设置好友备注返回值 回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_NOTE with data is handled. A result without data leaves the note unchanged.
        if (requestCode == SetUserNoteActivity.RESULT_NOTE && data != null) {
            String note = data.getStringExtra("note");
            // Keeping user.user_memo current means the next note edit opens with this note. user
            // is non-null here, because the note editor is launched only when it is set.
            user.user_memo = note;
            mTv_user_note.setText(note);
            if (userNoteListener != null) {// 如果设置了备注的监听则调用相关方法刷新
                userNoteListener.setUserNote(note);
            }
        }
    }

    /**
     * Static, so a single listener is shared by every instance of this screen. It stays registered
     * until setOnUserNoteListener replaces it.
     */
    private static onUserNoteListener userNoteListener;

    public static void setOnUserNoteListener(onUserNoteListener l) {
        userNoteListener = l;
    }

    public interface onUserNoteListener {
        void setUserNote(String note);
    }
}
