/*
 * Shows another user's profile screen around a UserInfoFragment, whose mUser object is the shared
 * state: the activity reads it on every click and its network callbacks write flags back into it.
 * The target id comes from the "userId" extra and is also put into app-wide data under "id". The
 * title-bar "more" button opens a list dialog whose items depend on friend_flag and lead to
 * reporting, adding or removing a blacklist entry, or returning to the main screen. The btn_ok
 * button opens a full-screen popup offering chat or a friend request, and follow or unfollow. A
 * receiver registered in initView and unregistered in onDestroy reloads the user or changes its
 * flag when refresh broadcasts arrive.
 */
package com.briveno.qiekenao.activity.info;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.QKNApp;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.ui.MainActivity;
import com.briveno.qiekenao.ui.common.chat.ChatSingleActivity;
import com.briveno.qiekenao.ui.info.FriendValidateInfoActivtiy;
import com.briveno.qiekenao.db.api.DBChatRoomMessageApi;
import com.briveno.qiekenao.db.api.DBSingleMessageApi;
import com.briveno.qiekenao.db.api.IDBCallback;
import com.briveno.qiekenao.util.Users;
import com.briveno.qknbasic.api.FollowApi;
import com.briveno.qknbasic.api.FriendApi;
import com.briveno.qknbasic.api.UserApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Follow;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qiekenao.ui.widget.CustomDialog;
import com.briveno.qiekenao.ui.widget.ListDialog;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.ui.widget.SimpleListDialog;

import common.http.entry.Result;
import common.util.ICancelable;
import common.util.Logger;

public class UserInfoFragmentActivity extends BaseFragmentActivity implements
        View.OnClickListener {
    private static final String TAG = UserInfoFragmentActivity.class.getSimpleName();
    /**
     * Request code used by actionLaunch; the caller gets RESULT_OK when onBack finishes this
     * screen.
     */
    public static final int USER_REQUEST_CODE = 2001;// 个人信息界面请求码

    /**
     * Found in the layout by R.id.fragment once setContentView has run; its mUser is the live user
     * model that the callbacks below update.
     */
    private UserInfoFragment userInfoView = null;

    private View menuView;
    private ImageView btn_ok;
    private TextView tv_add_friend;
    /**
     * Built once in initPopwindow and reused; showPopu rewrites its two labels and icons before
     * each display.
     */
    private PopupWindow popup;

    private TextView tvGroupChat;

    private RelativeLayout rlTitle;
    private ImageView btnBack;
    private ImageView btnMore;
    /**
     * Registered in initView and unregistered in onDestroy, so the two calls stay paired over the
     * activity's lifetime.
     */
    private RefreshUI refreshUi = null;

    // 刷新好友信息
    public static final String REFRESH_FRIEND_INFO = "refresh_friend_info";
    /**
     * Broadcast action that sets the loaded user's friend_flag to "1" locally, without a network
     * call.
     */
    public static final String REFRESH_REVERT_FRIEND = "refresh_revert_friend";
    public static final int FROM_FRIENDS_MANAGE = 20001;// 好友管理界面跳转而来

    private TextView tvTitle;

    /**
     * Starts as "" and is overwritten from the "userId" extra; Bundle.getString gives null if the
     * extra is absent.
     */
    private String mUserId = "";

    /**
     * Refreshed from userInfoView.mUser at the start of every onClick; the callbacks write to the
     * fragment's user rather than to this field.
     */
    private User mUser;

    /**
     * The context is cast to Activity, so a non-Activity context throws ClassCastException here.
     */
    public static void actionLaunch(Context context, String userId) {
        Intent i = new Intent(context, UserInfoFragmentActivity.class);
        i.putExtra("userId", userId);
        ((Activity) context).startActivityForResult(i, USER_REQUEST_CODE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        // Must run first so mUserId is set before it is stored and compared below; it fails if the
        // launching intent carries no extras.
        onReNewIntent(getIntent());

        if (!TextUtils.isEmpty(mUserId)) {
            // An empty id is not stored, so "id" keeps whatever value it had before.
            QKNApp.INSTANCE.putData("id", mUserId);
        }
        setContentView(R.layout.activity_info_other);
        rlTitle = (RelativeLayout) findViewById(R.id.title);
        btnBack = (ImageView) findViewById(R.id.btn_back);
        btnMore = (ImageView) findViewById(R.id.btn_option);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        btn_ok = (ImageView) findViewById(R.id.btn_ok);

        // The title is fixed text; mContext is assumed to be set by BaseFragmentActivity before
        // initView runs.
        tvTitle.setText(mContext.getResources().getString(R.string.menu_title_personal));
        btnMore.setVisibility(View.VISIBLE);
        btnMore.setImageResource(R.drawable.btn_more_selector);
        btnBack.setImageResource(R.drawable.btn_back_selecter);
        tvTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends the "to_top_userinfo" action; RefreshUI filters only the two refresh
                // actions, so this activity does not handle it itself.
                sendBroadcast(new Intent("to_top_userinfo"));
            }
        });

        // btn_ok is made visible only when the profile is not the signed-in user's; otherwise it
        // keeps its layout visibility.
        if (!Users.getUserid(mContext).equals(mUserId)) {
            btn_ok.setVisibility(View.VISIBLE);
        }

        btnMore.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        // The fragment is looked up after setContentView because it is declared in the inflated
        // layout.
        userInfoView = (UserInfoFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment);

        refreshUi = new RefreshUI();
        IntentFilter filter = new IntentFilter();
        filter.addAction(REFRESH_FRIEND_INFO);
        filter.addAction(REFRESH_REVERT_FRIEND);
        registerReceiver(refreshUi, filter);

        // The popup is built last because its listeners use btn_ok and this activity's onClick.
        initPopwindow();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshUi);
    }

    /**
     * Reads only the "userId" extra; getExtras() returning null would throw here.
     */
    protected void onReNewIntent(Intent intent) {
        mUserId = intent.getExtras().getString("userId");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is consumed by onBack and the method then returns false; every other key
        // goes to the superclass.
        boolean retValue = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBack();
                break;

            default:
                retValue = super.onKeyDown(keyCode, event);
        }

        return retValue;
    }

    private void onBack() {
        // The result is set before finish so the activity that used actionLaunch receives
        // RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Takes the fragment's current user so every branch sees the latest flags; this can be
        // null before the fragment has loaded it.
        mUser = userInfoView.mUser;
        switch (v.getId()) {
            case R.id.btn_back://left

                onBack();
                break;

            case R.id.btn_option://more
            {

                if (null != mUser) {

                    int[] items;

                    // The item list depends on the flag: "-4" gives 2 items, "-5" and "1" give 4,
                    // and any other value gives 3. The listener below maps positions using the
                    // same flag checks.
                    if (mUser.friend_flag.equals("-4")) {
                        items = new int[]{R.string.back_home, R.string.cancel};
                    } else if (mUser.friend_flag.equals("-5")) {
                        items = new int[]{R.string.report_user, R.string.revert_black,
                                R.string.back_home, R.string.cancel};
                    } else if (mUser.friend_flag.equals("1")) {
                        items = new int[]{R.string.report_user, R.string.add_blacklist,
                                R.string.back_home, R.string.cancel};
                    } else {
                        items = new int[]{R.string.report_user, R.string.back_home,
                                R.string.cancel};
                    }

                    SimpleListDialog dlg = new SimpleListDialog(mContext, R.string.select_options,
                            items, new ListDialog.IOnListItemClickListener() {

                        @Override
                        public void onListItemClick(ListDialog dialog, int position) {

                            dialog.dismiss();
                            // Example for "-5": the list is report, revert, back home, cancel, so
                            // 0 reports, 1 removes the blacklist entry, 2 goes home and 3 only
                            // dismisses. For "-4", 0 goes home and 1 is cancel.
                            switch (position) {

                                case 0:
                                    if (mUser.friend_flag.equals("-4")) {
                                        goHomeActivity();
                                    } else {
                                        reportDialog();
                                    }
                                    break;

                                case 1:

                                    if (mUser.friend_flag.equals("-5")) {
                                        taskRemoveBlacklist(mUserId);
                                    } else if (mUser.friend_flag.equals("1")) {
                                        taskAddBlackList(mUserId);
                                    } else {
                                        // Keeps position 1 of the two-item "-4" list, which is
                                        // cancel, from going home; for other flags position 1 is
                                        // back home.
                                        if (!mUser.friend_flag.equals("-4")) {
                                            goHomeActivity();
                                        }
                                    }

                                    break;

                                case 2:

                                    // Only the four-item lists ("-5" and "1") have back home at
                                    // position 2; in the three-item list position 2 is cancel.
                                    if (mUser.friend_flag.equals("-5")
                                            || mUser.friend_flag.equals("1")) {
                                        goHomeActivity();
                                    }
                                    break;
                                default:
                                    break;

                            }

                        }
                    }
                    );
                    // The title is set again after construction and given the gray slight text
                    // style.
                    dlg.getTitleView().setText(R.string.select_options);
                    dlg.getTitleView().setTextAppearance(mContext, R.style.Text_Gray_Slight);
                    dlg.show();
                }
            }
            break;

            case R.id.tv_single_chat:
                // This item is reachable only from the popup, which btn_ok opens only when mUser
                // is non-null; a "1" flag opens chat, and any other flag opens friend validation.
                if ("1".equals(mUser.friend_flag)) {
                    ChatSingleActivity.actionLaunch(mContext, mUser, 0);
                } else {
                    FriendValidateInfoActivtiy.actionLaunch(mContext, mUser.userid);
                }
                dismissPopup();
                break;
            case R.id.tv_group_chat:

                dismissPopup();
                // For the fixed id "235494" the follow item only closes the popup; showPopu labels
                // it as already followed for that id.
                if ("235494".equals(mUserId))
                    break;
                // Concatenating with "" turns a null follow_flag into "null", which falls through
                // to taskAddFollow.
                if ("1".equals("" + mUser.follow_flag)) {
                    taskDelFollow();
                } else {
                    taskAddFollow();
                }
                break;

            case R.id.btn_ok:

                if (mUser != null)
                    showPopu(mUser.friend_flag, "" + mUser.follow_flag);
                break;

            default:
                break;
        }

    }

    private void taskAddFollow() {
        // On success follow_flag becomes "1" locally, so the next popup offers cancel; errors show
        // the server's error_msg and exceptions show the network error text.
        FollowApi.getInstance(mContext).addFollow(mUserId, new ResultCallback<Follow>() {

            @Override
            public void onException(Result<Follow> e) {
                Logger.d(TAG, "taskAddFollow  onException");
                MessageToast.showToast(getResources().getString(R.string.network_error),
                        Toast.LENGTH_SHORT);
            }

            @Override
            public void onEntitySuccess(Result<Follow> entity) {
                Logger.d(TAG, "taskAddFollow  onEntitySuccess");

                userInfoView.mUser.follow_flag = "1";
                MessageToast.showToast(
                        getResources().getString(R.string.follow_successful),
                        Toast.LENGTH_SHORT);

            }

            @Override
            public void onEntityError(Result<Follow> err) {
                Logger.d(TAG, "taskAddFollow  onEntityError");
                MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
            }
        });
    }

    private void taskDelFollow() {
        // On success follow_flag becomes "0" locally, so the next popup offers add attention
        // again.
        FollowApi.getInstance(mContext).DelFollow(mUserId, new ResultCallback<Void>() {

            @Override
            public void onException(Result<Void> e) {
                Logger.d(TAG, "taskDelFollow  onException");
                MessageToast.showToast(getResources().getString(R.string.network_error),
                        Toast.LENGTH_SHORT);
            }

            @Override
            public void onEntitySuccess(Result<Void> entity) {
                Logger.d(TAG, "taskDelFollow  onEntitySuccess");
                userInfoView.mUser.follow_flag = "0";
                MessageToast.showToast(getResources().getString(R.string.follow_fail),
                        Toast.LENGTH_SHORT);
            }

            @Override
            public void onEntityError(Result<Void> err) {
                Logger.d(TAG, "taskDelFollow  onEntityError");
                MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Confirmation listener for reportDialog: only button 0 sends the report, and any other button
     * just closes the dialog.
     */
    CustomDialog.IOnClickLinstener onClickLinstener = new CustomDialog.IOnClickLinstener() {

        @Override
        public void onClick(Dialog dialog, int which) {
            dialog.dismiss();

            switch (which) {
                case 0:
                    taskReportUser(mUserId);
                    break;
            }

        }
    };

    private void goHomeActivity() {
        Logger.d(TAG, "launch 回首页   ");
        // Opens the main screen with argument 0; this activity is not finished.
        MainActivity.launch(mContext, 0);
    }

    private void reportDialog() {
        CustomDialog dlg = new CustomDialog(mContext, getResources().getString(
                R.string.re_report_user),
                mContext.getResources().getString(R.string.report_content), false,
                onClickLinstener);
        dlg.show();
        // Width is set after show() to the display width minus 60 pixels, e.g. 1080 becomes 1020,
        // with wrap-content height; mContext must be an Activity.
        dlg.getWindow().setLayout(
                ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth() - 60,
                LayoutParams.WRAP_CONTENT);
    }

    // 举报接口
    private void taskReportUser(String userId) {

        // The progress dialog is shown here and hidden in each of the three callbacks, whatever
        // the outcome.
        isShowDialog(true);
        UserApi.getInstance(mContext).report(userId, new ResultCallback<Void>() {

            @Override
            public void onEntityError(Result<Void> entity) {
                isShowDialog(false);
                MessageToast.showToast("" + entity.error_msg, Toast.LENGTH_SHORT);
            }

            @Override
            public void onEntitySuccess(Result<Void> entity) {
                isShowDialog(false);
                MessageToast.showToast(
                        mContext.getResources().getString(R.string.reported),
                        Toast.LENGTH_SHORT);

            }

            @Override
            public void onException(Result<Void> e) {
                isShowDialog(false);
                MessageToast.showToast(
                        mContext.getResources().getString(R.string.network_error),
                        Toast.LENGTH_SHORT);
            }
        });

    }

    // 添加进黑名单接口
    private void taskAddBlackList(final String userId) {
        isShowDialog(true);
        // On success it broadcasts "refresh_single_lastmessage", sets friend_flag to "-5" so the
        // menu then offers revert, clears the chat room for this user and marks their messages
        // read.
        FriendApi.getInstance(mContext).addblacklist(userId,
                new ResultCallback<Void>() {

                    @Override
                    public void onEntityError(Result<Void> entity) {
                        isShowDialog(false);
                        MessageToast.showToast("" + entity.error_msg,
                                Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onEntitySuccess(Result<Void> entity) {
                        isShowDialog(false);
                        MessageToast.showToast(mContext.getResources().getString(
                                        R.string.add_friend_success),
                                Toast.LENGTH_SHORT);
                        // 刷新聊天界面
                        Intent singleIntent = new Intent("refresh_single_lastmessage");
                        sendBroadcast(singleIntent);
                        userInfoView.mUser.friend_flag = "-5";

                        // Both calls go through the database APIs with callbacks; only
                        // deleteChatRoom reacts to its result.
                        deleteChatRoom(userId);
                        updateMessageStatus(userId);

                    }

                    @Override
                    public void onException(Result<Void> e) {
                        isShowDialog(false);
                        MessageToast.showToast(
                                mContext.getResources().getString(R.string.network_error),
                                Toast.LENGTH_SHORT);
                    }
                });
    }

    // 移除黑名单

    private void taskRemoveBlacklist(String userid) {

        isShowDialog(true);

        // On success friend_flag becomes "1", so the menu then offers add_blacklist instead of
        // revert.
        FriendApi.getInstance(mContext).removeblacklist(userid, new ResultCallback<Void>() {

            @Override
            public void onException(Result<Void> e) {
                isShowDialog(false);
                // This method uses Toast.makeText directly instead of MessageToast for its error
                // messages.
                Toast.makeText(mContext, getResources().getString(R.string.network_error),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEntitySuccess(Result<Void> entity) {

                isShowDialog(false);
                MessageToast.showToast(mContext.getResources().getString(R.string.reverted),
                        Toast.LENGTH_SHORT);
                userInfoView.mUser.friend_flag = "1";
            }

            @Override
            public void onEntityError(Result<Void> err) {
                isShowDialog(false);
                Toast.makeText(mContext, "" + err.error_msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateMessageStatus(String userId) {
        // Marks messages between the signed-in user and userId from unread to read, passing 1; all
        // three callbacks are empty, so the result and any failure are ignored.
        DBSingleMessageApi.getInstance().updateStatusFromUnreadToRead(
                Users.getUserid(UserInfoFragmentActivity.this),
                userId, 1, new IDBCallback<Integer>() {

                    @Override
                    public void success(Integer callback, ICancelable... cancelables) {

                    }

                    @Override
                    public void exception(Exception e, ICancelable... cancelables) {

                    }

                    @Override
                    public void canceled() {

                    }
                });
    }

    public void deleteChatRoom(String userId) {
        Logger.d(TAG, "deleteChatRoom userId:" + userId);
        // A null userId skips the clear entirely; otherwise messages for the signed-in user and
        // userId are cleared with "1" passed as a string.
        if (null != userId) {
            DBChatRoomMessageApi.getInstance().clearChatRoomMessageForUser(
                    Users.getUserid(mContext), userId, 1 + "", new IDBCallback<Void>() {

                        @Override
                        public void success(Void callback, ICancelable... cancelables) {
                            // The "REFRESH_SINGLE_MESSAGE" broadcast is sent through runOnUiThread
                            // and only after a successful clear.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // 刷新聊天界面
                                    Intent chatRoomIntent = new Intent("REFRESH_SINGLE_MESSAGE");
                                    sendBroadcast(chatRoomIntent);
                                }
                            });

                        }

                        @Override
                        public void exception(Exception e, ICancelable... cancelables) {
                            Logger.d(TAG, "deleteChatRoom exception:");
                        }

                        @Override
                        public void canceled() {
                        }
                    });

        }
    }

    /**
     * Handles the two actions in the filter: REFRESH_FRIEND_INFO reloads the user through the
     * fragment with mUserId, and REFRESH_REVERT_FRIEND sets friend_flag to "1" only if a user is
     * already loaded.
     */
    class RefreshUI extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(REFRESH_FRIEND_INFO)) {
                userInfoView.taskGetUserInfo(false, mUserId);
            } else if (intent.getAction().equals(REFRESH_REVERT_FRIEND)) {
                if (userInfoView.mUser != null) {
                    userInfoView.mUser.friend_flag = "1";
                }
            }

        }

    }

    private void initPopwindow() {

        // Inflated with no parent because the view becomes the popup's content rather than part of
        // the activity layout.
        menuView = LayoutInflater.from(mContext).inflate(R.layout.layout_chat_menu_view, null);

        LinearLayout llChatMenuBg = (LinearLayout) menuView.findViewById(R.id.ll_chat_menu_bg);
        tv_add_friend = (TextView) menuView.findViewById(R.id.tv_single_chat);
        tvGroupChat = (TextView) menuView.findViewById(R.id.tv_group_chat);

        // The popup fills the screen; the background view set up below closes it on tap.
        popup = new PopupWindow(menuView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        popup.isFocusable();
        // Focusable so the popup receives key events such as back while it is shown.
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());

        // Restores btn_ok's normal icon on every dismissal, undoing the pressed icon set in
        // showPopu.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

                btn_ok.setImageResource(R.drawable.v2_chat_add_normal);

            }
        });

        // A tap on the menu's background area outside the items closes the popup.
        llChatMenuBg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });

        // Both menu items route into this activity's onClick, which tells them apart by view id.
        tv_add_friend.setOnClickListener(this);
        tvGroupChat.setOnClickListener(this);
    }

    private void showPopu(String friend_flag, String follow_flag) {
        // friend_flag "1" shows chat, while "-1", "-2" and "-3" show add friend; any other flag
        // leaves the label from the previous showing or the layout. follow_flag "1" shows cancel,
        // or followed for id "235494", and anything else shows add attention.
        Logger.d(TAG, "friend_flag--->" + friend_flag + "   follow_flag-->" + follow_flag);
        Resources res = getResources();

        // 已是好友
        if ("1".equals(friend_flag)) {
            tv_add_friend.setText(getString(R.string.menu_title_chat));
            Drawable img_top = res.getDrawable(R.drawable.v2_menu_chat);
            // setCompoundDrawables uses the drawable's bounds, so they are set to its minimum size
            // first or it would have no size.
            img_top.setBounds(0, 0, img_top.getMinimumWidth(),
                    img_top.getMinimumHeight());
            tv_add_friend.setCompoundDrawables(null, img_top, null, null);
        }

        // 非好友
        else if ("-1".equals(friend_flag) || "-2".equals(friend_flag) || "-3".equals(friend_flag)) {
            tv_add_friend.setText(getString(R.string.add_friend_menu));
            Drawable img_top = res.getDrawable(R.drawable.add_friend);
            img_top.setBounds(0, 0, img_top.getMinimumWidth(),
                    img_top.getMinimumHeight());
            tv_add_friend.setCompoundDrawables(null, img_top, null, null);
        }

        if ("1".equals(follow_flag)) {
            if ("235494".equals(mUser.userid)) {
                tvGroupChat.setText(getString(R.string.followed));
                Drawable img_top = res.getDrawable(R.drawable.v2_follow_xiaobian);
                img_top.setBounds(0, 0, img_top.getMinimumWidth(),
                        img_top.getMinimumHeight());
                tvGroupChat.setCompoundDrawables(null, img_top, null, null);
            } else {
                tvGroupChat.setText(getString(R.string.cancel_attention));
                Drawable img_top = res.getDrawable(R.drawable.v2_cancel_follow);
                img_top.setBounds(0, 0, img_top.getMinimumWidth(),
                        img_top.getMinimumHeight());
                tvGroupChat.setCompoundDrawables(null, img_top, null, null);
            }

        } else {
            tvGroupChat.setText(getString(R.string.add_attention));
            Drawable img_top = res.getDrawable(R.drawable.v2_add_follow);
            img_top.setBounds(0, 0, img_top.getMinimumWidth(),
                    img_top.getMinimumHeight());
            tvGroupChat.setCompoundDrawables(null, img_top, null, null);
        }

        // The popup is anchored below the title bar, and then btn_ok switches to its pressed icon
        // until onDismiss resets it.
        popup.showAsDropDown(rlTitle);
        btn_ok.setImageResource(R.drawable.v2_chat_add_press);
    }

    private void dismissPopup() {
        // Dismissing fires the popup's dismiss listener, which resets btn_ok's icon.
        popup.dismiss();
    }

}
