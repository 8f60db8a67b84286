/*
 * Shows a paged list of users for one key id, fetched with GameApi.publi, inside a pull-to-refresh
 * list with a loading dialog. createView registers a broadcast receiver, builds the list and loads
 * page 1 when a key id is set. A head refresh reloads page 1, a foot refresh asks for the next
 * page, and the callback either replaces or appends the adapter's items. The page field is shared
 * by the refresh listener, the receiver and the callbacks, and a failed later page rolls it back.
 * The receiver stays registered on mContext until unRegisterReceiver is called.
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
import com.briveno.qiekenao.ui.info.DockDetailInfoActivity;
import com.briveno.qiekenao.adapter.HomeTribeListAdapter;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qiekenao.ui.widget.LoadingDialog;
import com.briveno.qiekenao.ui.widget.MessageToast;

import common.api.ResultCallback;
import common.api.impl.GameApi;
import common.api.impl.entity.Page;
import common.api.impl.entity.Result;
import common.api.impl.entity.Token;
import common.api.impl.entity.User;
import common.util.ICancelable;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.util.List;

public class GamePositionGamePier extends GamePositionBottomItem {
    /**
     * Broadcast action that makes RefreshUI reload page 1.
     */
    public static final String REFRESH_GAME_DOCK = "refresh_game_dock_list";
    private ExpandListView mListView;
    private HomeTribeListAdapter mAdapter;
    private LoadingDialog dialog;
    /**
     * 1-based index of the last requested page; a foot refresh advances it before the request is
     * sent.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * Read once from app data under "data.token"; taskPier reads its access_token, so it has to be
     * present before any load.
     */
    private Token mToken = null;
    private Context mContext;
    private String mKeyId;
    private RefreshUI gameUi = null;

    public GamePositionGamePier(LayoutInflater inflater, Context context, String keyid) {
        super(inflater);
        mContext = context;
        mToken =  (Token)QKNApp.INSTANCE.getData("data.token");
        mKeyId = keyid;
        isUserRefresh = false;
    }
    @Override
    public String getTitle() {
        return mContext.getResources().getString(R.string.menu_title_dock);
    }

    @Override
    public View createView(Context context) {
        // Registered on mContext rather than on the context passed in; unRegisterReceiver removes
        // it from the same context.
        gameUi = new RefreshUI();
        IntentFilter filter = new IntentFilter();// 创建IntentFilter对象
        filter.addAction(REFRESH_GAME_DOCK);
        mContext.registerReceiver(gameUi, filter);
        mListView = new ExpandListView(context);
        mListView.setCacheColorHint(0);
        mListView.setDivider(mContext.getResources().getDrawable(R.drawable.list_line));
        mListView.setDividerHeight(1);
        // The listener is set again with the last flag false once the final page is loaded, and
        // back to true on a page-1 reload (see onEntitySuccess).
        mListView.setonRefreshListener(refreshListener, true, true);
        mAdapter = new HomeTribeListAdapter(mContext);
        mListView.setAdapter(mAdapter);
        // Without a key id no request is made here or on either refresh, and the list stays empty.
        if(null != mKeyId) {
            isShowDialog(true);
            taskPier(mKeyId, page);
        }
        return mListView;
    }
    private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {

        @Override
        public void onScrollListener(int firstitem, int visibleitem, int totalitem) {

        }

        @Override
        public void onItemClickListener(View v, int position) {
            // List positions are one ahead of adapter indexes, so position 1 opens adapter item 0.
            com.briveno.qknbasic.api.entity.User user = mAdapter.getItem(position - 1);
            DockDetailInfoActivity.actionLaunch(mContext,user);
        }

        @Override
        public void onHeadRefresh() {
            if(null != mKeyId) {
                page = 1;
                isUserRefresh = true;
                taskPier(mKeyId, page);
            }
        }

        @Override
        public void onFootRefresh() {
            if(null != mKeyId) {
                isUserRefresh = true;
                // Pre-increment stores the new page before the request; if it fails, the callbacks
                // put it back, so a failed page 3 leaves page at 2.
                taskPier(mKeyId, ++page);
            }
        }
    };
    private boolean isUserRefresh;
    private void taskPier(String keyid,int page) {
        GameApi.ParamPublic param = new GameApi.ParamPublic();
        param.access_token = mToken.access_token;
        param.keyid = keyid;
        param.size = String.valueOf(pageSize);
        param.page = String.valueOf(page);
        GameApi.publi(param, new ResultCallback<Result<Page<User>>>() {
            @Override
            protected void onEntityError(Result<Page<User>> entity) {
                super.onEntityError(entity);
                isShowDialog(false);
                // Rolls back only if page still equals the requested value, so a newer request
                // (e.g. a head refresh to 1) is not overwritten.
                if (page > 1 && GamePositionGamePier.this.page == page) {
                    GamePositionGamePier.this.page = page - 1;
                }
                mListView.onRefreshHeadComplete();
                mListView.onRefreshFootComplete();
                MessageToast.showToast("" + entity.error_msg, Toast.LENGTH_SHORT);
            }

            @Override
            protected void onEntitySuccess(Result<Page<User>> entity) {
                super.onEntitySuccess(entity);
                isShowDialog(false);
                mListView.onRefreshHeadComplete();
                mListView.onRefreshFootComplete();
                // Page 1 replaces the adapter contents, later pages append; a zero total empties
                // the list whatever page was asked for.
                if (entity.data.total > 0) {
                    if(page == 1){
                        mAdapter.clear();
                        // Gson round trip: the API users are written to JSON and parsed back as
                        // the adapter's User type, so fields carry over by JSON name.
                        mAdapter.addAll(new Gson().<List<com.briveno.qknbasic.api.entity.User>>fromJson(new Gson().toJson(entity.data.list), new TypeToken<List<com.briveno.qknbasic.api.entity.User>>() {}.getType()));
                        mAdapter.notifyDataSetChanged();
                        mListView.setonRefreshListener(refreshListener,true,true);
                    }else{
                        mAdapter.addAll(new Gson().<List<com.briveno.qknbasic.api.entity.User>>fromJson(new Gson().toJson(entity.data.list), new TypeToken<List<com.briveno.qknbasic.api.entity.User>>() {}.getType()));
                        mAdapter.notifyDataSetChanged();
                    }
                    // Reaching or passing page_total marks the last page and switches the
                    // listener's last flag to false.
                    if (entity.data.page >= entity.data.page_total) {
                        mListView.setonRefreshListener(refreshListener,true,false);
                    }
                } else {
                    if (isUserRefresh) {
                        isUserRefresh = false;
                    }
                    mAdapter.clear();
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onException(Exception e, ICancelable... cancelable) {
                super.onException(e, cancelable);
                isShowDialog(false);
                if (page > 1 && GamePositionGamePier.this.page == page) {
                    GamePositionGamePier.this.page = page - 1;
                }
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
     * The dialog is built on first use and reused for every later show or dismiss.
     */
    private void isShowDialog(boolean flag) {
        if (dialog == null) {
            dialog = new LoadingDialog(mContext,
                    mContext.getResources().getString(R.string.main_loading_tips), false);
        }
        if (flag) {
            dialog.show();
        } else {
            dialog.dismiss();
        }
    }
    public void unRegisterReceiver(){
        mContext.unregisterReceiver(gameUi);
    }
    class RefreshUI extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(REFRESH_GAME_DOCK)) {
                page = 1;
                taskPier(mKeyId, page);
            }
        }
    }
}
