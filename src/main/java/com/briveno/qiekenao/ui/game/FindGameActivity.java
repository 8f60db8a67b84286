/*
 * Shows a paged list of game forums loaded through ForumApi.search, in two modes: a default list
 * fetched with an empty key and a search list for a typed term. The flag isSearchList picks which
 * of two lists a response fills and which key later requests use, and the shared page field tracks
 * the page last requested. Pull-to-refresh and new searches restart at page 1, and reaching the
 * list footer requests the next page. Emptying the search field during a search returns to the
 * default list, and tapping an item opens that forum with the listener stored by actionLaunch.
 */
package com.briveno.qiekenao.ui.game;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.adapter.FindGameAdapter;
import com.briveno.qiekenao.ui.BaseFlingBackActivity;
import com.briveno.qiekenao.ui.game.forum.GameForumActivitys;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qknbasic.api.ForumApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Forum;
import com.briveno.qknbasic.api.entity.Page;

import common.http.entry.Result;

import java.util.ArrayList;
import java.util.List;

public class FindGameActivity extends BaseFlingBackActivity implements View.OnClickListener {

    private static final String TAG = FindGameActivity.class.getSimpleName();

    /**
     * The listener goes into a static field shared by every instance before the activity starts.
     * It is later handed on to GameForumActivitys when an item is tapped.
     */
    public static void actionLaunch(Context context, SwipeRefreshLayout.OnRefreshListener listener) {
        Intent intent = new Intent(context, FindGameActivity.class);
        onrefreshListener = listener;
        context.startActivity(intent);
    }

    @InjectView(R.id.tv_title)
    TextView tvTitle;
    @InjectView(R.id.btn_option)
    ImageView btnOption;
    @InjectView(R.id.btn_back)
    ImageView btnBack;
    @InjectView(R.id.mListView)
    ExpandListView mListView;
    @InjectView(R.id.et_search)
    EditText etSearch;
    @InjectView(R.id.iv_clear)
    ImageView ivClear;
    @InjectView(R.id.btn_search)
    Button btnSearch;
    @InjectView(R.id.ptr_layout)
    SwipeRefreshLayout mPullToRefreshLayout;
    @InjectView(R.id.view_pop_bg)
    View view_pop_bg;

    private FindGameAdapter mAdapter;
    /**
     * Holds the pages of the default list, kept apart from the search results so that leaving
     * search mode can show it again at once.
     */
    private List<Forum> appList;
    /**
     * Holds the pages of the current search result, filled only while isSearchList is true.
     */
    private List<Forum> appListTemp;
    private static SwipeRefreshLayout.OnRefreshListener onrefreshListener;
    /**
     * True after a non-empty search. It decides which list the callbacks fill, which list item
     * taps read and whether refreshes send key or an empty string.
     */
    private boolean isSearchList;
    /**
     * Number of the page most recently requested, starting at 1. Searches and pull-to-refresh
     * reset it to 1, and onFootRefresh increments it before each request.
     */
    private int page = 1;
    /**
     * Trimmed term of the last search, reused when a later page or a refresh of the search list is
     * requested.
     */
    private String key;

    public final static int REQUEST_ADD_GAMELABEL = 1000;
    public final static int MENU_SET_MODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_game_view);
        ButterKnife.inject(this);
        // Must follow ButterKnife.inject, because initViews reads every injected view field.
        initViews();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void initViews() {
        appList = new ArrayList<>();
        appListTemp = new ArrayList<>();
        ivClear.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.find_game_title);
        btnOption.setVisibility(View.INVISIBLE);
        view_pop_bg.setVisibility(View.GONE);
        btnBack.setImageResource(R.drawable.btn_back_selecter);
        mPullToRefreshLayout.setColorScheme(R.color.Pull_Purple, R.color.Pull_Blue, R.color.Pull_Green, R.color.Pull_Yellow);
        mPullToRefreshLayout.setOnRefreshListener(onRefreshListener);
        // Footer loading starts switched off. It is switched on only once a response reports that
        // more pages remain.
        mListView.setonRefreshListener(refreshListener, false, false);
        mAdapter = new FindGameAdapter(mContext, appList);
        mListView.setAdapter(mAdapter);

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the keyboard search action and the search button go through onSeachClick.
                // Returning false leaves the event unconsumed, so the editor still applies its
                // default handling.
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
                // Emptying the field leaves search mode and reloads page 1 of the default list.
                // Clearing key makes a later refresh fetch the default list.
                if (TextUtils.isEmpty(s) && isSearchList) {
                    isSearchList = false;
                    key = "";
                    mAdapter.setData(appList);
                    page = 1;
                    mPullToRefreshLayout.setRefreshing(true);
                    taskSearchForum(page, "");
                }
            }
        });
        // Shows the spinner and loads page 1 of the default list, since page is 1 and the key is
        // empty.
        mPullToRefreshLayout.setRefreshing(true);
        taskSearchForum(page, "");
    }

    @OnClick({R.id.btn_back, R.id.btn_search, R.id.iv_clear})
    @Override
    public void onClick(View v) {
        // Reached both through the @OnClick binding and through the listeners set by the injector.
        switch (v.getId()) {
            case R.id.btn_back:
                DeviceUtil.closeKeyboard(mContext, etSearch.getWindowToken());
                finish();
                break;
            case R.id.iv_clear:
                // Emptying the text triggers afterTextChanged, which leaves search mode and
                // reloads the default list if a search list is shown.
                etSearch.setText("");
                break;
            case R.id.btn_search:
                DeviceUtil.closeKeyboard(mContext, etSearch.getWindowToken());
                onSeachClick();
                break;
        }
    }

    private void onSeachClick() {
        // Trimming makes a whitespace-only entry count as empty, so it gets the prompt toast and
        // sends no request.
        key = etSearch.getText().toString().trim();
        if (TextUtils.isEmpty(key)) {
            Toast.makeText(mContext, getResources().getString(R.string.tip_input_content), Toast.LENGTH_SHORT).show();
            etSearch.requestFocus();
        } else {
            // A new search always starts at page 1. The flag is set before the request, so the
            // response for this term goes into appListTemp.
            page = 1;
            isSearchList = true;
            mPullToRefreshLayout.setRefreshing(true);
            taskSearchForum(page, key);
        }
    }

    /**
     * 搜索游戏
     *
     * @param key
     */
    private void taskSearchForum(final int page, String key) {
        // The callbacks capture page as a parameter. Each callback therefore stops the spinner for
        // a page-1 request and the list footer for any later page, even if the field changes
        // meanwhile.
        ForumApi.getInstance(mContext).search(key, page, new ResultCallback<Page<Forum>>() {
            @Override
            public void onException(Result<Page<Forum>> e) {
                if (page == 1) {
                    mPullToRefreshLayout.setRefreshing(false);
                } else {
                    mListView.onRefreshFootComplete();
                }
                // A failed call shows only a generic network message and leaves the list as it
                // was.
                Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEntitySuccess(Result<Page<Forum>> entity) {
                if (page == 1) {
                    mPullToRefreshLayout.setRefreshing(false);
                } else {
                    mListView.onRefreshFootComplete();
                }
                // A null page, a null list and an empty list are all treated as no results. Such a
                // response for page 1 clears the adapter; for a later page it keeps the loaded items.
                if (entity.data == null || entity.data.list == null || entity.data.list.size() == 0) {
                    if (page == 1) {
                        if (isSearchList) {
                            Toast.makeText(mContext, getResources().getString(R.string.no_find_game_lable), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, getResources().getString(R.string.no_recommend_game_app), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // With no items on a later page, the toast says there are no more results.
                        Toast.makeText(mContext, getResources().getString(R.string.no_more_game_tags), Toast.LENGTH_SHORT).show();
                    }
                    if (page == 1) {
                        mAdapter.setData(null);
                    }
                    // Turning footer loading off here stops further page requests after an empty
                    // response.
                    mListView.setonRefreshListener(refreshListener, false, false);
                    return;
                }
                // Page 1 replaces the list for the current mode, and later pages are appended. For
                // example, a second page of 20 items after a first page of 20 leaves 40 items in
                // the adapter.
                if (isSearchList) {
                    if (page == 1) {
                        appListTemp.clear();
                    }
                    appListTemp.addAll(entity.data.list);
                    mAdapter.setData(appListTemp);
                } else {
                    if (page == 1) {
                        appList.clear();
                    }
                    appList.addAll(entity.data.list);
                    mAdapter.setData(appList);
                }
                // Footer loading stays on only while pages remain. For example, page 1 of 3 keeps
                // it on, and page 3 of 3 switches it off.
                if (entity.data.page >= entity.data.page_total) {
                    mListView.setonRefreshListener(refreshListener, false, false);
                } else {
                    mListView.setonRefreshListener(refreshListener, false, true);
                }
            }

            @Override
            public void onEntityError(Result<Page<Forum>> err) {
                if (page == 1) {
                    mPullToRefreshLayout.setRefreshing(false);
                } else {
                    mListView.onRefreshFootComplete();
                }
                // The server's own error message is shown as it is received.
                Toast.makeText(mContext, err.error_msg, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Handles footer loading and item taps for the ExpandListView. Scroll events and head refresh
     * do nothing here.
     */
    private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {

        @Override
        public void onScrollListener(int firstitem, int visibleitem, int totalitem) {
        }

        @Override
        public void onItemClickListener(View v, int position) {
            Forum forum;
            if (isSearchList) {
                // Item positions run one ahead of list indexes, so position 1 maps to the first
                // forum of the list for the current mode.
                forum = appListTemp.get(position - 1);
            } else {
                forum = appList.get(position - 1);
            }
            if (forum != null) {
                // Passes on the static listener received by actionLaunch, so the opened forum
                // screen can signal the screen that launched this one.
                GameForumActivitys.actionLaunch(mContext, forum.id, onrefreshListener);
            }
        }

        @Override
        public void onHeadRefresh() {
        }

        @Override
        public void onFootRefresh() {
            if (isSearchList) {
                // Pre-incrementing makes the shared page field hold the page being requested. For
                // example, after page 2 has loaded, the next footer load asks for page 3.
                taskSearchForum(++page, key);
            } else {
                taskSearchForum(++page, "");
            }
        }
    };


    /**
     * A pull gesture reloads page 1 of the current mode, reusing the stored key while a search
     * list is shown.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            page = 1;
            if (isSearchList) {
                taskSearchForum(page, key);
            } else {
                taskSearchForum(page, "");
            }
        }
    };
}
