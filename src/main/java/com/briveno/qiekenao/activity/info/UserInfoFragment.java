/*
 * Shows one user's profile: a header with name, intro, counters, avatar, cover and app tiles, and
 * under it a paged list of that user's feeds. onCreate decides whose profile it is and sets
 * isMySelfFlag. onCreateView inflates the views through initView, which then calls initData to
 * build the adapter and start the header and first-page loads. Feed pages come from
 * taskGetUserDynamicList, keyed by the startId field (0 for the first page, otherwise the last
 * loaded feed's id); the results replace or extend mList, the one list the adapter renders.
 * IDynamicListener callbacks edit mList in place and hand it back to the adapter.
 */
package com.briveno.qiekenao.activity.info;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.QKNApp;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.bean.FaceEntity;
import com.briveno.qiekenao.ui.BaseFragment;
import com.briveno.qiekenao.activity.dynamic.DynamicDetailsPlusActivity;
import com.briveno.qiekenao.ui.common.feed.SendDynamicActivity;
import com.briveno.qiekenao.activity.tribe.AppDetailsActivity;
import com.briveno.qiekenao.adapter.DynamicPlusAdapter;
import com.briveno.qiekenao.adapter.FaceViewPagerAdapter;
import com.briveno.qiekenao.adapter.UserDynamicListAdapter;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.util.DynamicListener;
import com.briveno.qiekenao.util.DynamicUtil;
import com.briveno.qiekenao.util.FeedUtil;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qiekenao.ui.widget.SmileFacePagerView;
import com.briveno.qknbasic.api.FeedApi;
import com.briveno.qknbasic.api.UserApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.AppInfo;
import com.briveno.qknbasic.api.entity.Comment;
import com.briveno.qknbasic.api.entity.Feed;
import com.briveno.qknbasic.api.entity.LikeInfo;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qknbasic.bitmap.BitmapLoader;
import com.briveno.qiekenao.ui.widget.AutoCloseEditText;
import com.briveno.qiekenao.ui.widget.HorizontalScrollFrameLayout;
import com.briveno.qiekenao.ui.widget.ListDialog;
import com.briveno.qiekenao.ui.widget.LoadingDialog;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.widget.PinnedSectionListView;
import com.briveno.qiekenao.ui.widget.SimpleListDialog;

import common.http.entry.Result;
import common.util.Logger;

import java.util.ArrayList;
import java.util.List;
import com.briveno.qiekenao.ui.info.EditUserInfoActivity;

/**
 * Acts as the click handler for the header's info icon, avatar and send box, and receives smiley
 * picks from the four SmileFacePagerView pages. The adapter's delete-click callback is implemented
 * but left empty.
 */
public class UserInfoFragment extends BaseFragment implements View.OnClickListener, UserDynamicListAdapter.OnDeleteClickLinstener, SmileFacePagerView.SmileFaceListener {

    private static final String TAG = UserInfoFragment.class.getSimpleName();
    private PinnedSectionListView mListView;
    private ImageView ivCoverImage, ivAvatar, ivInfo;
    private ImageView btnFace;
    private TextView userName;
    private TextView introduction;
    private TextView tvLastDevice;
    private TextView tvNoMessage;
    private TextView tvHeroNum;
    private TextView tvBoleNum;
    private AutoCloseEditText et_feed;
    private Button btn_send;
    /**
     * Paging cursor for the feed list: 0 asks for the first page; otherwise it holds the last
     * loaded feed's id, parsed as an int. The request, the success handler and onRefreshComplete
     * all read this field when they run.
     */
    int startId;
    /**
     * Created once in onCreate and passed to the adapter. Every feed change is made on this list,
     * and the positions in listener callbacks are indices into it.
     */
    private List<Feed> mList;

    private DynamicPlusAdapter adapter;
    /**
     * Apps drawn as header tiles. They are filled from mUser.apps, or from the cached user after
     * the app label screen returns.
     */
    private List<AppInfo> gallerList;
    private LoadingDialog dialog;
    private ArrayList<View> mViewArrayList;
    /**
     * Last profile loaded for the header. It stays null until the cache or the network supplies
     * one, and clicks on the info icon are ignored until then.
     */
    public User mUser;
    /**
     * True when the shown profile's id matches the logged-in user's id. It is set once in onCreate
     * and switches on the owner-only parts: the send box, the "+" tile and the device line.
     */
    public boolean isMySelfFlag;
    /**
     * The broadcast actions that RefreshFriendUI checks for, in addition to "refresh_dynamic".
     */
    public static final String REFRESH_INFO = "refresh_info";
    public static final String TO_TOP = "to_top_userinfo";

    private LinearLayout mViewContent;
    private RelativeLayout mFaceContent;
    public LinearLayout mDynamicFeed;
    private EditText etSendEditText;
    private RelativeLayout layoutSendEdit;
    private LinearLayout llNoMessage;

    private RefreshFriendUI friendUi = null;

    private FaceViewPagerAdapter mFacePagerAdapter = null;
    private ViewPager vpFaceViewPager;
    IDynamicListener mIDynamicListener;
    private String hint;
    private String userId;

    /**
     * Links list gestures to loads. Pull-down reloads the header with no loading dialog and
     * reloads the first feed page. Pull-up loads the next page after the last loaded feed.
     */
    private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {

        @Override
        public void onScrollListener(int firstitem, int visibleitem, int totalitem) {

        }

        @Override
        public void onItemClickListener(View v, int position) {
            if (mList == null || mList.size() == 0) {
                return;
            }
            // skip the list's header rows
            position -= 2;
            // For example, a tap on the first feed row reports position 2, which becomes index 0
            // in mList.
            Feed mFeed = mList.get(position);
            // A forwarded feed (transid above 0) whose forwarded content is missing is not opened.
            // transid must parse as an integer here.
            if (mFeed == null || (Integer.valueOf(mFeed.transid) > 0 && mFeed.trans_info == null)) {
                return;
            }
            // 6 is the same tab type set on the adapter. Passing mIDynamicListener lets the detail
            // screen report likes, comments and deletions back into mList at this position.
            DynamicDetailsPlusActivity.actionLaunch(mContext, mFeed.feedid, 6, position, mIDynamicListener);

        }


        @Override
        public void onHeadRefresh() {
            // 下拉时刷新数据
            taskGetUserInfo(false, userId);
            onRefreshFeedList(true);
        }

        @Override
        public void onFootRefresh() {
            // 上拉时刷新数据
            onRefreshFeedList(false);
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mList = new ArrayList<Feed>();

        // An id handed over under the key "id" opens another user's profile. When no id is
        // present, the logged-in user's own id is used.
        String id = (String) QKNApp.INSTANCE.removeData("id");
        if (id != null) {
            userId = id;
        } else {
            userId = Users.getUserid(mContext);
        }

        // userId must be non-null here. This comparison fixes the owner flag for the fragment's
        // whole lifetime.
        isMySelfFlag = userId.equals(Users.getUserid(mContext));

        closeInput();
        friendUi = new RefreshFriendUI();
        IntentFilter filter = new IntentFilter();
        filter.addAction(REFRESH_INFO);
        filter.addAction(TO_TOP);
        filter.addAction("refresh_dynamic");
        filter.addAction("refresh_new_message");
        filter.addAction("TabIndex");
        // Registered here and unregistered in onDestroy.
        mContext.registerReceiver(friendUi, filter);

    }

    /**
     * Hides the soft keyboard, but only when the input method is active and the host window has a
     * focused view. mContext must be a FragmentActivity for the cast.
     */
    private void closeInput() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                mContext.INPUT_METHOD_SERVICE);

        boolean isOpen = imm.isActive();
        if (isOpen) {
            InputMethodManager inputMethodManager = (InputMethodManager) mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            View focusView = ((FragmentActivity) mContext).getCurrentFocus();
            if (focusView != null) {
                inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(TAG, "onCreateView");
        // initView assigns mView and also runs initData, so the header and feed requests start
        // while the view is being created.
        FrameLayout fragmentContainer = new HorizontalScrollFrameLayout(getContext());
        initView(inflater);
        fragmentContainer.addView(mView);
        return fragmentContainer;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate, so the receiver is live from onCreate
        // until onDestroy.
        mContext.unregisterReceiver(friendUi);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is dropped with the view, so the next isShowDialog call builds a new one.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Must run after initView has looked up every view. The adapter is attached before any load
     * starts, so replies always have a list to fill. The owner's header comes from the cache and
     * another user's header from the network; then the first page loads with startId still 0.
     */
    private void initData() {
        gallerList = new ArrayList<AppInfo>();
        mIDynamicListener = new IDynamicListener();

        adapter = new DynamicPlusAdapter(mContext, mList, mIDynamicListener);
        adapter.setTabType(6);
        mListView.setAdapter(adapter);
        // The last flag starts false. After each page, taskGetUserDynamicList sets it to true only
        // while more pages remain.
        mListView.setonRefreshListener(refreshListener, true, false);
        // gallerList is still empty at this point, so the owner sees only the "+" tile and others
        // see no tiles until a profile arrives.
        initAppContent(gallerList);

        if (isMySelfFlag) {
            layoutSendEdit.setVisibility(View.VISIBLE);
        } else {
            layoutSendEdit.setVisibility(View.GONE);
        }

        tvLastDevice.setVisibility(View.VISIBLE);
        String phone = Users.getPhone(mContext);
        // A stored phone equal to the text "null" counts as missing, and DeviceUtil.getPN() is
        // shown instead.
        if (!TextUtils.isEmpty(phone) && !phone.equals("null")) {
            tvLastDevice.setText(getString(R.string.last_device) + Users.getPhone(mContext));
        } else {
            tvLastDevice.setText(getString(R.string.last_device) + DeviceUtil.getPN());
        }

        // Whatever was set above, the device line stays visible only on the owner's own profile.
        if (isMySelfFlag) {
            tvLastDevice.setVisibility(View.VISIBLE);
        } else {
            tvLastDevice.setVisibility(View.GONE);
        }

        if (isMySelfFlag) {
            // The owner's header is drawn from the cached "data.user" object. If nothing is
            // cached, no request is made here, and the header stays empty until a pull-down or a
            // REFRESH_INFO broadcast.
            User user_ = (User) QKNApp.INSTANCE.getData("data.user");
            if (user_ != null) {
                mUser = user_;
                updateHeadView(mUser);
            }
        } else {
            taskGetUserInfo(true, userId);
        }

        taskGetUserDynamicList(false, userId, startId);

    }

    private void initAppContent(List<AppInfo> gallerList) {
        // Works on a copy, so adding the "+" marker never changes gallerList. For example, an
        // owner with two apps gets three tiles, and the last one is "+".
        final List<AppInfo> tempList = new ArrayList<AppInfo>(gallerList);
        if (isMySelfFlag) {
            AppInfo app = new AppInfo();
            app.appname = "+";
            tempList.add(app);
            mViewContent.setVisibility(View.VISIBLE);
            creatAppLabel(tempList);
        } else {
            mViewContent.setVisibility(View.VISIBLE);
            creatAppLabel(tempList);
        }

    }

    /**
     * Rebuilds every tile from scratch on each call. Each tile is 90 x 90 pixels with 10 pixels of
     * padding. The "+" marker entry shows the add drawable, and every other entry loads its
     * appicon with the default game icon as placeholder.
     */
    private void creatAppLabel(final List<AppInfo> list) {
        try {
            mViewContent.removeAllViews();

            for (int i = 0; i < list.size(); i++) {
                ImageView image = new ImageView(mContext);
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                image.setAdjustViewBounds(false);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(90, 90);
                image.setPadding(10, 10, 10, 10);
                image.setLayoutParams(param);
                final AppInfo appInfo = list.get(i);
                if (appInfo.appname != null && appInfo.appname.equals("+")) {
                    image.setImageResource(R.drawable.btn_label_add_selector);
                } else {
                    BitmapLoader.getInstance(mContext, R.drawable.default_game_icon, R.drawable.default_game_icon).loadImageView(image, appInfo.appicon);
                }
                image.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The "+" tile opens the app label screen, and only on the owner's
                        // profile. Any other tile opens that app's details screen.
                        if (appInfo.appname.equals("+")) {

                            if (isMySelfFlag) {
                                // REQUESTCODE_APP is handled in onActivityResult. The current
                                // apps are published under "appInfo" for that screen.
                                AppLabelActivity.actionLaunch(UserInfoFragment.this, mContext, AppLabelActivity.REQUESTCODE_APP);
                                if (gallerList != null) {
                                    QKNApp.INSTANCE.putData("appInfo", gallerList);
                                }
                            }
                        } else {
                            AppDetailsActivity.actionLaunch(mContext, appInfo, 1);
                        }

                    }
                });
                mViewContent.addView(image);
            }
        } catch (java.lang.OutOfMemoryError e1) {
            System.gc();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Pull-down resets the cursor to 0. Pull-up needs a non-empty mList whose last feedid is
     * numeric: for example, a last feedid of "1532" makes the next request start at 1532.
     */
    private void onRefreshFeedList(boolean onRefresh) {
        if (onRefresh) {
            startId = 0;
            taskGetUserDynamicList(true, userId, startId);

        } else {
            startId = Integer.parseInt(mList.get(mList.size() - 1).feedid);

            taskGetUserDynamicList(true, userId, startId);
        }
    }

    private void initView(LayoutInflater inflater) {

        mView = inflater.inflate(R.layout.activity_info_home, null);
        mListView = (PinnedSectionListView) mView.findViewById(R.id.mListView);

        View headView = inflater.inflate(R.layout.activity_info_home_headview, null);
        // The same header view is given to the list's own header handling and also added as a list
        // header row.
        mListView.setHeadView(headView);
        mListView.addHeaderView(headView);

        userName = (TextView) headView.findViewById(R.id.tv_info_username);
        introduction = (TextView) headView.findViewById(R.id.tv_info_introduction);
        tvLastDevice = (TextView) headView.findViewById(R.id.tv_last_device);
        tvHeroNum = (TextView) headView.findViewById(R.id.tv_hero_num);
        tvBoleNum = (TextView) headView.findViewById(R.id.tv_bole_num);

        ivCoverImage = (ImageView) headView.findViewById(R.id.iv_info_cover);
        ivAvatar = (ImageView) headView.findViewById(R.id.iv_info_avatar);
        ivAvatar.setOnClickListener(this);

        ivInfo = (ImageView) headView.findViewById(R.id.iv_info);

        // This header edit box works as a button: onClick opens the send screen, and only on the
        // owner's profile.
        etSendEditText = (EditText) headView.findViewById(R.id.et_userEdit);
        layoutSendEdit = (RelativeLayout) headView.findViewById(R.id.layout_send_edit);

        mViewContent = (LinearLayout) headView.findViewById(R.id.viewContent);

        ivInfo.setOnClickListener(this);
        etSendEditText.setOnClickListener(this);
        DeviceUtil.closeKeyboard(mContext, etSendEditText.getWindowToken());

        mDynamicFeed = (LinearLayout) mView.findViewById(R.id.ll_feed_bottom);
        // The bottom comment bar starts hidden. A back press on its input hides it again.
        mDynamicFeed.setVisibility(View.GONE);
        et_feed = (AutoCloseEditText) mView.findViewById(R.id.et_dynamic_feed);
        et_feed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });

        et_feed.setOnBackEventListener(mContext, new AutoCloseEditText.OnBackEventListener() {
            @Override
            public void onBackEvent(AutoCloseEditText editText) {
                mDynamicFeed.setVisibility(View.GONE);
                // On back, whichever of the text panel and the face pager is showing gets closed,
                // so nothing from the comment bar stays open.
                if (mFaceContent.isShown() && vpFaceViewPager.isShown()) {
                    mFaceContent.setVisibility(View.GONE);
                    vpFaceViewPager.setVisibility(View.GONE);
                } else if (mFaceContent.isShown()) {
                    mFaceContent.setVisibility(View.GONE);
                } else if (vpFaceViewPager.isShown()) {
                    vpFaceViewPager.setVisibility(View.GONE);
                }

            }
        });
        et_feed.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the input shows the text panel and closes the face pager. Returning
                // false lets the EditText still handle the touch itself.
                mFaceContent.setVisibility(View.VISIBLE);
                if (vpFaceViewPager.isShown()) {
                    vpFaceViewPager.setVisibility(View.GONE);
                }
                return false;
            }
        });
        vpFaceViewPager = (ViewPager) mView.findViewById(R.id.vp_face);
        mFaceContent = (RelativeLayout) mView.findViewById(R.id.rl_feed);
        btn_send = (Button) mView.findViewById(R.id.btn_send);
        btn_send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        btnFace = (ImageView) mView.findViewById(R.id.iv_toolbar_emoji);
        btnFace.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keyboard is closed before the face pager toggles, so the two are never shown
                // on top of each other.
                DeviceUtil.closeKeyboard(mContext, et_feed.getWindowToken());
                if (vpFaceViewPager.isShown()) {
                    vpFaceViewPager.setVisibility(View.GONE);
                } else {
                    vpFaceViewPager.setVisibility(View.VISIBLE);
                }
            }
        });

        // Four smiley pages, indexed 0 to 3. Each one reports picks back through onSelectedFace.
        SmileFacePagerView smileOneItem = new SmileFacePagerView(mContext, this, 0);
        SmileFacePagerView smileTwoItem = new SmileFacePagerView(mContext, this, 1);
        SmileFacePagerView smileThreeItem = new SmileFacePagerView(mContext, this, 2);
        SmileFacePagerView smileFourItem = new SmileFacePagerView(mContext, this, 3);
        mViewArrayList = new ArrayList<View>();
        mViewArrayList.add(smileOneItem.mView);
        mViewArrayList.add(smileTwoItem.mView);
        mViewArrayList.add(smileThreeItem.mView);
        mViewArrayList.add(smileFourItem.mView);
        mFacePagerAdapter = new FaceViewPagerAdapter(mViewArrayList);
        vpFaceViewPager.setAdapter(mFacePagerAdapter);
        vpFaceViewPager.setCurrentItem(0);

        // The empty-state footer is built once here and then added or removed by
        // showNoMessageView.
        llNoMessage = (LinearLayout) inflater.inflate(R.layout.layout_chat_no_message, null);
        tvNoMessage = (TextView) llNoMessage.findViewById(R.id.tv_no_message);
        tvNoMessage.setText(getString(R.string.has_no_dynamic));

        Drawable drawable = getResources().getDrawable(R.drawable.v2_has_no_dynamic);
        //必须设置图片大小，否则不显示
        drawable.setBounds(0, 0, 104, 104);
        tvNoMessage.setCompoundDrawables(null, drawable, null, null);
        // initData needs every view looked up above, so it runs last.
        initData();

    }

    //无信息时显示
    private void showNoMessageView(final boolean isShown) {
        // Posted to the UI thread because it is called from request callbacks, and skipped when
        // the fragment has no activity. The footer count checks keep llNoMessage from being added
        // twice: it is added only while fewer than two footers exist and removed only when exactly
        // two exist. The divider is transparent in the empty state and gray otherwise.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isShown) {
                        mListView.setDivider(mContext.getResources().getDrawable(R.drawable.divider_transparent_line));
                        if (mListView.getFooterViewsCount() < 2) {
                            mListView.addFooterView(llNoMessage);
                        }
                    } else {
                        mListView.setDivider(mContext.getResources().getDrawable(R.drawable.divider_gray_line));
                        if (mListView.getFooterViewsCount() == 2) {
                            mListView.removeFooterView(llNoMessage);
                        }
                    }
                    Logger.d(TAG, "isShown:" + isShown + "  getFooterViewsCount:" + mListView.getFooterViewsCount());
                }
            });
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUESTCODE_APP returns from the app label screen: the new apps are read from the cached
        // "data.user", and a null list leaves the tiles unchanged. 1010 reloads the feed from the
        // current startId.
        if (requestCode == AppLabelActivity.REQUESTCODE_APP) {
            User user_info = (User) QKNApp.INSTANCE.getData("data.user");
            if (user_info != null) {
                List<AppInfo> list = user_info.apps;
                if (list == null) {
                    return;
                }
                // gallerList takes the returned apps, and the tiles are redrawn from the same
                // list.
                gallerList.clear();
                gallerList.addAll(list);
                initAppContent(list);
            }
        } else if (requestCode == 1010) {
            // Reloads the feed from the current startId, with no pull indicator to close.
            taskGetUserDynamicList(false, userId, startId);
        }
    }

    @Override
    public void onClick(View v) {
        // Opens the edit screen on the owner's profile and the other-user info screen otherwise.
        // Both wait until mUser has loaded.
        switch (v.getId()) {
            case R.id.iv_info:
                if (mUser != null) {
                    if (isMySelfFlag) {
                        EditUserInfoActivity.actionLaunch(mContext, mUser, 1);
                    } else {
                        OtherInfoActivity.actionLaunch(mContext, mUser, "1");
                    }
                }
                break;
            case R.id.et_userEdit:
                if (userId.equals(Users.getUserid(mContext))) {
                    SendDynamicActivity.actionLaunch(mContext, false);
                }

                break;
            default:
                break;
        }
    }

    /**
     * isShow decides whether a loading dialog appears, and the dialog is dismissed on every
     * outcome. A success that carries data replaces mUser and redraws the header. An entity error
     * changes nothing else, and an exception shows a network-error toast.
     */
    public void taskGetUserInfo(final boolean isShow, String userId) {
        if (isShow) {
            isShowDialog(true);
        }
        UserApi.getInstance(mContext).info(userId, "", "all", new ResultCallback<User>() {
            @Override
            public void onEntityError(Result<User> entity) {
                if (isShow) {
                    isShowDialog(false);
                }
            }

            @Override
            public void onEntitySuccess(Result<User> entity) {
                if (isShow) {
                    isShowDialog(false);
                }
                if (entity.data != null) {
                    mUser = entity.data;
                    updateHeadView(mUser);
                }
            }

            @Override
            public void onException(Result<User> e) {
                if (isShow) {
                    isShowDialog(false);
                }
                Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void updateHeadView(User mUser) {

        // A memo name, when set, is shown in place of the nickname.
        if (!TextUtils.isEmpty(mUser.user_memo)) {
            userName.setText(mUser.user_memo);
        } else {
            userName.setText(mUser.nickname);
        }
        introduction.setText(mUser.intro);
        tvHeroNum.setText(mUser.herocnt + "枚");
        tvBoleNum.setText(mUser.bolecnt + "枚");
        // "1" shows the male icon and "2" the female icon. Any other value clears the icon, while
        // a null sex leaves the previous icon in place.
        if (mUser.sex != null) {
            if (mUser.sex.equals("1")) {
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.male_icon);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                userName.setCompoundDrawables(null, null, drawable, null);
            } else if (mUser.sex.equals("2")) {
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.female_icon);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                userName.setCompoundDrawables(null, null, drawable, null);
            } else {
                userName.setCompoundDrawables(null, null, null, null);
            }
        }

        // Only the first "small" is replaced; for example, ".../small/a.jpg" becomes
        // ".../big/a.jpg". The change is written into the User object itself, and on the owner's
        // profile that object is the cached "data.user".
        if (!TextUtils.isEmpty(mUser.avatar) && mUser.avatar.contains("small")) {
            mUser.avatar = mUser.avatar.replaceFirst("small", "big");
        }
        BitmapLoader.getInstance(mContext, R.drawable.default_user_icon, R.drawable.default_user_icon).loadImageView(ivAvatar, mUser.avatar);
        BitmapLoader.getInstance(mContext, R.drawable.info_view_bg, R.drawable.info_view_bg).loadImageView(ivCoverImage, mUser.cover_client);
        // Tiles are rebuilt from the user's apps. Null apps leave an empty list, so the owner sees
        // only "+". The owner's apps are also published as a new list under "appInfo".
        gallerList.clear();
        if (mUser.apps != null) {
            gallerList.addAll(mUser.apps);
            if (isMySelfFlag) {
                QKNApp.INSTANCE.putData("appInfo", new ArrayList<AppInfo>(mUser.apps));
            }
        }
        initAppContent(gallerList);
    }

    public void taskGetUserDynamicList(final boolean isRefresh, String id, final int start_id) {
        // The request starts at the startId field, so callers set that field before calling.
        // isRefresh only decides whether a pull indicator is closed when the reply arrives.
        FeedApi.getInstance(mContext).getlistbyuser(id, startId, new ResultCallback<Page<Feed>>() {
            @Override
            public void onEntityError(Result<Page<Feed>> entity) {
                onRefreshComplete(isRefresh);
                MessageToast.showToast(entity.error_msg, Toast.LENGTH_SHORT);
            }

            @Override
            public void onEntitySuccess(Result<Page<Feed>> entity) {
                onRefreshComplete(isRefresh);
                // A non-empty page hides the empty view. It replaces mList when startId is 0 and
                // is appended to mList otherwise.
                if (entity.data.list != null && entity.data.list.size() > 0) {
                    showNoMessageView(false);
                    if (startId == 0) {
                        mList.clear();
                    }
                    mList.addAll(entity.data.list);
                    adapter.setTabType(6);
                    adapter.setDataList(mList);
                    // Pull-up stays enabled only while more pages remain. For example, page 1 of 3
                    // passes true, and page 3 of 3 passes false.
                    if (entity.data.page >= entity.data.page_total) {
                        mListView.setonRefreshListener(refreshListener, true, false);
                    } else {
                        mListView.setonRefreshListener(refreshListener, true, true);
                    }
                } else if (startId == 0) {
                    // An empty first page empties the whole list and shows the empty view. An
                    // empty later page leaves the list as it is.
                    showNoMessageView(true);
                    mList.clear();
                    adapter.setTabType(6);
                    adapter.setDataList(mList);
                }
            }

            @Override
            public void onException(Result<Page<Feed>> e) {
                Logger.d(TAG, "onException");
                onRefreshComplete(isRefresh);
                Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The startId field is read when the reply arrives: 0 closes the pull-down indicator, and any
     * other value closes the pull-up indicator.
     */
    private void onRefreshComplete(boolean isRefresh) {
        if (isRefresh) {
            if (startId == 0) {
                mListView.onRefreshHeadComplete();
            } else {
                mListView.onRefreshFootComplete();
            }
        }
    }

    /**
     * Creates the dialog on first use. Nothing happens while the host activity is finishing, and
     * show or dismiss is called only when the dialog's state differs. mContext must be an Activity
     * for the cast.
     */
    private void isShowDialog(boolean isShow) {
        if (dialog == null) {
            dialog = new LoadingDialog(mContext, mContext.getResources().getString(R.string.main_loading_tips), false);
        }
        if (!((Activity) mContext).isFinishing()) {
            if (isShow) {
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            } else {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onSelectedFace(int viewPosition, int position) {
        int page = vpFaceViewPager.getCurrentItem();
        // Each smiley page holds 20 faces, so the index is page * 20 + position; for example, page
        // 2, position 5 picks face 45. The face text and its thumbnail id come from that same
        // index, and the result is inserted at the cursor.
        et_feed.getText().insert(et_feed.getSelectionStart(), FeedUtil.getSpannableString(mContext, ((FaceEntity) FeedUtil.getfacEntity(mContext).get(0)).getFaces()[page * 20 + position], FeedUtil.mThumbIds[page * 20 + position].intValue()));
    }


    /**
     * Unliking clears self_like, removes the first like entry carrying the logged-in user's id and
     * stores null once the list is empty; this path expects like_info and its list to exist.
     * Liking appends the cached user, creates a LikeInfo when none exists and sets self_like to 1.
     */
    private void setLikeAndCanLike(boolean isLike, int position) {
        if (!isLike) {
            List<User> likeUsers = mList.get(position).like_info.list;
            mList.get(position).like_info.self_like = 0;
            int k = -1;
            for (int i = 0; i < likeUsers.size(); i++) {
                if (likeUsers.get(i).userid.equals(Users.getUserid(mContext))) {
                    k = i;
                    break;
                }
            }
            if (k >= 0) {
                likeUsers.remove(k);
            }
            Logger.d(TAG, "likeUsers:" + likeUsers.size());
            if (likeUsers.size() > 0) {
                mList.get(position).like_info.list = likeUsers;
            } else {
                mList.get(position).like_info.list = null;
            }
        } else {
            if (mList.get(position).like_info != null && mList.get(position).like_info.list != null) {
                mList.get(position).like_info.list.add((User) QKNApp.INSTANCE.getData("data.user"));
            } else {
                LikeInfo likeInfo = new LikeInfo();
                List<User> likeUserList = new ArrayList<User>();
                likeUserList.add((User) QKNApp.INSTANCE.getData("data.user"));
                likeInfo.list = likeUserList;
                mList.get(position).like_info = likeInfo;
            }
            mList.get(position).like_info.self_like = 1;
        }


        adapter.setTabType(6);
        adapter.setDataList(mList);
    }

    @Override
    public void onClick(String feedId, int position) {

    }

    /**
     * Sets favorite_flag to 1 or 0 on the feed at this position, then pushes the whole list to the
     * adapter.
     */
    private void setCollectAndCancel(boolean isCollect, int position) {
        Feed f = mList.get(position);
        if (isCollect) {
            f.favorite_flag = 1;
            mList.set(position, f);
        } else {
            f.favorite_flag = 0;
            mList.set(position, f);
        }
        adapter.setTabType(6);
        adapter.setDataList(mList);
    }


    /**
     * Type 1 asks whether to delete the logged-in user's own comment, and any other type asks
     * whether to reply. Only item 0 (OK) acts. A delete goes through DynamicUtil with
     * mIDynamicListener, and a reply opens the details screen aimed at the chosen comment and its
     * author.
     */
    private void commentDialog(final int type, final int tab, final String feedId, final String cmtid, final int feedPositon, final int feedCommPosition) {

        final String[] items = {getResources().getString(R.string.ok), getResources().getString(R.string.cancel)};

        String title;
        if (type == 1) {
            title = getResources().getString(R.string.confirm_delete_comment);
        } else {
            title = getResources().getString(R.string.confirm_reply_comment);
        }
        SimpleListDialog dialog = new SimpleListDialog(mContext, title, items, new ListDialog.IOnListItemClickListener() {
            @Override
            public void onListItemClick(ListDialog dialog, int position) {
                dialog.dismiss();
                switch (position) {
                    case 0:
                        if (type == 1) {
                            DynamicUtil.deleteComment(mContext, cmtid, tab, feedPositon, feedCommPosition, mIDynamicListener);
                        } else {
                            Feed f = mList.get(feedPositon);
                            Comment c = f.cmtlist.list.get(feedCommPosition);
                            DynamicDetailsPlusActivity.actionLaunch(mContext, feedId, tab, feedPositon, c.id, c.userid, c.userinfo, mIDynamicListener);
                        }
                        break;
                }
            }
        });

        dialog.getTitleView().setText(title);
        dialog.getTitleView().setTextAppearance(mContext, R.style.Text_Gray_Slight);
        dialog.show();
    }


    /**
     * Each override runs the base behaviour first, then mirrors the result into mList and pushes
     * it to the adapter. Positions are indices into mList, not list rows.
     */
    class IDynamicListener extends DynamicListener {
        @Override
        public void favorite(int type, int position, String feedId) {
            super.favorite(type, position, feedId);
            setCollectAndCancel(true, position);
        }

        @Override
        public void cancelFavorite(int type, int position, String feedId) {
            super.cancelFavorite(type, position, feedId);
            setCollectAndCancel(false, position);
        }

        @Override
        public void like(int type, int position, String feedId) {
            super.like(type, position, feedId);
            Logger.d(TAG, "like type" + type);
            setLikeAndCanLike(true, position);

        }

        @Override
        public void cancelLike(int type, int position, String feedId) {
            super.cancelLike(type, position, feedId);
            Logger.d(TAG, "cancelLike type" + type);
            setLikeAndCanLike(false, position);
        }

        @Override
        public void trans(int type, int position, String feedId) {
            super.trans(type, position, feedId);
            MessageToast.showToast(mContext.getString(R.string.forward_success), Toast.LENGTH_SHORT);

        }

        @Override
        public void report(int type, int position, String feedId) {
            super.report(type, position, feedId);
            MessageToast.showToast(mContext.getString(R.string.reported), Toast.LENGTH_SHORT);
        }

        @Override
        public void deleteSubject(int type, int position, String feedId) {
            super.deleteSubject(type, position, feedId);
            Logger.d(TAG, "deleteSubject type" + type);
            // Removes the feed in place and notifies the adapter, since it already holds mList.
            mList.remove(position);
            adapter.setTabType(6);
            adapter.notifyDataSetChanged();

        }

        @Override
        public void deleteComment(int type, int feedPosition, int feedComPosition, String cmtId) {
            super.deleteComment(type, feedPosition, feedComPosition, cmtId);
            Logger.d(TAG, "deleteComment type" + type);
            List<Comment> mCommList = mList.get(feedPosition).cmtlist.list;
            Logger.i(TAG, "deleteComment   feedPosition---" + feedPosition + "----type---" + type + "----feedComPosition--" + feedComPosition + "--mCommList==" + mCommList);
            // The size check keeps an out-of-range index from touching the list. An emptied list
            // is stored as null, the same rule used for likes.
            if (mCommList != null && mCommList.size() > feedComPosition) {
                mCommList.remove(feedComPosition);
                if (mCommList.size() > 0) {
                    mList.get(feedPosition).cmtlist.list = mCommList;
                } else {
                    mList.get(feedPosition).cmtlist.list = null;
                }
            }
            adapter.setTabType(6);
            adapter.setDataList(mList);
        }

        @Override
        public void addCommentOrReply(int type, int position, Comment comment) {
            // The new comment goes to the front. When the feed has no comment page, one is created
            // holding just this comment, with page_total 1, total 1 and size 20.
            Page<Comment> pageComm = mList.get(position).cmtlist;
            if (pageComm != null) {
                List<Comment> commList = pageComm.list;
                if (commList == null) {
                    commList = new ArrayList<Comment>();
                }
                commList.add(0, comment);
                mList.get(position).cmtlist.list = commList;
            } else {
                pageComm = new Page<Comment>();
                List<Comment> commentList = new ArrayList<Comment>();
                commentList.add(comment);
                pageComm.list = commentList;
                pageComm.page_total = 1;
                pageComm.total = 1;
                pageComm.size = 20;
                mList.get(position).cmtlist = pageComm;
            }
            adapter.setTabType(6);
            adapter.setDataList(mList);
        }

        @Override
        public void comNickClick(String userId) {
            super.comNickClick(userId);

            // Tapping a commenter's name opens that user's profile on a new screen.
            UserInfoFragmentActivity.actionLaunch(mContext, userId);

        }

        @Override
        public void comReplNickClick(String replyUserId) {
            super.comReplNickClick(replyUserId);
            UserInfoFragmentActivity.actionLaunch(mContext, replyUserId);
        }

        @Override
        public void ComContentClick(final int type, final String feedId, final int feedPositon, final int feedCommPosition, String feedCommUserId) {
            super.ComContentClick(type, feedId, feedPositon, feedCommPosition, feedCommUserId);
            // When the commenter is the logged-in user, the delete dialog opens with that
            // comment's id; otherwise the reply dialog opens with "0" as the comment id.
            if (feedCommUserId.equals(Users.getUserid(mContext))) {
                commentDialog(1, type, feedId, mList.get(feedPositon).cmtlist.list.get(feedCommPosition).id, feedPositon, feedCommPosition);
            } else {
                commentDialog(2, type, feedId, "0", feedPositon, feedCommPosition);
            }
        }

        @Override
        public void onHotHellNumber(int type, int position, String totalComment, String feedId) {
            super.onHotHellNumber(type, position, totalComment, feedId);

            Feed feed1 = mList.get(position);
            // Stores the comment count reported by the details screen as given.
            feed1.cmtcnt = totalComment;
            mList.set(position, feed1);

            adapter.setTabType(6);
            adapter.setDataList(mList);
        }
    }


    /**
     * Only three actions are acted on. Other registered actions do nothing. REFRESH_INFO redraws
     * the header and reloads the first page only on the owner's profile when a cached user exists.
     */
    class RefreshFriendUI extends BroadcastReceiver {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            // "refresh_dynamic" reloads the first page on any profile, without a pull indicator.
            if (paramIntent.getAction().equals("refresh_dynamic")) {
                startId = 0;
                taskGetUserDynamicList(false, userId, startId);
            } else if (paramIntent.getAction().equals(REFRESH_INFO)) {
                User mUser1 = (User) QKNApp.INSTANCE.getData("data.user");
                if (isMySelfFlag && mUser1 != null) {
                    updateHeadView(mUser1);
                    startId = 0;
                    taskGetUserDynamicList(false, userId, startId);
                }
            } else if (paramIntent.getAction().equals(TO_TOP)) {
                // TO_TOP scrolls the list back to its first row.
                mListView.setSelection(0);
            }
        }
    }


}
