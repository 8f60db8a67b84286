/*
 * An activity that shows another user's profile and acts on the relationship between the viewer
 * and that user. There are two ways to start it: pass a User object directly, or pass fromFlag "3"
 * with a user id, in which case the profile is fetched through UserApi.info first. initView fills
 * the screen and uses friend_flag to set up the add-friend button and the note row. A button tap
 * is routed on friend_flag: some values open a confirm dialog, which then opens friend validation
 * or removes the user from the blacklist, and others only show a toast. A note edited in
 * SetUserNoteActivity comes back through onActivityResult, which updates the user, the note label
 * and a static listener.
 */
package com.briveno.qiekenao.activity.info;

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

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.info.SetUserNoteActivity;
import com.briveno.qiekenao.ui.info.FriendValidateInfoActivtiy;
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qknbasic.api.FriendApi;
import com.briveno.qknbasic.api.UserApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.FriendAdd;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qknbasic.bitmap.BitmapLoader;
import com.briveno.qiekenao.ui.widget.ListDialog;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.ui.widget.SimpleListDialog;

import common.http.entry.Result;
import common.util.Logger;

public class OtherInfoActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final String TAG = "OtherInfoActivity";
    /** 返回键 **/
    private Button mBtnBack, btnOption;
    /** 性别 **/
    private TextView mTxtSex;
    /** 生日 **/
    private TextView mTxtBirthday;
    private TextView mTxtUserId;
    private TextView mTxtNickname;
    private TextView mTxtLocation;
    private TextView mTxtIntro, tvTitle;
    /** 头像 **/
    private ImageView mImgAvatar, ivClientImage;
    private TextView titleName;
    private Button mBtnAddFriend;
    private TextView titleIntro;
    /**
     * Set by setTitleView. true makes the dialog's confirm open friend validation, and false makes
     * it remove the user from the blacklist.
     */
    private boolean flag;
    /**
     * Comes from the intent when fromFlag is "3". setTitleView overwrites it with the id of the
     * user shown on screen.
     */
    private String userId;
    private String fromFlag;

    /**
     * When user is null no "user" extra is added, so the field stays null and initView is never
     * called.
     */
    public static void actionLaunch(Context context, User user, String fromFlag) {
        Intent i = new Intent(context, OtherInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("fromFlag", fromFlag);
        if (user != null) {
            bundle.putSerializable("user", user);
        }
        i.putExtras(bundle);
        context.startActivity(i);
    }

    /**
     * Pass fromFlag "3" so that setUp fetches the profile; any other value makes onNewIntent read
     * a "user" extra, and this variant never adds one.
     */
    public static void actionLaunch(Context context, String userid, String fromFlag) {
        Intent i = new Intent(context, OtherInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("fromFlag", fromFlag);
        bundle.putString("userId", userid);
        i.putExtras(bundle);
        context.startActivity(i);
    }

    /**
     * Holds the displayed profile, taken from the intent or replaced by the result of
     * taskGetUserInfo.
     */
    private User user;
    /**
     * A single confirm dialog whose title and meaning are set by setTitleView before each show.
     */
    private SimpleListDialog listDialog;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        this.setUp(arg0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private RelativeLayout mRl_note_set;
    private TextView mTv_user_note;

    protected void setUp(Bundle bundles) {
        // This is called directly so that fromFlag, userId and user are read from the extras
        // before the views are built and the mode is chosen below.
        onNewIntent(getIntent());

        setContentView(R.layout.other_user_info_view);
        tvTitle = ((TextView) findViewById(R.id.tv_title));
        tvTitle.setText(getResources().getString(R.string.user_info));

        mBtnBack = ((Button) this.findViewById(R.id.btn_back));
        btnOption = ((Button) this.findViewById(R.id.btn_option));
        btnOption.setVisibility(View.GONE);
        mBtnAddFriend = ((Button) this.findViewById(R.id.btn_add_friend));
        mImgAvatar = ((ImageView) this.findViewById(R.id.img_avatar));

        titleName = ((TextView) this.findViewById(R.id.other_username));
        titleIntro = ((TextView) this.findViewById(R.id.other_intro));

        mTxtUserId = ((TextView) this.findViewById(R.id.tv_userId));
        mTxtNickname = ((TextView) this.findViewById(R.id.tv_nickname));
        mTxtBirthday = ((TextView) this.findViewById(R.id.tv_birthday));
        mTxtSex = ((TextView) this.findViewById(R.id.tv_sex));
        mTxtLocation = ((TextView) this.findViewById(R.id.tv_location));
        mTxtIntro = ((TextView) this.findViewById(R.id.tv_intro));
        ivClientImage = ((ImageView) findViewById(R.id.iv_client_image));

        mRl_note_set = ((RelativeLayout) findViewById(R.id.rl_note_set));
        mTv_user_note = ((TextView) findViewById(R.id.tv_user_note));

        // Position 0 is the ok item and is the only choice that triggers an action.
        String[] items = new String[]{getString(R.string.ok), getString(R.string.cancel)};
        listDialog = new SimpleListDialog(mContext, items, new ListDialog.IOnListItemClickListener() {

            @Override
            public void onListItemClick(ListDialog dialog, int position) {
                dialog.dismiss();
                if (position == 0) {
                    if (flag) {
                        FriendValidateInfoActivtiy.actionLaunch(mContext, userId);

                    } else {
                        taskRemoveBlacklist(userId);
                    }
                }
            }
        });

        mBtnBack.setOnClickListener(this);
        mBtnAddFriend.setOnClickListener(this);
        mRl_note_set.setOnClickListener(this);
        mTv_user_note.setOnClickListener(this);

        // With any flag other than "3" and no user in the extras, the views keep their layout
        // defaults.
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
        // Both actionLaunch methods always attach a bundle, so the extras are present when the
        // activity is started through them.
        fromFlag = bundle.getString("fromFlag");

        if ("3".equals(fromFlag)) {
            // Defaults to an empty string if the extra is missing.
            userId = bundle.getString("userId", "");

        } else {
            user = (User) bundle.getSerializable("user");
        }

        Logger.d(TAG, "user" + user);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                this.finish();
                break;
            case R.id.btn_add_friend:
                // user is still null while the fetch for mode "3" is running, so taps during that
                // time do nothing.
                if (user != null) {

                    isFriendsStatus(user);
                }
                break;
            case R.id.rl_note_set:
            case R.id.tv_user_note:
                // Request code 100 is matched in onActivityResult. Taps before a user is known do
                // nothing.
                if (user != null) {
                    SetUserNoteActivity.actionLaunch(this, user.userid, user.user_memo, "", SetUserNoteActivity.RESULT_NOTE);
                }
                break;

            default:
                break;
        }
    }

    private void initView(User user) {
        // friend_flag has to be a numeric string. For example, "3" hides the button and shows the
        // note row, "-5" shows the revert-blacklist label, and "-1" shows the add-friend label.
        int friend_flag = Integer.valueOf(user.friend_flag);
        // -4: the user is oneself, -5: the user is blacklisted
        if (friend_flag > 0 || friend_flag == -4) {
            mBtnAddFriend.setVisibility(View.GONE);
        } else if (friend_flag == -5) {
            mBtnAddFriend.setVisibility(View.VISIBLE);
            mBtnAddFriend.setText(getResources().getString(R.string.revert_black));
        } else {
            mBtnAddFriend.setVisibility(View.VISIBLE);
            mBtnAddFriend.setText(getResources().getString(R.string.add_friend_plus));
        }
        // The note row appears for friends, the positive values that also hide the add button.
        if (friend_flag > 0) {
            mRl_note_set.setVisibility(View.VISIBLE);

        } else {
            mRl_note_set.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(user.sex)) {
            if (user.sex.equals("1")) {
                mTxtSex.setText(getResources().getString(R.string.boy));
            } else if (user.sex.equals("2")) {
                mTxtSex.setText(getResources().getString(R.string.girl));
            } else {
                mTxtSex.setText("");
            }
        }

        if (!TextUtils.isEmpty(user.avatar)) {
            // Only the first occurrence of "small" is replaced with "big". The change is written
            // back into user.avatar, so it stays for later uses of the object.
            if (user.avatar.contains("small")) {
                user.avatar = user.avatar.replaceFirst("small", "big");
            }
            BitmapLoader.getInstance(mContext, R.drawable.default_user_icon, R.drawable.default_user_icon).loadImageView(mImgAvatar, user.avatar);
        }

        // Each field below is set only when present; a missing field leaves whatever text the view
        // already had.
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

        if (!TextUtils.isEmpty(user.cover_client)) {
            BitmapLoader.getInstance(mContext, R.drawable.info_view_bg, R.drawable.info_view_bg).loadImageView(ivClientImage, user.cover_client);
        }
    }

    /**
     * "-5" and "-1" open the confirm dialog, with false and true respectively. "-2", "-3" and "-4"
     * only show a toast. Any other value, including the positive friend values that hide the
     * button, does nothing.
     */
    private void isFriendsStatus(User user) {
        if (user.friend_flag.equals("-5")) {
            setTitleView(false, user);

        } else if (user.friend_flag.equals("-1")) {
            setTitleView(true, user);

        } else if (user.friend_flag.equals("-2")) {
            Toast.makeText(mContext, getResources().getString(R.string.sended_apply_wait_agree),
                    Toast.LENGTH_SHORT).show();

        } else if (user.friend_flag.equals("-3")) {
            Toast.makeText(mContext, getResources().getString(R.string.applying_add_friend),
                    Toast.LENGTH_SHORT).show();

        } else if (user.friend_flag.equals("-4")) {
            Toast.makeText(mContext, getResources().getString(R.string.no_add_self),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The title puts the nickname between two string resources. The flag and user id are stored
     * here because the dialog's click listener reads them later.
     */
    private void setTitleView(boolean flag, User user) {

        String title;
        if (flag) {
            title = getResources().getString(R.string.confirm_add_friend) + user.nickname
                    + getResources().getString(R.string.is_friend);
        } else {
            title = getResources().getString(R.string.revert) + user.nickname
                    + getResources().getString(R.string.is_friend);
        }

        listDialog.getTitleView().setText(title);
        listDialog.show();
        this.flag = flag;
        userId = user.userid;
    }

    /**
     * The lookup is by id alone, because the nickname and types are sent as empty strings. On
     * success the fetched user replaces the field and is drawn by initView.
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
                Toast.makeText(mContext, getResources().getString(R.string.network_error),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends a friend request with an empty memo. On success it only shows a toast and leaves the
     * button state unchanged.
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
                Toast.makeText(mContext, getResources().getString(R.string.invitation_send),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onException(Result<FriendAdd> e) {
                isShowDialog(false);
                Toast.makeText(mContext, getResources().getString(R.string.network_error),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * On success it broadcasts the action "refresh_revert_friend" so that listening screens can
     * reload, then closes this activity.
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
                Toast.makeText(mContext, getResources().getString(R.string.network_error),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // The code matches only the request code and a non-null intent, and does not check
        // resultCode. user is non-null here because the note screen is opened only when a user is
        // loaded.
        if (requestCode == SetUserNoteActivity.RESULT_NOTE && data != null) {
            String note = data.getStringExtra("note");
            user.user_memo = note;
            mTv_user_note.setText(note);
            // The listener is static, so whoever registered it last gets the new note.
            if (userNoteListener != null) {
                userNoteListener.setUserNote(note);
            }
        }
    }

    /**
     * Stored in a static field shared by all instances of this activity, where it stays until it
     * is replaced.
     */
    public static void setOnUserNoteListener(onUserNoteListener listener) {
        userNoteListener = listener;
    }

    private static onUserNoteListener userNoteListener;

    /**
     * A callback that receives the note text after it has been edited on this screen.
     */
    public interface onUserNoteListener {

        public void setUserNote(String note);
    }
}
