/*
 * Lists the current user's blacklisted accounts with pull-to-refresh and paging, and removes an
 * entry on request. initView wires the list, adapter and swipe layout, then loads page 1. A swipe
 * resets the page counter to 1 and reloads, and a footer refresh requests further pages.
 * taskBlackList replaces mList for page 1 and appends for other pages, then turns footer loading
 * on or off from the page numbers in the response. When the adapter calls onRecover, the entry is
 * removed on the server and the list is fetched again from page 1.
 */
package com.briveno.qiekenao.ui.info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.adapter.BlackListAdapter;
import com.briveno.qiekenao.ui.BaseFlingBackActivity;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.util.UserHelper;
import com.briveno.qknbasic.api.FriendApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qknbasic.api.entity.User;

import common.http.entry.Result;

import java.util.ArrayList;
import java.util.List;

public class BlackNumberSetActivity extends BaseFlingBackActivity implements
        View.OnClickListener, BlackListAdapter.IOnClickLinstener {
    public static final String TAG = BlackNumberSetActivity.class
            .getSimpleName();
    private TextView tvTitle ;
    private Button btnOption ;
    private Button mBtn_back;

    private ExpandListView mListView;
    private BlackListAdapter mAdapter;
    /**
     * Backing list handed to mAdapter; taskBlackList changes it in place and then calls
     * notifyDataSetChanged.
     */
    private List<User> mList;
    private SwipeRefreshLayout mPullToRefreshLayout;
/**
 * Page counter for blacklist requests; it is set back to 1 on a swipe refresh and after a
 * successful removal.
 */
private int page  =1;
    public static void actionLaunch(Context context) {
        Intent i = new Intent(context, BlackNumberSetActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.black_number_set_activity);
        mList = new ArrayList<User>();
        initView();

    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.black_number_set_title));
        btnOption = (Button) findViewById(R.id.btn_option);
        btnOption.setVisibility(View.INVISIBLE);// 设为不可见
        mBtn_back = (Button) findViewById(R.id.btn_back);
        mListView = (ExpandListView) findViewById(R.id.mListView);
        // Footer loading is enabled before the first response arrives; taskBlackList disables it
        // once the last page has been reached.
        mListView.setonRefreshListener(refreshListener, false, true);
        mAdapter = new BlackListAdapter(mContext, mList, this);
        mPullToRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.mPullToRefreshLayout);
        mPullToRefreshLayout.setColorScheme(R.color.Pull_Purple,R.color.Pull_Blue,R.color.Pull_Green,R.color.Pull_Yellow);
        mListView.setAdapter(mAdapter);
        mBtn_back.setOnClickListener(this);
        mPullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page=1;
                taskBlackList(page);
            }
        });
        // The first load runs only after both refresh listeners are set, because taskBlackList
        // uses mPullToRefreshLayout and mListView.
        taskBlackList(page);

    }

    private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {

        @Override
        public void onScrollListener(int visibleStart, int visibleCount,
                                     int total) {
        }

        @Override
        public void onItemClickListener(View view, int position) {
        }

        @Override
        public void onHeadRefresh() {
        }

        @Override
        public void onFootRefresh() {
            taskBlackList(page++);
        }


    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * 获取黑名单
     */
    private void taskBlackList(final int page) {
        // The parameter shadows the field. Only a first-page load shows the swipe spinner, so a
        // footer load does not also start the top indicator.
        if(page==1){
        mPullToRefreshLayout.setRefreshing(true);}
        // Reads userid from UserHelper.mUser, which must be non-null when this screen loads.
        FriendApi.getInstance(mContext).blackList(UserHelper.mUser.userid, new ResultCallback<Page<User>>() {
            @Override
            public void onException(Result<Page<User>> e) {
                mPullToRefreshLayout.setRefreshing(false);
                // Each of the three callbacks stops both the swipe spinner and the footer
                // indicator, so neither is left running.
                mListView.onRefreshFootComplete();
                Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEntitySuccess(Result<Page<User>> entity) {
                mPullToRefreshLayout.setRefreshing(false);
                mListView.onRefreshFootComplete();
                // A null or empty list is treated as an empty blacklist: a toast is shown and
                // mList is cleared, whichever page was requested.
                if (entity.data.list!=null && entity.data.list.size()>0) {
                    if(page==1) {
                        mList.clear();
                        mList.addAll(entity.data.list);
                        mAdapter.notifyDataSetChanged();

                    }else{
                        mList.addAll(entity.data.list);
                        mAdapter.notifyDataSetChanged();
                    }
                    // Compares the returned page number with the page total. For example, page 3
                    // of 3 turns footer loading off, and page 2 of 3 leaves it on.
                    if(entity.data.page.intValue()>=entity.data.page_total.intValue()) {
                        mListView.setonRefreshListener(refreshListener, false, false);
                    }else{
                        mListView.setonRefreshListener(refreshListener, false, true);
                    }
                    } else {
                    MessageToast.showToast(R.string.no_have_blacklist,Toast.LENGTH_SHORT);
                    mList.clear();
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onEntityError(Result<Page<User>> err) {
                mPullToRefreshLayout.setRefreshing(false);
                mListView.onRefreshFootComplete();
                // Concatenating with "" turns a null error_msg into the text "null" instead of
                // throwing.
                Toast.makeText(mContext, ""+err.error_msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 移除黑名单
     */
    private void taskRemoveBlacklist(String friendid) {
        // The progress dialog opened here is closed first in every callback.
        isShowDialog(true);
        FriendApi.getInstance(mContext).removeblacklist(friendid, new ResultCallback<Void>() {
            @Override
            public void onEntityError(Result<Void> entity) {
                isShowDialog(false);
                Toast.makeText(mContext, ""+entity.error_msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEntitySuccess(Result<Void> entity) {
                isShowDialog(false);
                // After a successful removal the whole list is fetched again from page 1; the row
                // is not removed locally.
                page=1;
                taskBlackList(page);
            }

            @Override
            public void onException(Result<Void> e) {
                isShowDialog(false);
                Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRecover(String friendid) {
        taskRemoveBlacklist(friendid);
    }
}
