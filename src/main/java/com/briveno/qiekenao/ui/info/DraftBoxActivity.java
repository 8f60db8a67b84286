/*
 * Lists the current user's saved drafts, loaded from DBDraftsApi into DraftBoxListAdapter, and
 * lets them be deleted or reopened for editing. A receiver for the refresh_draftbox action reloads
 * the whole list. Deletion sends that same broadcast on success, so after a removal the list is
 * also reloaded from storage. Single deletes come from the adapter through delItem, clear-all
 * comes from the confirmation dialog, and both go through taskDraftRemove. Tapping a draft hands
 * it to an editor screen through the app-wide QKNApp store.
 */
package com.briveno.qiekenao.ui.info;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.QKNApp;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.adapter.DraftBoxListAdapter;
import com.briveno.qiekenao.db.api.DBDraftsApi;
import com.briveno.qiekenao.db.api.IDBCallback;
import com.briveno.qiekenao.ui.BaseFlingBackActivity;
import com.briveno.qiekenao.ui.common.feed.SendDynamicActivity;
import com.briveno.qiekenao.ui.home.PostAddActivity;
import com.briveno.qiekenao.ui.widget.ListDialog;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.ui.widget.SimpleListDialog;
import com.briveno.qiekenao.ui.widget.SwipeListView_v2;
import com.briveno.qiekenao.util.UserHelper;

import common.database.string.DBString;
import common.http.entry.ParamFeed;
import common.util.ICancelable;
import common.util.Logger;

import java.util.List;

/**
 * 草稿箱列表
 */
public class DraftBoxActivity extends BaseFlingBackActivity implements View.OnClickListener, DraftBoxListAdapter.IDraftDelListener,
        AdapterView.OnItemClickListener {
    private final static String TAG = DraftBoxActivity.class.getSimpleName();

    Button btnBack, btnDelAll;
    TextView titleText;
    SwipeListView_v2 mListView;
    DraftBoxListAdapter mAdapter;
    LinearLayout mView;
    private RefreshFriendUI friendUi;
    private SimpleListDialog listDialog;

    /**
     * Registered in onCreate and unregistered in onDestroy; it reloads on refresh_draftbox,
     * including the broadcast this screen sends after deleting.
     */
    class RefreshFriendUI extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("refresh_draftbox")) {
                taskDraftLoadAll();
            }
        }
    }

    public static void actionLaunch(Context context) {
        Intent i = new Intent(context, DraftBoxActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft_box);
        friendUi = new RefreshFriendUI();
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_draftbox");
        mContext.registerReceiver(friendUi, filter);
        initView();
    }

    private void initView() {
        titleText = (TextView) findViewById(R.id.tv_title);
        btnBack = (Button) findViewById(R.id.btn_back);
        btnDelAll = (Button) findViewById(R.id.btn_option);
        mListView = (SwipeListView_v2) findViewById(R.id.game_paihang_listView);
        mView = (LinearLayout) findViewById(R.id.parent);
        // The parent layout is made clickable so taps outside rows reach onClick's default branch,
        // which calls the adapter's cancelRemove.
        mView.setClickable(true);

        titleText.setText(getResources().getString(R.string.drafts_title));
        btnDelAll.setBackgroundResource(R.drawable.delete_all_selector);
        // The clear-all button starts hidden and gets no click listener here.
        btnDelAll.setVisibility(View.INVISIBLE);

        mAdapter = new DraftBoxListAdapter(mContext, this);
        mListView.setAdapter(mAdapter);

        // Item 0 (ok) clears every draft; item 1 only dismisses the dialog.
        String[] items = {getString(R.string.ok), getString(R.string.cancel)};
        listDialog = new SimpleListDialog(mContext, getString(R.string.clear_drafts_tip),
                items, new ListDialog.IOnListItemClickListener() {
            @Override
            public void onListItemClick(ListDialog dialog, int position) {
                dialog.dismiss();
                if (position == 0) {
                    isShowDialog(true);
                    // For clear-all, id and position are 0; allFlag true alone decides that the
                    // adapter is emptied on success.
                    taskDraftRemove(0, true, 0);
                }
            }
        });

        btnBack.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        mView.setOnClickListener(this);
        taskDraftLoadAll();
    }

    /**
     * 加载所有的草稿箱
     */
    private void taskDraftLoadAll() {
        String uid = UserHelper.mUser.userid;
        // Loads asynchronously; a null result leaves the shown list as it was, otherwise it
        // replaces the adapter's contents.
        DBDraftsApi.getInstance().getFeedsListFromCacheAsyn(uid, new IDBCallback.SimpleDBCallback<List<ParamFeed>>() {
            @Override
            public void onException(Exception e, ICancelable... cancelables) {
                super.onException(e, cancelables);
                Logger.d(TAG, "onException");
            }

            @Override
            public void onSuccess(List<ParamFeed> callback, ICancelable... cancelables) {
                super.onSuccess(callback, cancelables);
                if (callback != null) {
                    Logger.d(TAG, "onSuccess callback.size():" + callback.size());
                    mAdapter.clear();
                    mAdapter.addAll(callback);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_option:
                // The confirmation appears only when the adapter has rows; otherwise a toast says
                // there is nothing to clear.
                if (mAdapter.getCount() > 0){
                    listDialog.show();
                }else {
                    MessageToast.showToast(getResources().getString(R.string.no_clear_drafts), Toast.LENGTH_SHORT);
                }
                break;
            // Any other clicked view, such as the parent layout, resets the adapter's removal
            // state and redraws.
            default:
                mAdapter.cancelRemove();
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void delItem(int position) {
        Logger.d("DraftBoxListAdapter", "DraftBoxActivity--delItem--position--> " + position);
        isShowDialog(true);
        // The adapter position is used as is here, while onItemClick subtracts one.
        ParamFeed param = (ParamFeed) mAdapter.getItem(position);
        taskDraftRemove(param._id, false, position);
    }

    /**
     * @param allFlag 是否是全部删除
     * @param position 删除的位置
     */
    private void taskDraftRemove(Integer id, final boolean allFlag, final int position) {
        // A DBString holding the current user id and the draft id is the key passed to remove.
        DBString paramAdd = new DBString();
        paramAdd._uid = UserHelper.mUser.userid;
        paramAdd._id = id;
        Logger.d("DEBUG", "delete:" + paramAdd);
        // 从本地删除一条草稿名数据
        DBDraftsApi.getInstance().remove(DBString.class, paramAdd, new IDBCallback.SimpleDBCallback<Void>() {
            @Override
            public void onException(Exception e, ICancelable... cancelables) {
                // On failure only the dialog is hidden; the adapter keeps its rows.
                isShowDialog(false);
            }

            @Override
            public void onSuccess(Void callback, ICancelable... cancelables) {
                super.onSuccess(callback, cancelables);
                isShowDialog(false);
                // The adapter is updated first; the broadcast below then triggers a full reload
                // through RefreshFriendUI.
                if (allFlag){
                    mAdapter.removeAll();
                    mAdapter.notifyDataSetChanged();
                }else {
                    mAdapter.removeItem(position);
                    mAdapter.notifyDataSetChanged();
                }
                Intent i = new Intent("refresh_draftbox");
                mContext.sendBroadcast(i);
            }

            @Override
            public void onCanceled() {
                super.onCanceled();
                isShowDialog(false);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position is shifted down by one to index the adapter, so position 1 reads item 0.
        ParamFeed param = (ParamFeed) mAdapter.getItem(position-1);
        Logger.d(TAG,param.toString());
        if (param != null) {
            // 如果当前草稿箱数据是有话题发布，则跳入帖子发布页面
            QKNApp.INSTANCE.putData("Draftdata",param);
            // An empty or "0" threadid opens SendDynamicActivity, and any other value opens
            // PostAddActivity; both are passed true and read the draft stored under Draftdata.
            if (TextUtils.isEmpty(param.threadid) || "0".equals(param.threadid)) {
                    SendDynamicActivity.actionLaunch(mContext,true);
            } else {
                PostAddActivity.actionLaunch(mContext, true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mContext.unregisterReceiver(friendUi);
    }
}
