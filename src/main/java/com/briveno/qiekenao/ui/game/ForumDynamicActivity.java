/*
 * Shows a forum's feed posts in a list with three tabs, requested as all, good and hot, plus a
 * pinned header list, a keyword search and a send button. Responses from
 * ThreadApi.getForumDynamicList go into allGameList, newGameList or topGameList for the tabs,
 * tempList for search and topList for the header, and baseCurrSetList decides whether a list is
 * replaced or appended and whether it is shown. mCheckedId, isSearchList, key and start_id are
 * shared state read by most methods, and currentList picks the list that positions from the detail
 * screen refer to. onNewIntent must run before initView so that idFlag, forumid or gameid, and
 * fromFlag are set; when idFlag is not 0, taskInfo first gets forumid from the server. Edits made
 * on DynamicDetailActivity come back through DynamicListener callbacks that patch the visible
 * list, and some are forwarded to the static listener given to actionLaunch.
 */
package com.briveno.qiekenao.ui.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.adapter.CardsAnimationAdapter;
import com.briveno.qiekenao.adapter.DynamicAdapter;
import com.briveno.qiekenao.adapter.GameForumAdapter;
import com.briveno.qiekenao.ui.BaseFlingBackActivity;
import com.briveno.qiekenao.ui.common.feed.SendDynamicActivity;
import com.briveno.qiekenao.ui.home.DynamicDetailActivity;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qiekenao.ui.widget.FixedListView;
import com.briveno.qiekenao.ui.widget.ListPopWindow;
import com.briveno.qiekenao.ui.widget.ListPopWindowAdapter;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.util.DynamicListener;
import com.briveno.qknbasic.api.ForumApi;
import com.briveno.qknbasic.api.ThreadApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Feed;
import com.briveno.qknbasic.api.entity.Forum;
import com.briveno.qknbasic.api.entity.Page;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;

import java.util.ArrayList;
import java.util.List;

public class ForumDynamicActivity extends BaseFlingBackActivity implements View.OnClickListener {
    private static final String TAG = ForumDynamicActivity.class.getSimpleName();

    public static final int REFRESH_DYNAMIC_LIST = 10001;

    @InjectView(R.id.mListView)
    ExpandListView mListView;
    @InjectView(R.id.btn_send)
    Button btnSend;
    @InjectView(R.id.ptr_layout)
    SwipeRefreshLayout mPullToRefreshLayout;
    @InjectView(R.id.tv_title)
    TextView tvTitle;
    @InjectView(R.id.btn_option)
    ImageView btnOption;
    @InjectView(R.id.ll_send)
    LinearLayout llSend;
    @InjectView(R.id.btn_back)
    ImageView btnBack;
    @InjectView(R.id.iv_clear)
    ImageView ivClear;
    @InjectView(R.id.btn_search)
    Button btnSearch;
    @InjectView(R.id.view_pop_bg)
    View view_pop_bg;
    @InjectView(R.id.et_search)
    EditText etSearch;
    private ListPopWindow pop;
    private GameForumAdapter<Feed> adapter;
    private FixedListView fixedListView;
    private IDynamicListener mIDynamicListener;
    /**
     * mCheckedId is the selected tab, 1 to 3, and premCheckedId the one before it. start_id is the
     * paging cursor: 0 for a first page, otherwise the id of the last loaded feed. page stays 1 in
     * this class. idFlag 0 means the launch id is a forumid; 1 or 2 means it is a gameid.
     */
    private int statusBarHeight, mSysid, start_id = 0, page = 1, mCheckedId, gameid, fromFlag, premCheckedId, forumid, idFlag;
    /**
     * allGameList, newGameList and topGameList hold tabs 1, 2 and 3. topList holds the top-type
     * feeds shown in the header list, and tempList holds search results. Each tab list keeps its
     * data while another tab is shown.
     */
    private List<Feed> newGameList, topGameList, allGameList, topList, tempList;
    /**
     * isSearchList stays true from a non-empty search until the search box is emptied. While it is
     * true, tempList takes precedence over the tab lists in every lookup.
     */
    private boolean isGameSdk, isSearchList;
    /**
     * key starts null and is passed with every list request, whether tab, top or search, until it
     * is reset to an empty string.
     */
    private String key;
    private LinearLayout llNoMessage;
    private TextView tvNoMessage;
    private RefreshUi refreshUi;
    /**
     * Being static, this field is shared by all instances, so callbacks reach the listener from
     * the most recent actionLaunch.
     */
    private static DynamicListener mlistener;
    private DynamicAdapter mAdapter;

    /**
     * The listener is kept in the static field rather than in the Intent. The three ints travel as
     * extras, which onNewIntent reads.
     */
    public static void actionLaunch(Context context, int forumid,
                                    int fromFlag, int idFlag, DynamicListener listener) {
        mlistener = listener;
        Intent i = new Intent(context, ForumDynamicActivity.class);
        i.putExtra("fromFlag", fromFlag);
        i.putExtra("forumid", forumid);
        i.putExtra("idFlag", idFlag);
        context.startActivity(i);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The single forumid extra goes to forumid when idFlag is 0, and to gameid when idFlag is
        // 1 or 2. Any other idFlag leaves both unchanged. When the system delivers a later Intent,
        // only these fields change; no list is reloaded here.
        fromFlag = intent.getIntExtra("fromFlag", 0);
        idFlag = intent.getIntExtra("idFlag", 0);
        if (idFlag == 0) {
            forumid = intent.getIntExtra("forumid", 0);
        } else if (idFlag == 1 || idFlag == 2) {
            gameid = intent.getIntExtra("forumid", 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onNewIntent is called directly so the extras are read before initView, which uses
        // idFlag, gameid and fromFlag.
        onNewIntent(getIntent());
        setContentView(R.layout.activity_find_game_view);
        // ButterKnife.inject must run after setContentView and before initView, because initView
        // touches the injected views.
        ButterKnife.inject(this);
        initView();
        refreshUi = new RefreshUi();
        // A broadcast with the action refresh_dynamic reloads the header and the current list from
        // the first page through RefreshUi. onDestroy unregisters the receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_dynamic");
        mContext.registerReceiver(refreshUi, filter);
    }

    public void initView() {
        topGameList = new ArrayList<>();
        newGameList = new ArrayList<>();
        allGameList = new ArrayList<>();
        topList = new ArrayList<>();
        tempList = new ArrayList<>();
        btnOption.setVisibility(View.INVISIBLE);
        llSend.setVisibility(View.VISIBLE);
        view_pop_bg.setVisibility(View.GONE);
        etSearch.setHint(R.string.search_more_dock);
        ivClear.setVisibility(View.VISIBLE);
        statusBarHeight = DeviceUtil.getStatusBarHeight(mContext);
        btnBack.setImageResource(R.drawable.btn_back_selecter);
        Drawable arraw_2 = getResources().getDrawable(R.drawable.arrow_2);
        arraw_2.setBounds(0, 0, arraw_2.getMinimumWidth(), arraw_2.getMinimumHeight());
        tvTitle.setCompoundDrawables(null, null, arraw_2, null);
        // llNoMessage is inflated once and reused: showNoMessageView adds it as a list footer, and
        // tapping it opens the send screen.
        llNoMessage = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_chat_no_message, null);
        llNoMessage.setBackgroundColor(mContext.getResources().getColor(R.color.white_gray));
        tvNoMessage = (TextView) llNoMessage.findViewById(R.id.tv_no_message);
        // fixedListView becomes the header of mListView and shows topList through
        // GameForumAdapter. The header is removed while the search box has text.
        fixedListView = (FixedListView) LayoutInflater.from(mContext).inflate(R.layout.layout_fixe_listview, null);
        fixedListView.setDividerHeight(0);
        adapter = new GameForumAdapter<>(mContext, topList, GameForumAdapter.TYPE_PLATE);
        adapter.setOnForumListener(forumListener);
        fixedListView.setAdapter(adapter);
        // Both start at 1, so setTvTitle(1) resets and then highlights the same first popup
        // button.
        mCheckedId = 1;
        premCheckedId = 1;
        // Order matters here. listviewRefresh creates mAdapter, which the text watcher and list
        // callbacks use. initGamePopWindow builds pop before setTvTitle so a tab button can be
        // highlighted. setTvTitle sets mSysid before taskGameList reads it.
        listviewRefresh();
        initGamePopWindow();
        setTvTitle(mCheckedId);
        // With a forumid (idFlag 0), the top list and tab 1 are requested at once. Otherwise
        // taskInfo requests them only after forumid is known.
        if (idFlag == 0) {
            taskGameList(start_id, mCheckedId, true);
            taskGameList(start_id, mCheckedId, false);
        } else {
            taskInfo(gameid, idFlag);
        }
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action runs the same search as btnSearch. Returning false
                // leaves the event unconsumed.
                if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                    onSeachClick();
                }
                return false;
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the box restores the send bar and the header. If a search was active,
                // key is reset and the adapter shows the list for mCheckedId again without a new
                // request. Any text hides both the send bar and the header.
                if (TextUtils.isEmpty(s)) {
                    llSend.setVisibility(View.VISIBLE);
                    mListView.addHeaderView(fixedListView);
                    if (isSearchList) {
                        key = "";
                        isSearchList = false;
                        if (mCheckedId == 1) {
                            mAdapter.setDataList(allGameList, mListView);
                        } else if (mCheckedId == 2) {
                            mAdapter.setDataList(newGameList, mListView);
                        } else if (mCheckedId == 3) {
                            mAdapter.setDataList(topGameList, mListView);
                        }
                    }
                } else {
                    llSend.setVisibility(View.GONE);
                    mListView.removeHeaderView(fixedListView);
                }
            }
        });
        llNoMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isGameSdk chooses whether gameid or forumid is passed, together with mSysid, to
                // the send screen, the same way btnSend does.
                if (isGameSdk) {
                    SendDynamicActivity.actionLaunch(mContext, mSysid, gameid, isGameSdk);
                } else {
                    SendDynamicActivity.actionLaunch(mContext, mSysid, forumid, isGameSdk);
                }
            }
        });
    }

    private void taskInfo(int id, int type) {
        // Asks ForumApi for the forum with this id and type. Success needs non-null data to read
        // forumid, then loads the top list and the current tab. Null data or any failure only
        // stops the spinner, and failures also show a toast.
        ForumApi.getInstance(mContext).info(id, type, new ResultCallback<Forum>() {
            @Override
            public void onException(common.http.entry.Result<Forum> e) {
                mPullToRefreshLayout.setRefreshing(false);
                MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);
            }

            @Override
            public void onEntitySuccess(common.http.entry.Result<Forum> entity) {
                if (entity.data != null) {
                    forumid = entity.data.id;
                    taskGameList(0, mCheckedId, true);
                    taskGameList(start_id, mCheckedId, false);
                } else {
                    mPullToRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onEntityError(common.http.entry.Result<Forum> err) {
                mPullToRefreshLayout.setRefreshing(false);
                MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Starts a new search from the first page. The trimmed key must be non-empty, so input of only
     * spaces is rejected. isSearchList is set before the request so that baseCurrSetList puts the
     * results in tempList. Only the tab request is made, so topList is not refreshed.
     */
    private void onSeachClick() {
        start_id = 0;
        key = etSearch.getText().toString().trim();
        if (TextUtils.isEmpty(key)) {
            Toast.makeText(mContext, getResources().getString(R.string.tip_input_content), Toast.LENGTH_SHORT).show();
            etSearch.requestFocus();
        } else {
            isSearchList = true;
            mPullToRefreshLayout.setRefreshing(true);
            taskGameList(start_id, mCheckedId, false);
        }
    }

    /**
     * currentTag_ records which tab the request was for, so a late response lands in that tab's
     * list; the type string, however, comes from mCheckedId at request time. Head requests always
     * use type top and sysid 0, while tab requests use mSysid. Example: tab 2 with fromFlag 1
     * gives type good and sysid 2.
     */
    private void taskGameList(final int start_id, final int currentTag_, final boolean isHeadList) {
        // Only first-page requests show the pull spinner; later pages rely on the list footer.
        if (start_id == 0) {
            mPullToRefreshLayout.setRefreshing(true);
        }
        String type = null;
        int sysid = 0;
        if (isHeadList) {
            type = "top";
        } else {
            sysid = mSysid;
            if (mCheckedId == 1) {
                type = "all";
            } else if (mCheckedId == 2) {
                type = "good";
            } else if (mCheckedId == 3) {
                type = "hot";
            }
        }
        ThreadApi.getInstance(mContext).getForumDynamicList(type, sysid, forumid, gameid,
                key, start_id, page, new ResultCallback<Page<Feed>>() {
                    @Override
                    public void onEntitySuccess(common.http.entry.Result<Page<Feed>> entity) {
                        // Both indicators are stopped on every outcome, whichever one was shown.
                        mPullToRefreshLayout.setRefreshing(false);
                        mListView.onRefreshFootComplete();
                        // A top response replaces topList entirely. An empty or missing list
                        // clears it, so earlier pinned posts do not remain.
                        if (isHeadList) {
                            if (entity.data != null && entity.data.list != null && entity.data.list.size() != 0) {
                                topList.clear();
                                topList.addAll(entity.data.list);
                                adapter.setData(topList, 1);
                            } else {
                                topList.clear();
                                adapter.setData(topList, 1);
                            }
                        } else {
                            // Tab and search responses go to baseCurrSetList with the start_id and
                            // tab captured when the request was made, not the current field
                            // values.
                            baseCurrSetList(start_id, currentTag_, entity);
                        }
                    }

                    @Override
                    public void onEntityError(common.http.entry.Result<Page<Feed>> err) {
                        mPullToRefreshLayout.setRefreshing(false);
                        mListView.onRefreshFootComplete();
                        MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onException(common.http.entry.Result<Page<Feed>> e) {
                        mPullToRefreshLayout.setRefreshing(false);
                        mListView.onRefreshFootComplete();
                        MessageToast.showToast(
                                mContext.getResources().getString(R.string.network_error),
                                Toast.LENGTH_SHORT);
                    }
                });
    }

    private void baseCurrSetList(int start_id, int currentTag_, common.http.entry.Result<Page<Feed>> entity) {
        // setTabType receives the currently selected tab, not currentTag_.
        mAdapter.setTabType(mCheckedId);
        // Lists are replaced when start_id is 0. A response for a later start_id appends its feeds
        // to the list it was requested for.
        if (entity.data != null && entity.data.list != null && entity.data.list.size() > 0) {
            if (start_id == 0) {
                if (isSearchList) {
                    tempList.clear();
                    tempList.addAll(entity.data.list);
                    mAdapter.setDataList(tempList, mListView);
                } else {
                    if (currentTag_ == 1) {
                        allGameList.clear();
                    } else if (currentTag_ == 2) {
                        newGameList.clear();
                    } else if (currentTag_ == 3) {
                        topGameList.clear();
                    }
                    if (currentTag_ == 1) {
                        allGameList.addAll(entity.data.list);
                        // A first page for a tab that is no longer selected is stored in its list
                        // without changing what the adapter shows.
                        if (currentTag_ == mCheckedId) {
                            mAdapter.setDataList(allGameList, mListView);
                        }
                    } else if (currentTag_ == 2) {
                        newGameList.addAll(entity.data.list);
                        if (currentTag_ == mCheckedId) {
                            mAdapter.setDataList(newGameList, mListView);
                        }
                    } else if (currentTag_ == 3) {
                        topGameList.addAll(entity.data.list);
                        if (currentTag_ == mCheckedId) {
                            mAdapter.setDataList(topGameList, mListView);
                        }
                    }
                }
            } else if (isSearchList) {
                tempList.addAll(entity.data.list);
                mAdapter.setDataList(tempList);
            } else if (currentTag_ == 1) {
                allGameList.addAll(entity.data.list);
                if (currentTag_ == mCheckedId) {
                    mAdapter.setDataList(allGameList);
                }
            } else if (currentTag_ == 2) {
                newGameList.addAll(entity.data.list);
                if (currentTag_ == mCheckedId) {
                    mAdapter.setDataList(newGameList);
                }
            } else if (currentTag_ == 3) {
                topGameList.addAll(entity.data.list);
                if (currentTag_ == mCheckedId) {
                    mAdapter.setDataList(topGameList);
                }
            }
            // The last argument to setonRefreshListener is true only while more pages remain. Page
            // 2 of 5 gives true; page 5 of 5, or any page past the total, gives false.
            if (entity.data.page >= entity.data.page_total) {
                mListView.setonRefreshListener(refreshListener, false, false);
            } else {
                mListView.setonRefreshListener(refreshListener, false, true);
            }
            showNoMessageView(false);
        } else {
            // For an empty result in search mode, a first page clears tempList and a toast reports
            // no results, while a later page keeps what is already loaded. In tab mode, a first
            // page clears that tab's list and shows the no-message footer, while a later page
            // keeps the data and hides the footer.
            if (isSearchList) {
                if (start_id == 0) {
                    tempList.clear();
                }
                mAdapter.setDataList(tempList);
                MessageToast.showToast(R.string.no_search_dynamic, Toast.LENGTH_SHORT);
            } else {
                MessageToast.showToast(R.string.temp_no_dynamic, Toast.LENGTH_SHORT);
                if (start_id == 0) {
                    if (currentTag_ == 1) {
                        allGameList.clear();
                    } else if (currentTag_ == 2) {
                        newGameList.clear();
                    } else if (currentTag_ == 3) {
                        topGameList.clear();
                    }
                    showNoMessageView(true);
                } else {
                    showNoMessageView(false);
                }
                // The adapter is refreshed only when the response's tab is still the selected one.
                if (currentTag_ == mCheckedId && mCheckedId == 1) {
                    mAdapter.setDataList(allGameList);
                } else if (currentTag_ == mCheckedId && mCheckedId == 2) {
                    mAdapter.setDataList(newGameList);
                } else if (currentTag_ == mCheckedId && mCheckedId == 3) {
                    mAdapter.setDataList(topGameList);
                }
            }
            // An empty page always sets the last argument to false, whatever page_total says.
            mListView.setonRefreshListener(refreshListener, false, false);
        }
        // The indicator matching the kind of request is stopped again here, after the list has
        // been updated.
        if (start_id == 0) {
            mPullToRefreshLayout.setRefreshing(false);
        } else {
            mListView.onRefreshFootComplete();
        }
    }

    /**
     * When b is true, llNoMessage is shown as a list footer with the temp_no_dynamic_plus text;
     * when false, it is hidden. Removal is attempted only when getFooterViewsCount() is exactly 2,
     * so with two footers present, llNoMessage is removed before being added again.
     */
    private void showNoMessageView(boolean b) {
        if (b) {
            if (mListView.getFooterViewsCount() == 2) {
                mListView.removeFooterView(llNoMessage);
            }
            tvNoMessage.setText(getString(R.string.temp_no_dynamic_plus));
            mListView.addFooterView(llNoMessage);
        } else {
            if (mListView.getFooterViewsCount() == 2) {
                mListView.removeFooterView(llNoMessage);
            }
        }
    }

    private void listviewRefresh() {
        // Pulling down reloads both the top list and the current tab, or the search, from the
        // first page.
        SwipeRefreshLayout.OnRefreshListener onPullRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                start_id = 0;
                taskGameList(0, mCheckedId, true);
                taskGameList(start_id, mCheckedId, false);
            }
        };
        mIDynamicListener = new IDynamicListener();
        // mAdapter starts on newGameList. The first tab response then points it at the list for
        // mCheckedId.
        mAdapter = new DynamicAdapter(mContext, newGameList, mIDynamicListener);
        mAdapter.setTabType(mCheckedId);
        mListView.setDivider(null);
        AnimationAdapter animationAdapter = new CardsAnimationAdapter(mAdapter);
        animationAdapter.setAbsListView(mListView);
        // The header is added before setAdapter, which ListView requires on older Android
        // versions.
        mListView.addHeaderView(fixedListView);
        mListView.setAdapter(animationAdapter);
        // Paging starts with the last argument false until a response reports more pages.
        mListView.setonRefreshListener(refreshListener, false, false);
        mPullToRefreshLayout.setColorScheme(R.color.Pull_Purple, R.color.Pull_Blue,
                R.color.Pull_Green, R.color.Pull_Yellow);
        mPullToRefreshLayout.setOnRefreshListener(onPullRefreshListener);
        // The spinner is shown right away because initView sends the first requests next.
        mPullToRefreshLayout.setRefreshing(true);
    }

    /**
     * Handles taps in the pinned header list. The position indexes topList, and the detail screen
     * reports changes back with that same position.
     */
    private OnForumListener forumListener = new OnForumListener() {
        @Override
        public void onItemClick(int position) {
            final Feed feed = topList.get(position);
            DynamicDetailActivity.actionLaunch(mContext, feed, position, new DynamicListener() {
                @Override
                public void addGood(int feedPosition) {
                    // Marks good_flag on the topList entry, redraws the header, then forwards the
                    // event to mlistener.
                    topList.get(feedPosition).good_flag = 1;
                    adapter.setData(topList, 1);
                    mlistener.addGood(feedPosition);
                }

                @Override
                public void addTop(int feedPosition) {
                    // Pinning or unpinning changes which feeds are top, so both lists are reloaded
                    // from the first page.
                    start_id = 0;
                    taskGameList(0, mCheckedId, true);
                    taskGameList(0, mCheckedId, false);
                }

                @Override
                public void deltop(int feedPosition) {
                    start_id = 0;
                    taskGameList(0, mCheckedId, true);
                    taskGameList(0, mCheckedId, false);
                }

                @Override
                public void delDy(int feedPosition) {
                    // The same feed, matched by id, is removed from the current tab list through
                    // setDelDy and then from topList.
                    int delId = topList.get(feedPosition).id;
                    List<Feed> tabList = currentList();
                    for (int i = 0; i < tabList.size(); i++) {
                        if (tabList.get(i).id == delId) {
                            setDelDy(i);
                            break;
                        }
                    }
                    topList.remove(feedPosition);
                    adapter.setData(topList, 1);
                    mlistener.delDy(feedPosition);
                }

                @Override
                public void browseCount(int feedPosition) {
                    // An empty topList returns early. The view count change is not redrawn until
                    // the next setData on the header adapter.
                    if (topList == null || topList.size() == 0) return;
                    Feed feed = topList.get(feedPosition);
                    feed.viewcnt++;
                }
            });
        }
    };

    /**
     * Callbacks from ExpandListView: item taps open the detail screen, and footer refresh loads
     * the next page. The scroll and head-refresh hooks do nothing.
     */
    ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {

        @Override
        public void onScrollListener(int firstitem, int visibleitem, int totalitem) {
        }

        @Override
        public void onItemClickListener(View v, int position) {
            // Converts the list position to an index in the current data list using the header and
            // footer counts. Example: with one header and one footer, position 3 gives 3 - (1 + 1)
            // + 1 = 2.
            int newPosition = position - (mListView.getHeaderViewsCount() + mListView.getFooterViewsCount()) + 1;
            Feed feed = null;
            if (isSearchList) {
                feed = tempList.get(newPosition);
            } else if (mCheckedId == 1 && allGameList.size() > newPosition) {
                feed = allGameList.get(newPosition);
            } else if (mCheckedId == 2 && newGameList.size() > newPosition) {
                feed = newGameList.get(newPosition);
            } else if (mCheckedId == 3 && topGameList.size() > newPosition) {
                feed = topGameList.get(newPosition);
            }
            if (feed != null) {
                // newPosition goes to the detail screen and comes back as feedPosition to
                // IDynamicListener, which indexes the same list through the set* helpers.
                DynamicDetailActivity.actionLaunch(mContext, feed, newPosition, mIDynamicListener);
            }
        }

        @Override
        public void onHeadRefresh() {
        }

        @Override
        public void onFootRefresh() {
            // With an empty current list there is no last id to page from, so the footer is closed
            // at once.
            if (currentList().isEmpty()) {
                mListView.onRefreshFootComplete();
                return;
            }
            if (isSearchList) {
                // Paging is by id. The next request starts from the id of the last loaded feed in
                // the list on screen; for example, a last id of 812 gives start_id 812. The field
                // is updated too, so start_id keeps this value until a reset to 0.
                start_id = tempList.get(tempList.size() - 1).id;
            } else if (mCheckedId == 1) {
                start_id = allGameList.get(allGameList.size() - 1).id;
            } else if (mCheckedId == 2) {
                start_id = newGameList.get(newGameList.size() - 1).id;
            } else if (mCheckedId == 3) {
                start_id = topGameList.get(topGameList.size() - 1).id;
            }
            taskGameList(start_id, mCheckedId, false);
        }

    };

    //Popwindow
    private void initGamePopWindow() {
        // Popup rows 0, 1 and 2 map to tabs 1, 2 and 3, and their labels depend on fromFlag, from
        // 1 to 4. Choosing a row closes the popup, switches the tab through setTvTitle and reloads
        // only that list from the first page, even when the same tab is chosen again. During a
        // search, that reload is still a search with key and fills tempList.
        pop = new ListPopWindow(mContext);
        pop.setPopBackground(R.drawable.dynamic_main_pop_bg);
        String[] items = new String[3];
        if (fromFlag == 1) {
            items[0] = getString(R.string.all_dock);
            items[1] = getString(R.string.new_dock);
            items[2] = getString(R.string.top_dock);
        } else if (fromFlag == 2) {
            items[0] = getString(R.string.all_flood);
            items[1] = getString(R.string.new_flood);
            items[2] = getString(R.string.top_flood);
        } else if (fromFlag == 3) {
            items[0] = getString(R.string.all_msg);
            items[1] = getString(R.string.new_msg);
            items[2] = getString(R.string.top_msg);
        } else if (fromFlag == 4) {
            items[0] = getString(R.string.all_ask);
            items[1] = getString(R.string.new_ask);
            items[2] = getString(R.string.top_ask);
        }
        // This local adapter shadows the field; the field keeps the header list's
        // GameForumAdapter.
        ListPopWindowAdapter<String> adapter = new ListPopWindowAdapter<String>(mContext, true);
        adapter.addAll(items);
        pop.setAdapter(adapter);
        // Reverts the title background that onClick set when it opened the popup.
        pop.getPopWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tvTitle.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
        });
        pop.setOnListItemClickListener(new ListPopWindow.IOnListItemClickListener() {
            @Override
            public void onListItemClick(ListPopWindow listPopWindow, View view, int position) {
                listPopWindow.dismiss();
                switch (position) {
                    case 0:
                        setTvTitle(1);
                        break;
                    case 1:
                        setTvTitle(2);
                        break;
                    case 2:
                        setTvTitle(3);
                        break;
                }
                start_id = 0;
                taskGameList(start_id, mCheckedId, false);
            }
        });
    }

    /**
     * For fromFlag 1, 2, 3 or 4, sets mSysid to 2, 4, 5 or 3, along with the search hint and the
     * title text for the tab. It then records the tab change in premCheckedId and mCheckedId and
     * restyles the popup buttons at index tab minus 1. For example, switching from 1 to 3 resets
     * child 0 and highlights child 2. Nothing changes while tvTitle is null.
     */
    private void setTvTitle(int type) {
        if (tvTitle != null) {
            switch (fromFlag) {
                case 1:
                    mSysid = 2;
                    etSearch.setHint(R.string.search_more_dock);
                    if (type == 1) {
                        tvTitle.setText(getString(R.string.all_dock));
                    } else if (type == 2) {
                        tvTitle.setText(getString(R.string.new_dock));
                    } else if (type == 3) {
                        tvTitle.setText(getString(R.string.top_dock));
                    }
                    break;
                case 2:
                    mSysid = 4;
                    etSearch.setHint(R.string.search_more_flood);
                    if (type == 1) {
                        tvTitle.setText(getString(R.string.all_flood));
                    } else if (type == 2) {
                        tvTitle.setText(getString(R.string.new_flood));
                    } else if (type == 3) {
                        tvTitle.setText(getString(R.string.top_flood));
                    }
                    break;
                case 3:
                    mSysid = 5;
                    etSearch.setHint(R.string.search_more_recommend);
                    if (type == 1) {
                        tvTitle.setText(getString(R.string.all_msg));
                    } else if (type == 2) {
                        tvTitle.setText(getString(R.string.new_msg));
                    } else if (type == 3) {
                        tvTitle.setText(getString(R.string.top_msg));
                    }
                    break;
                case 4:
                    mSysid = 3;
                    etSearch.setHint(R.string.search_more_ask);
                    if (type == 1) {
                        tvTitle.setText(getString(R.string.all_ask));
                    } else if (type == 2) {
                        tvTitle.setText(getString(R.string.new_ask));
                    } else if (type == 3) {
                        tvTitle.setText(getString(R.string.top_ask));
                    }
                    break;
            }
            premCheckedId = mCheckedId;
            mCheckedId = type;
            if (pop != null) {
                ViewGroup viewGroup = pop.getContentView();
                // The guard compares only the previous index with the child count, and the
                // children are cast to Button.
                if (viewGroup != null && viewGroup.getChildCount() > (premCheckedId - 1)) {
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

    @Override
    @OnClick({R.id.tv_title, R.id.btn_send, R.id.btn_back, R.id.btn_option, R.id.btn_search, R.id.iv_clear})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title: {
                v.setBackgroundResource(R.drawable.pull_down_bg);
                // The popup opens just under the title: its y offset is the title's height plus
                // the status bar height read in initView.
                pop.showAtLocation(v, Gravity.TOP, 0, v.getHeight() + statusBarHeight);
            }
            break;
            case R.id.btn_back: {
                DeviceUtil.closeKeyboard(mContext, etSearch.getWindowToken());
                finish();
            }
            break;
            case R.id.btn_send: {
                if (isGameSdk) {
                    SendDynamicActivity.actionLaunch(mContext, mSysid, gameid, isGameSdk);
                } else {
                    SendDynamicActivity.actionLaunch(mContext, mSysid, forumid, isGameSdk);
                }
            }
            break;
            // Clearing the text fires afterTextChanged, which ends any search and restores the tab
            // list. An already empty box is left unchanged.
            case R.id.iv_clear: {
                key = etSearch.getText().toString().trim();
                if (!TextUtils.isEmpty(key)) {
                    key = "";
                    etSearch.setText(key);
                }
            }
            break;
            case R.id.btn_search: {
                DeviceUtil.closeKeyboard(mContext, etSearch.getWindowToken());
                onSeachClick();
            }
            break;
        }
    }

    /**
     * 标记 good_flag
     */
    private void setAddGood(int feedPosition) {
        // Each set* helper below picks its list the way currentList does: search first, then tab 1
        // or 2, with any other tab using topGameList. It edits the feed at feedPosition in place
        // and hands the list back to mAdapter to redraw. feedPosition must be a valid index into
        // that list.
        Feed feed;
        if (isSearchList) {
            feed = tempList.get(feedPosition);
            feed.good_flag = 1;
            setAdapterList(tempList);
        } else if (mCheckedId == 1) {
            feed = allGameList.get(feedPosition);
            feed.good_flag = 1;
            setAdapterList(allGameList);
        } else if (mCheckedId == 2) {
            feed = newGameList.get(feedPosition);
            feed.good_flag = 1;
            setAdapterList(newGameList);
        } else {
            feed = topGameList.get(feedPosition);
            feed.good_flag = 1;
            setAdapterList(topGameList);
        }
    }

    /**
     * 添加置顶、取消置顶
     */
    private void setTop(int feedPosition, int top_flag) {
        // top_flag is 1 when pinned and 0 when unpinned, as IDynamicListener passes them.
        Feed feed;
        if (isSearchList) {
            feed = tempList.get(feedPosition);
            feed.top_flag = top_flag;
            setAdapterList(tempList);
        } else if (mCheckedId == 1) {
            feed = allGameList.get(feedPosition);
            feed.top_flag = top_flag;
            setAdapterList(allGameList);
        } else if (mCheckedId == 2) {
            feed = newGameList.get(feedPosition);
            feed.top_flag = top_flag;
            setAdapterList(newGameList);
        } else {
            feed = topGameList.get(feedPosition);
            feed.top_flag = top_flag;
            setAdapterList(topGameList);
        }
    }

    /**
     * 删除动态
     */
    private void setDelDy(int feedPosition) {
        // Removing an item shifts every later item down by one index in that list.
        if (isSearchList) {
            tempList.remove(feedPosition);
            setAdapterList(tempList);
        } else if (mCheckedId == 1) {
            allGameList.remove(feedPosition);
            setAdapterList(allGameList);
        } else if (mCheckedId == 2) {
            newGameList.remove(feedPosition);
            setAdapterList(newGameList);
        } else {
            topGameList.remove(feedPosition);
            setAdapterList(topGameList);
        }
    }

    /**
     * 添加收藏、取消收藏
     */
    private void setFavorite(int feedPosition, int favorite_flag) {
        // favorite_flag is 1 or -1, as passed by IDynamicListener.
        Feed feed;
        if (isSearchList) {
            feed = tempList.get(feedPosition);
            feed.favorite_flag = favorite_flag;
            setAdapterList(tempList);
        } else if (mCheckedId == 1) {
            feed = allGameList.get(feedPosition);
            feed.favorite_flag = favorite_flag;
            setAdapterList(allGameList);
        } else if (mCheckedId == 2) {
            feed = newGameList.get(feedPosition);
            feed.favorite_flag = favorite_flag;
            setAdapterList(newGameList);
        } else {
            feed = topGameList.get(feedPosition);
            feed.favorite_flag = favorite_flag;
            setAdapterList(topGameList);
        }
    }

    /**
     * 动态点赞、取消点赞
     */
    private void setLike(int feedPosition, int like_flag) {
        Feed feed;
        if (isSearchList) {
            feed = tempList.get(feedPosition);
            feed.like_flag = like_flag;
            // likecnt moves with the flag: -1 lowers it and any other value raises it. A likecnt
            // of 5 becomes 4 for -1 and 6 for 1.
            if (like_flag == -1) {
                feed.likecnt -= 1;
            } else {
                feed.likecnt += 1;
            }
            setAdapterList(tempList);
        } else if (mCheckedId == 1) {
            feed = allGameList.get(feedPosition);
            feed.like_flag = like_flag;
            if (like_flag == -1) {
                feed.likecnt -= 1;
            } else {
                feed.likecnt += 1;
            }
            setAdapterList(allGameList);
        } else if (mCheckedId == 2) {
            feed = newGameList.get(feedPosition);
            feed.like_flag = like_flag;
            if (like_flag == -1) {
                feed.likecnt -= 1;
            } else {
                feed.likecnt += 1;
            }
            setAdapterList(newGameList);
        } else {
            feed = topGameList.get(feedPosition);
            feed.like_flag = like_flag;
            if (like_flag == -1) {
                feed.likecnt -= 1;
            } else {
                feed.likecnt += 1;
            }
            setAdapterList(topGameList);
        }
    }

    /**
     * 浏览数
     */
    private void setBrowseCount(int feedPosition) {
        Feed feed;
        if (isSearchList) {
            feed = tempList.get(feedPosition);
            feed.viewcnt += 1;
            setAdapterList(tempList);
        } else if (mCheckedId == 1) {
            feed = allGameList.get(feedPosition);
            feed.viewcnt += 1;
            setAdapterList(allGameList);
        } else if (mCheckedId == 2) {
            feed = newGameList.get(feedPosition);
            feed.viewcnt += 1;
            setAdapterList(newGameList);
        } else {
            feed = topGameList.get(feedPosition);
            feed.viewcnt += 1;
            setAdapterList(topGameList);
        }
    }

    /**
     * 设置评论顺序
     */
    private void setFeedComSequence(int feedPosition, int order) {
        // order is stored as given; only this feed's field changes.
        Feed feed;
        if (isSearchList) {
            feed = tempList.get(feedPosition);
            feed.order = order;
            setAdapterList(tempList);
        } else if (mCheckedId == 1) {
            feed = allGameList.get(feedPosition);
            feed.order = order;
            setAdapterList(allGameList);
        } else if (mCheckedId == 2) {
            feed = newGameList.get(feedPosition);
            feed.order = order;
            setAdapterList(newGameList);
        } else {
            feed = topGameList.get(feedPosition);
            feed.order = order;
            setAdapterList(topGameList);
        }
    }

    /**
     * 回复数
     */
    private void setReplyCount(int feedPosition) {
        // Each call adds one reply to this feed's count.
        Feed feed;
        if (isSearchList) {
            feed = tempList.get(feedPosition);
            feed.replycnt += 1;
            setAdapterList(tempList);
        } else if (mCheckedId == 1) {
            feed = allGameList.get(feedPosition);
            feed.replycnt += 1;
            setAdapterList(allGameList);
        } else if (mCheckedId == 2) {
            feed = newGameList.get(feedPosition);
            feed.replycnt += 1;
            setAdapterList(newGameList);
        } else {
            feed = topGameList.get(feedPosition);
            feed.replycnt += 1;
            setAdapterList(topGameList);
        }
    }

    /**
     * Uses the form of setDataList without mListView, the same form baseCurrSetList uses for
     * appended pages.
     */
    private void setAdapterList(List<Feed> mList) {
        mAdapter.setDataList(mList);
    }

    /**
     * Uses the same selection order as the set* helpers, with any mCheckedId other than 1 or 2
     * returning topGameList.
     */
    private List<Feed> currentList() {
        if (isSearchList) {
            return tempList;
        } else if (mCheckedId == 1) {
            return allGameList;
        } else if (mCheckedId == 2) {
            return newGameList;
        }
        return topGameList;
    }

    /**
     * Receives changes made on DynamicDetailActivity for tab or search items. Good, favorite,
     * like, view, order and reply updates patch the feed locally. Pin changes and deletions are
     * also forwarded to mlistener, and pin changes additionally reload from the first page.
     */
    class IDynamicListener extends DynamicListener {
        @Override
        public void addGood(int feedPosition) {
            setAddGood(feedPosition);
        }

        @Override
        public void addTop(int feedPosition) {
            // top_flag is set before the reload, so the list shows the change until the new
            // responses arrive.
            setTop(feedPosition, 1);
            start_id = 0;
            taskGameList(0, mCheckedId, true);
            taskGameList(0, mCheckedId, false);
            mlistener.addTop(feedPosition);
        }

        @Override
        public void deltop(int feedPosition) {
            setTop(feedPosition, 0);
            start_id = 0;
            taskGameList(0, mCheckedId, true);
            taskGameList(0, mCheckedId, false);
            mlistener.deltop(feedPosition);
        }

        @Override
        public void delDy(int feedPosition) {
            setDelDy(feedPosition);
            mlistener.delDy(feedPosition);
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

    public SwipeRefreshLayout getmPullToRefreshLayout() {
        return mPullToRefreshLayout;
    }

    public void setmPullToRefreshLayout(SwipeRefreshLayout mPullToRefreshLayout) {
        this.mPullToRefreshLayout = mPullToRefreshLayout;
    }

    class RefreshUi extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Resets start_id, then reloads topList and the selected tab, or the search when one
            // is active.
            start_id = 0;
            taskGameList(0, mCheckedId, true);
            taskGameList(start_id, mCheckedId, false);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate. The null check covers an onCreate that stopped
        // before refreshUi was created.
        if (refreshUi != null) {
            unregisterReceiver(refreshUi);
        }
        super.onDestroy();
    }
}
