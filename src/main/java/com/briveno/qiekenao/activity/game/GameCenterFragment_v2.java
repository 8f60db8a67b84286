/*
 * Shows a game-center screen inside a pager tab. At the top of a pull-to-refresh list sit an
 * auto-scrolling ad pager and a row of the user's PK games; ready-to-play games fill the list, and
 * games not yet downloaded fill a grid in the footer. Building the view starts three loads: the
 * ads, the PK games and the cached game list, after which the recommended list is fetched from the
 * network and, when non-empty, cached. Each game list result goes through notifiyGameList, which
 * splits entries by install state into gameEndList for the list and gameUnList for the grid. Two
 * receivers registered in onCreate and unregistered in onDestroy react to package changes and to
 * the app's refresh broadcasts.
 */
package com.briveno.qiekenao.activity.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragment;
import com.briveno.qiekenao.activity.SlidingFragment;
import com.briveno.qiekenao.adapter.FindViewAdapter;
import com.briveno.qiekenao.adapter.GameCenterListAdapter;
import com.briveno.qiekenao.Constants;
import com.briveno.qiekenao.ui.common.download.DownloadTaskManager;
import com.briveno.qiekenao.db.api.DBGameCenterApi;
import com.briveno.qiekenao.db.api.IDBCallback;
import com.briveno.qiekenao.util.ClientUtil;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qknbasic.api.GameCenterApi;
import com.briveno.qknbasic.api.PKApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.GameAd;
import com.briveno.qknbasic.api.entity.GameEntity;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qknbasic.bitmap.BitmapLoader;
import com.briveno.qiekenao.ui.widget.FixedGridView;
import com.briveno.qiekenao.ui.widget.GroupFragmentStatePagerAdapter;
import com.briveno.qiekenao.ui.widget.GroupPagerTab;
import com.briveno.qiekenao.ui.widget.MessageToast;

import common.http.entry.Result;
import common.util.ICancelable;
import common.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class GameCenterFragment_v2 extends BaseFragment implements GroupPagerTab.IGroupTabTitleCreator {
    LayoutInflater inflater;
    ImageView ivLeftNewMsg;
    private static final String TAG = "GameCenterFragment_v2";

    /**
     * Broadcast action that makes RefreshNormalUI fetch the recommended game list again from the
     * network.
     */
    public static String REFRESH_GAMELIST = "refresh_gameList";

    /**
     * Handler message whose obj is a game list to display; loadGameList posts it so cached data
     * reaches notifiyGameList through mHandler.
     */
    private static final int SAVE_GAMELIST_TO_CACHE = 1;
    /**
     * Handler message that moves the ad pager one page forward; mScrollRunnable sends it every 3
     * seconds.
     */
    private static final int MSG_SCROLL_STATUS = 2;

    private ArrayList<GameEntity> gameList;//所有应用列表
    private ArrayList<GameEntity> gameEndList;//已安装应用 & HMTL5
    private ArrayList<GameEntity> gameUnList;//未安装，未下载应用

    private ArrayList<View> mListViews;//多图的view列表
    private ExpandListView mListView;
    private GameCenterListAdapter adapter;
    private FindViewAdapter ADAdapter;
    private GridViewAdapter gridviewAdapter;
    private ViewPager ADViewPager;
    private RelativeLayout rlADContent;//广告框父视图

    private View headView;
    private LinearLayout mHeadViewContent;
    private View footView;
    private LinearLayout mFootViewContent;
    private FixedGridView mGridView;

    private ArrayList<GameAd> ADList;//广告列表

    /**
     * Page last selected in the ad pager, by the user or by auto-scroll; every ad view's click
     * listener opens the ad at this index.
     */
    private int currentPage;
    private LinearLayout mIndicator;
    /**
     * Index the auto-scroll moves forward from on each tick; it is kept apart from currentPage and
     * wraps to 0 after the last ad.
     */
    public int mPointSelectIndex = 0;

    private RefreshPackageUI installUi = null;
    private RefreshNormalUI refreshUi = null;
    /**
     * Set by onCreateView so that the first onResume after a view is built skips the loads that
     * initView has already started.
     */
    private boolean isFirst = false;
    /**
     * True only while a pull-to-refresh waits for the recommended list; the request's callbacks
     * check it before closing the refresh header.
     */
    private boolean isHeadRefreshing = false;

    /**
     * Handler bound to the thread that builds the fragment, so both message kinds touch views on
     * that thread.
     */
    private Handler mHandler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SAVE_GAMELIST_TO_CACHE:
                    List<GameEntity> list = (List<GameEntity>) msg.obj;
                    notifiyGameList(list);
                    break;
                case MSG_SCROLL_STATUS:
                    // With no ads the tick does nothing, which also keeps the size arithmetic
                    // below from working on an empty list.
                    if (ADList == null || ADList.size() <= 0) {
                        return;
                    }
                    // Wraps around: with 3 ads the index runs 0, 1, 2, then back to 0.
                    if (mPointSelectIndex == ADList.size() - 1) {
                        mPointSelectIndex = 0;
                    } else {
                        mPointSelectIndex++;
                    }
                    ADViewPager.setCurrentItem(mPointSelectIndex);
                    break;
            }
        }

    };

    /**
     * Self-reposting tick: each run sends one scroll message and schedules itself again in 3000
     * ms, so the loop runs until removeCallbacks is called in createIndicator or onDestroyView.
     */
    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = MSG_SCROLL_STATUS;
            mHandler.sendMessage(msg);
            mHandler.postDelayed(this, 3000);
        }
    };

    public static void actionLaunch(Context context) {
        Intent i = new Intent(context, GameCenterFragment_v2.class);
        context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Package add, replace and remove broadcasts carry a package: URI, so the filter needs the
        // package data scheme to match them.
        installUi = new RefreshPackageUI();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        // Both receivers stay registered for the fragment's whole life and are released together
        // by unregister() in onDestroy.
        mContext.registerReceiver(installUi, filter);

        refreshUi = new RefreshNormalUI();
        IntentFilter filterNormal = new IntentFilter();
        filterNormal.addAction(REFRESH_GAMELIST);
        filterNormal.addAction("refresh_new_message");
        mContext.registerReceiver(refreshUi, filterNormal);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume:");
        // After a new view, isFirst is true and this load is skipped; on every later resume
        // (returning from another screen) the recommended and PK lists are fetched again.
        if (!isFirst) {
            Logger.d(TAG, "onResume    isFirst");
            taskRecommendGameList();
            taskMyPKGameList(1);
        }

        // Clears the flag after the first resume so the next resume reloads.
        if (isFirst) {
            isFirst = false;
        }
    }

    /**
     * The host screen answers the title bar's buttons, as the old main screen did.
     */
    @Override
    public void createGroupTabTitle(ViewPager pager, ViewGroup pagerTitle, GroupFragmentStatePagerAdapter adapter, int position) {
        // The cast throws ClassCastException if the hosting activity does not implement
        // SlidingFragment.IOnLayerClickLinstener.
        createGroupTabTitle(pager, pagerTitle, (SlidingFragment.IOnLayerClickLinstener) getActivity(), adapter, position);
    }

    public void createGroupTabTitle(ViewPager pager, final ViewGroup pagerTitle, final SlidingFragment.IOnLayerClickLinstener linstener, GroupFragmentStatePagerAdapter adapter, int position) {
        // Clears the old title first, so building the title again for the same tab does not stack
        // a second copy.
        pagerTitle.removeAllViews();

        // With a root given, inflate attaches the layout to pagerTitle and returns pagerTitle, so
        // the lookups below search the whole title container.
        View titleView = getContext().getLayoutInflater().inflate(R.layout.layout_title_plus, pagerTitle);
        TextView tvTitle = (TextView) titleView.findViewById(R.id.tv_title);
        ImageView btnOption = (ImageView) titleView.findViewById(R.id.btn_option);
        ImageView btnBack = (ImageView) titleView.findViewById(R.id.btn_back);
        ivLeftNewMsg = (ImageView) titleView.findViewById(R.id.iv_new_msg_left);
        tvTitle.setText(mContext.getString(R.string.menu_title_game));

        btnOption.setImageResource(R.drawable.btn_menu_selector);
        pagerTitle.setTag(R.id.auto_match, null);

        // Runs after ivLeftNewMsg is assigned so the new badge reflects the current message count
        // at once.
        updateNewTip();
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linstener.onLayerLeftOption();
            }
        });
        btnOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linstener.onLayerRightOption();
            }
        });
    }

    /**
     * Shows the unread badge when Constants.NEW_MSG_COUNT is above zero and hides it otherwise; it
     * does nothing until createGroupTabTitle has built the title, so an early broadcast is
     * harmless.
     */
    public void updateNewTip() {
        Logger.d(TAG, "newMsg:" + Constants.NEW_MSG_COUNT);
        if (ivLeftNewMsg != null) {
            if (Constants.NEW_MSG_COUNT > 0) {
                ivLeftNewMsg.setVisibility(View.VISIBLE);
            } else {
                ivLeftNewMsg.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(TAG, "onCreateView");
        // The inflated layout is wrapped in a FrameLayout, and that wrapper, not mView, is
        // returned as the fragment's view.
        FrameLayout fragmentContainer = new FrameLayout(getContext());
        mView = inflater.inflate(R.layout.activity_game_center, null);
        fragmentContainer.addView(mView);

        // initView reads mView, so the layout must be inflated and assigned before this call.
        initView();
        isFirst = true;
        Logger.d(TAG, "onCreateView  isFirst" + isFirst);

        return fragmentContainer;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the auto-scroll loop when the view goes away, so ticks no longer drive an ad pager
        // that is off screen.
        mHandler.removeCallbacks(mScrollRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the receivers registered in onCreate; unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, so this must run once
        // per onCreate.
        unregister();
    }

    private void initView() {

        // The lists are created before any adapter is built; the grid adapter and the receivers
        // read these fields directly.
        mListViews = new ArrayList<View>();
        gameList = new ArrayList<GameEntity>();
        gameEndList = new ArrayList<GameEntity>();
        gameUnList = new ArrayList<GameEntity>();
        ADList = new ArrayList<GameAd>();

        mListView = (ExpandListView) mView.findViewById(R.id.mListView);
        // Pull-to-refresh callbacks go to refreshListener, whose onHeadRefresh reloads ads, PK
        // games and the recommended list.
        mListView.setonRefreshListener(refreshListener, true, false);

        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The header holds the ad pager area and the horizontal row of PK game tiles filled by
        // creatAppLabel.
        headView = inflater.inflate(R.layout.activity_game_center_headview, null);

        rlADContent = (RelativeLayout) headView.findViewById(R.id.adContent);
        ADViewPager = (ViewPager) headView.findViewById(R.id.itemViewpager);
        mHeadViewContent = (LinearLayout) headView.findViewById(R.id.viewContent);

        // The footer holds the grid of games that are neither installed nor downloaded, which
        // GridViewAdapter reads from gameUnList.
        footView = inflater.inflate(R.layout.activity_game_center_footview, null);
        mFootViewContent = (LinearLayout) footView.findViewById(R.id.viewContent);
        mGridView = (FixedGridView) footView.findViewById(R.id.gv_gridview);
        gridviewAdapter = new GridViewAdapter();
        mGridView.setAdapter(gridviewAdapter);

        mListView.addHeaderView(headView);
        mListView.addFooterView(footView);

        // The list adapter is given gameEndList; notifiyGameList clears and refills that same
        // field instance and then calls notifyDataSetChanged.
        adapter = new GameCenterListAdapter(mContext, gameEndList);
        mListView.setAdapter(adapter);

        mIndicator = (LinearLayout) mView.findViewById(R.id.indicator);



        // The pager listener keeps currentPage and the dot indicator in step with the page shown.
        ADViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                switchIndicator(position, mIndicator);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // Three loads start together and finish in any order; each fills its own part of the
        // screen.
        taskADList();
        loadGameList();
        taskMyPKGameList(1);

    }

    /**
     * 异步读取游戏列表缓存数据, 并显示
     */
    private void loadGameList() {
        // The cached list is keyed by the current user id; whether the cache read succeeds or
        // fails, a network fetch of the recommended list follows.
        DBGameCenterApi.loadGameListFromCacheAsync(Users.getUserid(mContext), new IDBCallback<List<GameEntity>>() {
            @Override
            public void exception(Exception e, ICancelable... cancelables) {
                Logger.d(TAG, "exception:" + e.toString());
                taskRecommendGameList();
            }

            @Override
            public void canceled() {
            }

            @Override
            public void success(List<GameEntity> callback, ICancelable... iCancelables) {
                Logger.d(TAG, "loadGameList callback:" + callback.size());

                // Only a non-empty cache is shown; passing it through mHandler makes
                // notifiyGameList run on the handler's thread instead of the callback's thread.
                if (callback != null && callback.size() > 0) {//游戏列表有数据
                    Message msg = mHandler.obtainMessage();
                    msg.what = SAVE_GAMELIST_TO_CACHE;
                    msg.obj = callback;
                    mHandler.sendMessage(msg);
                }
                // The network result arrives later and replaces the cached entries on screen.
                taskRecommendGameList();
            }
        });
    }

    /**
     * Builds one pager view per entry in ADList, appending to mListViews, which taskADList clears
     * first; it then rebuilds the dots and restarts auto-scroll.
     */
    private void initADView() {
        for (int i = 0; i < ADList.size(); i++) {
            LinearLayout img = new LinearLayout(mContext);
            // Each ad's pic is loaded into the view through BitmapLoader, with default_ad_icon
            // used for both of its drawable arguments.
            BitmapLoader.getInstance(mContext).loadView(img, ADList.get(i).pic, R.drawable.default_ad_icon, R.drawable.default_ad_icon);

            img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Uses currentPage rather than the loop index, so a tap opens the ad whose
                    // page is showing.
                    GameDetailsActivity.actionLaunch(mContext, ADList.get(currentPage).gameinfo, 1);
                }
            });
            // The height is 50 raw pixels, not converted through dip2px.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 50);
            img.setLayoutParams(param);
            mListViews.add(img);
        }
        createIndicator(ADList.size(), mIndicator);
    }

    /**
     * Adds one dot per page with a 5-pixel margin on each side, selects the first dot, and then
     * restarts the single scroll loop.
     */
    private void createIndicator(int page, LinearLayout xIndicator) {
        xIndicator.removeAllViews();
        for (int i = 0; i < page; i++) {
            ImageView mImageView = new ImageView(mContext);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            param.setMargins(5, 0, 5, 0);
            mImageView.setBackgroundResource(R.drawable.viewpager_mark_selector);
            mImageView.setLayoutParams(param);
            xIndicator.addView(mImageView);
        }
        switchIndicator(0, xIndicator);

        // Removing before posting keeps only one copy of mScrollRunnable running when ads load
        // more than once.
        mHandler.removeCallbacks(mScrollRunnable);
        // post runs the tick at once, so the pager advances right after loading and then every 3
        // seconds.
        mHandler.post(mScrollRunnable);
    }

    /**
     * Marks the dot at position as selected and every other dot as not selected; a position
     * outside the child range leaves no dot selected.
     */
    public void switchIndicator(int position, LinearLayout xIndicator) {
        for (int i = 0; i < xIndicator.getChildCount(); i++) {
            ImageView mImageView = (ImageView) xIndicator.getChildAt(i);
            if (position == i) {
                mImageView.setSelected(true);
            } else {
                mImageView.setSelected(false);
            }
        }
    }

    /**
     * 获取PK应用列表
     */
    public void taskMyPKGameList(int page) {
        // The page number is sent as a string, so page 1 becomes "1"; on success the returned list
        // replaces the PK tile row.
        PKApi.getInstance(mContext).mylist(page + "", new ResultCallback<Page<GameEntity>>() {
            @Override
            public void onEntitySuccess(Result<Page<GameEntity>> entity) {
                initAppContent(entity.data.list);
            }

            @Override
            public void onEntityError(Result<Page<GameEntity>> err) {
                MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
            }

            @Override
            public void onException(Result<Page<GameEntity>> e) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * 获取广告列表, 并显示
     */
    public void taskADList() {
        GameCenterApi.getInstance(mContext).ad(new ResultCallback<List<GameAd>>() {
            @Override
            public void onEntitySuccess(Result<List<GameAd>> entity) {
                // ADList and mListViews are emptied before rebuilding so a refresh does not add
                // the previous ads a second time.
                ADList.clear();
                mListViews.clear();
                // The ad area is shown on any successful reply, even when the data holds no ads.
                rlADContent.setVisibility(View.VISIBLE);
                if (entity.data != null && entity.data.size() > 0) {

                    for (int i = 0; i < entity.data.size(); i++) {
                        GameAd mGameAd = entity.data.get(i);

                        // Ads without gameinfo are dropped, which keeps every later gameinfo read
                        // in the receivers from hitting a missing entry.
                        if (mGameAd.gameinfo != null) {
                            // An html5_flag of "0" marks a native app whose install state must be
                            // checked; any other flag is marked 3 in the else branch below.
                            if (mGameAd.gameinfo.html5_flag != null && mGameAd.gameinfo.html5_flag.equals("0")) {
                                // A placeholder name fills an empty url_scheme before url_scheme
                                // is passed to ClientUtil.isInstallApp.
                                if (TextUtils.isEmpty(mGameAd.gameinfo.url_scheme)) {
                                    mGameAd.gameinfo.url_scheme = "uninstall";
                                }

                                boolean isInstall = ClientUtil.isInstallApp(mContext, mGameAd.gameinfo.url_scheme);
                                if (isInstall) {
                                    // The isInstall codes here and in getGameList: 3 means
                                    // installed or not a native app, 2 means the package file is
                                    // already downloaded; otherwise the value from the server
                                    // stays.
                                    mGameAd.gameinfo.isInstall = 3;

                                } else {
                                    try {
                                        String url = mGameAd.gameinfo.file_url;
                                        // A failure in the download lookup is caught and logged,
                                        // so one bad ad leaves its state unchanged instead of
                                        // stopping the loop.
                                        boolean isDownload = DownloadTaskManager.getInstance(mContext).isUrlDownloaded(url);
                                        if (isDownload) {
                                            mGameAd.gameinfo.isInstall = 2;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                mGameAd.gameinfo.isInstall = 3;
                            }
                            ADList.add(mGameAd);
                        }
                    }

                    // The pager views are built before the adapter so the new FindViewAdapter
                    // receives the full mListViews list.
                    initADView();
                    ADAdapter = new FindViewAdapter(mContext, mListViews);
                    ADViewPager.setAdapter(ADAdapter);
                }
            }

            @Override
            public void onEntityError(Result<List<GameAd>> err) {
                MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
            }

            @Override
            public void onException(Result<List<GameAd>> e) {
            }
        });
    }

    /**
     * 获取推荐游戏列表， 并显示
     */
    public void taskRecommendGameList() {
        GameCenterApi.getInstance(mContext).list(new ResultCallback<Page<GameEntity>>() {

            @Override
            public void onEntitySuccess(Result<Page<GameEntity>> entity) {
                Logger.d(TAG, "onEntitySuccess");
                // Only a user pull-to-refresh sets isHeadRefreshing; automatic reloads leave the
                // header untouched.
                if (isHeadRefreshing) {
                    mListView.onRefreshHeadComplete();
                    isHeadRefreshing = false;
                }

                // A non-empty list is saved to the per-user cache and shown; the next loadGameList
                // shows it before the network answers.
                if ((entity.data.list != null) && (entity.data.list.size() > 0)) {
                    //缓存游戏列表
                    DBGameCenterApi.saveGameListToCache(Users.getUserid(mContext), entity.data.list);

                    notifiyGameList(entity.data.list);
                } else {
                    // 没有数据，就清除原有数据
                    gameList.clear();
                    gameEndList.clear();
                    gameUnList.clear();
                    // The list adapter is created in initView; this guard covers a callback that
                    // arrives before that.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    gridviewAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onEntityError(Result<Page<GameEntity>> err) {
                Logger.d(TAG, "onEntityError");
                if (isHeadRefreshing) {
                    mListView.onRefreshHeadComplete();
                    isHeadRefreshing = false;
                }
                MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
            }

            @Override
            public void onException(Result<Page<GameEntity>> e) {
                Logger.d(TAG, "onException");
                if (isHeadRefreshing) {
                    mListView.onRefreshHeadComplete();
                    isHeadRefreshing = false;
                }
                Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Rebuilds all three lists from one result. For example, [A html5 "1", B native installed, C
     * native neither installed nor downloaded with a file_url, D with an empty gamename] gives
     * gameEndList [A, B], gameUnList [C] and gameList [A, B, C].
     */
    private void notifiyGameList(List<GameEntity> list) {
        gameList.clear();
        gameEndList.clear();
        gameUnList.clear();

        // getGameList runs a full pass for each call, once keeping the ready entries and once the
        // missing ones.
        gameEndList.addAll(getGameList(list, true));
        gameUnList.addAll(getGameList(list, false));
        adapter.notifyDataSetChanged();
        gridviewAdapter.notifyDataSetChanged();

        // gameList is filled after the adapters are notified; it is not displayed but searched by
        // RefreshPackageUI for matching package names.
        gameList.addAll(gameEndList);
        gameList.addAll(gameUnList);
    }

    private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {
        @Override
        public void onHeadRefresh() {

            // A pull reloads the ads and the PK row as well as the list; only the list request
            // closes the refresh header.
            taskADList();
            // isHeadRefreshing is set before the list request, so that request's callbacks end the
            // pull-to-refresh header exactly once, whichever callback fires.
            isHeadRefreshing = true;
            taskMyPKGameList(1);
            taskRecommendGameList();
        }

        @Override
        public void onFootRefresh() {

        }

        @Override
        public void onItemClickListener(View v, int position) {
            // The clicked list position minus 2 is used as the index into gameEndList.
            GameEntity item = gameEndList.get(position - 2);
            Logger.i(TAG, "position-->" + position);

            // Tapping opens details only for entries whose html5_flag is not "1" and whose gameid
            // is not "temp"; other taps do nothing.
            if (!"1".equals(item.html5_flag) && !"temp".equals(item.gameid)) {
                GameDetailsActivity.actionLaunch(mContext, item, 0, GameCenterFragment_v2.this);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onScrollListener(int firstitem, int visibleitem, int totalitem) {
        }
    };

    /**
     * Copies the PK games and appends a sentinel entry named "+", so the row always ends with a
     * create-PK tile and the caller's list is left as it was.
     */
    private void initAppContent(List<GameEntity> pkGameList) {
        List<GameEntity> tempList = new ArrayList<GameEntity>(pkGameList);
        GameEntity app = new GameEntity();
        app.gamename = "+";
        tempList.add(app);
        creatAppLabel(tempList);
    }

    private void creatAppLabel(List<GameEntity> pkGameList) {
        // The row is rebuilt from scratch on each call, so repeated loads replace the tiles rather
        // than adding to them.
        mHeadViewContent.removeAllViews();
        try {
            for (int i = 0; i < pkGameList.size(); i++) {
                ImageView image = new ImageView(mContext);
                // 50 dp is converted to pixels for the icon, for example 100 pixels at density
                // 2.0.
                int imageDip = dip2px(mContext, 50);
                image.setLayoutParams(new LinearLayout.LayoutParams(imageDip ,imageDip));

                TextView name = new TextView(mContext);
                name.setTextAppearance(mContext, R.style.Text_Black_Slight);
                name.setGravity(Gravity.CENTER_HORIZONTAL);

                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout ll = new LinearLayout(mContext);
                ll.setBackgroundResource(R.color.white);
                ll.setOrientation(LinearLayout.VERTICAL);
                ll.setPadding(20, 10, 20, 10);

                ll.addView(image);
                ll.addView(name);
                ll.setLayoutParams(param);

                final GameEntity pkGameEntity = pkGameList.get(i);

                // The "+" sentinel added by initAppContent shows the challenge icon and the
                // create-PK label instead of loading a game icon.
                if (pkGameEntity.gamename != null && pkGameEntity.gamename.equals("+")) {
                    image.setImageResource(R.drawable.v2_to_challenge);
                    name.setText(R.string.create_pk);
                } else {
                    if (pkGameEntity.gameicon != null && pkGameEntity.gameicon.contains("small")) {
                        // Only the first "small" in the icon URL becomes "big", and the change is
                        // written back into the game entity itself.
                        pkGameEntity.gameicon = pkGameEntity.gameicon.replaceFirst("small", "big");
                    }
                    BitmapLoader.getInstance(mContext, R.drawable.default_game_icon, R.drawable.default_game_icon).loadImageView(image, pkGameEntity.gameicon);
                    name.setText(pkGameEntity.gamename);
                }

                ll.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The listener reads the entity it was built for, so each tile opens
                        // either the challenge screen for the sentinel or that game's ongoing PK
                        // screen.
                        if (pkGameEntity.gamename.equals("+")) {
                            GameLaunchChallenge.actionLaunch(mContext, "", 1);
                        } else {
                            GameOngoingPKActivity.actionLaunch(mContext, pkGameEntity);
                        }
                    }
                });
                mHeadViewContent.addView(ll);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts entries by install state and returns either the ready group (installed, downloaded or
     * non-native) or the missing group, as isInstallFlag picks; it also writes url_scheme and
     * isInstall back into the entities.
     */
    private ArrayList<GameEntity> getGameList(List<GameEntity> list, boolean isInstallFlag) {
        ArrayList<GameEntity> tempList = new ArrayList<GameEntity>();
        ArrayList<GameEntity> tempListEnd = new ArrayList<GameEntity>();
        ArrayList<GameEntity> tempListUn = new ArrayList<GameEntity>();
        for (int i = 0; i < list.size(); i++) {
            GameEntity gameEntity = list.get(i);
            // An entry with an empty gamename is skipped.
            if (TextUtils.isEmpty(gameEntity.gamename)) {
                continue;
            }

            if ("0".equals(gameEntity.html5_flag) && TextUtils.isEmpty(gameEntity.url_scheme)) {
                gameEntity.url_scheme = "uninstall";
            }

            // Native entries use url_scheme as the package name to test, the same name
            // RefreshPackageUI compares with broadcast package names.
            if ("0".equals(gameEntity.html5_flag)) {
                if (TextUtils.isEmpty(gameEntity.url_scheme)) {
                    gameEntity.url_scheme = "uninstall";
                }

                boolean isInstall = ClientUtil.isInstallApp(mContext, gameEntity.url_scheme);
                if (isInstall) {
                    gameEntity.isInstall = 3;
                    tempListEnd.add(gameEntity);
                } else {
                    try {
                        String url = gameEntity.file_url;
                        Logger.i(TAG, "URL--------->" + url);
                        // A native entry that is neither installed nor has a file_url is put in
                        // neither group, so it appears in neither the list nor the grid.
                        if (!TextUtils.isEmpty(url)) {
                            boolean isDownload = DownloadTaskManager.getInstance(mContext).isUrlDownloaded(url);
                            if (isDownload) {
                                gameEntity.isInstall = 2;
                                tempListEnd.add(gameEntity);
                            } else {
                                tempListUn.add(gameEntity);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Entries whose html5_flag is not "0" need no install check and are always ready.
                gameEntity.isInstall = 3;
                tempListEnd.add(gameEntity);
            }
        }
        if (isInstallFlag) {
            tempList.addAll(tempListEnd);
        } else {
            tempList.addAll(tempListUn);
        }

        return tempList;
    }

    /**
     * Grid adapter for the footer that reads gameUnList directly, so notifiyGameList and the
     * empty-reply branch need only call notifyDataSetChanged on it.
     */
    class GridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return gameUnList == null ? 0 : gameUnList.size();
        }

        @Override
        public Object getItem(int position) {
            return gameUnList == null ? null : gameUnList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id.
            return gameUnList == null ? 0 : position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Inflated rows are reused through the ViewHolder tag, so only new rows pay for
            // findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_game_center_foot_item_view, null);
                holder.gameIcon = (ImageView) convertView.findViewById(R.id.iv_gameicon);
                holder.gameName = (TextView) convertView.findViewById(R.id.tv_gamename);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final GameEntity game = gameUnList.get(position);
            holder.gameName.setText(game.gamename);
            BitmapLoader.getInstance(mContext, R.drawable.default_game_icon, R.drawable.default_game_icon).loadImageView(holder.gameIcon, game.gameicon);

            // The click listener is set again on every bind so a reused row opens the game it now
            // shows, not the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GameDetailsActivity.actionLaunch(mContext, game, 0);
                }
            });

            return convertView;
        }

        class ViewHolder {
            ImageView gameIcon;
            TextView gameName;
        }
    }

    /**
     * Unregisters both receivers; it must be called only after onCreate registered them.
     */
    public void unregister() {
        mContext.unregisterReceiver(installUi);
        mContext.unregisterReceiver(refreshUi);
    }

    /**
     * Keeps install flags current when packages change outside the app, by matching the
     * broadcast's package name against url_scheme.
     */
    class RefreshPackageUI extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "getAction:" + intent.getAction());
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) || intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
                // For a package:com.example.game URI the scheme-specific part is com.example.game.
                String packageName = intent.getData().getSchemeSpecificPart();
                Logger.d(TAG, "packageName:" + packageName);

                // gameList holds the same entity objects as gameEndList and gameUnList, so setting
                // the flag here shows up after notifyDataSetChanged, though no entry moves between
                // the list and the grid.
                for (int i = 0; i < gameList.size(); i++) {
                    if (packageName.equals(gameList.get(i).url_scheme)) {
                        gameList.get(i).isInstall = 3;
                        adapter.notifyDataSetChanged();
                    }
                }

                // Ad flags are updated in place with no pager refresh; they are read the next time
                // an ad is opened.
                for (int i = 0; i < ADList.size(); i++) {
                    GameAd gameAd = ADList.get(i);
                    if (packageName.equals(gameAd.gameinfo.url_scheme)) {
                        gameAd.gameinfo.isInstall = 3;
                    }
                }
            } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                String packageName = intent.getData().getSchemeSpecificPart();
                // Each matching entry starts a full network reload of the recommended list, which
                // sorts every game again.
                for (int i = 0; i < gameList.size(); i++) {
                    if (packageName.equals(gameList.get(i).url_scheme)) {
                        taskRecommendGameList();
                    }
                }
                for (int i = 0; i < ADList.size(); i++) {
                    GameAd gameAd = ADList.get(i);
                    // A removed package is marked as downloaded (2) only when its file is still
                    // found; otherwise its flag is left unchanged.
                    if (packageName.equals(gameAd.gameinfo.url_scheme)) {
                        String url = gameAd.gameinfo.file_url;
                        boolean isDownload = DownloadTaskManager.getInstance(mContext).isUrlDownloaded(url);
                        if (isDownload) {
                            gameAd.gameinfo.isInstall = 2;
                        }
                    }

                }
            }
        }
    }

    /**
     * 刷新UI
     *
     */
    class RefreshNormalUI extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "RefreshNormalUI:" + intent.getAction());

            // REFRESH_GAMELIST triggers a network reload, and refresh_new_message only rechecks
            // the title badge.
            if (intent.getAction().equals(REFRESH_GAMELIST)) {
                taskRecommendGameList();
            } else if (intent.getAction().equals("refresh_new_message")) {
                updateNewTip();
            }
        }
    }

    /**
     * Converts dp to pixels rounded to the nearest integer: at density 1.5, 50 dp gives 75.5 and
     * truncates to 75; the added 0.5 rounds correctly only for non-negative input.
     */
    public int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

}
