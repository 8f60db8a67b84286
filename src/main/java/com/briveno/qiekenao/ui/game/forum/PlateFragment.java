package com.briveno.qiekenao.ui.game.forum;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.adapter.GameForumAdapter;
import com.briveno.qiekenao.ui.game.ForumDynamicActivity;
import com.briveno.qiekenao.ui.game.OnForumListener;
import com.briveno.qiekenao.ui.home.ActivityCenterActivity;
import com.briveno.qiekenao.ui.home.DynamicDetailActivity;
import com.briveno.qiekenao.ui.info.DockListActivity;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qiekenao.ui.widget.LoadingDialog;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.util.DynamicListener;
import com.briveno.qknbasic.api.ForumApi;
import com.briveno.qknbasic.api.ThreadApi;
import com.briveno.qknbasic.api.UserApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Feed;
import com.briveno.qknbasic.api.entity.Forum;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qknbasic.api.entity.User;

import common.http.entry.Result;

import java.util.ArrayList;
import java.util.List;

public class PlateFragment extends ScrollTabHolderFragment {

    private static final String TAG = PlateFragment.class.getSimpleName();
    public static final String REFRESH_DOCK_MESSAGE = "refresh_dock_lastmessage";
    private static final String ARG_POSITION = "position";

    private GameForumActivitys.IZOnRefreshListener refreshHeadListener;
    private int id;
    private int mPosition;
    private Context mContext;
    private View view;
    private ExpandListView mListView;
    private GameForumAdapter<Feed> adapter;
    private List<Feed> mPlateList;
    private View placeHolderView;
    private Forum forum;
    private ImageView ivMsg;
    private View mFooterView;
    private int dockUnMsgCount;

    private RefreshUi refreshUi;

    /**
     * Footer entries open the forum's sections by the page id. The numeric section codes and the
     * user id are passed on as given.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_events:
                    ActivityCenterActivity.actionLaunch(mContext, id);
                    break;
                case R.id.ll_raiders:
                    ForumDynamicActivity.actionLaunch(mContext, id, 1, 0, dynamicListener);
                    break;
                case R.id.ll_ask:
                    ForumDynamicActivity.actionLaunch(mContext, id, 4, 0, dynamicListener);
                    break;
                case R.id.ll_irrigation:
                    ForumDynamicActivity.actionLaunch(mContext, id, 2, 0, dynamicListener);
                    break;
                case R.id.ll_qkn:
                    taskUserInfo("100000");
                    break;
                case R.id.ll_recommend:
                    ForumDynamicActivity.actionLaunch(mContext, id, 3, 0, dynamicListener);
                    break;
            }
        }
    };

    /**
     * Any change made on a detail screen reloads the whole top list rather than patching one
     * entry.
     */
    private DynamicListener dynamicListener = new DynamicListener() {
        @Override
        public void addGood(int feedPosition) {
            taskPlateList(id);
        }

        @Override
        public void addTop(int feedPosition) {
            taskPlateList(id);
        }

        @Override
        public void deltop(int feedPosition) {
            taskPlateList(id);
        }

        @Override
        public void delDy(int feedPosition) {
            taskPlateList(id);
        }

        // Only bumps the local view count. The adapter is not notified here, so the new count
        // shows on the next redraw.
        @Override
        public void browseCount(int feedPosition) {
            if (mPlateList == null || mPlateList.size() == 0) {
                return;
            }
            Feed feed = mPlateList.get(feedPosition);
            feed.viewcnt++;
        }
    };

    /**
     * Arguments go in the Bundle so they survive fragment re-creation. showMsgFlag is read back as
     * the unread dock count.
     */
    public static Fragment actionLaunch(int position, Forum forum, int id, int showMsgFlag, GameForumActivitys.IZOnRefreshListener listener) {
        PlateFragment fragment = new PlateFragment();
        fragment.refreshHeadListener = listener;

        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putSerializable("forum", forum);
        b.putInt("id", id);
        b.putInt("showMsgFlag", showMsgFlag);
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The context is the host activity; isShowDialog later casts it to Activity.
        mContext = getActivity();
        mPosition = getArguments().getInt(ARG_POSITION);
        forum = (Forum) getArguments().getSerializable("forum");
        id = getArguments().getInt("id");
        dockUnMsgCount = getArguments().getInt("showMsgFlag");
        mPlateList = new ArrayList<Feed>();

        // Registered here and unregistered in onDestroy on the same context. Keep both calls in
        // these paired lifecycle methods.
        refreshUi = new RefreshUi();
        IntentFilter filter = new IntentFilter();
        filter.addAction(REFRESH_DOCK_MESSAGE);
        mContext.registerReceiver(refreshUi, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header and footer are built before initView so they can be added before the adapter
        // is set.
        view = inflater.inflate(R.layout.layout_listview, null);
        mListView = (ExpandListView) view.findViewById(R.id.mListView);
        mListView.setDividerHeight(0);
        placeHolderView = inflater.inflate(R.layout.view_header_placeholder, mListView, false);
        mFooterView = inflater.inflate(R.layout.activity_game_forum_plate_footview, mListView, false);
        ivMsg = (ImageView) mFooterView.findViewById(R.id.iv_msg);
        initView();
        return view;
    }

    private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {
        @Override
        public void onScrollListener(int firstitem, int visibleitem, int totalitem) {

        }

        @Override
        public void onItemClickListener(View v, int position) {

        }

        // Pull-down reloads this page and lets the host refresh as well.
        @Override
        public void onHeadRefresh() {
            taskPlateList(id);
            if (refreshHeadListener != null) {
                refreshHeadListener.onRefresh();
            }
        }

        @Override
        public void onFootRefresh() {

        }
    };

    private void initView() {
        // The header and footer are added before setAdapter, because older ListView versions
        // reject addHeaderView once an adapter is set.
        mListView.addHeaderView(placeHolderView);
        mListView.addFooterView(mFooterView);
        mListView.setonRefreshListener(refreshListener, true, false);
        adapter = new GameForumAdapter(mContext, mPlateList, GameForumAdapter.TYPE_PLATE);
        adapter.setOnForumListener(listener);
        adapter.setPlateType(1);
        mListView.setAdapter(adapter);
        mFooterView.findViewById(R.id.ll_events).setOnClickListener(onClickListener);
        mFooterView.findViewById(R.id.ll_raiders).setOnClickListener(onClickListener);
        mFooterView.findViewById(R.id.ll_ask).setOnClickListener(onClickListener);
        mFooterView.findViewById(R.id.ll_irrigation).setOnClickListener(onClickListener);
        mFooterView.findViewById(R.id.ll_qkn).setOnClickListener(onClickListener);
        mFooterView.findViewById(R.id.ll_recommend).setOnClickListener(onClickListener);
        // The last two footer entries appear only when the page id is 1.
        if (id != 1) {
            mFooterView.findViewById(R.id.ll_qkn).setVisibility(View.GONE);
            mFooterView.findViewById(R.id.ll_recommend).setVisibility(View.GONE);
        }
        // Without a Forum argument, the forum is fetched first and the list loads from that
        // callback.
        if (forum == null) {
            taskInfo(id);
        } else {
            taskPlateList(forum.id);
        }
        // The initial badge state comes from the argument; later updates arrive through RefreshUi.
        if (dockUnMsgCount > 0) {
            ivMsg.setVisibility(View.VISIBLE);
        } else {
            ivMsg.setVisibility(View.GONE);
        }
    }

    private OnForumListener listener = new OnForumListener() {

        @Override
        public void onItemClick(int position) {
            Feed feed = mPlateList.get(position);
            DynamicDetailActivity.actionLaunch(mContext, feed, position, dynamicListener);
        }
    };


    /*
     获取论坛版块信息
     */
    private void taskInfo(int id) {
        ForumApi.getInstance(mContext).info(id, 0, new ResultCallback<Forum>() {
            @Override
            public void onException(Result<Forum> e) {
                MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);
            }

            @Override
            public void onEntitySuccess(Result<Forum> entity) {
                // A null forum leaves the list empty and shows no message.
                if (entity.data != null) {
                    forum = entity.data;
                    taskPlateList(forum.id);
                }

            }

            @Override
            public void onEntityError(Result<Forum> err) {
                MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
            }
        });
    }

    protected LoadingDialog dialog;

    /**
     * The loading dialog stays up until one of the three callbacks closes it.
     */
    private void taskUserInfo(String userid) {
        isShowDialog(true);
        UserApi.getInstance(mContext).info(userid, "", "part", new ResultCallback<User>() {
            @Override
            public void onException(Result<User> e) {
                isShowDialog(false);
                MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);
            }

            @Override
            public void onEntitySuccess(Result<User> entity) {
                isShowDialog(false);
                // If no user comes back, a fallback User with the same id is built. It takes the
                // forum's name and icon when a forum is loaded.
                if (entity.data == null) {
                    User user = new User();
                    user.userid = "100000";
                    if (forum != null) {
                        user.nickname = forum.name;
                        user.avatar = forum.icon;
                    }
                    DockListActivity.actionLaunch(mContext, user);
                } else {
                    DockListActivity.actionLaunch(mContext, entity.data);
                }
            }

            @Override
            public void onEntityError(Result<User> err) {
                isShowDialog(false);
                MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * 查询版块置顶动态
     *
     * @param forumid 必须
     */
    private void taskPlateList(int forumid) {
        // Fetches the forum's top feeds. Every callback ends the header refresh, so the pull
        // indicator never stays open.
        ThreadApi.getInstance(mContext).getGameDyList("top", 0, forumid, "3", "", 0, 0, 1, new ResultCallback<Page<Feed>>() {
            @Override
            public void onException(Result<Page<Feed>> e) {
                mListView.onRefreshHeadComplete();
                MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);
            }

            @Override
            public void onEntitySuccess(Result<Page<Feed>> entity) {
                mListView.onRefreshHeadComplete();
                // An empty or missing page clears the list, so stale feeds are not left on screen.
                if (entity.data != null && entity.data.list != null && entity.data.list.size() != 0) {
                    mPlateList.clear();
                    mPlateList.addAll(entity.data.list);
                    adapter.setData(mPlateList, 1);
                } else {
                    mPlateList.clear();
                    adapter.setData(mPlateList, 1);
                }
            }

            @Override
            public void onEntityError(Result<Page<Feed>> err) {
                mListView.onRefreshHeadComplete();
                MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mListView.setScrollTabHolder(mScrollTabHolder);
        mListView.setPagePostion(mPosition);
    }

    /**
     * If scrollHeight is 0 and the header is already scrolled past, the current position is kept.
     * Otherwise position 2, counted with header views, is placed scrollHeight pixels from the top.
     */
    @Override
    public void adjustScroll(int scrollHeight) {
        if (scrollHeight == 0 && mListView.getFirstVisiblePosition() >= 1) {
            return;
        }
        mListView.setSelectionFromTop(2, scrollHeight);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.reset(this);
        // Pairs with the registration in onCreate.
        mContext.unregisterReceiver(refreshUi);
    }

    class RefreshUi extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as 0, which hides the badge.
            if (intent.getAction().equals(REFRESH_DOCK_MESSAGE)) {
                dockUnMsgCount = intent.getIntExtra("dockUnMsgCount", 0);
                if (dockUnMsgCount > 0) {
                    ivMsg.setVisibility(View.VISIBLE);
                } else {
                    ivMsg.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The dialog is built once and reused. Nothing is shown or dismissed once the activity is
     * finishing.
     */
    public void isShowDialog(boolean flag) {
        if (dialog == null)
            dialog = new LoadingDialog(mContext, getString(R.string.main_loading_tips), false);
        if (!((Activity) mContext).isFinishing()) {
            if (flag) {
                dialog.show();
            } else {
                dialog.dismiss();
            }
        }
    }
}
