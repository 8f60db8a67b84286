package com.briveno.qiekenao.activity.dynamic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragment;
import com.briveno.qiekenao.activity.SlidingFragment;
import com.briveno.qiekenao.activity.info.UserInfoFragmentActivity;
import com.briveno.qiekenao.adapter.DynamicListAdapter;
import com.briveno.qiekenao.adapter.DynamicPlusAdapter;
import com.briveno.qiekenao.adapter.FaceViewPagerAdapter;
import com.briveno.qiekenao.Constants;
import com.briveno.qiekenao.db.api.IDBCallback;
import com.briveno.qiekenao.db.api.NormalPushMessageApi;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.util.DynamicListener;
import com.briveno.qiekenao.bean.FaceEntity;
import com.briveno.qiekenao.util.FeedUtil;
import com.briveno.qiekenao.util.StringUtil;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.view.DynamicTitle;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qiekenao.ui.widget.SmileFacePagerView;
import com.briveno.qknbasic.api.FeedApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Comment;
import com.briveno.qknbasic.api.entity.Feed;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qknbasic.bitmap.BitmapLoader;
import com.briveno.qiekenao.ui.widget.AutoCloseEditText;
import com.briveno.qiekenao.ui.widget.GroupFragmentStatePagerAdapter;
import com.briveno.qiekenao.ui.widget.GroupPagerTab;
import com.briveno.qiekenao.ui.widget.LoadingDialog;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.ui.widget.SimpleListDialog;

import common.database.xmpp.xpush.DBNormalPushMessage;
import common.http.entry.Result;
import common.util.ICancelable;
import common.util.Logger;

import java.util.ArrayList;
import java.util.List;
import com.briveno.qiekenao.ui.common.feed.SendDynamicActivity;

/**
 * 动态界面
 */
public class DynamicContainerFragment extends BaseFragment implements
        GroupPagerTab.IGroupTabTitleCreator, DynamicListAdapter.OnDeleteClickLinstener,
        SmileFacePagerView.SmileFaceListener {
    private static final String TAG = DynamicContainerFragment.class
            .getSimpleName();
    public static final String DTNAMIC_ADD_LIKE = "dynamic_add_like";
    public static final String DTNAMIC_DEL_LIKE = "dynamic_del_like";
    public static final String DTNAMIC_ADD_COMMENT = "dynamic_add_comment";
    public static final String DTNAMIC_ADD_REPLY = "dynamic_add_reply";
    public static final String DTNAMIC_DEL_COMMENT = "dynamic_del_comment";
    public static final String DTNAMIC_COMMENT_LIST = "dynamic_comment_list";
    public static final String DTNAMIC_DEL_MY_FEED = "dynamic_del_my_feed";
    public static final String DTNAMIC_JUBAO = "dynamic_jubao";
    public static final String DTNAMIC_TRANS_FEED = "dynamic_trans_feed";
    public static final String DTNAMIC_COLLECT_FEED = "dynamic_collect_feed";
    public static final String DTNAMIC_COLLECT_CANCEL_FEED = "dynamic_collect_cancel_feed";
    public static final String DTNAMIC_REFRESH_HEAD = "dynamic_refresh_head";

    public static final String REFRESH_GAME_LIST = "refresh_game_list";
    public static final String REFRESH_GAME_MESSAGE = "refresh_game_message_list";

    public static final String DTNAMIC_PUSH_NEW_TIP = "dynamic_push_new_tip";

    private AutoCloseEditText et_feed;
    private Button btn_send;
    private ImageView btnFace;

    private ExpandListView mListView;
    public static String userid;
    private TextView tv_mymane;
    private ImageView cover;
    private ImageView avater;
    private LinearLayout llNewPushTip;
    private ImageView ivPushAvatar;
    private TextView tvPushCount;

    private DynamicPlusAdapter adapter;
    private List<Feed> mList;
    public static String circleName;
    public static String circleIcon;
    private LoadingDialog dialog;
    private SimpleListDialog delDialog;
    private RefreshUI refreshUi = null;
    private String type;
    private DynamicTitle indicator;
    private RadioGroup mGroup;
    private int mCheckedId;
    private LinearLayout llNoMessage;
    private TextView tvNoMessage;
    ImageView ivLeftNewMsg;

    private static final Object NEW_PUSH_LOCK = new Object();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshUi = new RefreshUI();
        IntentFilter intent = new IntentFilter();
        intent.addAction(REFRESH_GAME_MESSAGE);
        intent.addAction(REFRESH_GAME_LIST);
        intent.addAction(DTNAMIC_ADD_LIKE);
        intent.addAction(DTNAMIC_DEL_LIKE);
        intent.addAction(DTNAMIC_ADD_COMMENT);
        intent.addAction(DTNAMIC_ADD_REPLY);
        intent.addAction(DTNAMIC_DEL_COMMENT);
        intent.addAction(DTNAMIC_COMMENT_LIST);
        intent.addAction(DTNAMIC_DEL_MY_FEED);
        intent.addAction(DTNAMIC_JUBAO);
        intent.addAction(DTNAMIC_TRANS_FEED);
        intent.addAction(DTNAMIC_COLLECT_FEED);
        intent.addAction(DTNAMIC_COLLECT_CANCEL_FEED);
        intent.addAction("refresh_new_message");
        intent.addAction("TabIndex");
        intent.addAction("refresh_dynamic");
        intent.addAction(DTNAMIC_PUSH_NEW_TIP);
        intent.addAction(DTNAMIC_REFRESH_HEAD);
        mContext.registerReceiver(refreshUi, intent, Constants.BROADCAST_PERMISSION, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void copyDialog(final String comm) {
        new AlertDialog.Builder(mContext)
                .setTitle("选择操作")
                .setItems(R.array.copy_array,
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (which == 0) {
                                    StringUtil.copy(comm, mContext);
                                }
                            }
                        }).create().show();
    }

    private void setHead() {
        BitmapLoader.getInstance(mContext, R.drawable.info_view_bg, R.drawable.info_view_bg).loadImageView(cover,
                Users.getCoverClient(mContext));
        tv_mymane.setText(Users.getNickName(mContext));
        BitmapLoader.getInstance(mContext, R.drawable.default_user_icon, R.drawable.default_user_icon).loadImageView(avater,
                Users.getAvatar(mContext));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FrameLayout fragmentContainer = new FrameLayout(getContext());
        mView = inflater
                .inflate(R.layout.activity_dynamic_view, null);
        fragmentContainer.addView(mView);
        initView(inflater);
        return fragmentContainer;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refreshUi != null) {
            mContext.unregisterReceiver(refreshUi);
        }
    }

    private int page = 1;
    private String comment_feedid;
    private String comment_replyuserid;
    private String comment_cmtid;
    private String comment_content;
    private String hint;
    public LinearLayout mDynamicFeed;

    private RelativeLayout mFaceContent;


    private void initView(LayoutInflater inflater) {
        mList = new ArrayList<Feed>();
        NewestData = new ArrayList<Feed>();
        followListData = new ArrayList<Feed>();
        hotListData = new ArrayList<Feed>();
        friendListData = new ArrayList<Feed>();
        collectListData = new ArrayList<Feed>();
        LinearLayout dynamic_head = (LinearLayout) inflater.inflate(
                R.layout.layout_dynamic_head_view, null);
        llNewPushTip = (LinearLayout) dynamic_head
                .findViewById(R.id.ll_push_new_tip);
        ivPushAvatar = (ImageView) llNewPushTip
                .findViewById(R.id.iv_new_msg_avatar);
        tvPushCount = (TextView) llNewPushTip.findViewById(R.id.tv_new_tip);
        llNewPushTip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DynamicMessageListActivity.actionLaunch(mContext, mPushMsgCount);
                llNewPushTip.setVisibility(View.GONE);
            }
        });
        cover = (ImageView) dynamic_head.findViewById(R.id.iv_info_cover);
        avater = (ImageView) dynamic_head.findViewById(R.id.iv_info_avatar);
        avater.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserInfoFragmentActivity.actionLaunch(mContext,
                        Users.getUserid(mContext));
            }
        });
        tv_mymane = (TextView) dynamic_head.findViewById(R.id.tv_my_name);
        setHead();
        mGroup = (RadioGroup) dynamic_head
                .findViewById(R.id.simple_radiogroup_title);
        mCheckedId = R.id.title_1;
        mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                mCheckedId = checkedId;
                page = 1;
                reqDynamic(false, page);
            }
        });

        indicator = (DynamicTitle) dynamic_head.findViewById(R.id.indicator);
        indicator.setVisibility(View.VISIBLE);
        indicator.setOnTitleChangeListener(new DynamicTitle.ITitleChangeListener() {
            @Override
            public void onTitleChange(String charSequence) {
                type = charSequence;
                page = 1;
                reqDynamic(false, page);
            }
        });
        indicator.setCurrentItem(0);


        mViewArrayList = new ArrayList<>();

        mListView = (ExpandListView) mView.findViewById(R.id.mListView);
        adapter = new DynamicPlusAdapter(mContext, mList, new IDynamicListener());
        adapter.setTabType(1);
        mListView.addHeaderView(dynamic_head);
        mListView.setAdapter(adapter);
        mListView.setonRefreshListener(refreshListener, true, true);
        mDynamicFeed = (LinearLayout) mView.findViewById(R.id.ll_feed_bottom);
        mDynamicFeed.setVisibility(View.GONE);
        et_feed = (AutoCloseEditText) mView.findViewById(R.id.et_dynamic_feed);

        et_feed.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    comment_content = et_feed.getText().toString().trim();
                    taskAddComment(comment_content, comment_feedid,
                            comment_cmtid, comment_replyuserid);
                }
                return false;
            }
        });

        et_feed.setOnBackEventListener(mContext, new AutoCloseEditText.OnBackEventListener() {

            @Override
            public void onBackEvent(AutoCloseEditText editText) {
                mDynamicFeed.setVisibility(View.GONE);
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
                mFaceContent.setVisibility(View.VISIBLE);
                if (vpFaceViewPager.isShown()) {
                    vpFaceViewPager.setVisibility(View.GONE);
                }
                return false;
            }
        });
        et_feed.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                String str = et_feed.getText().toString().trim();
                if ("".equals(str) || str == null) {
                } else {
                    copyDialog(str);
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
                comment_content = et_feed.getText().toString().trim();
                taskAddComment(comment_content, comment_feedid, comment_cmtid,
                        comment_replyuserid);
            }
        });

        btnFace = (ImageView) mView.findViewById(R.id.iv_toolbar_emoji);
        btnFace.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DeviceUtil.closeKeyboard(mContext, et_feed.getWindowToken());
                if (vpFaceViewPager.isShown()) {
                    vpFaceViewPager.setVisibility(View.GONE);
                } else {
                    vpFaceViewPager.setVisibility(View.VISIBLE);
                }
            }
        });

        SmileFacePagerView smileOneItem = new SmileFacePagerView(mContext, this, 0);
        SmileFacePagerView smileTwoItem = new SmileFacePagerView(mContext, this, 1);
        SmileFacePagerView smileThreeItem = new SmileFacePagerView(mContext, this, 2);
        SmileFacePagerView smileFourItem = new SmileFacePagerView(mContext, this, 3);

        mViewArrayList.add(smileOneItem.mView);
        mViewArrayList.add(smileTwoItem.mView);
        mViewArrayList.add(smileThreeItem.mView);
        mViewArrayList.add(smileFourItem.mView);
        mFacePagerAdapter = new FaceViewPagerAdapter(mViewArrayList);
        vpFaceViewPager.setAdapter(mFacePagerAdapter);
        vpFaceViewPager.setCurrentItem(0);

        llNoMessage = (LinearLayout) inflater.inflate(R.layout.layout_chat_no_message, null);
        tvNoMessage = (TextView) llNoMessage.findViewById(R.id.tv_no_message);
        tvNoMessage.setText(getString(R.string.has_no_dynamic));
        Drawable drawable = getResources().getDrawable(R.drawable.v2_has_no_dynamic);
        drawable.setBounds(0, 0, 104, 104);
        tvNoMessage.setCompoundDrawables(null, drawable, null, null);

        getUnReadCount();
        reqDynamic(false, 1);

    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.d("dynamic", "onStart");
        mDynamicFeed.setVisibility(View.GONE);
    }

    @Override
    public void onClick(String feed, int id) {

    }

    private void taskPublics(final boolean need, int page, final String type_) {
        FeedApi.getInstance(mContext).publics("" + page, "" + 20, "0", type_,
                new ResultCallback<Page<Feed>>() {

                    @Override
                    public void onException(Result<Page<Feed>> entity) {
                        isShowDialog(false);
                        onRefreshHeadComplete(need);
                        mListView.onRefreshFootComplete();

                    }

                    @Override
                    public void onEntitySuccess(Result<Page<Feed>> entity) {
                        isShowDialog(false);
                        onRefreshHeadComplete(need);
                        mListView.onRefreshFootComplete();
                        if (currentTag == 1 && type.equals(type_)) {
                            if (page == 1) {
                                NewestData.clear();
                            }
                            mList.clear();
                            NewestData.addAll(entity.data.list);
                            mList.addAll(NewestData);
                            adapter.setTabType(1);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onEntityError(Result<Page<Feed>> entity) {
                        isShowDialog(false);
                        onRefreshHeadComplete(need);
                        mListView.onRefreshFootComplete();
                    }
                });
    }

    private List<Feed> NewestData;
    private List<Feed> followListData;
    private List<Feed> hotListData;
    private List<Feed> friendListData;
    private List<Feed> collectListData;
    private int currentTag = 0;

    private void taskFriend(boolean need, int page) {
        FeedApi.getInstance(mContext).friend("" + page, "" + 20, "0",
                new ResultCallback<Page<Feed>>() {

                    @Override
                    public void onException(Result<Page<Feed>> entity) {
                        isShowDialog(false);
                        onRefreshHeadComplete(need);
                        mListView.onRefreshFootComplete();
                    }

                    @Override
                    public void onEntitySuccess(Result<Page<Feed>> entity) {
                        isShowDialog(false);
                        onRefreshHeadComplete(need);
                        mListView.onRefreshFootComplete();
                        if (currentTag == 2) {
                            if (page == 1) {
                                friendListData.clear();
                            }
                            mList.clear();
                            friendListData.addAll(entity.data.list);
                            mList.addAll(friendListData);
                            adapter.setTabType(4);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onEntityError(Result<Page<Feed>> entity) {
                        isShowDialog(false);
                        onRefreshHeadComplete(need);
                        mListView.onRefreshFootComplete();
                        MessageToast.showToast(entity.error_msg,
                                Toast.LENGTH_SHORT);
                    }
                });
    }

    private void taskFavorite(boolean need, int page) {
        FeedApi.getInstance(mContext).favorite("" + page, "" + 20, "0",
                new ResultCallback<Page<Feed>>() {

                    @Override
                    public void onException(Result<Page<Feed>> entity) {
                        isShowDialog(false);
                        onRefreshHeadComplete(need);
                        mListView.onRefreshFootComplete();
                    }

                    @Override
                    public void onEntitySuccess(Result<Page<Feed>> entity) {
                        if (currentTag == 3) {
                        }
                    }

                    @Override
                    public void onEntityError(Result<Page<Feed>> entity) {
                        isShowDialog(false);
                        onRefreshHeadComplete(need);
                        mListView.onRefreshFootComplete();
                        MessageToast.showToast(entity.error_msg,
                                Toast.LENGTH_SHORT);
                    }
                });
    }

    private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {

        @Override
        public void onScrollListener(int firstitem, int visibleitem,
                                     int totalitem) {
        }

        @Override
        public void onItemClickListener(View view, int position) {
        }

        @Override
        public void onHeadRefresh() {
            isFresh = true;
            page = 1;
            reqDynamic(true, page);
        }

        @Override
        public void onFootRefresh() {
            page++;
            reqDynamic(false, page);
        }
    };

    private boolean isFresh = false;

    private void showNoMessageView(final boolean isShown) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isShown) {
                        mListView.setDivider(null);
                        if (mListView.getFooterViewsCount() < 2) {
                            mListView.addFooterView(llNoMessage);
                            Drawable drawable = null;
                            if (mCheckedId == R.id.title_3) {
                                tvNoMessage.setText(getString(R.string.has_no_collect));
                                drawable = getResources().getDrawable(R.drawable.v2_has_no_collect);
                            } else {
                                tvNoMessage.setText(getString(R.string.has_no_dynamic));
                                drawable = getResources().getDrawable(R.drawable.v2_has_no_dynamic);
                            }
                            drawable.setBounds(0, 0, 104, 104);
                            tvNoMessage.setCompoundDrawables(null, drawable, null, null);
                        }
                    } else {
                        mListView.setDivider(mContext.getResources().getDrawable(R.drawable.divider_gray_line));
                        if (mListView.getFooterViewsCount() == 2) {
                            mListView.removeFooterView(llNoMessage);
                        }
                    }
                }
            });
        }
    }

    private void onRefreshHeadComplete(final boolean isRefresh) {
        if (isRefresh && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListView != null)
                        mListView.onRefreshHeadComplete();
                }
            });
        }
    }

    private void reqDynamic(boolean need, int page) {
        if (mCheckedId == R.id.title_1) {
            indicator.setVisibility(View.VISIBLE);
            currentTag = 1;
            taskPublics(need, page, type);
        } else if (mCheckedId == R.id.title_2) {
            indicator.setVisibility(View.GONE);
            currentTag = 2;
            taskFriend(need, page);
        } else if (mCheckedId == R.id.title_3) {
            indicator.setVisibility(View.GONE);
            currentTag = 3;
            taskFavorite(need, page);
        }
    }

    class RefreshUI extends BroadcastReceiver {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            if (paramIntent.getAction().equals(
                    "refresh_dynamic")) {
                page = 1;
                reqDynamic(false, page);
            } else if (paramIntent.getAction().equals(DTNAMIC_ADD_LIKE)) {
                String feedid = paramIntent.getStringExtra("feedid");
                taskAddLike(feedid);
            } else if (paramIntent.getAction().equals(DTNAMIC_DEL_LIKE)) {
                String feedid = paramIntent.getStringExtra("feedid");
                taskDelLike(feedid);
            } else if (paramIntent.getAction().equals(DTNAMIC_ADD_COMMENT)) {
                clearReplyData();
                comment_feedid = paramIntent.getStringExtra("feedid");
                showInput();
            } else if (paramIntent.getAction().equals(DTNAMIC_ADD_REPLY)) {
                clearReplyData();
                comment_replyuserid = paramIntent.getStringExtra("replyuserid");
                comment_feedid = paramIntent.getStringExtra("feedid");
                comment_cmtid = paramIntent.getStringExtra("cmtid");
                hint = paramIntent.getStringExtra("hint");
                showInput();
            } else if (paramIntent.getAction().equals(DTNAMIC_DEL_COMMENT)) {
                String cmtid = paramIntent.getStringExtra("cmtid");
                taskDelComment(cmtid);
            } else if (paramIntent.getAction().equals(DTNAMIC_COMMENT_LIST)) {
                String start_id = paramIntent.getStringExtra("start_id");
                Feed feed = (Feed) paramIntent.getSerializableExtra("feed");
                taskCommentList(feed, feed.feedid, start_id);
            } else if (paramIntent.getAction().equals(DTNAMIC_DEL_MY_FEED)) {
                String feedid = paramIntent.getStringExtra("feedid");
                taskDel(feedid);
            } else if (paramIntent.getAction().equals(DTNAMIC_JUBAO)) {
                String feedid = paramIntent.getStringExtra("feedid");
                String content = getString(R.string.report_content);
                taskReportUser(feedid, content);
            } else if (paramIntent.getAction().equals(DTNAMIC_TRANS_FEED)) {
                String feedid = paramIntent.getStringExtra("feedid");
                taskTrans(feedid);
            } else if (paramIntent.getAction().equals(DTNAMIC_COLLECT_FEED)) {
                String feedid = paramIntent.getStringExtra("feedid");
                taskAddFavorite(feedid);
            } else if (paramIntent.getAction().equals(DTNAMIC_COLLECT_CANCEL_FEED)) {
                String feedid = paramIntent.getStringExtra("feedid");
                taskDelfavoriteFeed(feedid);
            } else if (paramIntent.getAction().equals("refresh_new_message")) {
                updateNewTip();
            } else if (paramIntent.getAction().equals(DTNAMIC_PUSH_NEW_TIP)) {
                page = 1;
                reqDynamic(false, page);
                getUnReadCount();
            }else if(paramIntent.getAction().equals(DTNAMIC_REFRESH_HEAD)){
                setHead();
            }
        }
    }

    @Override
    public void createGroupTabTitle(ViewPager pager, ViewGroup pagerTitle,
                                    GroupFragmentStatePagerAdapter adapter, int position) {
        // The layer buttons reach the hosting activity when it offers the side layers.
        final SlidingFragment.IOnLayerClickLinstener linstener = getActivity() instanceof SlidingFragment.IOnLayerClickLinstener
                ? (SlidingFragment.IOnLayerClickLinstener) getActivity() : null;
        pagerTitle.removeAllViews();
        View titleView = getContext().getLayoutInflater().inflate(
                R.layout.layout_title_plus, pagerTitle);
        TextView tvTitle = (TextView) titleView.findViewById(R.id.tv_title);
        ImageView btn_ok = (ImageView) titleView.findViewById(R.id.btn_ok);
        btn_ok.setVisibility(View.VISIBLE);
        ImageView btnOption = (ImageView) titleView
                .findViewById(R.id.btn_option);
        ImageView btnBack = (ImageView) titleView.findViewById(R.id.btn_back);
        ivLeftNewMsg = (ImageView) titleView.findViewById(R.id.iv_new_msg_left);
        tvTitle.setText(mContext.getString(R.string.menu_title_dynamic));
        tvTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mListView.setSelection(0);
            }
        });
        btnBack.setImageResource(R.drawable.btn_notice_selector);
        btn_ok.setImageResource(R.drawable.btn_edit_selector);
        btnOption.setImageResource(R.drawable.btn_menu_selector);
        pagerTitle.setTag(2130972673, null);
        updateNewTip();

        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (linstener != null) linstener.onLayerLeftOption();
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SendDynamicActivity.actionLaunch(mContext, false);
            }
        });

        btnOption.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (linstener != null) linstener.onLayerRightOption();
            }
        });
    }

    public void updateNewTip() {
        if (ivLeftNewMsg != null) {
            if (Constants.NEW_MSG_COUNT > 0) {
                ivLeftNewMsg.setVisibility(View.VISIBLE);
            } else {
                ivLeftNewMsg.setVisibility(View.GONE);
            }
        }
    }

    private void isShowDialog(boolean isShow) {
        if (dialog == null) {
            dialog = new LoadingDialog(mContext, mContext.getResources()
                    .getString(R.string.main_loading_tips), false);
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

    private void taskAddComment(final String content, final String feedid,
                                final String cmtid, final String replyuserid) {
        if (TextUtils.isEmpty(content)) {
            MessageToast
                    .showToast(R.string.no_null_content, Toast.LENGTH_SHORT);
        } else {
            isShowDialog(true);
            InputMethodManager inputManager = (InputMethodManager) et_feed
                    .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(
                    getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            mDynamicFeed.setVisibility(View.GONE);
            FeedApi.ParamFeedAddComment param = new FeedApi.ParamFeedAddComment();
            param.content = content;
            param.feedid = feedid;
            param.cmtid = cmtid;
            param.replyuserid = replyuserid;
            FeedApi.getInstance(mContext).addcomment(param,
                    new ResultCallback<Comment>() {

                        @Override
                        public void onEntitySuccess(Result<Comment> entity) {
                            isShowDialog(false);
                            clearReplyData();
                            page = 1;
                            reqDynamic(false, page);
                        }

                        @Override
                        public void onEntityError(Result<Comment> err) {
                            isShowDialog(false);
                            clearReplyData();
                            MessageToast.showToast(err.error_msg,
                                    Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void onException(Result<Comment> e) {
                            isShowDialog(false);
                            clearReplyData();
                            MessageToast.showToast(mContext.getResources()
                                            .getString(R.string.network_error),
                                    Toast.LENGTH_SHORT);
                        }
                    });
        }
    }

    private void clearReplyData() {
        comment_cmtid = null;
        comment_content = null;
        comment_feedid = null;
        comment_replyuserid = null;
        hint = null;
    }

    private void showInput() {
        if (mDynamicFeed != null) {
            et_feed.setText("");

            if (TextUtils.isEmpty(hint)) {
                et_feed.setHint("");
            } else {
                et_feed.setHint(hint);
            }

            mDynamicFeed.setVisibility(View.VISIBLE);
            et_feed.requestFocus();
            et_feed.setFocusableInTouchMode(true);
            InputMethodManager inputMethodManager = (InputMethodManager) et_feed
                    .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(
                    0,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void taskAddLike(String feedid) {
        isShowDialog(true);
        FeedApi.getInstance(mContext).addlike(feedid,
                new ResultCallback<Void>() {

                    @Override
                    public void onException(Result<Void> entity) {
                        isShowDialog(false);
                        MessageToast.showToast(entity.error_msg,
                                Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onEntitySuccess(Result<Void> entity) {
                        isShowDialog(false);
                        page = 1;
                        reqDynamic(false, page);
                    }

                    @Override
                    public void onEntityError(Result<Void> entity) {
                        isShowDialog(false);
                        MessageToast.showToast(entity.error_msg,
                                Toast.LENGTH_SHORT);
                    }
                });
    }

    private void taskDelLike(String feedid) {
        isShowDialog(true);
        FeedApi.getInstance(mContext).dellike(feedid,
                new ResultCallback<Void>() {

                    @Override
                    public void onException(Result<Void> entity) {
                        isShowDialog(false);
                        MessageToast.showToast(entity.error_msg,
                                Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onEntitySuccess(Result<Void> entity) {
                        isShowDialog(false);
                        page = 1;
                        reqDynamic(false, page);
                    }

                    @Override
                    public void onEntityError(Result<Void> entity) {
                        isShowDialog(false);
                        MessageToast.showToast(entity.error_msg,
                                Toast.LENGTH_SHORT);
                    }
                });
    }

    private void taskDelComment(String cmtid) {
        isShowDialog(true);
        FeedApi.getInstance(mContext).delcomment(cmtid,
                new ResultCallback<Void>() {

                    @Override
                    public void onEntitySuccess(Result<Void> entity) {
                        isShowDialog(false);
                        page = 1;
                        reqDynamic(false, page);
                    }

                    @Override
                    public void onEntityError(Result<Void> entity) {
                        isShowDialog(false);
                        MessageToast.showToast(entity.error_msg,
                                Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onException(Result<Void> entity) {
                        isShowDialog(false);

                        MessageToast.showToast(getResources().getString(
                                R.string.network_error), Toast.LENGTH_SHORT);
                    }
                });
    }

    private void taskCommentList(final Feed feed, String feedid,
                                 String start_id) {
        isShowDialog(true);
        FeedApi.ParamCommentList param = new FeedApi.ParamCommentList();
        param.feedid = feedid;
        param.start_id = start_id;
        FeedApi.getInstance(mContext).commentlist(param,
                new ResultCallback<Page<Comment>>() {

                    @Override
                    public void onEntitySuccess(Result<Page<Comment>> entity) {
                        isShowDialog(false);
                        adapter.addFeedComment(entity.data.list);
                    }

                    @Override
                    public void onEntityError(Result<Page<Comment>> entity) {
                        isShowDialog(false);
                        MessageToast.showToast(entity.error_msg,
                                Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onException(Result<Page<Comment>> entity) {
                        isShowDialog(false);
                        MessageToast.showToast(getResources().getString(
                                R.string.network_error), Toast.LENGTH_SHORT);
                    }
                });
    }

    private void taskDel(String feedid) {
        isShowDialog(true);
        FeedApi.getInstance(mContext).del(feedid, new ResultCallback<Void>() {

            @Override
            public void onEntitySuccess(Result<Void> entity) {
                isShowDialog(false);
                page = 1;
                reqDynamic(false, page);
            }

            @Override
            public void onEntityError(Result<Void> err) {
                isShowDialog(false);
                MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
            }

            @Override
            public void onException(Result<Void> e) {
                isShowDialog(false);
                MessageToast.showToast(mContext.getResources().getString(
                                R.string.network_error),
                        Toast.LENGTH_SHORT);
            }
        });
    }

    private void taskReportUser(final String feedid, String content) {
        isShowDialog(true);
        FeedApi.getInstance(mContext).reported(feedid, content,
                new ResultCallback<Comment>() {

                    @Override
                    public void onEntityError(Result<Comment> entity) {
                        isShowDialog(false);
                        MessageToast.showToast(entity.error_msg,
                                Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onEntitySuccess(Result<Comment> entity) {
                        isShowDialog(false);
                        MessageToast.showToast(mContext.getResources().getString(
                                R.string.reported), Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onException(Result<Comment> e) {
                        isShowDialog(false);
                        MessageToast.showToast(mContext.getResources().getString(
                                R.string.network_error), Toast.LENGTH_SHORT);
                    }
                });
    }

    private void taskTrans(String feedid) {
        isShowDialog(true);
        FeedApi.getInstance(mContext).trans(feedid, "aphone-ng",
                new ResultCallback<Comment>() {

                    @Override
                    public void onEntitySuccess(Result<Comment> entity) {
                        isShowDialog(false);
                        MessageToast.showToast("动态转发成功", Toast.LENGTH_SHORT);
                        reqDynamic(false, page);
                    }

                    @Override
                    public void onEntityError(Result<Comment> err) {
                        isShowDialog(false);
                        MessageToast.showToast(err.error_msg,
                                Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onException(Result<Comment> e) {
                        isShowDialog(false);
                        MessageToast.showToast(mContext.getResources().getString(
                                R.string.network_error), Toast.LENGTH_SHORT);
                    }
                });
    }

    private void taskAddFavorite(String feedid) {
        isShowDialog(true);

        FeedApi.getInstance(mContext).addfavorite(feedid,
                new ResultCallback<Comment>() {

                    @Override
                    public void onEntitySuccess(Result<Comment> entity) {
                        isShowDialog(false);
                        MessageToast.showToast("添加收藏成功", Toast.LENGTH_SHORT);
                        page = 1;
                        reqDynamic(false, page);
                    }

                    @Override
                    public void onEntityError(Result<Comment> err) {
                        isShowDialog(false);
                        MessageToast.showToast(err.error_msg,
                                Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onException(Result<Comment> e) {
                        isShowDialog(false);
                        MessageToast.showToast(mContext.getResources().getString(
                                R.string.network_error), Toast.LENGTH_SHORT);
                    }
                });
    }

    private void taskDelfavoriteFeed(String feedid) {
        isShowDialog(true);
        FeedApi.getInstance(mContext).delfavoriteFeed(feedid,
                new ResultCallback<Void>() {

                    @Override
                    public void onEntitySuccess(Result<Void> entity) {
                        isShowDialog(false);
                        MessageToast.showToast("取消收藏成功", Toast.LENGTH_SHORT);
                        page = 1;
                        reqDynamic(false, page);
                    }

                    @Override
                    public void onEntityError(Result<Void> err) {
                        isShowDialog(false);
                        MessageToast.showToast(err.error_msg,
                                Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onException(Result<Void> e) {
                        isShowDialog(false);
                        MessageToast.showToast(mContext.getResources().getString(
                                R.string.network_error), Toast.LENGTH_SHORT);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getActivity() == null)
            return;
    }

    private ViewPager vpFaceViewPager;
    private ArrayList<View> mViewArrayList;
    private FaceViewPagerAdapter mFacePagerAdapter = null;

    @Override
    public void onSelectedFace(int viewPosition, int position) {
        int page = vpFaceViewPager.getCurrentItem();

        et_feed.getText().insert(
                et_feed.getSelectionStart(),
                FeedUtil.getSpannableString(mContext,
                        ((FaceEntity) FeedUtil.getfacEntity(mContext).get(0))
                                .getFaces()[page * 20 + position],
                        FeedUtil.mThumbIds[page * 20 + position]));
    }

    public class IDynamicListener extends DynamicListener {
        @Override
        public void favorite(int type, final int position, final String feedId) {
            super.favorite(type, position, feedId);
            Logger.d(TAG, "favorite feedId:" + feedId + "type:" + type);
        }

        @Override
        public void cancelFavorite(int type, int position, String feedId) {
            super.cancelFavorite(type, position, feedId);
        }

        @Override
        public void trans(int type, int position, final String feedId) {
            super.trans(type, position, feedId);
            Logger.d(TAG, " trans feedId:" + feedId + "type:" + type);
        }

        @Override
        public void report(int type, int position, String feedId) {
            super.report(type, position, feedId);
        }
    }

    private int mPushMsgCount;

    private void getUnReadCount() {
        final String uid = Users.getUserid(mContext);
        new Thread(new Runnable() {
            @Override
            public void run() {
                queryUnReadCount(uid);
            }
        }).start();
    }

    private void queryUnReadCount(final String uid) {
        final boolean[] countDone = new boolean[1];
        synchronized (NEW_PUSH_LOCK) {
            NormalPushMessageApi.getInstance().countOfStatusReadFromCmd(uid,
                    2006,
                    new IDBCallback<Long>() {
                        @Override
                        public void success(final Long callback,
                                            final ICancelable... params) {
                            Logger.d(TAG, "hyp success:" + callback.intValue());
                            mPushMsgCount = callback.intValue();
                            synchronized (NEW_PUSH_LOCK) {
                                countDone[0] = true;
                                NEW_PUSH_LOCK.notifyAll();
                            }
                        }

                        @Override
                        public void canceled() {
                            synchronized (NEW_PUSH_LOCK) {
                                countDone[0] = true;
                                NEW_PUSH_LOCK.notifyAll();
                            }
                        }

                        @Override
                        public void exception(final Exception e,
                                              final ICancelable... params) {
                            synchronized (NEW_PUSH_LOCK) {
                                countDone[0] = true;
                                NEW_PUSH_LOCK.notifyAll();
                            }
                        }
                    });
            // 等待未读数查询完成后再读取最新一条推送
            try {
                while (!countDone[0]) {
                    NEW_PUSH_LOCK.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            DBNormalPushMessage normalPushMessage = new DBNormalPushMessage();
            normalPushMessage._uid = uid;
            normalPushMessage.cmd = 2006;
            NormalPushMessageApi.getInstance().getDBNormalPushMessage(
                    normalPushMessage, new IDBCallback<DBNormalPushMessage>() {
                        @Override
                        public void success(final DBNormalPushMessage callback,
                                            final ICancelable... params) {
                            Logger.d(TAG, "hyp DBNormalPushMessage:" + callback);
                            if (callback != null)
                                getActivity().runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        llNewPushTip.setVisibility(View.VISIBLE);
                                        String avatarUrl = callback.from_avatar;
                                        tvPushCount.setText(mPushMsgCount
                                                + "条新消息");
                                        BitmapLoader.getInstance(mContext, R.drawable.default_user_icon, R.drawable.default_user_icon)
                                                .loadImageView(ivPushAvatar,
                                                        avatarUrl);
                                    }
                                });

                        }

                        @Override
                        public void canceled() {
                        }

                        @Override
                        public void exception(final Exception e,
                                              final ICancelable... params) {
                        }
                    });
        }
    }
}
