/*
 * Builds the home hall screen: a pull-to-refresh list of game feed posts under a header that holds
 * an ad carousel and three shortcut buttons, with a title dropdown that switches between all games
 * (tab 1) and followed games (tab 2). Feeds and ads are first read from a per-user local cache and
 * then fetched from the network; results go into allGameList, followGameList and adList, and the
 * DynamicAdapter is pointed at whichever list matches mCheckedId. Paging uses start_id as a
 * cursor: 0 means the first page, otherwise it is the id of the last loaded feed. Detail screens
 * report edits through IDynamicListener, which changes the matching feed in place and refreshes
 * the adapter.
 */
package com.briveno.qiekenao.ui.home;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.adapter.CardsAnimationAdapter;
import com.briveno.qiekenao.adapter.DynamicAdapter;
import com.briveno.qiekenao.db.api.DBGameCenterApi;
import com.briveno.qiekenao.db.api.IDBCallback;
import com.briveno.qiekenao.ui.BaseFragment;
import com.briveno.qiekenao.ui.common.PageWebViewActivity;
import com.briveno.qiekenao.ui.game.forum.GameForumActivitys;
import com.briveno.qiekenao.ui.widget.CustomDialog;
import com.briveno.qiekenao.ui.widget.DrawableTopTextView;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qiekenao.ui.widget.GroupFragmentStatePagerAdapter;
import com.briveno.qiekenao.ui.widget.GroupPagerTab;
import com.briveno.qiekenao.ui.widget.ListPopWindow;
import com.briveno.qiekenao.ui.widget.ListPopWindowAdapter;
import com.briveno.qiekenao.ui.widget.LoadingDialog;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.ui.widget.RollViewPager;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.util.DynamicListener;
import com.briveno.qiekenao.util.UserHelper;
import com.briveno.qknbasic.api.CommonApi;
import com.briveno.qknbasic.api.ThreadApi;
import com.briveno.qknbasic.api.UserApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Feed;
import com.briveno.qknbasic.api.entity.HomeAd;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qknbasic.api.entity.User;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;

import common.http.entry.Result;
import common.util.DimenUtil;
import common.util.ICancelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 大厅
 */
public class HomeFragment extends BaseFragment implements GroupPagerTab.IGroupTabTitleCreator, View.OnClickListener {
    public final static String REFRESH_DYNAMIC = "refresh_dynamic";
    public final static String REFRESH_COMMENT = "refresh_comment";
    /**
     * Both injected views are set by the generated injector and set back to null in onDestroyView,
     * so asynchronous callbacks null-check them before use.
     */
    @InjectView(R.id.ptr_layout)
    SwipeRefreshLayout mPullToRefreshLayout;
    @InjectView(R.id.mListView)
    ExpandListView mListView;
    private static final String TAG = HomeFragment.class.getSimpleName();
    //动态列表载入起始id
    private int start_id = 0;
    /**
     * Count of ads requested from the server, and also the number of placeholder dots drawn when
     * the ad cache yields nothing.
     */
    private final static int AD_NUMBER = 8;
    RollViewPager rollViewPager;
    LinearLayout ll_dots;
    //放置轮播图点的集合
    private ArrayList<View> dotList;
    /**
     * List header holding the carousel, its dots and the shortcut buttons; it is inflated in
     * onCreateView and added to the list in listviewRefresh.
     */
    private View headView;
    TextView tv_title;
    private PopupWindow searchPopupWindow;
    private EditText et_search;
    //头部广告数据集合
    private List<HomeAd> adList;
    /**
     * Tab id: 1 is all games, 2 is followed games. It picks the request type, the list the adapter
     * shows and the list that feed edit callbacks change; premCheckedId keeps the value from
     * before the last setTvTitle call.
     */
    private int mCheckedId;//第几个popwindow
    private int premCheckedId;//上一个popwindow
    protected LoadingDialog dialog;
    //游戏动态
    private List<Feed> followGameList;
    /**
     * Only this list is written to and restored from the feed cache.
     */
    private List<Feed> allGameList;
    /**
     * Added to the title height so the tab dropdown opens just below the title bar.
     */
    private int statusBarHeight;
    /**
     * Tap and load-more listener for the list view; it is installed again after every page with a
     * changed load-more flag.
     */
    private ExpandListView.OnRefreshListener refreshListener;
    /**
     * Empty-state footer view, inflated once and attached or detached by showNoMessageView.
     */
    private LinearLayout llNoMessage;
    private TextView tvNoMessage;
    /**
     * One listener instance is shared by the adapter and the detail screens opened from list taps.
     */
    private IDynamicListener mIDynamicListener;
    private ListPopWindow pop;
    private DynamicAdapter mAdapter;
    private DrawableTopTextView tv_onekey_sign, tv_gift_center, tv_activity_center;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both layouts are inflated before injection and initView, because initView reads widgets
        // from headView and needs the injected list view and refresh layout.
        mView = inflater.inflate(R.layout.fragment_game_view, null);
        headView = inflater.inflate(R.layout.home_headview_fragment, null);
        ButterKnife.inject(this, mView);
        initView(inflater);
        return mView;
    }

    /**
     * 游戏动态创建默认Title
     */
    @Override
    public void createGroupTabTitle(ViewPager pager, ViewGroup pagerTitle, GroupFragmentStatePagerAdapter adapter, int position) {
        // Rebuilds the title area from scratch on every call, so tv_title is reassigned to the
        // newly inflated view, and setTvTitle later updates that view.
        pagerTitle.removeAllViews();
        View titleView = getContext().getLayoutInflater().inflate(R.layout.layout_title_plus, pagerTitle);
        final RelativeLayout rl_title = (RelativeLayout) titleView.findViewById(R.id.rl_title);
        tv_title = (TextView) titleView.findViewById(R.id.tv_title);
        ImageView btnOption = (ImageView) titleView.findViewById(R.id.btn_option);
        ImageView btnBack = (ImageView) titleView.findViewById(R.id.btn_back);
        // INVISIBLE rather than GONE keeps the back button's space in the layout, so the title
        // does not shift.
        btnBack.setVisibility(View.INVISIBLE);
        btnOption.setBackgroundResource(R.drawable.btn_search_title_selector);
        tv_title.setPadding(8, 8, 8, 8);
        Drawable right = mContext.getResources().getDrawable(R.drawable.arrow_2);
        tv_title.setCompoundDrawablePadding(5);
        // The title text follows the current tab, so a rebuilt title still shows the tab the user
        // picked.
        if (mCheckedId == 1) {
            tv_title.setText(getString(R.string.all_game));
        } else {
            tv_title.setText(getResources().getString(R.string.follow_game_title));
        }
        tv_title.setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);
        statusBarHeight = DeviceUtil.getStatusBarHeight(mContext);
        tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The highlight background set here is cleared again by the dropdown's dismiss
                // listener in initGamePopWindow.
                v.setBackgroundResource(R.drawable.pull_down_bg);
                // The y offset is the title height plus the status bar height, e.g. 48 + 24 = 72
                // px from the top, placing the dropdown under the title.
                pop.showAtLocation(v, Gravity.TOP, 0, v.getHeight() + statusBarHeight);
            }
        });
        btnOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search popup is built on the first tap only and reused on later taps.
                if (searchPopupWindow == null) {
                    initSearchPopWindow();
                }
                searchPopupWindow.showAsDropDown(rl_title, 0, 0);
            }
        });

    }

    /**
     * 游戏动态控件初始化
     *
     * @param inflater
     */
    public void initView(LayoutInflater inflater) {
        //游戏动态
        followGameList = new ArrayList<>();//我关注的游戏
        allGameList = new ArrayList<>();//全部游戏
        //轮播图广告
        adList = new ArrayList<>();
        // Header widgets are looked up in headView, not in mView, because the header lives inside
        // the list.
        rollViewPager = (RollViewPager) headView.findViewById(R.id.rollViewPager);
        tv_activity_center = (DrawableTopTextView) headView.findViewById(R.id.tv_activity_center);
        tv_onekey_sign = (DrawableTopTextView) headView.findViewById(R.id.tv_onekey_sign);
        tv_gift_center = (DrawableTopTextView) headView.findViewById(R.id.tv_gift_center);
        ll_dots = (LinearLayout) headView.findViewById(R.id.ll_dots);
        // The empty-state view is inflated without a parent and reused for every empty result.
        llNoMessage = (LinearLayout) inflater.inflate(R.layout.layout_chat_no_message, null);
        tvNoMessage = (TextView) llNoMessage.findViewById(R.id.tv_no_message);
        tv_activity_center.setOnClickListener(this);
        tv_gift_center.setOnClickListener(this);
        tv_onekey_sign.setOnClickListener(this);
        // Both tab ids start at 1, so the first request loads all games.
        premCheckedId = 1;
        mCheckedId = 1;
        start_id = 0;
        // Cached feeds and ads are requested before the network calls; the cache callbacks and the
        // network callbacks write to the same lists and adapter.
        loadDynamicListFromCacheAsync();
        loadDynamicAdListFromCacheAsync();
        // listviewRefresh has to run before any data reaches the adapter, since it creates
        // mAdapter and attaches the header and adapter to the list.
        listviewRefresh();
        taskAdvertis();
        initGamePopWindow();
        // While tv_title is still null this call changes nothing, leaving mCheckedId at its value
        // of 1.
        setTvTitle(mCheckedId);
        taskGameList(start_id, mCheckedId);
    }

    /**
     * 获取游戏动态列表
     *
     * @param start_id
     * @param currentTag_
     */
    private void taskGameList(final int start_id, final int currentTag_) {
        // Only a first page (start_id 0) turns on the pull-down spinner; later pages rely on the
        // list footer's loading state.
        if (start_id == 0) {
            mPullToRefreshLayout.setRefreshing(true);
        }
        // The request type is taken from the mCheckedId field, not from currentTag_; the page size
        // is 20 and start_id is sent as the cursor.
        String type = "all";
        if (mCheckedId == 2) {
            type = "follow";
        }
        ThreadApi.getInstance(mContext).getGameDyList(type, -1, -1, "20", null, -1, start_id, 0, new ResultCallback<Page<Feed>>() {
            @Override
            public void onEntitySuccess(Result<Page<Feed>> entity) {
                // start_id and currentTag_ are the values captured when the request was made, so
                // the response is filed under the tab it was requested for even if the user
                // switched tabs in the meantime.
                baseCurrSetList(start_id, currentTag_, entity);
            }

            @Override
            public void onEntityError(Result<Page<Feed>> err) {
                // Stops whichever indicator this request started, the spinner for a first page and
                // the footer otherwise, then shows the server's error_msg.
                if (start_id == 0 && mPullToRefreshLayout != null) {
                    //刷新完成,设置为不刷新状态
                    mPullToRefreshLayout.setRefreshing(false);
                } else if (mListView != null) {
                    mListView.onRefreshFootComplete();
                }

                MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
            }

            @Override
            public void onException(Result<Page<Feed>> e) {
                // Same indicator handling as onEntityError; only the message differs, a fixed
                // network-error string in place of the server's text.
                if (start_id == 0 && mPullToRefreshLayout != null) {
                    //刷新完成,设置为不刷新状态
                    mPullToRefreshLayout.setRefreshing(false);
                } else if (mListView != null) {
                    mListView.onRefreshFootComplete();
                }
                MessageToast.showToast(mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * 设置数据预处理
     *
     * @param start_id
     * @param currentTag_
     * @param entity
     */
    private void baseCurrSetList(int start_id, int currentTag_, Result<Page<Feed>> entity) {

        // The adapter is told the current tab before any data is pushed to it.
        mAdapter.setTabType(mCheckedId);
        // A non-empty page: a first page replaces that tab's list, and a later page is appended to
        // it.
        if (entity.data != null && entity.data.list != null && entity.data.list.size() > 0) {
            if (start_id == 0) {
                if (currentTag_ == 1) {
                    allGameList.clear();
                } else if (currentTag_ == 2) {
                    followGameList.clear();
                }
            }
            if (currentTag_ == 1) {
                allGameList.addAll(entity.data.list);
                // The whole all-games list, earlier pages included, is written to this user's
                // cache after each page.
                DBGameCenterApi.saveDynamicListToCacheAsync(UserHelper.mUser.userid, allGameList, null);
                // The adapter is updated only if the response's tab is still the visible one;
                // otherwise the list just keeps the data until that tab is shown again.
                if (currentTag_ == mCheckedId) {
                    setAdapterDataList(start_id, allGameList);
                }
            } else if (currentTag_ == 2) {
                // The followed list is not written to the cache, so it stays empty until the
                // network responds.
                followGameList.addAll(entity.data.list);
                if (currentTag_ == mCheckedId) {
                    setAdapterDataList(start_id, followGameList);
                }
            }

            //服务下发的数据列表
            if (mListView != null && entity.data.page >= entity.data.page_total) {
                // Load-more is switched off once the returned page reaches page_total, e.g. page 3
                // of 3, and stays on while more remain, e.g. page 1 of 3.
                mListView.setonRefreshListener(refreshListener, false, false);
            } else if (mListView != null) {
                mListView.setonRefreshListener(refreshListener, false, true);
            }
            // Data arrived, so any empty-state footer is taken away.
            showNoMessageView(false);
        } else {
            // An empty first page clears that tab's list and shows the empty-state footer; an
            // empty later page only hides the footer and leaves the list as it was.
            if (start_id == 0) {
                if (currentTag_ == 1) {
                    allGameList.clear();
                } else if (currentTag_ == 2) {
                    followGameList.clear();
                }
                showNoMessageView(true);
            } else {
                showNoMessageView(false);
            }
            // The adapter gets the current list only when the response's tab is the visible one,
            // and load-more is turned off because nothing more came back.
            if (currentTag_ == mCheckedId && mCheckedId == 1) {
                setAdapterDataList(start_id, allGameList);
            } else if (currentTag_ == mCheckedId && mCheckedId == 2) {
                setAdapterDataList(start_id, followGameList);
            }
            if (mListView != null) {
                mListView.setonRefreshListener(refreshListener, false, false);
            }
        }
        // Whichever indicator was started is stopped on both the data path and the empty path.
        if (start_id == 0 && mPullToRefreshLayout != null) {
            //刷新完成,设置为不刷新状态
            mPullToRefreshLayout.setRefreshing(false);
        } else if (mListView != null) {
            mListView.onRefreshFootComplete();
        }
    }

    /**
     * 设置header或者footer列表
     */
    private void setAdapterDataList(int start_id, List<Feed> mList) {
        // A first page passes the list view along with the data, while there is one; appended
        // pages update the data only.
        if (start_id == 0 && mListView != null) {
            mAdapter.setDataList(mList, mListView);
        } else {
            mAdapter.setDataList(mList);
        }
    }

    /**
     * 没有相关文章提示
     *
     * @param show
     */
    private void showNoMessageView(boolean show) {
        // Nothing is done once onDestroyView has cleared the list view.
        if (mListView == null) {
            return;
        }
        if (show) {
            // The footer is removed only when exactly two footers are present; with show true it
            // is then added again, with text chosen for the current tab.
            if (mListView.getFooterViewsCount() == 2) {
                mListView.removeFooterView(llNoMessage);
            }
            if (mCheckedId == 1) {
                tvNoMessage.setText(getString(R.string.has_no_game));
            } else if (mCheckedId == 2) {
                tvNoMessage.setText(getString(R.string.has_no_follow_game));
            }
            mListView.addFooterView(llNoMessage);
        } else {
            if (mListView.getFooterViewsCount() == 2) {
                mListView.removeFooterView(llNoMessage);
            }
        }
    }

    /**
     * 获取轮播广告图片
     */
    private void taskAdvertis() {
        // Passes AD_NUMBER (8) as the count for the index_top slot. A non-empty result replaces
        // adList, is cached for this user and rebuilds the dots and carousel pages; an empty
        // result or any failure leaves the current carousel as it is.
        CommonApi.getInstance(mContext).getHomeAd("index_top", null, String.valueOf(AD_NUMBER), new ResultCallback<Page<HomeAd>>() {
            @Override
            public void onEntitySuccess(Result<Page<HomeAd>> entity) {
                if (entity.data != null && entity.data.list != null && entity.data.list.size() > 0) {
                    adList = entity.data.list;
                    DBGameCenterApi.saveDynamicAdListToCacheAsync(UserHelper.mUser.userid, adList, null);
                    initDot(adList.size());
                    rollViewPager.setUriList(adList);
                    rollViewPager.notifyDataChange();
                }
            }

            @Override
            public void onEntityError(Result<Page<HomeAd>> err) {
                //do nothing
            }

            @Override
            public void onException(Result<Page<HomeAd>> e) {
                //do nothing
            }
        });
    }

    /**
     * 签到
     */
    private void userCheckin() {
        // The loading dialog is shown for the request and hidden in each of the three callbacks
        // before anything else happens.
        isShowDialog(true);
        UserApi.getInstance(mContext).checkin(new ResultCallback<User>() {
            @Override
            public void onEntitySuccess(Result<User> entity) {
                isShowDialog(false);
                MessageToast.showToast(getString(R.string.sign_success), Toast.LENGTH_SHORT);
                // After a successful check-in a dialog offers close and view; only position 1 from
                // its click callback opens PageWebViewActivity with the mine_rich title and 10,
                // and every click dismisses the dialog.
                CustomDialog dialog = new CustomDialog(mContext, getString(R.string.prompt_dialog_title),
                        getString(R.string.ingot_collected_tip), false, new CustomDialog.IOnClickLinstener() {
                    @Override
                    public void onClick(Dialog dialog, int position) {
                        dialog.dismiss();
                        if (position == 1) {
                            PageWebViewActivity.actionLaunch(mContext, getString(R.string.mine_rich), 10);
                        }
                    }
                });
                dialog.setPositiveButton(getResources().getString(R.string.close));
                dialog.setNegativeButton(getResources().getString(R.string.view));
                dialog.show();
            }

            @Override
            public void onEntityError(Result<User> err) {
                isShowDialog(false);
                MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
            }

            @Override
            public void onException(Result<User> e) {
                isShowDialog(false);
                MessageToast.showToast(getString(R.string.network_error), Toast.LENGTH_SHORT);
            }
        });


    }

    //刷新
    private void listviewRefresh() {
        //设置刷新监听器
        SwipeRefreshLayout.OnRefreshListener onPullRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down resets the cursor to the first page; ads are fetched again only
                // while adList is empty.
                start_id = 0;
                if (adList != null && adList.size() == 0) {
                    taskAdvertis();
                }
                taskGameList(start_id, mCheckedId);
            }
        };
        //监听
        refreshListener = new ExpandListView.OnRefreshListener() {
            @Override
            public void onScrollListener(int firstitem, int visibleitem, int totalitem) {
            }

            @Override
            public void onItemClickListener(View v, int position) {
                // List positions count the header rows, so the header count is subtracted: with
                // one header, position 1 is feed index 0. Taps on the header or past the end of
                // the current tab's list open nothing.
                int newPosition = position - mListView.getHeaderViewsCount();
                Feed feed = null;
                if (mCheckedId == 1 && newPosition >= 0 && allGameList.size() > newPosition) {
                    feed = allGameList.get(newPosition);
                } else if (mCheckedId == 2 && newPosition >= 0 && followGameList.size() > newPosition) {
                    feed = followGameList.get(newPosition);
                }
                if (feed != null) {
                    // The index passed on is an index into the current tab's list, the same kind
                    // of position the IDynamicListener callbacks use to find a feed.
                    DynamicDetailActivity.actionLaunch(mContext, feed, newPosition, mIDynamicListener);
                }
            }

            @Override
            public void onHeadRefresh() {
            }

            @Override
            public void onFootRefresh() {
                if (mCheckedId == 1) {
                    // Load-more sends the id of the last feed in the current tab's list as the
                    // cursor, e.g. a last feed id of 512 is sent as start_id 512.
                    start_id = allGameList.get(allGameList.size() - 1).id;
                } else if (mCheckedId == 2) {
                    start_id = followGameList.get(followGameList.size() - 1).id;
                }
                taskGameList(start_id, mCheckedId);
            }
        };
        // The adapter starts on followGameList but is pointed at another list whenever data is
        // pushed through setAdapterList or setAdapterDataList.
        mIDynamicListener = new IDynamicListener();
        mAdapter = new DynamicAdapter(mContext, followGameList, mIDynamicListener);
        mAdapter.setTabType(mCheckedId);
        mListView.setDivider(null);//去掉分割线
        // The feed adapter is wrapped for card animations, and the list view shows the wrapper.
        AnimationAdapter animationAdapter = new CardsAnimationAdapter(mAdapter);
        animationAdapter.setAbsListView(mListView);
        // The header is added before setAdapter, which ListView requires on older Android
        // versions.
        mListView.addHeaderView(headView);
        mListView.setAdapter(animationAdapter);
        //默认第一页不需要上拉加载
        mListView.setonRefreshListener(refreshListener, false, false);
        mPullToRefreshLayout.setColorScheme(R.color.Pull_Purple, R.color.Pull_Blue,
                R.color.Pull_Green, R.color.Pull_Yellow);
        mPullToRefreshLayout.setOnRefreshListener(onPullRefreshListener);
        // The spinner is turned on at once, matching the first-page request that initView sends.
        mPullToRefreshLayout.setRefreshing(true);
    }

    /**
     * 游戏动态 下拉组件
     */
    private void initGamePopWindow() {
        // Dropdown with two entries in tab order: index 0 is all games and index 1 is followed
        // games.
        pop = new ListPopWindow(mContext);
        pop.setPopBackground(R.drawable.dynamic_main_pop_bg);
        String[] items = {getString(R.string.all_game), getString(R.string.follow_game_title)};
        ListPopWindowAdapter<String> adapter = new ListPopWindowAdapter<>(mContext, true);
        adapter.addAll(items);
        pop.setAdapter(adapter);
        pop.getPopWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dismissing clears the highlight background the title gets when the dropdown
                // opens.
                tv_title.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
        });
        pop.setOnListItemClickListener(new ListPopWindow.IOnListItemClickListener() {
            @Override
            public void onListItemClick(ListPopWindow popWindow, View v, int position) {
                // A pick maps list index to tab id (index + 1), records it through setTvTitle and
                // reloads that tab from the first page; picking the current tab reloads it too.
                popWindow.dismiss();
                //1 全部游戏 2 关注的游戏
                switch (position) {
                    case 0:
                        setTvTitle(1);
                        break;
                    case 1:
                        setTvTitle(2);
                        break;
                }
                start_id = 0;
                //请求新的数据
                taskGameList(start_id, mCheckedId);
            }
        });
    }

    /**
     * 设置Title标题
     *
     * @param type 类型
     */
    private void setTvTitle(int type) {
        // Without a title view nothing changes, not even mCheckedId.
        if (tv_title != null) {
            switch (type) {
                case 1:
                    tv_title.setText(getString(R.string.all_game));
                    break;
                case 2:
                    tv_title.setText(getString(R.string.follow_game_title));
                    break;
            }
            // The old tab is kept before switching so that its dropdown entry can be
            // un-highlighted.
            premCheckedId = mCheckedId;
            mCheckedId = type;
            if (pop != null) {
                ViewGroup viewGroup = pop.getContentView();
                // Dropdown children are indexed by tab id minus one: switching from 1 to 2 resets
                // child 0 to a transparent background with white text and highlights child 1 in
                // blue.
                if (viewGroup != null && viewGroup.getChildCount() > premCheckedId - 1) {
                    Button preButton = (Button) viewGroup.getChildAt(premCheckedId - 1);
                    preButton.setBackgroundColor(getResources().getColor(R.color.transparent));
                    preButton.setTextColor(getResources().getColor(R.color.white));

                    Button currButton = (Button) viewGroup.getChildAt(mCheckedId - 1);
                    currButton.setBackgroundResource(R.drawable.pop_down_select_bg);
                    currButton.setTextColor(getResources().getColor(R.color.BLUE));
                }
            }
        }
    }

    /**
     * 初始化搜索弹框
     */
    private void initSearchPopWindow() {
        // Built once, on the first search tap from the title bar, and kept in searchPopupWindow.
        View popView = getContext().getLayoutInflater().inflate(R.layout.layout_search_view, null);
        et_search = (EditText) popView.findViewById(R.id.et_search);
        et_search.setHint(getResources().getString(R.string.search_dynamic));
        final Button btn_search = (Button) popView.findViewById(R.id.btn_search);
        // The search button starts disabled; afterTextChanged enables it only while the field
        // holds text and swaps its text color and background to match.
        btn_search.setEnabled(false);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    btn_search.setEnabled(false);
                    btn_search.setTextColor(getResources().getColor(R.color.SMALL_GRAY));
                    btn_search.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_search_bg_selecter));
                } else {
                    btn_search.setEnabled(true);
                    btn_search.setTextColor(getResources().getColor(R.color.white));
                    btn_search.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_blue_selector));
                }
            }
        });
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is closed and the popup dismissed before the search screen opens;
                // the field is then cleared so the next opening starts empty.
                DeviceUtil.closeKeyboard(mContext, et_search.getWindowToken());
                searchPopupWindow.dismiss();
                //跳到相应activity
                String text = et_search.getText().toString();
                FindDynamicActivity.actionLaunch(mContext, text);
                et_search.setText("");
            }
        });
        // Full screen and focusable, so the edit field can take input; taps on the translucent
        // background area dismiss it as well.
        searchPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        searchPopupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.translucent_white)));
        //设置进入退出动画效果
        searchPopupWindow.setAnimationStyle(R.style.home_pop_animation);
        //点击空白窗口事件
        View view_pop_bg = popView.findViewById(R.id.view_pop_bg);
        view_pop_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchPopupWindow.dismiss();
            }
        });
        //设置外部可点击
        searchPopupWindow.setOutsideTouchable(true);
    }

    /**
     * 初始化默认页源，和轮播图点
     *
     * @param size 轮播图数量
     */
    private void initDot(int size) {
        // Each call starts a new dot list and clears the old dots, so loading new ad data again
        // does not pile up dots.
        dotList = new ArrayList<>();
        // One placeholder image id per slide, each set to default_image in the loop below.
        int[] defaultRes = new int[size];
        ll_dots.removeAllViews();
        rollViewPager.setResImageIds(defaultRes);
        //被添加的控件，宽高为8dp
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((DimenUtil.dp2px(8)), (DimenUtil.dp2px(8)));
        for (int i = 0; i < size; i++) {
            //设置小圆点左右之间的间隔
            params.setMargins(5, 0, 5, 0);
            View dot = new View(mContext);
            // Only the first dot starts focused; the normal and focused drawables are also given
            // to the pager so it can move the focus.
            if (i == 0) {
                dot.setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                dot.setBackgroundResource(R.drawable.page_indicator);
            }
            defaultRes[i] = R.drawable.default_image;
            dot.setLayoutParams(params);
            ll_dots.addView(dot);
            dotList.add(dot);
        }
        rollViewPager.setHomeFragment(HomeFragment.this);
        rollViewPager.setmActivity(getActivity());
        rollViewPager.setDot_normal_resId(R.drawable.page_indicator);
        rollViewPager.setDot_focus_resId(R.drawable.page_indicator_focused);
        rollViewPager.setOnPagerClickCallback(new RollViewPager.OnPagerClickCallback() {
            @Override
            public void onPagerClick(int position) {
                if (adList != null && adList.size() > 0) {
                    HomeAd homeAd = adList.get(position);
                    if (!TextUtils.isEmpty(homeAd.linkto)) {
                        if (homeAd.linkto.startsWith("qkn://")) {
                            if (homeAd.type_flag == 0) {
                                DynamicDetailActivity.actionLaunch(mContext, homeAd.relateid, 0, new DynamicListener() {
                                });
                            } else if (homeAd.type_flag == 1) {
                                GameForumActivitys.actionLaunch(mContext, Integer.parseInt(homeAd.relateid), null);
                            }
                        } else if (homeAd.linkto.startsWith("http://")) {
                            PageWebViewActivity.actionLaunch(mContext, homeAd.title, 8, homeAd.linkto);
                        }
                    }
                }
            }
        });
        rollViewPager.setDots(dotList);
        // Rolling starts only after the dots and the click callback are in place.
        rollViewPager.startRoll();
    }

    @Override
    public void onClick(View v) {
        // Handles the three header shortcuts, whose click listeners are set in initView.
        switch (v.getId()) {
            case R.id.tv_activity_center://活动中心
                ActivityCenterActivity.actionLaunch(mContext, 0);
                break;
            case R.id.tv_gift_center://礼包中心
                PageWebViewActivity.actionLaunch(mContext, getString(R.string.gift_center), 9);
                break;
            case R.id.tv_onekey_sign://一键签到
                userCheckin();
                break;

        }
    }

    /**
     * Feed edit callbacks index into the current tab's list, where any mCheckedId other than 1
     * means the followed list, change that feed in place and push the whole list to the adapter.
     */
    private void setAddGood(int feedPosition) {
        if (mCheckedId == 1) {
            Feed feed = allGameList.get(feedPosition);
            feed.good_flag = 1;
            setAdapterList(allGameList);
        } else {
            Feed feed = followGameList.get(feedPosition);
            feed.good_flag = 1;
            setAdapterList(followGameList);
        }
    }

    /**
     * 设置置顶
     *
     * @param feedPosition 动态位置
     */
    private void setTop(int feedPosition, int top_flag) {
        if (mCheckedId == 1) {
            Feed feed = allGameList.get(feedPosition);
            // top_flag is 1 when pinning and 0 when unpinning, as IDynamicListener passes it.
            feed.top_flag = top_flag;
            setAdapterList(allGameList);
        } else {
            Feed feed = followGameList.get(feedPosition);
            feed.top_flag = top_flag;
            setAdapterList(followGameList);
        }
    }

    /**
     * 删除动态
     *
     * @param feedPosition
     */
    private void setDelDy(int feedPosition) {
        if (mCheckedId == 1) {
            // Removing shifts later feeds down by one, e.g. deleting index 2 makes the old index 3
            // the new index 2.
            allGameList.remove(feedPosition);
            setAdapterList(allGameList);
        } else {
            followGameList.remove(feedPosition);
            setAdapterList(followGameList);
        }
    }

    /**
     * 设置为收藏/取消收藏
     *
     * @param feedPosition  动态位置
     * @param favorite_flag 1 收藏 -1 取消
     */
    private void setFavorite(int feedPosition, int favorite_flag) {
        if (mCheckedId == 1) {
            Feed feed = allGameList.get(feedPosition);
            feed.favorite_flag = favorite_flag;
            setAdapterList(allGameList);
        } else {
            Feed feed = followGameList.get(feedPosition);
            feed.favorite_flag = favorite_flag;
            setAdapterList(followGameList);
        }
    }

    /**
     * 设置为喜欢/取消喜欢
     *
     * @param feedPosition 动态位置
     * @param like_flag    1 喜欢 -1 取消
     */
    private void setLike(int feedPosition, int like_flag) {
        if (mCheckedId == 1) {
            Feed feed = allGameList.get(feedPosition);
            feed.like_flag = like_flag;
            // The like count moves with the flag: -1 decrements, any other value increments, e.g.
            // likecnt 4 becomes 5 on a like.
            if (like_flag == -1) {
                feed.likecnt--;
            } else {
                feed.likecnt++;
            }
            setAdapterList(allGameList);
        } else {
            Feed feed = followGameList.get(feedPosition);
            feed.like_flag = like_flag;
            if (like_flag == -1) {
                feed.likecnt--;
            } else {
                feed.likecnt++;
            }
            setAdapterList(followGameList);
        }
    }

    /**
     * 添加阅读次数
     *
     * @param feedPosition 动态位置
     */
    private void setBrowseCount(int feedPosition) {
        if (mCheckedId == 1) {
            Feed feed = allGameList.get(feedPosition);
            feed.viewcnt++;
            setAdapterList(allGameList);
        } else {
            Feed feed = followGameList.get(feedPosition);
            feed.viewcnt++;
            setAdapterList(followGameList);
        }
    }

    /**
     * 设置Feed最新的评论
     *
     * @param feedPosition 动态位置
     * @param order        最新评论序号
     */
    private void setFeedComSequence(int feedPosition, int order) {
        if (mCheckedId == 1) {
            Feed feed = allGameList.get(feedPosition);
            feed.order = order;
            setAdapterList(allGameList);
        } else {
            Feed feed = followGameList.get(feedPosition);
            feed.order = order;
            setAdapterList(followGameList);
        }
    }

    /**
     * 设置评论回复次数
     *
     * @param feedPosition 动态位置
     */
    private void setReplyCount(int feedPosition) {
        if (mCheckedId == 1) {
            Feed feed = allGameList.get(feedPosition);
            feed.replycnt++;
            setAdapterList(allGameList);
        } else {
            Feed feed = followGameList.get(feedPosition);
            feed.replycnt++;
            setAdapterList(followGameList);
        }
    }

    /**
     * 设置动态列表
     *
     * @param mList
     */
    private void setAdapterList(List<Feed> mList) {
        // Replaces the adapter's data without passing the list view, unlike a first page in
        // setAdapterDataList.
        mAdapter.setDataList(mList);
    }


    public SwipeRefreshLayout getmPullToRefreshLayout() {
        return mPullToRefreshLayout;
    }

    public void setmPullToRefreshLayout(SwipeRefreshLayout mPullToRefreshLayout) {
        this.mPullToRefreshLayout = mPullToRefreshLayout;
    }

    /**
     * 载入轮播图
     */
    public void loadDynamicAdListFromCacheAsync() {
        // Cache errors, cancellation and a null result all fall back to AD_NUMBER placeholder
        // dots; a cached list, even an empty one, replaces adList and drives the dots and the
        // carousel.
        DBGameCenterApi.loadDynamicAdListFromCacheAsync(UserHelper.mUser.userid, new IDBCallback<List<HomeAd>>() {
            @Override
            public void exception(Exception e, ICancelable... cancelables) {
                //出错或者空数据
                initDot(AD_NUMBER);
            }

            @Override
            public void canceled() {
                //出错或者空数据
                initDot(AD_NUMBER);
            }

            @Override
            public void success(List<HomeAd> callback, ICancelable... cancelables) {
                //有缓存数据
                if (callback != null) {
                    adList = callback;
                    initDot(adList.size());
                    rollViewPager.setUriList(adList);
                    rollViewPager.notifyDataChange();
                } else {
                    //空数据
                    initDot(AD_NUMBER);
                }
            }
        });
    }

    /**
     * 从缓存获得游戏动态列表
     */
    private void loadDynamicListFromCacheAsync() {
        // A cached feed list replaces allGameList and is pushed to the adapter whatever the
        // current tab is; errors and cancellation leave the lists for the network request to fill.
        DBGameCenterApi.loadDynamicListFromCacheAsync(UserHelper.mUser.userid, new IDBCallback<List<Feed>>() {
            @Override
            public void exception(Exception e, ICancelable... cancelables) {
            }

            @Override
            public void canceled() {
            }

            @Override
            public void success(List<Feed> callback, ICancelable... cancelables) {
                if (callback != null) {
                    allGameList = callback;
                    setAdapterList(allGameList);
                }
            }
        });
    }
    /**
     * 显示或隐藏载入数据对话框
     *
     * @param flag
     */
    public void isShowDialog(boolean flag) {
        // The loading dialog is created on first use and then reused; showing and dismissing are
        // skipped once the activity is finishing.
        if (dialog == null) {
            dialog = new LoadingDialog(mContext, getString(R.string.main_loading_tips), false);
        }
        if (!getActivity().isFinishing()) {
            if (flag) {
                dialog.show();
            } else {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // reset sets the injected views to null, which is why callbacks that can outlive the view
        // check mListView and mPullToRefreshLayout first.
        ButterKnife.reset(this);
    }

    /**
     * Given to the adapter and to the detail screens; each callback forwards to the matching set*
     * method, with top flags 1 or 0 and favorite and like flags 1 or -1.
     */
    class IDynamicListener extends DynamicListener {
        /**
         * 设置精华
         *
         * @param feedPosition 动态位置
         */
        @Override
        public void addGood(int feedPosition) {
            setAddGood(feedPosition);
        }

        /**
         * 设置置顶
         *
         * @param feedPosition 动态位置
         */
        @Override
        public void addTop(int feedPosition) {
            setTop(feedPosition, 1);
        }

        /**
         * 取消置顶
         *
         * @param feedPosition 动态位置
         */
        @Override
        public void deltop(int feedPosition) {
            setTop(feedPosition, 0);
        }

        /**
         * 删除动态
         *
         * @param feedPosition
         */
        @Override
        public void delDy(int feedPosition) {
            setDelDy(feedPosition);
        }

        /**
         * 设置为收藏
         *
         * @param feedPosition 动态位置
         */
        @Override
        public void addFavorite(int feedPosition) {
            setFavorite(feedPosition, 1);
        }

        /**
         * 取消收藏
         *
         * @param feedPosition 动态位置
         */
        @Override
        public void delFavorite(int feedPosition) {
            setFavorite(feedPosition, -1);
        }

        /**
         * 设置为喜欢
         *
         * @param feedPosition 动态位置
         */
        @Override
        public void addLike(int feedPosition) {
            setLike(feedPosition, 1);
        }

        /**
         * 取消喜欢
         *
         * @param feedPosition 动态位置
         */
        @Override
        public void delLike(int feedPosition) {
            setLike(feedPosition, -1);
        }

        /**
         * 添加阅读次数
         *
         * @param feedPosition 动态位置
         */
        @Override
        public void browseCount(int feedPosition) {
            setBrowseCount(feedPosition);
        }

        /**
         * 设置Feed最新的评论
         *
         * @param feedPosition 动态位置
         * @param order        最新评论序号
         */
        @Override
        public void feedComSequence(int feedPosition, int order) {
            setFeedComSequence(feedPosition, order);
        }

        /**
         * 设置评论回复次数
         *
         * @param feedPosition 动态位置
         */
        @Override
        public void replyCount(int feedPosition) {
            setReplyCount(feedPosition);
        }
    }

}
