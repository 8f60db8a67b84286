/*
 * Loads the current user's PK history page by page through CircleApi.pkhistory and shows it in an
 * ExpandListView. A header pull resets to page 1 and replaces the rows; a footer pull requests the
 * next page and appends. After each successful load, footer refresh stays enabled only while the
 * page returned is below page_total. A loading dialog covers the first request, and a "no message"
 * text is shown whenever the list ends up empty after a successful response.
 */
package com.briveno.qiekenao.activity.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragment;
import com.briveno.qiekenao.adapter.HistoryRecordAdapter;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qknbasic.api.CircleApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Circle;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qiekenao.ui.widget.LoadingDialog;
import com.briveno.qiekenao.ui.widget.MessageToast;

import common.http.entry.Result;
import common.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史战绩
 */
public class HistoryRecordFragment extends BaseFragment {

    private static final String TAG = PKTribeFragment.class.getSimpleName();

    /**
     * Rows shared with the adapter; after initView it is only changed in place with clear and
     * addAll, never reassigned.
     */
    private List<Circle> mList; // 数据源

    private HistoryRecordAdapter mAdapter;

    /**
     * Page to request next; starts at 1, is reset to 1 by a header pull, and is incremented before
     * each footer request.
     */
    private int page = 1;            //第几页

    /**
     * Passed with every request; set to 0 at start and on every header pull.
     */
    private int startid = 0;         //从第几个开始

    private ExpandListView mListView;

    private TextView tvNoMessage;

    private LoadingDialog dialog;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tribe_history_record, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mList = new ArrayList<>();
        mListView = (ExpandListView) view.findViewById(R.id.lv_ListView);
        tvNoMessage = (TextView) view.findViewById(R.id.tv_no_message);
        /** 设置监听器，第二个参数是头部刷新，第三个是底部是否刷新 **/
        mListView.setonRefreshListener(refreshListener, true, true);
        mAdapter = new HistoryRecordAdapter(mContext, mList);
        mListView.setAdapter(mAdapter);
        // The dialog is shown only for this first load; every callback dismisses it.
        isShowDialog(true);
        taskPkHistory(page, startid);
    }

    /**
     * The page parameter shadows the field, and the callback captures this value, so whether rows
     * are replaced depends on the page actually requested.
     */
    private void taskPkHistory(final int page, int startid) {
        CircleApi.getInstance(mContext).pkhistory(Users.getUserid(mContext), page, startid, new ResultCallback<Page<Circle>>() {
            @Override
            public void onEntitySuccess(final Result<Page<Circle>> entity) {
                // Both refresh indicators are reset on every outcome, whichever gesture started
                // the request.
                isShowDialog(false);
                /**通知listview 刷新数据完毕；**/
                mListView.onRefreshHeadComplete();
                // 尾布局恢复初始状态
                mListView.onRefreshFootComplete();
                if (entity.data != null && entity.data.list.size() > 0) {
                    // A page-1 response replaces the rows, so a header pull does not duplicate
                    // entries; later pages are appended.
                    if (page == 1) {
                        mList.clear();
                    }
                    mList.addAll(entity.data.list);
                    mAdapter.notifyDataSetChanged();
                    /**控制底部不显示**/
                    if (entity.data.page >= entity.data.page_total) {
                        // E.g. page 3 with page_total 3 turns footer refresh off so no further
                        // page is requested, while page 2 of 3 leaves it on through the branch
                        // below.
                        mListView.setonRefreshListener(refreshListener, true, false);
                    } else {
                        mListView.setonRefreshListener(refreshListener, true, true);
                    }
                } else if (page == 1) {
                    // A null or empty first page clears all rows, so the no-message view is shown below.
                    mList.clear();
                    mAdapter.notifyDataSetChanged();
                }

                // Decides the empty-state text from the final row count, so an empty later page
                // still shows the earlier rows.
                if (mList.size() > 0) {
                    showNoMessageView(false);
                } else {
                    showNoMessageView(true);
                }
            }

            @Override
            public void onException(Result<Page<Circle>> e) {
                isShowDialog(false);
                /**通知listview 刷新数据完毕；**/
                mListView.onRefreshHeadComplete();
                // 尾布局恢复初始状态
                mListView.onRefreshFootComplete();
                // A network exception keeps the current rows and shows no message to the user; an
                // entity error below also shows the server's error_msg.
                Logger.d(TAG, "onException");
            }

            @Override
            public void onEntityError(Result<Page<Circle>> err) {
                isShowDialog(false);
                /**通知listview 刷新数据完毕；**/
                mListView.onRefreshHeadComplete();
                // 尾布局恢复初始状态
                mListView.onRefreshFootComplete();
                Logger.d(TAG, "onEntityError");
                MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Returns early when the fragment is no longer attached, because no Activity is there to run
     * the update on.
     */
    private void showNoMessageView(final boolean isShown) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The visibility change is posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvNoMessage.setVisibility(isShown ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {

        @Override
        public void onHeadRefresh() {
            page = 1;
            startid = 0;
            taskPkHistory(page, startid);
        }

        @Override
        public void onScrollListener(int firstitem, int visibleitem, int totalitem) {

        }

        @Override
        public void onItemClickListener(View v, int position) {

        }

        @Override
        public void onFootRefresh() {
            // The field is incremented before the call, e.g. after page 1 this requests page 2.
            taskPkHistory(++page, startid);
        }
    };

    /**
     * Creates the dialog once on first use and reuses it for every later show and dismiss.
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

}
