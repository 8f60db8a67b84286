/*
 * Shows a user's profile page: a header with avatar, cover, name and friend-relation actions,
 * above a paged list of that user's feeds. onCreate binds the views, registers a receiver for
 * refresh broadcasts and, through initView, loads the header and the first feed page. The header
 * comes from the cached app user on one's own page and from a fetch otherwise. Feed pages are
 * chained by startId, which is 0 for the first page and the last loaded feed's id afterwards; a
 * pull resets it and the list footer advances it. Feed edits made elsewhere come back through
 * IDynamicListener as mList indices. Blacklisting chains a chat purge and a read-status update
 * that ends in onBack.
 */
package com.briveno.qiekenao.ui.info;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.briveno.qiekenao.QKNApp;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.adapter.CardsAnimationAdapter;
import com.briveno.qiekenao.adapter.DynamicAdapter;
import com.briveno.qiekenao.bean.CameraEntity;
import com.briveno.qiekenao.db.api.DBChatRoomMessageApi;
import com.briveno.qiekenao.db.api.DBSingleMessageApi;
import com.briveno.qiekenao.db.api.IDBCallback;
import com.briveno.qiekenao.ui.BaseFlingBackActivity;
import com.briveno.qiekenao.ui.MainActivity;
import com.briveno.qiekenao.ui.common.chat.ChatSingleActivity;
import com.briveno.qiekenao.ui.common.photoview.ViewPagerPhoteActivity;
import com.briveno.qiekenao.ui.common.tribe.FriendsOptionActivity;
import com.briveno.qiekenao.ui.home.DynamicDetailActivity;
import com.briveno.qiekenao.ui.widget.CustomDialog;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qiekenao.ui.widget.ListDialog;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.ui.widget.SimpleListDialog;
import com.briveno.qiekenao.util.DynamicListener;
import com.briveno.qiekenao.util.FeedUtil;
import com.briveno.qiekenao.util.FileUtils;
import com.briveno.qiekenao.util.UserHelper;
import com.briveno.qknbasic.api.FriendApi;
import com.briveno.qknbasic.api.ThreadApi;
import com.briveno.qknbasic.api.UserApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Feed;
import com.briveno.qknbasic.api.entity.Games;
import com.briveno.qknbasic.api.entity.Gtags;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qknbasic.bitmap.BitmapLoader;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;

import common.http.IApiProCallback;
import common.http.entry.Result;
import common.util.ICancelable;
import common.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PersonalHomeActivity extends BaseFlingBackActivity {
    private static final String TAG = PersonalHomeActivity.class.getSimpleName();
    /**
     * Request code used by the one-argument actionLaunch; FROM_FRIENDS_MANAGE is the next value,
     * 20002.
     */
    public static final int USER_REQUEST_CODE = 20001;
    public static final int FROM_FRIENDS_MANAGE = USER_REQUEST_CODE + 1;
    /**
     * Broadcast actions handled by RefreshUI; senders must use these exact strings, along with the
     * literal "dynamic_refresh_head" registered in onCreate.
     */
    public static final String REFRESH_FRIEND_INFO = "refresh_friend_info";
    public static final String REFRESH_REVERT_FRIEND = "refresh_revert_friend";
    private static ArrayList<onRefreshUserLintener> Linteners = new ArrayList<>();
    @InjectView(R.id.ptr_layout)
    SwipeRefreshLayout mPullToRefreshLayout;
    @InjectView(R.id.mListView)
    ExpandListView mListView;
    /**
     * Empty-state view built in initNoMessage and added or removed as a list footer by
     * showNoMessageView.
     */
    private LinearLayout llNoMessage;
    private TextView tvNoMessage;
    /**
     * True when the page's userId equals the signed-in user's id; it decides own-page behavior
     * such as cover editing, tab targets and hiding the friend button.
     */
    public boolean isMySelfFlag;
    private PersonalHeadViewHolder mHeadViewHolder;
    /**
     * Profile shown in the header; null until the cached user or a fetch supplies it, which is why
     * the click handlers check it first.
     */
    public User mUser;
    private DynamicAdapter mAdapter;
    /**
     * Backing list shared with the adapter; every index passed to the set* methods refers to this
     * list.
     */
    private List<Feed> mList;
    private IDynamicListener mIDynamicListener;
    private int fromFlag;
    private SimpleListDialog photoDialog;
    public String mUserId;
    public int currentIndex;
    private PersonalHomeActivity.RefreshUI refreshUi = null;
    /***
     * 获取好友关系状态类型
     */
    private int mFriendFlag;
    /**
     * Passed to the adapter each time its data is set.
     */
    public int mTabType = 4;

    /**
     * The context must be an Activity, since it is cast for startActivityForResult; the caller
     * later gets the result that onBack sets.
     */
    public static void actionLaunch(Context context, String userId) {
        Intent i = new Intent(context, PersonalHomeActivity.class);
        i.putExtra("userId", userId);
        ((Activity) context).startActivityForResult(i, USER_REQUEST_CODE);
    }

    /**
     * Same launch with a caller-chosen request code plus a fromFlag extra, which initView reads
     * with a default of 0.
     */
    public static void actionLaunch(Context context, int fromFlag, String userId, int FOLLOW_GAME_REQUESTCODE) {
        Intent i = new Intent(context, PersonalHomeActivity.class);
        i.putExtra("userId", userId);
        i.putExtra("fromFlag", fromFlag);
        ((Activity) context).startActivityForResult(i, FOLLOW_GAME_REQUESTCODE);
    }

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_home);
        // Injection must come before initView, which uses mListView and mPullToRefreshLayout.
        ButterKnife.inject(this);
        refreshUi = new RefreshUI();
        IntentFilter filter = new IntentFilter();
        filter.addAction(REFRESH_FRIEND_INFO);
        filter.addAction(REFRESH_REVERT_FRIEND);
        filter.addAction("dynamic_refresh_head");
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(refreshUi, filter);
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        // The userId extra is required: a missing extra leaves mUserId null and the equals call
        // below throws.
        mUserId = intent.getStringExtra("userId");
        fromFlag = intent.getIntExtra("fromFlag", 0);
        isMySelfFlag = mUserId.equals(UserHelper.mUser.userid);
        Logger.d(TAG, "userId" + mUserId);
        initTitleView();
        // initListView must run after mUserId and isMySelfFlag are set, because it picks the
        // header source and the adapter mode from them.
        initListView();
        initNoMessage();
    }

    private void initNoMessage() {
        llNoMessage = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_chat_no_message, null);
        tvNoMessage = (TextView) llNoMessage.findViewById(R.id.tv_no_message);
        tvNoMessage.setText(this.getString(R.string.has_no_dynamic));
        Drawable drawable = getResources().getDrawable(R.drawable.v2_has_no_dynamic);
        // The drawable gets fixed 104-by-104 pixel bounds, since setCompoundDrawables draws with
        // the bounds already set on the drawable.
        drawable.setBounds(0, 0, 52 * 2, 52 * 2);
        tvNoMessage.setCompoundDrawables(null, drawable, null, null);
        llNoMessage.setClickable(true);
    }

    private void initListView() {
        mHeadViewHolder = new PersonalHeadViewHolder(mContext);
        // The header is added before setAdapter, so it occupies list position 0 above the feed
        // rows.
        mListView.addHeaderView(mHeadViewHolder.view);
        mHeadViewHolder.btnBack.setOnClickListener(mOnClickListener);
        mHeadViewHolder.btnOption.setOnClickListener(mOnClickListener);
        mHeadViewHolder.tvTabFriends.setOnClickListener(mOnClickListener);
        mHeadViewHolder.tvTabFollow.setOnClickListener(mOnClickListener);
        mHeadViewHolder.tvTabTribe.setOnClickListener(mOnClickListener);
        mHeadViewHolder.tvTabInfo.setOnClickListener(mOnClickListener);
        mHeadViewHolder.tvHeadOption.setOnClickListener(mOnClickListener);
        mHeadViewHolder.ivAvatar.setOnClickListener(mOnClickListener);
        mHeadViewHolder.rlTitleBg.setOnClickListener(mOnClickListener);
        // On one's own page the header comes from the app's cached user with no request; if that
        // cache is empty the header stays blank until a pull-to-refresh fetches the profile.
        if (isMySelfFlag) {
            User user_ = (User) QKNApp.INSTANCE.getData("data.user");
            if (user_ != null) {
                mUser = user_;
                updateHeadView(mUser);
            }
        } else {
            taskGetUserInfo(mUserId);
        }
        mPullToRefreshLayout.setColorScheme(R.color.Pull_Purple, R.color.Pull_Blue, R.color.Pull_Green,
                R.color.Pull_Yellow);
        mPullToRefreshLayout.setOnRefreshListener(onPullRefreshListener);
        mList = new ArrayList<Feed>();
        mIDynamicListener = new IDynamicListener();
        // The third argument is true only when viewing someone else's page.
        mAdapter = new DynamicAdapter(mContext, mList, !isMySelfFlag, mIDynamicListener);
        mAdapter.setTabType(mTabType);
        AnimationAdapter animationAdapter = new CardsAnimationAdapter(mAdapter);
        animationAdapter.setAbsListView(mListView);
        mListView.setAdapter(animationAdapter);
        mListView.setDivider(null);
        // Footer loading starts disabled and is switched on only once a loaded page reports more
        // pages.
        mListView.setonRefreshListener(refreshListener, false, false);
        mPullToRefreshLayout.setRefreshing(true);
        // startId still holds its default of 0 here, so this loads the first page and a non-empty
        // result replaces the list.
        taskGetUserDynamicList(true, mUserId, startId);
    }

    private void initTitleView() {
    }

    /**
     * Called after each profile load or flag change; it refreshes mFriendFlag first, and
     * updateStateOption at the end depends on that new value.
     */
    private void updateHeadView(User user) {
        // Integer.valueOf throws NumberFormatException for a null or non-numeric friend_flag,
        // which stops the header update here.
        mFriendFlag = Integer.valueOf(user.friend_flag);
        // A non-empty memo name takes precedence over the nickname.
        if (!TextUtils.isEmpty(user.user_memo)) {
            mHeadViewHolder.tvUserName.setText(user.user_memo);
        } else {
            mHeadViewHolder.tvUserName.setText(user.nickname);
        }
        mHeadViewHolder.introduction.setText(user.intro);
        // Sex "1" shows the male icon, "2" the female icon, and any other value clears the icon; a
        // null sex leaves whatever icon was set before.
        if (user.sex != null) {
            if (user.sex.equals("1")) {
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.male_icon);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mHeadViewHolder.tvUserName.setCompoundDrawables(null, null, drawable, null);
            } else if (user.sex.equals("2")) {
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.female_icon);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mHeadViewHolder.tvUserName.setCompoundDrawables(null, null, drawable, null);
            } else {
                mHeadViewHolder.tvUserName.setCompoundDrawables(null, null, null, null);
            }
        }

        // Only the first "small" in the avatar URL becomes "big", and the change is written back
        // into the user object, so later reads of mUser.avatar see the big URL.
        if (!TextUtils.isEmpty(user.avatar) && user.avatar.contains("small")) {
            user.avatar = user.avatar.replaceFirst("small", "big");
        }
        BitmapLoader.getInstance(mContext, R.drawable.default_user_icon_big, R.drawable.default_user_icon_big).loadImageView(
                mHeadViewHolder.ivAvatar, user.avatar);
        // The cover is loaded as the header background, with info_view_bg passed for both fallback
        // drawables.
        BitmapLoader.getInstance(mContext).loadView(
                mHeadViewHolder.rlTitleBg, user.cover_client,
                R.drawable.info_view_bg, R.drawable.info_view_bg);
        updateStateOption(user);
    }

    private void updateStateOption(User user) {
        // Own page hides the button; otherwise a positive flag such as 1 shows chat, and zero or
        // any negative flag shows add friend.
        if (isMySelfFlag) {
            mHeadViewHolder.tvHeadOption.setVisibility(View.GONE);
        } else {
            mHeadViewHolder.tvHeadOption.setVisibility(View.VISIBLE);
            if (mFriendFlag > 0) {
                mHeadViewHolder.tvHeadOption.setText(getString(R.string.chat));
            } else {
                mHeadViewHolder.tvHeadOption.setText(getString(R.string.add_friend_menu));
            }
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    onBack();
                    break;
                case R.id.btn_option:
                    if (mUser != null) {
                        Logger.d(TAG, "mUser:" + mUser);
                        // The labels built per flag must stay in the same order as the position
                        // switch below. For -4 and any other flag the order is home, cancel. For
                        // -1 it is report, home, cancel. For 1 it is blacklist, report, home,
                        // cancel. A cancel entry has no case, so it only dismisses.
                        String[] items = new String[]{getString(R.string.back_home), getString(R.string.cancel)};
                        switch (mFriendFlag) {
                            case -4:
                                items = new String[]{getString(R.string.back_home), getString(R.string.cancel)};
                                break;
                            case -1:
                                items = new String[]{
                                        getString(R.string.report_user),
                                        getString(R.string.back_home), getString(R.string.cancel)};
                                break;
                            case 1:
                                items = new String[]{
                                        getString(R.string.add_blacklist),
                                        getString(R.string.report_user), getString(R.string.back_home),
                                        getString(R.string.cancel)};
                                break;
                            default:
                                break;
                        }
                        SimpleListDialog dialog = new SimpleListDialog(mContext, getString(R.string.select_options), items, new ListDialog.IOnListItemClickListener() {
                            @Override
                            public void onListItemClick(ListDialog dialog, int position) {
                                dialog.dismiss();
                                // The position is mapped back through the same flag. For example,
                                // with flag -1 position 0 reports; with flag 1 position 0
                                // blacklists; with flag -4 or any unlisted flag position 0 goes
                                // home.
                                switch (position) {
                                    case 0:
                                        switch (mFriendFlag) {
                                            case -1:
                                                reportDialog();
                                                break;
                                            case 1:
                                                taskAddBlackList(mUserId);
                                                break;
                                            case -4:
                                            default:
                                                goHomeActivity();
                                                break;
                                        }
                                        break;
                                    case 1:
                                        switch (mFriendFlag) {
                                            case -1:
                                                goHomeActivity();
                                                break;
                                            case 1:
                                                reportDialog();
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    case 2:
                                        switch (mFriendFlag) {
                                            case 1:
                                                goHomeActivity();
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        dialog.getTitleView().setText(R.string.select_options);
                        dialog.getTitleView().setTextAppearance(mContext, R.style.Text_Gray_Slight);
                        dialog.show();
                    }
                    break;
                case R.id.rl_info_view_bg:
                    // Cover editing is offered only on one's own page; the photo dialog is built
                    // on the first tap and reused afterwards.
                    if (isMySelfFlag) {
                        if (photoDialog == null) {
                            showPhotoDialog();
                        } else {
                            photoDialog.show();
                        }
                    }
                    break;
                case R.id.iv_info_avatar:
                    if (mUser != null && !TextUtils.isEmpty(mUser.avatar)) {
                        // This replaces every "small" in the URL, not only the first, and the
                        // single-image list opens at index 0.
                        String url = mUser.avatar.replace("small", "big");
                        ArrayList<String> list = new ArrayList<String>();
                        list.add(url);
                        ViewPagerPhoteActivity.actionLaunch(mContext, list, "", 0, 2);
                    }
                    break;
                case R.id.tv_head_option:
                    if (mUser != null) {
                        // A positive flag opens the chat; otherwise the friend-request flow opens
                        // for mUserId.
                        if (mFriendFlag > 0) {
                            ChatSingleActivity.actionLaunch(mContext, mUser, 0);
                        } else {
                            FriendValidateInfoActivtiy.actionLaunch(mContext, mUserId);
                        }
                    }
                    break;
                case R.id.tv_tab_friends:
                    // Own page opens friend selection; another user's page opens that user's
                    // friends with option 1, while the tribe tab below uses option 2.
                    if (isMySelfFlag) {
                        SelectFriendActivity.actionLaunch(mContext, 0);
                    } else {
                        FriendsOptionActivity.actionLaunch(mContext, mUserId, 1);
                    }
                    break;
                case R.id.tv_tab_follow:
                    MineFollowActivity.actionLaunch(mContext, mUserId);
                    break;
                case R.id.tv_tab_tribe:
                    FriendsOptionActivity.actionLaunch(mContext, mUserId, 2);
                    break;
                case R.id.tv_tab_info:
                    if (mUser != null) {
                        // Own page opens the user-info editor and another user's page the details
                        // screen; both need mUser loaded.
                        if (isMySelfFlag) {
                            EditUserInfoActivity.actionLaunch(mContext, mUser, 1);
                        } else {
                            DetailsInfoActivity.actionLaunch(mContext, mUser, "1");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private SwipeRefreshLayout.OnRefreshListener onPullRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A pull reloads both the first feed page and the profile, so header changes show up
            // as well.
            onRefreshFeedList(true);
            taskGetUserInfo(mUserId);
        }
    };

    public void showPhotoDialog() {
        // Position 0 opens the camera, 1 the picker, and 2 (cancel) only dismisses.
        String[] items = {getString(R.string.choose_photo_pic_tip), getString(R.string.choose_photo_location_tip),
                getString(R.string.cancel)};
        photoDialog = new SimpleListDialog(mContext, getString(R.string.choose_operator), items,
                new ListDialog.IOnListItemClickListener() {
                    @Override
                    public void onListItemClick(ListDialog dialog, int position) {
                        dialog.dismiss();
                        if (position == 0) {
                            FeedUtil.sendCamera(mContext);
                        } else if (position == 1) {
                            FeedUtil.sendPick(mContext);
                        }
                    }
                });
        photoDialog.show();
    }

    /**
     * 0 means the first page; otherwise it holds the id of the last loaded feed and serves as the
     * paging cursor. The load callbacks read this field, not their start_id argument.
     */
    public int startId;

    /**
     * 刷新列表：onRefresh 为 true 时从头加载，否则从最后一条之后继续加载
     */
    private void onRefreshFeedList(boolean onRefresh) {
        // Example: with a last feed id of 812, a footer load sends 812, while a pull sends 0. The
        // else branch needs a non-empty mList, since get(size - 1) throws on empty; footer loading
        // is only enabled after a non-empty page.
        if (onRefresh) {
            startId = 0;
            taskGetUserDynamicList(true, mUserId, startId);
        } else {
            startId = mList.get(mList.size() - 1).id;
            taskGetUserDynamicList(true, mUserId, startId);
        }
    }

    public void taskGetUserDynamicList(final boolean isRefresh, String id, int start_id) {
        // Requests page size "20" of the "user" feed for this id; the id must parse as an integer,
        // or Integer.valueOf throws before any request is made.
        ThreadApi.getInstance(mContext).getGameDyList("user", -1, -1, "20", null, Integer.valueOf(id), start_id, 0, new ResultCallback<Page<Feed>>() {
            @Override
            public void onEntityError(Result<Page<Feed>> entity) {
                // Each outcome first stops the active indicator, so no failure leaves it spinning.
                onRefreshComplete(isRefresh);
                MessageToast.showToast(entity.error_msg, Toast.LENGTH_SHORT);
            }

            @Override
            public void onEntitySuccess(Result<Page<Feed>> entity) {
                onRefreshComplete(isRefresh);
                // A non-empty page hides the empty view, replaces the list when it is the first
                // page, and appends otherwise.
                if (entity.data.list != null && entity.data.list.size() > 0) {
                    showNoMessageView(false);
                    if (startId == 0) {
                        mList.clear();
                    }
                    mList.addAll(entity.data.list);
                    mAdapter.setTabType(mTabType);
                    mAdapter.setDataList(mList);
                    // Example: page 2 of 3 enables footer loading; page 3 of 3, or any page past
                    // the total, disables it.
                    if (entity.data.page >= entity.data.page_total) {
                        Logger.d(TAG, " refreshListener false");
                        mListView.setonRefreshListener(refreshListener, false, false);
                    } else {
                        Logger.d(TAG, "refreshListener true");
                        mListView.setonRefreshListener(refreshListener, false, true);
                    }
                } else if (startId == 0) {
                    // An empty first page clears the list and shows the empty view.
                    showNoMessageView(true);
                    mList.clear();
                    mAdapter.setTabType(mTabType);
                    mAdapter.setDataList(mList);
                } else {
                    // An empty later page only disables footer loading and keeps the feeds already
                    // loaded.
                    mListView.setonRefreshListener(refreshListener, false, false);
                }
            }

            @Override
            public void onException(Result<Page<Feed>> e) {
                onRefreshComplete(isRefresh);
                Toast.makeText(mContext, mContext.getResources().getString(
                        R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void onRefreshComplete(boolean isRefresh) {
        // Every caller shown passes true; startId picks which indicator to stop: the swipe spinner
        // for the first page, or the list footer for later pages.
        if (isRefresh) {
            if (startId == 0) {
                mPullToRefreshLayout.setRefreshing(false);
            } else {
                mListView.onRefreshFootComplete();
            }
        }
    }

    private CustomDialog customDialog;

    private void showTipDialog(String content, final String type) {
        // The dialog and its click listener are built only on the first call, so the type captured
        // then stays for later calls; later calls change only the content text.
        if (customDialog == null) {
            customDialog = new CustomDialog(mContext, getString(R.string.prompt_dialog_title), "",
                    false, new CustomDialog.IOnClickLinstener() {
                @Override
                public void onClick(Dialog dialog, int position) {
                    dialog.dismiss();
                    switch (position) {
                        case 0:
                            // Confirm closes the page unless type is "0"; both callers pass "1",
                            // so confirming finishes the activity.
                            if (!"0".equals(type)) finish();
                            break;
                    }
                }
            });
        }
        customDialog.setCustomContent(content);
    }

    /**
     * Entity errors are ignored; a successful fetch replaces mUser and redraws the header.
     */
    public void taskGetUserInfo(String userId) {
        UserApi.getInstance(mContext).info(userId, "", "all",
                new ResultCallback<User>() {
                    @Override
                    public void onEntityError(Result<User> entity) {
                    }

                    @Override
                    public void onEntitySuccess(Result<User> entity) {
                        if (entity.data != null) {
                            mUser = entity.data;
                            updateHeadView(mUser);
                            // Flag -5 or -6 blocks the page with a dialog whose negative button is
                            // hidden, so its only action, confirm, finishes the activity.
                            if ("-5".equals(mUser.friend_flag)) {
                                showTipDialog(getString(R.string.black_list_content), "1");
                                customDialog.setNegativeBtnGONE();
                                customDialog.show();
                            }else if ("-6".equals(mUser.friend_flag)){
                                showTipDialog(getString(R.string.black_list_tip), "1");
                                customDialog.setNegativeBtnGONE();
                                customDialog.show();
                            }
                        }
                    }

                    @Override
                    public void onException(Result<User> e) {
                        // A network failure only shows a toast; the header keeps its previous
                        // contents.
                        Toast.makeText(mContext, mContext.getResources().getString(
                                R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {

        @Override
        public void onScrollListener(int firstitem, int visibleitem, int totalitem) {
        }

        @Override
        public void onItemClickListener(View v, int position) {
            // Maps a list position to an mList index. With one header and one footer view,
            // position 3 gives 3 - 2 + 1 = 2; indices at or past the list size are ignored.
            int newPosition = (position - (mListView.getHeaderViewsCount() + mListView.getFooterViewsCount())) + 1;
            if (mList.size() > newPosition) {
                Feed feed = mList.get(newPosition);
                DynamicDetailActivity.actionLaunch(mContext, feed, newPosition, mIDynamicListener);
            }

        }

        @Override
        public void onHeadRefresh() {

        }

        @Override
        public void onFootRefresh() {
            // The footer pull loads the page after the last loaded feed.
            onRefreshFeedList(false);
        }
    };

    /**
     * Handles the three actions registered in onCreate; a receiver registered without a handler
     * runs on the main thread, so it may touch views directly.
     */
    class RefreshUI extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Refetches the profile, which also re-runs the -5 and -6 blocking checks.
            if (intent.getAction().equals(REFRESH_FRIEND_INFO)) {
                taskGetUserInfo(mUserId);
            } else if (intent.getAction().equals(REFRESH_REVERT_FRIEND)) {
                // Only a loaded -5 user (a blacklisted friend) is the one restored; the header is
                // refreshed with the new flag.
                if (mUser != null && "-5".equals(mUser.friend_flag)) {
                    mUser.friend_flag = "1";
                    updateHeadView(mUser);
                }
            } else if (intent.getAction().equals("dynamic_refresh_head")) {
                // The cached app user replaces mUser, so this action only applies on the user's
                // own page.
                User cached = (User) QKNApp.INSTANCE.getData("data.user");
                if (isMySelfFlag && cached != null) {
                    mUser = cached;
                    updateHeadView(mUser);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDestroy");
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(refreshUi);
    }

    /**
     * Used by reportDialog: position 0 sends the report, and any other position only dismisses.
     */
    CustomDialog.IOnClickLinstener onClickLinstener = new CustomDialog.IOnClickLinstener() {

        @Override
        public void onClick(Dialog dialog, int position) {
            dialog.dismiss();
            if (position == 0) {
                taskReportUser(mUserId);
            }
        }
    };

    private void taskReportUser(String userId) {
        // The progress dialog is shown for the request and hidden on every outcome.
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
                MessageToast.showToast(mContext.getResources().getString(R.string.reported), Toast.LENGTH_SHORT);
            }

            @Override
            public void onException(Result<Void> e) {
                isShowDialog(false);
                MessageToast.showToast(mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
            }
        });

    }

    /**
     * Reached only from the option menu with flag 1; errors only toast and leave the page open.
     */
    private void taskAddBlackList(final String userId) {
        isShowDialog(true);
        FriendApi.getInstance(mContext).addblacklist(userId, new ResultCallback<Void>() {

            @Override
            public void onEntitySuccess(Result<Void> entity) {
                // Marks the result, so the caller receives isRefresh true when this page finishes.
                isRefresh = true;
                isShowDialog(false);
                MessageToast.showToast(
                        mContext.getResources().getString(R.string.add_friend_success), Toast.LENGTH_SHORT);
                Intent dynamicIntent = new Intent("refresh_dynamic_list");
                dynamicIntent.putExtra("type", "1");
                sendBroadcast(dynamicIntent);
                // Only mUser's flag changes here; deleteChatRoom then clears the chat and its read
                // status, a chain that ends by finishing the page.
                mUser.friend_flag = "-5";
                deleteChatRoom(userId);
            }

            @Override
            public void onException(Result<Void> e) {
                isShowDialog(false);
                MessageToast.showToast(mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
            }

            @Override
            public void onEntityError(Result<Void> entity) {
                isShowDialog(false);
                MessageToast.showToast("" + entity.error_msg, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Each set* method edits the feed at an mList index and resets the adapter data so the row
     * redraws; an out-of-range index throws.
     */
    private void setAddGood(int feedPosition) {
        mList.get(feedPosition).good_flag = 1;
        mAdapter.setDataList(mList);
    }


    private void setTop(int feedPosition, int top_flag) {
        Feed feed = mList.get(feedPosition);
        feed.top_flag = top_flag;
        mAdapter.setDataList(mList);
    }

    private void setDelDy(int feedPosition) {
        // Removing shifts every later feed down by one index.
        mList.remove(feedPosition);
        mAdapter.setDataList(mList);
    }

    private void setFavorite(int feedPosition, int favorite_flag) {
        Feed feed = mList.get(feedPosition);
        feed.favorite_flag = favorite_flag;
        mAdapter.setDataList(mList);
    }

    /**
     * Example: likecnt 5 becomes 6 for flag 1 and 4 for flag -1; any flag other than -1 counts as
     * a like.
     */
    private void setLike(int feedPosition, int like_flag) {
        Feed feed = mList.get(feedPosition);
        feed.like_flag = like_flag;
        if (like_flag == -1) {
            feed.likecnt--;
        } else {
            feed.likecnt++;
        }
        mAdapter.setDataList(mList);
    }

    private void setBrowseCount(int feedPosition) {
        Feed feed = mList.get(feedPosition);
        feed.viewcnt++;
        mAdapter.setDataList(mList);
    }

    private void setFeedComSequence(int feedPosition, int order) {
        Feed feed = mList.get(feedPosition);
        feed.order = order;
        mAdapter.setDataList(mList);
    }

    private void setReplyCount(int feedPosition) {
        Feed feed = mList.get(feedPosition);
        feed.replycnt++;
        mAdapter.setDataList(mList);
    }

    private void showNoMessageView(boolean isShown) {
        if (isShown) {
            // Adding happens only below two footers, and removal only at exactly two, so repeated
            // calls with the same value neither add nor remove the view twice.
            if (mListView.getFooterViewsCount() < 2) {
                mListView.addFooterView(llNoMessage);
            }
        } else {
            if (mListView.getFooterViewsCount() == 2) {
                mListView.removeFooterView(llNoMessage);
            }
        }
        Logger.d(TAG, "isShown:" + isShown + "  getFooterViewsCount:" + mListView.getFooterViewsCount());
    }

    /**
     * Given to the adapter and to DynamicDetailActivity. Each callback forwards an mList index to
     * the matching set* method, using 1 and 0 for top and 1 and -1 for favorite and like.
     */
    class IDynamicListener extends DynamicListener {
        @Override
        public void addGood(int feedPosition) {
            setAddGood(feedPosition);
        }

        @Override
        public void addTop(int feedPosition) {
            setTop(feedPosition, 1);
        }

        @Override
        public void deltop(int feedPosition) {
            setTop(feedPosition, 0);
        }

        @Override
        public void delDy(int feedPosition) {
            setDelDy(feedPosition);
        }

        @Override
        public void addFavorite(int feedPosition) {
            setFavorite(feedPosition, 1);
        }

        @Override
        public void delFavorite(int feedPosition) {
            setFavorite(feedPosition, -1);
        }

        @Override
        public void addLike(int feedPosition) {
            setLike(feedPosition, 1);
        }

        @Override
        public void delLike(int feedPosition) {
            setLike(feedPosition, -1);
        }

        @Override
        public void browseCount(int feedPosition) {
            setBrowseCount(feedPosition);
        }

        @Override
        public void feedComSequence(int feedPosition, int order) {
            setFeedComSequence(feedPosition, order);
        }

        @Override
        public void replyCount(int feedPosition) {
            setReplyCount(feedPosition);
        }
    }

    public interface onRefreshUserLintener {
        void onRefresh(List<Games> games, List<Gtags> gtags);
    }

    private void taskRemoveBlacklist(String userid) {
        isShowDialog(true);
        FriendApi.getInstance(mContext).removeblacklist(userid, new ResultCallback<Void>() {

            @Override
            public void onException(Result<Void> e) {
                isShowDialog(false);
                Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEntitySuccess(Result<Void> entity) {
                isShowDialog(false);
                MessageToast.showToast(mContext.getResources().getString(R.string.reverted), Toast.LENGTH_SHORT);
                mUser.friend_flag = "1";
            }

            @Override
            public void onEntityError(Result<Void> errObj) {
                isShowDialog(false);
                Toast.makeText(mContext, "" + errObj.error_msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void goHomeActivity() {
        Logger.d(TAG, "launch 回首页   ");
        MainActivity.launch(mContext, 0);
    }

    private void reportDialog() {
        // After showing, the window is set to the screen width minus 60 pixels; on a
        // 1080-pixel-wide screen that is 1020.
        CustomDialog dialog = new CustomDialog(mContext, getResources().getString(R.string.re_report_user), mContext.getResources().getString(R.string.report_content), false, onClickLinstener);
        dialog.show();
        int width = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
        dialog.getWindow().setLayout(width - 60, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Marks this user's unread single messages as read, then calls onBack whether the update
     * succeeds, fails or is canceled.
     */
    private void updateMessageStatus(String userId) {
        DBSingleMessageApi.getInstance().updateStatusFromUnreadToRead(UserHelper.mUser.userid, userId, 1, new IDBCallback.SimpleDBCallback<Integer>() {
            @Override
            public void onException(Exception e, ICancelable... cancelables) {
                super.onException(e, cancelables);
                onBack();
            }

            @Override
            public void onCanceled() {
                super.onCanceled();
                onBack();
            }

            @Override
            public void onSuccess(Integer callback, ICancelable... cancelables) {
                super.onSuccess(callback, cancelables);
                onBack();
            }
        });
    }

    /**
     * Clears the chat-room messages with this user. Only success broadcasts
     * refresh_single_message, switching to the UI thread first, but every outcome continues to
     * updateMessageStatus.
     */
    private void deleteChatRoom(String userId) {
        Logger.d(TAG, "deleteChatRoom userId:" + userId);
        // A null id skips the purge, so nothing after it runs and the page stays open.
        if (userId != null) {
            DBChatRoomMessageApi.getInstance().clearChatRoomMessageForUser(UserHelper.mUser.userid, userId, "1", new IDBCallback<Void>() {
                @Override
                public void exception(Exception error, ICancelable... cancelables) {
                    Logger.d(TAG, "deleteChatRoom exception:");
                    updateMessageStatus(mUserId);
                }

                @Override
                public void canceled() {
                    updateMessageStatus(mUserId);
                }

                @Override
                public void success(Void callback, ICancelable... cancelables) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent singleIntent = new Intent("refresh_single_message");
                            sendBroadcast(singleIntent);
                            updateMessageStatus(mUserId);
                        }
                    });
                }
            });
        }
    }

    /**
     * Uploads the chosen file as the cover with type 1. On success the header shows the local
     * file, and the cached app user takes the server's cover value.
     */
    private void taskEditUserInfo(final String path) {
        UserApi.ParamEdit param = new UserApi.ParamEdit();
        param.cover_client = new File(path);
        param.type = 1;
        // The progress dialog hides on success and on error; upload progress is not shown.
        isShowDialog(true);
        UserApi.getInstance(mContext).edit(param, new IApiProCallback<User>() {
            @Override
            public void onSuccess(Result<User> obj) {
                isShowDialog(false);
                BitmapLoader.getInstance(mContext).loadView(mHeadViewHolder.rlTitleBg, path, R.drawable.info_view_bg, R.drawable.info_view_bg);
                // This local mUser shadows the field and holds the cached app user, which is
                // written back after its cover changes.
                User mUser = (User) QKNApp.INSTANCE.getData("data.user");
                mUser.cover_client = obj.data.cover_client;
                QKNApp.INSTANCE.putData("data.user", mUser);
            }

            @Override
            public void onError(Result<User> err) {
                isShowDialog(false);
                Toast.makeText(mContext, "" + err.error_msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {

            }
        });
    }

    /**
     * Latest image path being prepared for upload by onActivityResult.
     */
    private String imagePath = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only RESULT_OK results are processed; the camera entity is read from FeedUtil before
        // either branch runs.
        if (resultCode == Activity.RESULT_OK) {
            CameraEntity cameraEntity = FeedUtil.getCameraEntity();
            // A camera shot is resized. When resizing returns a path, the original is deleted and
            // the resized copy uploaded; an empty path uploads nothing.
            if (requestCode == FeedUtil.PHOTOHRAPH) {
                try {
                    imagePath = cameraEntity.getCameraPath();
                    String imagePathTemp = FeedUtil.getResizeImage(mContext, imagePath);
                    if (!TextUtils.isEmpty(imagePathTemp)) {
                        FileUtils.delFile(imagePath);
                        imagePath = imagePathTemp;
                        taskEditUserInfo(imagePath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A cropped image is resized and uploaded. Any exception in either branch is only
            // printed, and nothing is uploaded.
            if (requestCode == FeedUtil.PHOTOZOOM) {
                try {
                    imagePath = FeedUtil.getCropImageTruePath(this, data);
                    imagePath = FeedUtil.getResizeImage(mContext, imagePath);
                    taskEditUserInfo(imagePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // Back dismisses any open tip dialog and leaves through onBack, so the caller still gets a
        // result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (customDialog != null && customDialog.isShowing()) {
                customDialog.dismiss();
            }
            onBack();
            ret = false;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Sent to the caller by onBack; it is set true only after a successful blacklist.
     */
    public boolean isRefresh;

    private void onBack() {
        // The result code is always RESULT_OK; callers tell changes apart by the isRefresh extra.
        Intent intent = new Intent();
        intent.putExtra("isRefresh", isRefresh);
        setResult(RESULT_OK, intent);
        finish();
    }

    public static void addOnRefreshUserLintener(onRefreshUserLintener listener) {
        Linteners.add(listener);
    }
}
