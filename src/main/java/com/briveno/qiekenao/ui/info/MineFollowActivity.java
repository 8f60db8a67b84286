/*
 * Shows a paged list of followed forums for the user id passed at launch, with a title chosen by
 * whether that id is the logged-in user's. Swipe-down reloads page 1, reaching the list footer
 * fetches the next page, and tapping an item opens that forum. The page and size fields are shared
 * by the swipe listener, the footer listener, the broadcast receiver and the network callbacks. A
 * failed request for a later page steps page back by one so the next footer load asks for it
 * again. A first page with no items shows a "no follow" hint as an extra list footer, and a
 * returned result can remove one item from the list.
 */
package com.briveno.qiekenao.ui.info;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.adapter.CardsAnimationAdapter;
import com.briveno.qiekenao.adapter.MineFollowAdapter;
import com.briveno.qiekenao.ui.BaseFlingBackActivity;
import com.briveno.qiekenao.ui.game.forum.GameForumActivitys;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.util.UserHelper;
import com.briveno.qknbasic.api.ForumApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Forum;
import com.briveno.qknbasic.api.entity.Page;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;

import common.http.entry.Result;
import common.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的关注或者他的关注列表
 */
public class MineFollowActivity extends BaseFlingBackActivity {
    public static final String TAG = "MineFollowActivity";

    @InjectView(R.id.tv_title)
    TextView tv_title;

    @InjectView(R.id.mListView)
    ExpandListView mListView;

    @InjectView(R.id.mPullToRefreshLayout)
    SwipeRefreshLayout mPullToRefreshLayout;

    @InjectView(R.id.btn_back)
    Button btn_back;

    @InjectView(R.id.btn_option)
    Button btn_option;

    private ExpandListView.OnRefreshListener refreshListener;
    private List<Forum> mList;
    /**
     * One-based number of the last page requested; size is the item count asked for per request.
     */
    private int page = 1;
    private int size = 20;
    private MineFollowAdapter mAdapter;
    private String mUserId;

    private LinearLayout llNoMessage;
    private TextView tvNoMessage;

    private RefreshNumberReceiver refreshNumberReceiver;

    /**
     * Only results carrying this request code and a "position" extra trigger the removal in
     * onActivityResult.
     */
    public static final int FOLLOW_REQUESTCODE = 10000;

    public static void actionLaunch(Context context, String userid) {
        Intent intent = new Intent(context, MineFollowActivity.class);
        intent.putExtra("userid", userid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_title_listview);
        // Views must be bound before initView touches the title and buttons.
        ButterKnife.inject(this);
        initView();
        listviewRefresh();
        // Runs last because the request needs mUserId from initView and the list and adapter built
        // in listviewRefresh.
        taskGetFollowList(page);
    }

    /**
     * init adapter and refresh view
     */
    private void listviewRefresh() {
        SwipeRefreshLayout.OnRefreshListener onPullRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                size = 20;
                page = 1;
                taskGetFollowList(page);
            }
        };

        refreshListener = new ExpandListView.OnRefreshListener() {

            @Override
            public void onScrollListener(int firstitem, int visibleitem, int totalitem) {

            }

            @Override
            public void onItemClickListener(View view, int position) {
                Logger.i(TAG, "position---" + position);
                Logger.i(TAG, "headfootcount---" + mListView.getFooterViewsCount());
                // The footer count is subtracted from the tapped position; e.g. with one footer a
                // tap at position 3 opens mList index 2, and the size check skips taps past the
                // loaded items.
                int crossHeadFoot = mListView.getFooterViewsCount();
                position -= crossHeadFoot;
                if (mList.size() > position) {
                    Forum mForum = mList.get(position);
                    GameForumActivitys.actionLaunch(mContext, mForum.id, null);
                }
            }

            @Override
            public void onHeadRefresh() {
            }

            @Override
            public void onFootRefresh() {
                size = 20;
                // A foot refresh asks for the following page; if it fails, the callbacks put page
                // back to its old value.
                page += 1;
                taskGetFollowList(page);
            }
        };
        mList = new ArrayList<Forum>();
        mAdapter = new MineFollowAdapter(mContext, mList);
        AnimationAdapter animationAdapter = new CardsAnimationAdapter(mAdapter);
        animationAdapter.setAbsListView(mListView);
        mListView.setAdapter(animationAdapter);
        // Footer loading starts switched off; a successful response turns it on only while more
        // pages remain.
        mListView.setonRefreshListener(refreshListener, false, false);
        mPullToRefreshLayout.setColorScheme(R.color.Pull_Purple, R.color.Pull_Blue, R.color.Pull_Green, R.color.Pull_Yellow);
        mPullToRefreshLayout.setOnRefreshListener(onPullRefreshListener);
        // Shows the spinner before the first load started from onCreate.
        mPullToRefreshLayout.setRefreshing(true);
    }

    /**
     * 注册刷新广播,初始化标题和无数据提示
     */
    private void initView() {
        refreshNumberReceiver = new RefreshNumberReceiver();
        IntentFilter filter = new IntentFilter("refresh_dynamic");
        filter.addAction("refresh_comment");
        // Either action reloads the list through RefreshNumberReceiver until the receiver is
        // unregistered in onDestroy.
        registerReceiver(refreshNumberReceiver, filter);
        mUserId = getIntent().getStringExtra("userid");
        btn_option.setVisibility(View.INVISIBLE);
        // Compares the launch extra with the logged-in user's id to pick "my follows" or "their
        // follows" as the title.
        if (mUserId.equals(UserHelper.mUser.userid)) {
            tv_title.setText(getString(R.string.myself_follow));
        } else {
            tv_title.setText(getString(R.string.ta_follow));
        }
        // Inflated with no parent and kept so showNoMessageView can add and remove the same view
        // as a list footer.
        llNoMessage = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_chat_no_message, null);
        tvNoMessage = (TextView) llNoMessage.findViewById(R.id.tv_no_message);
        tvNoMessage.setText(getString(R.string.has_no_follow_game));

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 获取关注列表,page为1时刷新
     */
    private void taskGetFollowList(final int page) {
        if (page == 1) {
            mPullToRefreshLayout.setRefreshing(true);
        }
        // The page parameter shadows the field, so each callback sees the page this request was
        // made for even if the field changes meanwhile.
        ForumApi.getInstance(mContext).list("follow", mUserId, page, size, new ResultCallback<Page<Forum>>() {
            @Override
            public void onException(Result<Page<Forum>> e) {
                if (page == 1) {
                    mPullToRefreshLayout.setRefreshing(false);
                } else {
                    // Undoes the increment from onFootRefresh: after a failed request for page 3
                    // the field goes back to 2, so the next footer load retries page 3.
                    MineFollowActivity.this.page = page - 1;
                    mListView.onRefreshFootComplete();
                }
                MessageToast.showToast(mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
            }

            @Override
            public void onEntitySuccess(Result<Page<Forum>> entity) {
                if (page == 1) {
                    // A first-page response replaces the list instead of appending to it.
                    mList.clear();
                    mPullToRefreshLayout.setRefreshing(false);
                } else {
                    mListView.onRefreshFootComplete();
                }
                if (entity.data != null && entity.data.list != null && entity.data.list.size() > 0) {
                    mList.addAll(entity.data.list);
                    // Footer loading stays on only while pages remain; e.g. page 2 of 3 turns it
                    // on, and page 3 of 3 turns it off.
                    if (entity.data.page >= entity.data.page_total) {
                        mListView.setonRefreshListener(refreshListener, false, false);
                    } else {
                        mListView.setonRefreshListener(refreshListener, false, true);
                    }
                    showNoMessageView(false);
                } else {
                    // An empty later page just ends paging; only an empty first page means there
                    // are no follows at all.
                    if (page == 1) {
                        //刷新已经到达最新的一条数据之后没有数据,那么给出提示
                        showNoMessageView(true);
                    } else {
                        showNoMessageView(false);
                    }
                    mListView.setonRefreshListener(refreshListener, false, false);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onEntityError(Result<Page<Forum>> err) {
                if (page == 1) {
                    mPullToRefreshLayout.setRefreshing(false);
                } else {
                    MineFollowActivity.this.page = page - 1;
                    mListView.onRefreshFootComplete();
                }
                MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * 显示或隐藏没有数据的提示控件
     */
    private void showNoMessageView(boolean isShow) {
        if (isShow) {
            // The hint counts as the second footer: it is added only while fewer than two footers
            // exist and removed only when exactly two do, so repeated calls neither add it twice
            // nor remove the other footer.
            if (mListView.getFooterViewsCount() < 2) {
                mListView.addFooterView(llNoMessage);
            }
        } else {
            if (mListView.getFooterViewsCount() == 2) {
                mListView.removeFooterView(llNoMessage);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FOLLOW_REQUESTCODE && resultCode == RESULT_OK && data != null) {
            // A missing extra yields -1, which leaves the list untouched; any other value is taken
            // as the index of the item to drop.
            int position = data.getIntExtra("position", -1);
            if (position != -1) {
                mList.remove(position);
                mAdapter.notifyDataSetChanged();
                if (mList.size() == 0) {
                    showNoMessageView(true);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        if (refreshNumberReceiver != null) {
            // Matches the registration made in initView.
            unregisterReceiver(refreshNumberReceiver);
        }
        super.onDestroy();
    }

    class RefreshNumberReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.i(TAG, "刷新数据");
            // Reloads everything already shown in one first-page request: with page at 3, size
            // becomes 60 and page 1 returns up to 60 items. The page field stays at 3, and
            // onFootRefresh resets size to 20, so the next footer load asks for page 4 at size 20,
            // which is items 61 to 80.
            size = page * 20;
            taskGetFollowList(1);
        }

    }
}
