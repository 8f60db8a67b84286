/*
 * Shows a paged list of recommended users and lets the user switch to an exact search by user id
 * or nickname. Recommendations load through FindApi, twenty per request, into one adapter. Search
 * results go into a second adapter that temporarily takes its place on the list view. The
 * isSearchList flag records which adapter is showing; it decides which adapter item clicks read
 * from and whether the refresh flags are on. The fields page and hasMorePages link pull-down
 * loading (page 1) with footer loading (the next page). A receiver registered in initView and
 * unregistered in onDestroyView closes the keyboard on "TabIndex" broadcasts.
 */
package com.briveno.qiekenao.activity.find;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragment;
import com.briveno.qiekenao.activity.info.OtherInfoActivity;
import com.briveno.qiekenao.adapter.FriendListAdapter;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qiekenao.ui.widget.GroupFragmentStatePagerAdapter;
import com.briveno.qiekenao.ui.widget.GroupPagerTab;
import com.briveno.qiekenao.ui.widget.ListPopWindow;
import com.briveno.qiekenao.ui.widget.ListPopWindowAdapter;
import com.briveno.qiekenao.ui.widget.LoadingDialog;
import com.briveno.qiekenao.ui.widget.MessageToast;

import common.api.ResultCallback;
import common.api.impl.FindApi;
import common.api.impl.UserApi;
import common.api.impl.entity.Page;
import common.api.impl.entity.Result;
import common.api.impl.entity.User;
import com.google.gson.Gson;
import common.util.ICancelable;

import java.util.List;

/**
 * 推荐好友
 */
public class RecommendFriends extends BaseFragment implements
        View.OnClickListener, GroupPagerTab.IGroupTabTitleCreator {
    /**
     * Public so other code can reach the search box; every keyboard-closing call in this class
     * uses its window token.
     */
    public AutoCompleteTextView etSearch;
    private Button btnSearch;
    private ImageView ivDown;
    private ExpandListView mListView;
    /**
     * Set to true in onDestroyView and reported by isCanceled, so it stays false for as long as
     * the view exists.
     */
    private boolean mCanceled;
    /**
     * Holds the recommendation rows and is kept while a search is showing, so clearing the search
     * box can put it back without reloading.
     */
    private FriendListAdapter adapter;
    private ImageView ivClear;
    /**
     * Search-result adapter, created on the first search response and then cleared and reused for
     * every later search.
     */
    private FriendListAdapter adapterTemp;
    private List<User> list;
    /**
     * Created lazily by isShowDialog on first use.
     */
    private LoadingDialog dialog;
    /**
     * The popup rows set this to 0 or 1, and teskSearchUser sends it as the request's type string.
     */
    private int seachType = 1;//默认根据用户呢称作为搜索条件
    /**
     * Built by initView through searchDialog; onClick rebuilds it only if it is still null.
     */
    private ListPopWindow pop = null;
    private RefreshUI refreshUi = null;
    /**
     * Last requested recommendation page, counting from 1: head refresh resets it to 1, and foot
     * refresh pre-increments it.
     */
    int page;
    /**
     * True from a non-empty search submit until the search box is emptied; it chooses the adapter
     * in onItemClickListener.
     */
    private boolean isSearchList;
    /**
     * Recomputed on each non-empty recommendation response and used to restore the footer flag
     * when the search is cleared.
     */
    private boolean hasMorePages = true;

    /**
     * Must run after mView is inflated and before initView, which uses every view looked up here.
     */
    protected void findViewById() {
        mListView = (ExpandListView) mView.findViewById(R.id.mListView);
        etSearch = (AutoCompleteTextView) mView.findViewById(R.id.et_search);
        etSearch.setHint(mContext.getResources().getString(R.string.search_nickname));
        etSearch.setBackgroundResource(R.drawable.edit_bg_2);
        btnSearch = (Button) mView.findViewById(R.id.btn_search);
        ivDown = (ImageView) mView.findViewById(R.id.search_icon);
        ivClear = (ImageView) mView.findViewById(R.id.iv_clear);
        ivDown.setBackgroundResource(R.drawable.search_down_icon);
        btnSearch.setOnClickListener(this);
        ivDown.setOnClickListener(this);
        ivClear.setOnClickListener(this);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public Activity getContext() {
        return super.getContext();
    }

    @Override
    public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
        return super.getLayoutInflater(savedInstanceState);
    }

    @Override
    public View getView() {
        return super.getView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Reuses the radio group stored as a tag on pagerTitle when its id matches; otherwise it
     * empties pagerTitle and inflates a fresh one. The three titles map to consecutive pages from
     * the group index, so group index 3 sends taps to pages 3, 4 and 5.
     */
    @Override
    public void createGroupTabTitle(final ViewPager pager, ViewGroup pagerTitle,
                                    GroupFragmentStatePagerAdapter adapter, int position) {
        RadioGroup title;
        // The same key is used for the lookup above and the setTag at the end, so a later call
        // finds the cached title.
        int tag = 2130972673;
        View view = (View) pagerTitle.getTag(tag);
        if (view != null && view.getId() == R.id.simple_radiogroup_title) {
            title = (RadioGroup) view;
        } else {
            pagerTitle.removeAllViews();
            getContext().getLayoutInflater().inflate(R.layout.simple_radiogroup_title, pagerTitle);
            title = (RadioGroup) pagerTitle.getChildAt(0);
        }
        final int groupIndex = adapter.getGroupIndex(position);
        TextView tv1 = (TextView) title.findViewById(R.id.title_1);
        tv1.setText(adapter.getPageTitle(groupIndex));
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pager.setCurrentItem(groupIndex, false);
            }
        });
        TextView tv2 = (TextView) title.findViewById(R.id.title_2);
        tv2.setText(adapter.getPageTitle(groupIndex + 1));
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the second and third titles close the keyboard; tapping the first just
                // switches the page.
                pager.setCurrentItem(groupIndex + 1, false);
                DeviceUtil.closeKeyboard(mContext, etSearch.getWindowToken());
            }
        });
        TextView tv3 = (TextView) title.findViewById(R.id.title_3);
        tv3.setText(adapter.getPageTitle(groupIndex + 2));
        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pager.setCurrentItem(groupIndex + 2, false);
                DeviceUtil.closeKeyboard(mContext, etSearch.getWindowToken());
            }
        });
        // The first title is always checked, whatever position was passed in.
        title.check(R.id.title_1);
        pagerTitle.setTag(tag, title);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets isCanceled report true once the view is gone.
        mCanceled = true;
        // Pairs with the registerReceiver call in initView; the receiver is created anew each time
        // the view is built.
        mContext.unregisterReceiver(refreshUi);
    }

    @Override
    public boolean isCanceled() {
        return mCanceled;
    }

    /**
     * Wraps the inflated layout in a new FrameLayout. findViewById runs before initView because
     * initView uses the fields it sets, and initView starts the first page load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout fragmentContainer = new FrameLayout(getContext());
        mView = inflater.inflate(R.layout.layout_expand_list, null);
        findViewById();
        initView();
        fragmentContainer.addView(mView);
        return fragmentContainer;
    }

    private void initView() {
        ivClear.setVisibility(View.VISIBLE);
        adapter = new FriendListAdapter(mContext);
        mListView.setAdapter(adapter);
        // Starts in recommendation mode with both refresh flags on.
        mListView.setonRefreshListener(refreshListener, true, true);
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box leaves search mode. The recommendation adapter still holds its
                // rows, so it is put back without a reload, and pull-down refresh is turned on
                // again. The footer refresh is turned on only if more pages remain.
                if (TextUtils.isEmpty(s) && isSearchList) {
                    isSearchList = false;
                    mListView.setonRefreshListener(refreshListener, true, hasMorePages);
                    mListView.setAdapter(adapter);
                }

            }
        });
        // Returning false leaves the editor action to continue with its default handling after the
        // search starts.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                    // 搜索
                    onSeachClick();
                }
                return false;
            }
        });
        // Any broadcast with action "TabIndex" reaches RefreshUI from here until onDestroyView
        // unregisters it.
        refreshUi = new RefreshUI();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("TabIndex");
        mContext.registerReceiver(refreshUi, intentFilter);
        // Builds the type popup up front, so the first tap on the search icon does not need to
        // create it.
        searchDialog();
        // Loads page 1 right away, which clears the adapter before filling it.
        page = 1;
        teskRecommendFriend(page);
    }

    @Override
    public void onClick(View v) {
        // Closes the keyboard for any click before dispatching on the view id.
        DeviceUtil.closeKeyboard(mContext, etSearch.getWindowToken());
        switch (v.getId()) {
            case R.id.btn_search:
                onSeachClick();
                break;
            case R.id.search_icon:
                if (pop == null) {
                    searchDialog();
                }
                pop.showAsDropDown(etSearch);
                break;
            case R.id.iv_clear:
                // Emptying the text fires afterTextChanged, which restores the recommendation
                // adapter when a search is showing.
                etSearch.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Row order matters: position 0 is user id and position 1 is nickname, and the click handler
     * maps them to seachType 0 and 1.
     */
    private void searchDialog() {
        pop = new ListPopWindow(mContext);
        String[] items = new String[]{getString(R.string.search_user_id),
                getString(R.string.search_nickname)};
        // This local adapter holds the popup's strings and is not the field of the same name that
        // feeds the friend list.
        ListPopWindowAdapter<String> adapter = new ListPopWindowAdapter<String>(mContext);
        adapter.addAll(items);
        pop.setAdapter(adapter);
        pop.setOnListItemClickListener(new ListPopWindow.IOnListItemClickListener() {

            @Override
            public void onListItemClick(ListPopWindow popWindow, View v, int position) {
                popWindow.dismiss();
                switch (position) {
                    case 0:
                        seachType = 0;
                        etSearch.setHint(getString(R.string.search_user_id));
                        break;
                    case 1:
                        seachType = 1;
                        etSearch.setHint(getString(R.string.search_nickname));
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Trims the text first, so input made only of spaces counts as empty and only shows a toast.
     * Otherwise it enters search mode, turns both refresh flags off while results show, and sends
     * the query.
     */
    private void onSeachClick() {
        String nickName = etSearch.getText().toString().trim();
        if (TextUtils.isEmpty(nickName)) {
            Toast.makeText(mContext, getResources().getString(R.string.tip_input_content), Toast.LENGTH_SHORT).show();
        } else {
            isSearchList = true;
            mListView.setonRefreshListener(refreshListener, false, false);
            teskSearchUser(nickName);
        }
    }

    /**
     * The page parameter hides the field of the same name; the callbacks read the requested value.
     * Each callback ends both the head and the foot refresh indicators before doing anything else.
     */
    private void teskRecommendFriend(final int page) {
        FindApi.ParamFriend param = new FindApi.ParamFriend();
        param.access_token = Users.getAccessToken(mContext);
        param.page = String.valueOf(page);
        param.size = "20";
        FindApi.friend(param, new ResultCallback<Result<Page<User>>>() {
            @Override
            protected void onEntityError(Result<Page<User>> entity) {
                super.onEntityError(entity);
                mListView.onRefreshHeadComplete();
                mListView.onRefreshFootComplete();
                Toast.makeText(mContext, "" + entity.error_msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onEntitySuccess(Result<Page<User>> entity) {
                super.onEntitySuccess(entity);
                mListView.onRefreshHeadComplete();
                mListView.onRefreshFootComplete();
                // A non-empty page 1 replaces the rows, while later pages are appended to them. An
                // empty or null list clears the adapter whatever page was asked for.
                if (entity.data.list != null && entity.data.list.size() > 0) {
                    if (page == 1) {
                        adapter.clear();
                    }
                    adapter.addAll(entity.data.list);
                    adapter.notifyDataSetChanged();

                    // Example: page 2 of page_total 3 gives true and keeps the footer on; page 3
                    // of 3 gives false and turns the footer off.
                    hasMorePages = entity.data.page < entity.data.page_total;
                    if (entity.data.page >= entity.data.page_total) {
                        mListView.setonRefreshListener(refreshListener, true, false);
                    } else {
                        mListView.setonRefreshListener(refreshListener, true, true);
                    }

                } else {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onException(Exception e, ICancelable... cancelables) {
                super.onException(e, cancelables);
                mListView.onRefreshHeadComplete();
                mListView.onRefreshFootComplete();
                Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * The loading dialog shown here is hidden again in the error, success and exception callbacks.
     */
    private void teskSearchUser(String key) {
        final UserApi.ParamExactSearchByType param = new UserApi.ParamExactSearchByType();
        param.access_token = Users.getAccessToken(mContext);
        param.type = String.valueOf(seachType);
        param.keywords = key;
        isShowDialog(true);
        UserApi.exactSearch(param, new ResultCallback<Result<Page<User>>>() {

            @Override
            protected void onEntityError(Result<Page<User>> entity) {
                super.onEntityError(entity);
                isShowDialog(false);
                // The list field is only cleared here; it is never assigned in this class, so the
                // null check skips it.
                if (list != null) {
                    list.clear();
                }
                Toast.makeText(mContext, "" + entity.error_msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onEntitySuccess(Result<Page<User>> entity) {
                super.onEntitySuccess(entity);
                isShowDialog(false);
                if (entity.data.list != null && entity.data.list.size() > 0) {
                    // Both branches reuse or create adapterTemp and set it on the list view, so a
                    // search with no match shows an empty list plus a toast.
                    if (adapterTemp == null) {
                        adapterTemp = new FriendListAdapter(mContext);
                    } else {
                        adapterTemp.clear();
                    }
                    adapterTemp.addAll(entity.data.list);
                    mListView.setAdapter(adapterTemp);
                } else {
                    if (adapterTemp == null) {
                        adapterTemp = new FriendListAdapter(mContext);
                    } else {
                        adapterTemp.clear();
                    }
                    mListView.setAdapter(adapterTemp);
                    MessageToast.showToast(getString(R.string.no_find_friend), Toast.LENGTH_SHORT);
                }
            }

            @Override
            protected void onException(Exception e, ICancelable... cancelables) {
                super.onException(e, cancelables);
                isShowDialog(false);
                Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onCanceled() {
                super.onCanceled();
            }

        });
    }

    /**
     * true shows the shared loading dialog and false dismisses it; the dialog is created on the
     * first call either way.
     */
    private void isShowDialog(boolean flag) {
        if (dialog == null) {
            dialog = new LoadingDialog(mContext, getString(R.string.main_loading_tips), false);
        }
        if (flag) {
            dialog.show();
        } else {
            dialog.dismiss();
        }
    }

    /**
     * Public entry for code outside this class to hide the keyboard tied to the search box.
     */
    public void closeInput() {
        DeviceUtil.closeKeyboard(mContext, etSearch.getWindowToken());
    }

    /**
     * 下拉刷新 回调
     */
    private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {
        @Override
        public void onScrollListener(int first, int visibleCount, int totalSize) {
        }

        // The position is shifted down by one before indexing, so position 1 reads item 0 of
        // whichever adapter isSearchList selects.
        @Override
        public void onItemClickListener(View parent, int position) {
            User info;
            if (isSearchList) {
                info = adapterTemp.getItem(position - 1);
            } else {
                info = adapter.getItem(position - 1);
            }

            // The Gson round trip serializes the User and parses it into the other User class, so
            // fields carry over by their JSON names.
            OtherInfoActivity.actionLaunch(mContext, new Gson().fromJson(new Gson().toJson(info), com.briveno.qknbasic.api.entity.User.class), "1");
        }

        @Override
        public void onHeadRefresh() {
            // Resetting to 1 makes teskRecommendFriend clear the rows before adding the fresh
            // first page.
            page = 1;
            teskRecommendFriend(page);
        }

        @Override
        public void onFootRefresh() {
            // The pre-increment advances the field before the request, so with page at 1 this asks
            // for page 2.
            teskRecommendFriend((++page));
        }
    };

    /**
     * Closes the search box's keyboard when a "TabIndex" broadcast arrives.
     */
    class RefreshUI extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("TabIndex")) {
                DeviceUtil.closeKeyboard(mContext, etSearch.getWindowToken());
            } else if (intent.getAction().equals("TabIndex")) {
                DeviceUtil.closeKeyboard(mContext, etSearch.getWindowToken());
            }
        }
    }
}
