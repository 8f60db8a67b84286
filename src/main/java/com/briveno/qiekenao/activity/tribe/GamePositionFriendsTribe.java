/*
 * A tab page that lists friends' circles for a game key id, loaded page by page from
 * GameApi.friendcircle into a pull-to-refresh list. Each request captures the page it asked for,
 * so failure rollbacks affect only the page that is still current. Replies are converted from the
 * API circle type to the qknbasic Circle type the adapter holds through a Gson round trip. A
 * broadcast receiver registered in the constructor reloads page 1 on the REFRESH_FRIEND_CIRCLE
 * action, and the owner must call unRegisterReceiver when it is done. Tapping a row opens the
 * tribe manager for that circle.
 */
package com.briveno.qiekenao.activity.tribe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.briveno.qiekenao.QKNApp;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.adapter.FriendTribeListAdapter;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qiekenao.ui.widget.LoadingDialog;
import com.briveno.qiekenao.ui.widget.MessageToast;

import common.api.ResultCallback;
import common.api.impl.GameApi;
import common.api.impl.entity.Circle;
import common.api.impl.entity.Page;
import common.api.impl.entity.Result;
import common.api.impl.entity.Token;
import common.util.ICancelable;
import com.briveno.qiekenao.ui.common.tribe.TribeManagerActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.util.List;

/**
 * 好友部落
 */
public class GamePositionFriendsTribe extends GamePositionBottomItem {

    private ExpandListView mListView;
    private Context mContext;
    private FriendTribeListAdapter mAdapter;
    private String mKeyId;
    private boolean isUserRefresh;
    private int page = 1;
    private int pageSize = 20;
    /**
     * Broadcast action that makes this page reload from page 1; the receiver listens on the
     * context given to the constructor.
     */
    public final static String REFRESH_FRIEND_CIRCLE = "refresh_friend_circle";
    private RefreshFriendUI circleUi = null;
    private LoadingDialog dialog;
    private Token mToken = null;


    public GamePositionFriendsTribe(LayoutInflater inflater, Context context, String keyid) {
        super(inflater);
        mContext = context;
        mToken = (Token) QKNApp.INSTANCE.getData("data.token");
        mKeyId = keyid;
        // This flag marks a user-pulled refresh; if such a refresh returns no
        // circles, the list is cleared once.
        isUserRefresh = false;
        circleUi = new RefreshFriendUI();
        IntentFilter circleFilter = new IntentFilter();
        circleFilter.addAction(REFRESH_FRIEND_CIRCLE);
        // Registration happens at construction, so the receiver stays active until
        // unRegisterReceiver is called.
        mContext.registerReceiver(circleUi, circleFilter);
    }

    @Override
    public String getTitle() {
        return mContext.getResources().getString(R.string.menu_title_tribe_game);
    }

    @Override
    public View createView(Context context) {

        mListView = new ExpandListView(context);
        mListView.setCacheColorHint(0);
        mListView.setDivider(mContext.getResources().getDrawable(R.drawable.list_line));
        mListView.setDividerHeight(1);
        mListView.setonRefreshListener(refreshListener, true, true);
        mAdapter = new FriendTribeListAdapter(mContext);
        mListView.setAdapter(mAdapter);

        if (mKeyId != null) {
            isShowDialog(true);
            taskFriendsCircle(mKeyId, page);
        }

        return mListView;
    }

    private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {
        @Override
        public void onScrollListener(int firstitem, int visibleitem, int totalitem) {

        }

        @Override
        public void onItemClickListener(View view, final int position) {
            // Row position 1 maps to the first circle; 888 is passed to the tribe manager as
            // given.
            com.briveno.qknbasic.api.entity.Circle circle = mAdapter.getItem(position - 1);
            TribeManagerActivity.actionLaunch(mContext, circle, 888);
        }


        @Override
        public void onHeadRefresh() {
            if (mKeyId != null) {
                page = 1;
                // Marks the reload as user-driven, so an empty reply may clear the list.
                isUserRefresh = true;
                taskFriendsCircle(mKeyId, page);
            }
        }

        @Override
        public void onFootRefresh() {
            if (mKeyId != null) {
                isUserRefresh = true;
                page = page + 1;
                taskFriendsCircle(mKeyId, page);
            }
        }

    };

    /**
     * The page parameter is final so that each callback compares against the page it asked for,
     * not the field, which may have moved on by then.
     */
    private void taskFriendsCircle(String keyid, final int page) {

        GameApi.ParamFriendCircle param = new GameApi.ParamFriendCircle();
        param.access_token = mToken.access_token;
        param.keyid = keyid;
        param.size = String.valueOf(pageSize);
        param.page = String.valueOf(page);

        GameApi.friendcircle(param, new ResultCallback<Result<Page<Circle>>>() {

            @Override
            protected void onEntityError(Result<Page<Circle>> entity) {
                super.onEntityError(entity);
                // Rolls back only if this reply is for the page that is still current; a failed
                // page 3 sets the field to 2 unless a head refresh has meanwhile reset it to 1.
                if (page > 1 && GamePositionFriendsTribe.this.page == page) {
                    GamePositionFriendsTribe.this.page = page - 1;
                }
                isShowDialog(false);
                mListView.onRefreshHeadComplete();
                mListView.onRefreshFootComplete();
                MessageToast.showToast("" + entity.error_msg, Toast.LENGTH_SHORT);
            }

            @Override
            protected void onEntityNull() {
                super.onEntityNull();
                isShowDialog(false);
                mListView.onRefreshHeadComplete();
                mListView.onRefreshFootComplete();
            }

            @Override
            protected void onEntitySuccess(Result<Page<Circle>> entity) {
                super.onEntitySuccess(entity);
                isShowDialog(false);
                mListView.onRefreshHeadComplete();
                mListView.onRefreshFootComplete();
                // When total is 0, the rows are cleared only if a user refresh has happened since
                // the last such clear; otherwise they stay.
                if (entity.data.total > 0) {
                    if (page == 1) {
                        mAdapter.clear();
                        // Serialising the API list to JSON and parsing it as a list of qknbasic
                        // Circle copies each entry into the adapter's type, matching fields by
                        // their JSON names.
                        mAdapter.addAll(new Gson().<List<com.briveno.qknbasic.api.entity.Circle>>fromJson(new Gson().toJson(entity.data.list), new TypeToken<List<com.briveno.qknbasic.api.entity.Circle>>() {}.getType()));
                        mAdapter.notifyDataSetChanged();
                        mListView.setonRefreshListener(refreshListener, true, true);

                    } else {
                        mAdapter.addAll(new Gson().<List<com.briveno.qknbasic.api.entity.Circle>>fromJson(new Gson().toJson(entity.data.list), new TypeToken<List<com.briveno.qknbasic.api.entity.Circle>>() {}.getType()));
                        mAdapter.notifyDataSetChanged();
                    }
                    // Foot refresh is switched off at the last page, e.g. page 2 of 2; a reload of
                    // page 1 turns it back on.
                    if (entity.data.page >= entity.data.page_total) {
                        mListView.setonRefreshListener(refreshListener, true, false);
                    }

                } else {
                    if (isUserRefresh) {
                        mAdapter.clear();
                        mAdapter.notifyDataSetChanged();
                        isUserRefresh = false;
                    }

                }
            }

            @Override
            protected void onException(Exception e, ICancelable... cancelables) {
                super.onException(e, cancelables);
                if (page > 1 && GamePositionFriendsTribe.this.page == page) {
                    GamePositionFriendsTribe.this.page = page - 1;
                }
                isShowDialog(false);
                mListView.onRefreshHeadComplete();
                mListView.onRefreshFootComplete();
                MessageToast.showToast(mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);

            }

            @Override
            protected void onCanceled() {
                super.onCanceled();
            }
        });
    }


    /**
     * The loading dialog is created on first use and reused for every later show and dismiss.
     */
    private void isShowDialog(boolean isShow) {
        if (dialog == null) {
            dialog = new LoadingDialog(mContext, mContext.getResources().getString(R.string.main_loading_tips), false);
        }
        if (isShow) {
            dialog.show();
        } else {
            dialog.dismiss();
        }
    }

    /**
     * Must run once when the page is discarded; the host activity calls it in onDestroy.
     */
    public void unRegisterReceiver() {
        mContext.unregisterReceiver(circleUi);
    }

    class RefreshFriendUI extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(REFRESH_FRIEND_CIRCLE)) {
                // A broadcast resets paging to page 1 and reloads, without setting isUserRefresh.
                page = 1;
                taskFriendsCircle(mKeyId, page);
            }
        }
    }
}
