/*
 * Shows processed challenge notices in a swipeable list that loads page by page. Each fetched page
 * of PKInfo is filtered before it is added to mList, which ChallengeMsgAdapter renders. The page
 * field holds the last requested page: head refresh resets it to 1, foot refresh moves it forward,
 * and a failed request for a later page steps it back so the same page is asked for again. Swiping
 * an item's right-side action sends an ignore request for its pkid, and a successful ignore
 * reloads the list from page 1. One LoadingDialog, created on first use, covers the first load.
 */
package com.briveno.qiekenao.activity.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragment;
import com.briveno.qiekenao.activity.game.GameChallengeActivity;
import com.briveno.qiekenao.adapter.ChallengeMsgAdapter;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qknbasic.api.PKApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Ignore;
import com.briveno.qknbasic.api.entity.PKInfo;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qiekenao.ui.widget.LoadingDialog;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.widget.SwipeListView_v1;

import common.http.entry.Result;
import common.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ReadedPKFragment
 * @Description: 已处理挑战消息
 */
public class ReadedPKFragment extends BaseFragment {

    public static final String TAG = ReadedPKFragment.class.getSimpleName();
    public static final int RESULT_GAMECENTER = 1000;
    public static final int size = 20;
    private LoadingDialog dialog;

    private Context mContext;
    private SwipeListView_v1 mListView;
    private ChallengeMsgAdapter adapter;
    private List<PKInfo> mList;
    /**
     * 1-based number of the most recent page requested; the callbacks read their own final copy of
     * the page rather than this field.
     */
    private int page = 1;

    PKInfo firstRead = null;
    PKInfo firstUnRead = null;

    /**
     * Opens the hosting PKMessageActivity, not this fragment directly.
     */
    public static void actionLaunch(Context ctx) {
        Intent i = new Intent(ctx, PKMessageActivity.class);
        ctx.startActivity(i);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is set here, so it is ready before onCreateView builds the adapter and the
        // dialog.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pk_message_view, null);
        initView(view);

        return view;
    }

    private void initView(View view) {
        mList = new ArrayList<>();

        // The layout holds two lists; the plain one is hidden and the swipe list is used.
        view.findViewById(R.id.mListView).setVisibility(View.GONE);

        mListView = (SwipeListView_v1) view.findViewById(R.id.mSwipeListView);

        adapter = null;
        adapter = new ChallengeMsgAdapter(mContext, mList);
        adapter.setOnRightItemClickListener(new ChallengeMsgAdapter.onRightItemClickListener() {

            @Override
            public void onRightItemClick(View v, int position) {
                // Here position indexes mList directly, unlike the item-click listener, which
                // subtracts one.
                PKInfo pkInfo = mList.get(position);
                taskIgnorepk(pkInfo.pkid + "");
            }
        });

        mListView.setAdapter(adapter);
        // Both flags start on; each successful load with data sets the last flag based on whether
        // more pages remain.
        mListView.setonRefreshListener(refreshListener, true, true);

        // The loading dialog appears only for this first load; every callback dismisses it, and
        // refreshes show the list's own indicators instead.
        isShowDialog(true);
        taskChallengeNoticeList(page, size);
    }

    private void taskIgnorepk(String ids) {
        PKApi.getInstance(mContext).ignorepk(ids, new ResultCallback<Ignore>() {

            @Override
            public void onEntitySuccess(Result<Ignore> entity) {
                Logger.i(TAG, "count-->" + entity.data);
                // The list reloads only when the server reports at least one item ignored. It
                // reloads from page 1, which clears the list first.
                if (entity.data != null && entity.data.success > 0) {
                    MessageToast.showToast(R.string.ignored_to_msg, Toast.LENGTH_SHORT);
                    page = 1;
                    taskChallengeNoticeList(page, size);
                }

            }

            @Override
            public void onEntityError(Result<Ignore> err) {
                MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
            }

            @Override
            public void onException(Result<Ignore> e) {
                MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * 查询分页列表
     */
    private void taskChallengeNoticeList(final int page, int size) {

        // page and size are sent as strings; inside the callbacks, page is the final parameter,
        // which hides the field of the same name.
        PKApi.getInstance(mContext).noticelist(page + "", size + "", new ResultCallback<Page<PKInfo>>() {

            @Override
            public void onEntitySuccess(Result<Page<PKInfo>> entity) {
                isShowDialog(false);
                // Both the head and the foot indicators are completed, whichever gesture started
                // the request.
                mListView.onRefreshHeadComplete();
                mListView.onRefreshFootComplete();
                if (entity.data.list != null && entity.data.list.size() > 0) {
                    // Page 1 replaces the list; later pages are appended to it.
                    if (page == 1) {
                        mList.clear();
                    }
                    for (int i = 0; i < entity.data.list.size(); i++) {
                        PKInfo item = entity.data.list.get(i);
                        // 已处理
                        if (item.pk_status < 0) {
                            mList.add(item);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // Example: page 3 with page_total 3 turns the last flag off, while page 2 of 3
                    // keeps it on.
                    if (entity.data.page >= entity.data.page_total) {
                        mListView.setonRefreshListener(refreshListener, true, false);
                    } else {
                        mListView.setonRefreshListener(refreshListener, true, true);
                    }
                } else {
                    // A null or empty list clears everything shown only when page 1 was requested.
                    if (page == 1) {
                        mList.clear();
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onEntityError(Result<Page<PKInfo>> err) {
                // Example: a foot refresh moves page from 2 to 3; if that request fails, the field
                // goes back to 2, so the next foot refresh asks for 3 again. Page 1 is left
                // unchanged.
                if (page > 1) {
                    ReadedPKFragment.this.page = page - 1;
                }
                isShowDialog(false);
                mListView.onRefreshHeadComplete();
                mListView.onRefreshFootComplete();
            }

            @Override
            public void onException(Result<Page<PKInfo>> e) {
                if (page > 1) {
                    ReadedPKFragment.this.page = page - 1;
                }
                isShowDialog(false);
                mListView.onRefreshHeadComplete();
                mListView.onRefreshFootComplete();
                // Unlike onEntityError, a network failure also shows a toast.
                Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void isShowDialog(boolean flag) {
        // The dialog is created on the first call and reused for every later show and dismiss.
        if (dialog == null) {
            dialog = new LoadingDialog(mContext, getString(R.string.main_loading_tips), false);
        }
        if (flag) {
            dialog.show();
        } else {
            dialog.dismiss();
        }
    }

    private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {

        @Override
        public void onScrollListener(int firstitem, int visibleitem, int totalitem) {
        }

        @Override
        public void onItemClickListener(View v, int position) {

            // The list view's positions run one ahead of mList, so position 1 is mList index 0.
            PKInfo pkInfo = mList.get(position - 1);
            // Only positive statuses open GameChallengeActivity, passing 3 for status 1 and 2 for
            // any other positive status; zero and negative statuses do nothing.
            if (pkInfo.pk_status > 0) {
            	if (pkInfo.pk_status == 1) {
            		GameChallengeActivity.actionLaunch(mContext, 3, pkInfo, "");
            	} else {
            		GameChallengeActivity.actionLaunch(mContext, 2, pkInfo, "");
            	}
            }
        }

        @Override
        public void onHeadRefresh() {
            // Resetting to 1 makes the success callback clear the list before refilling it.
            page = 1;
            taskChallengeNoticeList(page, size);
        }

        @Override
        public void onFootRefresh() {
            // The pre-increment stores the new page in the field before the request, which lets
            // the error callbacks roll it back.
            taskChallengeNoticeList(++page, size);
        }

    };
}
