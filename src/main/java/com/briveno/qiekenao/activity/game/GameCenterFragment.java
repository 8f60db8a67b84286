/*
 * Shows a game centre screen: a swipeable advert strip with dot indicators above a pull-to-refresh
 * list of recommended games, each tagged with an install status. Creating the view fires two
 * requests. The advert callback fills ADList and builds the pager pages. The list callback
 * filters, tags and sorts games, then swaps in a fresh adapter. A broadcast receiver registered in
 * onCreate and released in onDestroy watches package installs, replacements and removals plus a
 * custom refresh action, and either updates statuses or reloads the list; tapping download in a
 * row goes through downloadGame, which reports to the server before the local download begins.
 */
package com.briveno.qiekenao.activity.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragment;
import com.briveno.qiekenao.adapter.FindViewAdapter;
import com.briveno.qiekenao.adapter.GameCenterListAdapter;
import com.briveno.qiekenao.util.ClientUtil;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.util.DownloadUtil;
import com.briveno.qiekenao.util.NetworkUtil;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qiekenao.ui.widget.MessageToast;

import common.api.ResultCallback;
import common.api.impl.GameCenterApi;
import common.api.impl.entity.GameAd;
import common.api.impl.entity.GameEntity;
import common.api.impl.entity.Page;
import common.api.impl.entity.Result;
import common.cache.bitmap.display.BitmapLoader;
import common.util.ICancelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GameCenterFragment extends BaseFragment implements GameCenterListAdapter.IOnDownloadGame {

    private static final String TAG = "GameCenterFragment";

    /**
     * Custom broadcast action whose receipt makes the receiver reload the recommended list.
     */
    public static String REFRESH_GAMELIST = "refresh_gameList";

    private LinearLayout mIndicator;
    /**
     * Index of the advert page last selected in the pager; advert clicks read it instead of their
     * own loop index.
     */
    private int currentPage;
    private ArrayList<View> mListViews;
    private ExpandListView mListView;

    private GameCenterListAdapter adapter;
    private FindViewAdapter ADAdapter;
    private ViewPager ADViewPager;
    /**
     * Backs the list adapter and is replaced by a new sorted list on each successful load, so the
     * receiver and click handler read whichever list was last assigned.
     */
    private ArrayList<GameEntity> gameList;
    private ArrayList<GameAd> ADList;
    private RelativeLayout rlADContent;
    private RefreshFriendUI installUi = null;
    public static void actionLaunch(Context context) {
        Intent i = new Intent(context, GameCenterFragment.class);
        context.startActivity(i);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        installUi = new RefreshFriendUI();
        IntentFilter filter = new IntentFilter();
        filter.addAction(REFRESH_GAMELIST);
        // Package broadcasts carry a package: URI, which the addDataScheme entry below lets this
        // filter match.
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        // Registered once per onCreate; unregister() releases it from onDestroy.
        mContext.registerReceiver(installUi, filter);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is wrapped in a plain FrameLayout that becomes the fragment's root,
        // while mView keeps the inner layout for the lookups in initView.
        FrameLayout fragmentContainer = new FrameLayout(getContext());
        mView = inflater.inflate(R.layout.activity_game_center, null);
        initView();
        fragmentContainer.addView(mView);
        return fragmentContainer;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregister();
    }

    /**
     * Builds the lists and views, wires the list and pager listeners, then starts both network
     * loads; it needs mView already inflated, so it runs from onCreateView.
     */
    private void initView() {
        mListViews = new ArrayList<View>();
        gameList = new ArrayList<GameEntity>();
        ADList = new ArrayList<GameAd>();
        rlADContent = (RelativeLayout) mView.findViewById(R.id.adContent);
        ADViewPager = (ViewPager) mView.findViewById(R.id.itemViewpager);
        mListView = (ExpandListView) mView.findViewById(R.id.mListView);

        mListView.setonRefreshListener(refreshListener, true, false);

        // The adapter starts on the empty gameList and is replaced when the first list load
        // succeeds.
        adapter = new GameCenterListAdapter(mContext, gameList, this);
        mListView.setAdapter(adapter);

        mIndicator = (LinearLayout)mView.findViewById(R.id.indicator);

        ADViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                switchIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        taskADList();
        taskRecommendGameList();
    }


    /**
     * Makes one clickable page per advert, loads each advert's picture into its page with a fixed
     * height of 50 pixels, then builds one indicator dot per advert.
     */
    private void initADView() {
        for (int i = 0; i < ADList.size(); i++) {
            LinearLayout img = new LinearLayout(mContext);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every page opens the advert at currentPage, which tracks the visible page
                    // through onPageSelected; with three adverts and page 2 showing, ADList.get(2)
                    // is opened.
                    GameDetailsActivity.actionLaunch(mContext, ADList.get(currentPage).gameinfo, 0, 1);
                }
            });
            BitmapLoader.load(ADList.get(i).pic, img, R.drawable.default_ad_icon, R.drawable.default_ad_icon);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    50);
            img.setLayoutParams(param);
            mListViews.add(img);
        }

        createIndicator(ADList.size());
        switchIndicator(0);
    }

    /**
     * Adds one dot per page using a selector drawable whose look follows the selected state set by
     * switchIndicator.
     */
    private void createIndicator(int page) {
        for (int i = 0; i < page; i++) {
            ImageView mImageView = new ImageView(mContext);
            mImageView.setBackgroundResource(R.drawable.viewpager_mark_selector);
            mIndicator.addView(mImageView);
        }
        switchIndicator(0);
    }

    /**
     * Selects only the dot at position and clears the rest; a position outside the child range
     * leaves every dot unselected.
     */
    public void switchIndicator(int position) {
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            ImageView mImageView = (ImageView)mIndicator.getChildAt(i);
            if (position == i) {
                mImageView.setSelected(true);
            } else {
                mImageView.setSelected(false);
            }
        }
    }

    /**
     * Requests the advert list; on success each advert's game gets an install status before the
     * pager pages and adapter are built.
     */
    public void taskADList() {
        GameCenterApi.ParamAd paramAd = new GameCenterApi.ParamAd();
        GameCenterApi.ad(paramAd, new ResultCallback<Result<List<GameAd>>>() {

            @Override
            protected void onEntityError(Result<List<GameAd>> entity) {
                super.onEntityError(entity);
                MessageToast.showToast(entity.error_msg, Toast.LENGTH_SHORT);
            }

            @Override
            protected void onEntityNull() {
                super.onEntityNull();
            }

            @Override
            protected void onEntitySuccess(Result<List<GameAd>> entity) {
                super.onEntitySuccess(entity);
                // The advert area is made visible even when the response holds no adverts.
                rlADContent.setVisibility(View.VISIBLE);
                ADList.clear();
                if (entity.data == null || entity.data.size() <= 0) {
                    return;
                }
                for (int i = 0; i < entity.data.size(); i++) {
                    GameAd gameAd = entity.data.get(i);
                    // Only entries flagged "0" are checked against installed packages; any other
                    // or null flag gets 3, the same value used for an installed app.
                    if (gameAd.gameinfo.html5_flag != null && gameAd.gameinfo.html5_flag.equals("0")) {
                        if (TextUtils.isEmpty(gameAd.gameinfo.url_scheme)) {
                            // An empty scheme is replaced so the install check receives a
                            // non-empty package name to look up.
                            gameAd.gameinfo.url_scheme = "uninstall";
                        }
                        boolean isInstall = ClientUtil.isInstallApp(mContext, gameAd.gameinfo.url_scheme);
                        if (isInstall) {
                            gameAd.gameinfo.isInstall = 3;
                        } else {
                            // If appinfo is missing, the lookup throws, the exception is printed,
                            // and isInstall keeps whatever value the entity already had.
                            try {
                                String str = gameAd.gameinfo.appinfo.appurl;
                                int status = DownloadUtil.checkDownloadStatus(str);
                                gameAd.gameinfo.isInstall = status;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        gameAd.gameinfo.isInstall = 3;
                    }
                    ADList.add(gameAd);
                }
                // Pages must be in mListViews before the adapter is created over that list.
                initADView();
                ADAdapter = new FindViewAdapter(mContext, mListViews);
                ADViewPager.setAdapter(ADAdapter);
            }

            @Override
            protected void onException(Exception e, ICancelable... icancelables) {
                super.onException(e, icancelables);
                Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void taskRecommendGameList() {
        GameCenterApi.ParamList paramList = new GameCenterApi.ParamList();
        // The list request carries the access token from Users.
        paramList.access_token = Users.getAccessToken(mContext);
        GameCenterApi.list(paramList, listener, this);
    }

    private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {
        @Override
        public void onScrollListener(int firstitem, int visibleitem, int totalitem) {

        }

        @Override
        public void onItemClickListener(View view, int position) {
            // List positions run one above gameList indices, so position 1 maps to index 0.
            GameEntity gameEntity = gameList.get(position - 1);
            // The placeholder row added by getSortList has gameid "temp" and opens nothing.
            if ("temp".equals(gameEntity.gameid)) {
                return;
            }
            GameDetailsActivity.actionLaunch(mContext, gameEntity, 0, 0);
        }

        @Override
        public void onHeadRefresh() {
            // Adverts are refetched only if the advert area is not on screen, as when the earlier
            // advert request failed before making it visible.
            if (!rlADContent.isShown()) {
                taskADList();
            }
            taskRecommendGameList();
        }

        @Override
        public void onFootRefresh() {

        }
    };

    /**
     * Sorts in place by install status, highest first, then titles the first entry of each group,
     * with statuses 3 and 2 forming the first group. Example: statuses [0, 3, 2] sort to [3, 2,
     * 0]; the 3 gets the first-group title and the 0 gets the other title.
     */
    private ArrayList<GameEntity> getSortList(ArrayList<GameEntity> gameList) {
        Collections.sort(gameList, new Comparator<GameEntity>() {
            @Override
            public int compare(GameEntity gameEntity, GameEntity t1) {
                return t1.isInstall - gameEntity.isInstall;
            }
        });

        GameEntity firstInstall = null;
        GameEntity firstUnInstall = null;
        for (int i = 0; i < gameList.size(); i++) {
            GameEntity gameEntity = gameList.get(i);
            if (gameEntity.isInstall != 3 && gameEntity.isInstall != 2) {
                if (firstUnInstall == null) {
                    firstUnInstall = gameEntity;
                    gameEntity.title = "精品推荐";
                }
            } else {
                if (firstInstall == null) {
                    firstInstall = gameEntity;
                    gameEntity.title = "我的游戏";
                }
            }
        }
        // When no game falls outside the first group, including an empty list, a placeholder with
        // gameid "temp" is appended so the second title still appears on a row.
        if (firstUnInstall == null) {
            firstUnInstall = new GameEntity();
            firstUnInstall.title = "精品推荐(敬请期待)";
            firstUnInstall.gameid = "temp";
            gameList.add(firstUnInstall);
        }
        return gameList;
    }

    private ResultCallback<Result<Page<GameEntity>>> listener = new ResultCallback<Result<Page<GameEntity>>>() {
        @Override
        protected void onEntityError(Result<Page<GameEntity>> entity) {
            super.onEntityError(entity);
            // Each outcome ends the head refresh so the pull indicator stops.
            mListView.onRefreshHeadComplete();
            MessageToast.showToast(entity.error_msg, Toast.LENGTH_SHORT);
        }

        @Override
        protected void onEntityNull() {
            mListView.onRefreshHeadComplete();
            super.onEntityNull();
        }

        @Override
        protected void onEntitySuccess(Result<Page<GameEntity>> entity) {
            super.onEntitySuccess(entity);
            mListView.onRefreshHeadComplete();
            // An empty page returns early and leaves the previously shown list in place.
            if (entity.data.list == null || entity.data.list.size() <= 0) {
                return;
            }
            ArrayList<GameEntity> tempList = new ArrayList<GameEntity>();
            for (int i = 0; i < entity.data.list.size(); i++) {
                GameEntity gameEntity = entity.data.list.get(i);
                // A nameless entry is skipped; the rest of the page is still shown.
                if (TextUtils.isEmpty(gameEntity.gamename)) {
                    continue;
                }
                // As in the advert loop, a null flag falls to the else branch and counts as
                // status 3.
                if ("0".equals(gameEntity.html5_flag)) {
                    if (TextUtils.isEmpty(gameEntity.url_scheme)) {
                        gameEntity.url_scheme = "uninstall";
                    }
                    boolean isInstall = ClientUtil.isInstallApp(mContext, gameEntity.url_scheme);
                    if (isInstall) {
                        gameEntity.isInstall = 3;
                    } else {
                        try {
                            String str = gameEntity.appinfo.appurl;
                            int status = DownloadUtil.checkDownloadStatus(str);
                            gameEntity.isInstall = status;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    gameEntity.isInstall = 3;
                }
                tempList.add(gameEntity);
            }
            // The old list is emptied, gameList is pointed at the new sorted list, and a new
            // adapter is set over it.
            gameList.clear();
            gameList = getSortList(tempList);
            adapter = new GameCenterListAdapter(mContext, gameList, GameCenterFragment.this);
            mListView.setAdapter(adapter);
        }

        @Override
        protected void onException(Exception e, ICancelable... icancelables) {
            super.onException(e, icancelables);
            mListView.onRefreshHeadComplete();
            Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void downloadGame(GameEntity gameInfo) {
        GameCenterApi.ParamDownload param = new GameCenterApi.ParamDownload();
        // Integer.valueOf throws NumberFormatException for a null or non-numeric gameid, and this
        // happens before the appinfo check runs.
        param.gameid = Integer.valueOf(gameInfo.gameid);
        if (gameInfo.appinfo == null) {
            MessageToast.showToast(getResources().getString(R.string.not_game_address), Toast.LENGTH_SHORT);
            return;
        } else {
            param.appid = Integer.valueOf(gameInfo.appinfo.appid);
            param.downloadurl = gameInfo.appinfo.appurl;
            // Each device value is concatenated with an empty string, so a null result is sent as
            // the text "null".
            param.deviceid = DeviceUtil.getIMEI(mContext) + "";
            param.network = NetworkUtil.networkStatus(mContext) + "";
            param.phonename = DeviceUtil.getPN() + "";
            param.sdk = DeviceUtil.getSdkversion() + "";
            param.versioncode = ClientUtil.getVersionCode(mContext) + "";
            param.versionname = ClientUtil.getVersionName(mContext) + "";
            taskDownloadGame(param, gameInfo.gamename);
        }
    }

    /**
     * Reports the download to the server first; the APK download starts only when that call
     * succeeds, and it reuses the game id and URL from param.
     */
    public void taskDownloadGame(final GameCenterApi.ParamDownload param, final String gamename) {
        ResultCallback<Result<Void>> listener = new ResultCallback<Result<Void>>() {
            @Override
            protected void onEntityError(Result<Void> entity) {
                super.onEntityError(entity);
                MessageToast.showToast(entity.error_msg, Toast.LENGTH_SHORT);
            }

            @Override
            protected void onEntityNull() {
                super.onEntityNull();
            }

            @Override
            protected void onEntitySuccess(Result<Void> entity) {
                super.onEntitySuccess(entity);
                DownloadUtil.downloadApk(mContext, param.gameid, gamename, param.downloadurl);
            }

            @Override
            protected void onException(Exception e, ICancelable... icancelables) {
                super.onException(e, icancelables);
                Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        };
        GameCenterApi.download(param, listener, this);
    }


    /**
     * Pairs with the single registerReceiver call in onCreate; unregistering a receiver that is no
     * longer registered throws IllegalArgumentException.
     */
    public void unregister() {
        mContext.unregisterReceiver(installUi);
    }

    /**
     * 安装游戏后相关UI的更新
     */
    class RefreshFriendUI extends BroadcastReceiver {
        /**
         * Only entries in gameList are updated; advert statuses stay as they were until the next
         * advert load.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "getAction:" + intent.getAction());
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)
                    || intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
                // The package name is the data URI's scheme-specific part, which is compared with
                // each game's url_scheme.
                String packageName = intent.getData().getSchemeSpecificPart();
                Log.d(TAG, "packageName:" + packageName);
                for (int i = 0; i < gameList.size(); i++) {
                    if (packageName.equals(gameList.get(i).url_scheme)) {
                        gameList.get(i).isInstall = 3;
                        // The adapter is notified once for each matching entry.
                        adapter.notifyDataSetChanged();
                    }
                }

            } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                String packageName = intent.getData().getSchemeSpecificPart();
                for (int i = 0; i < gameList.size(); i++) {
                    if (packageName.equals(gameList.get(i).url_scheme)) {
                        // A removal reloads the whole list, which reruns the install and download
                        // checks for every game; a name matching several games sends one request
                        // per match.
                        taskRecommendGameList();
                    }
                }
            } else if (intent.getAction().equals(REFRESH_GAMELIST)) {
                taskRecommendGameList();
            }
        }
    }
}
