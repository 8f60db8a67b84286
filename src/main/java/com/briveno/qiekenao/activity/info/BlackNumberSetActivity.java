/*
 * Shows the user's blacklist in a pull-to-refresh ExpandListView and lets each row be restored.
 * mList is shared by reference with the adapter, so taskBlackList fills it and calls
 * notifyDataSetChanged to redraw. The page field drives paging: a head refresh resets it to 1 and
 * a foot refresh increments it. In the load callback page 1 replaces the rows and any other page
 * appends them. When the adapter reports onRecover, the user is removed from the blacklist, page
 * returns to 1 and the list reloads.
 */
package com.briveno.qiekenao.activity.info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.activity.BaseFragmentActivity;
import com.briveno.qiekenao.adapter.BlackListAdapter;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.view.ExpandListView;
import com.briveno.qknbasic.api.FriendApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.widget.MessageToast;

import common.http.entry.Result;

import java.util.ArrayList;
import java.util.List;

/**
 * 黑名单设置
 */

public class BlackNumberSetActivity extends BaseFragmentActivity implements View.OnClickListener, BlackListAdapter.IOnClickLinstener {
    public static final String TAG = BlackNumberSetActivity.class.getSimpleName();
    private Button mBtn_back;
    private Button btnOption;
    private ExpandListView mListView;
    private BlackListAdapter mAdapter;
    /**
     * Page number of the last load; it starts at 0, the int default, so the first load in initView
     * takes the append branch onto the still-empty list.
     */
    private int page;
    /**
     * The adapter is built around this exact list object, so the callbacks change it in place and
     * then only need notifyDataSetChanged.
     */
    private List<User> mList;// 黑名单数据
    private TextView tvTitle;

    public static void actionLaunch(Context context) {
        Intent intent = new Intent(context, BlackNumberSetActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.black_number_set_activity);
        // Created before initView because initView builds the adapter around this list.
        mList = new ArrayList<User>();
        initView();
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.black_number_set_title));
        btnOption = (Button) findViewById(R.id.btn_option);
        btnOption.setVisibility(View.GONE);
        mBtn_back = (Button) findViewById(R.id.btn_back);
        mListView = (ExpandListView) findViewById(R.id.mListView);
        // The third flag is later turned off once the last page has arrived and turned back on
        // while more pages remain.
        mListView.setonRefreshListener(refreshListener, true, true);
        mAdapter = new BlackListAdapter(mContext, mList, this);
        mListView.setAdapter(mAdapter);
        mBtn_back.setOnClickListener(this);
        // The dialog is opened here and not inside taskBlackList, so pull refreshes show no
        // dialog; every callback of taskBlackList closes it anyway, which does nothing when none
        // is showing.
        isShowDialog(true);
        taskBlackList(page);
    }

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

    // 黑名单列表
    private void taskBlackList(int page) {
        FriendApi.getInstance(mContext).blackList(Users.getUserid(mContext), new ResultCallback<Page<User>>() {
            @Override
            public void onException(Result<Page<User>> e) {
                // Each outcome stops both the head and the foot refresh indicators, since the
                // callback cannot tell which gesture started the load.
                isShowDialog(false);
                mListView.onRefreshHeadComplete();
                mListView.onRefreshFootComplete();
                Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEntitySuccess(Result<Page<User>> entity) {
                isShowDialog(false);
                mListView.onRefreshHeadComplete();
                mListView.onRefreshFootComplete();
                if (entity.data.list != null && entity.data.list.size() > 0) {
                    // A first page replaces the rows and any other page appends to them; after
                    // page 1 with 20 users, page 2 with 5 users leaves 25 rows.
                    if (page == 1) {
                        mList.clear();
                        mList.addAll(entity.data.list);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mList.addAll(entity.data.list);
                        mAdapter.notifyDataSetChanged();
                    }
                    // Compares the server's page with page_total; page 3 of 3 turns foot loading
                    // off, and page 2 of 3 leaves it on.
                    if (entity.data.page >= entity.data.page_total) {
                        mListView.setonRefreshListener(refreshListener, true, false);
                    } else {
                        mListView.setonRefreshListener(refreshListener, true, true);
                    }
                } else {
                    // A null or empty result shows the empty notice and clears every row,
                    // including rows kept from earlier pages.
                    MessageToast.showToast(R.string.no_have_blacklist, Toast.LENGTH_SHORT);
                    mList.clear();
                    mAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onEntityError(Result<Page<User>> err) {
                isShowDialog(false);
                mListView.onRefreshHeadComplete();
                mListView.onRefreshFootComplete();
                // Prefixing "" turns a null error_msg into the text "null" instead of passing null
                // to makeText.
                Toast.makeText(mContext, "" + err.error_msg, Toast.LENGTH_SHORT).show();

            }
        });

    }

    // 移除黑名单
    private void taskRemoveBlacklist(String id) {
        // After the server confirms the removal, the list reloads from page 1, so the restored
        // user leaves the list only once the change has gone through.
        isShowDialog(true);
        FriendApi.getInstance(mContext).removeblacklist(id, new ResultCallback<Void>() {
            @Override
            public void onEntityError(Result<Void> entity) {
                isShowDialog(false);
                Toast.makeText(mContext, "" + entity.error_msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEntitySuccess(Result<Void> entity) {
                isShowDialog(false);
                page = 1;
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

    private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {

        @Override
        public void onScrollListener(int firsitem, int visibleitem, int totalitem) {
        }

        @Override
        public void onItemClickListener(View v, int pos) {

        }

        @Override
        public void onHeadRefresh() {
            // A pull from the top always reloads from the first page, so the result replaces the
            // whole list.
            page = 1;
            taskBlackList(page);
        }

        @Override
        public void onFootRefresh() {
            // Pre-increment advances the field first, e.g. after page 1 the next load is page 2.
            taskBlackList(++page);
        }
    };

    // 恢复
    @Override
    public void onRecover(String userId) {
        // The adapter passes the id of the row's user, and it goes straight to the removal
        // request.
        taskRemoveBlacklist(userId);

    }
}
