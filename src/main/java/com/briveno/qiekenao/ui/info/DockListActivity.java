/*
 * Shows one private conversation between the signed-in user and the peer passed in the launch
 * intent. It pages stored messages from DBSingleMessageApi and appends live ones pushed by
 * XMPPApi. Loading runs through taskLoadMessage, LoadingTask and chatMessageListener, which all
 * read the shared currentPage, pageTotal, pageSize and mSessionId. Pull-to-refresh raises
 * currentPage, and the callback puts that page above the rows already shown. Incoming messages for
 * the same session are appended at the bottom and marked read while the app is in the foreground.
 * Long-pressing a type 4 row opens a copy/delete popup, and tapping one opens its detail screen.
 */
package com.briveno.qiekenao.ui.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.adapter.DockListAdapter;
import com.briveno.qiekenao.db.api.DBSingleMessageApi;
import com.briveno.qiekenao.db.api.IDBCallback;
import com.briveno.qiekenao.ui.BaseFlingBackActivity;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qiekenao.ui.widget.ListPopWindow;
import com.briveno.qiekenao.ui.widget.ListPopWindowAdapter;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.util.ClientUtil;
import com.briveno.qiekenao.util.StringUtil;
import com.briveno.qiekenao.util.UserHelper;
import com.briveno.qknbasic.api.entity.User;

import common.database.Page;
import common.database.xmpp.single.DBSingleMessage;
import common.database.xmpp.single.IDBSingleMessageObserver;
import common.http.api.XMPPApi;
import common.util.ICancelable;
import common.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DockListActivity extends BaseFlingBackActivity implements View.OnClickListener {
    private static final String TAG = "DockListActivity";
    /**
     * Recreated by initPopWindons on each long press of a type 4 row, so it holds the menu for the
     * last pressed row.
     */
    private ListPopWindow longClickPop;
    /**
     * postsid of the last long-pressed row; it becomes part of the text the copy action puts on
     * the clipboard.
     */
    private String longDockId;
    private Button btnBack;
    private Button btnView;
    private TextView titleContent;
    private ExpandListView lvChat;
    private DockListAdapter mAdapter;
    /**
     * Backing list shared with mAdapter; list position p in the click handlers maps to index p - 1
     * here, and older pages are inserted at index 0.
     */
    private List<DBSingleMessage> mList;
    private User mUser;
    private ViewHandler mHandler = new ViewHandler();
    /**
     * 1-based page most recently requested; raised by pull-to-refresh and lowered again if that
     * load fails or is cancelled.
     */
    private int currentPage = 1;
    private long pageSize = 25;
    /**
     * Starts at 1, so a pull before any load succeeds reports no more messages; each successful
     * page overwrites it.
     */
    private long pageTotal = 1;
    private LoadingTask loadingTask = null;
    /**
     * Set in initView to "<own userid>_<peer userid>"; onAccept compares incoming sessionIds
     * against it and the page query uses it.
     */
    private String mSessionId = "";
    SwipeRefreshLayout mPullToRefreshLayout;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Turning off stack-from-bottom and always-scroll before loading an older page keeps
            // the list from jumping to the newest row when rows are added on top.
            lvChat.setStackFromBottom(false);
            lvChat.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
            // 没到最后一页
            if (currentPage < pageTotal) {
                // Example: once the first load reports pageTotal 3, two pulls request pages 2 and
                // 3, and a third pull takes the else branch.
                ++currentPage;
                taskLoadMessage();
            }
            else {
                // The spinner is stopped here because no load will run to stop it.
                mHandler.refreshChatListHeader();
                MessageToast.showToast(getString(R.string.no_more_msg), Toast.LENGTH_SHORT);
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickLinstener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position is shifted down by one to index mList, so position 1 reads element 0.
            DBSingleMessage message = mList.get(position - 1);
            if (message != null && message.type.intValue() == 4) {
                DockDetailPageActivity.actionLaunch(mContext, message.id, message.title, 0);
            }
        }
    };
    public IDBSingleMessageObserver.SimpleSingleMessageObserver xmppGameObserver = new IDBSingleMessageObserver.SimpleSingleMessageObserver() {

        @Override
        public void onAccept(DBSingleMessage message) {
            super.onAccept(message);
            Logger.d(TAG, "onAccept:messageSessionId:" + message.sessionId + "," + message);
            // Only messages of the open conversation are shown; messages with any other sessionId
            // are ignored here.
            if (mSessionId.equals(message.sessionId)) {
                // Back to bottom stacking and always-scroll, so the message appended at the end of
                // mList scrolls into view.
                lvChat.setStackFromBottom(true);
                lvChat.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                mList.add(message);
                mAdapter.notifyDataSetChanged();
                // Read marking only runs while the app is in the foreground, so messages that
                // arrive in the background stay unread.
                boolean isBack = ClientUtil.isBackground(mContext);
                if (!isBack) {
                    updateMessageStatus();
                }
            }
        }

        @Override
        public void onSendPrepared(DBSingleMessage message) {
            super.onSendPrepared(message);
            Logger.d(TAG, "onSendPrepared:messageSessionId:" + message.sessionId + ",message:" + message);
        }

        @Override
        public void onSending(DBSingleMessage message, int percent) {
            super.onSending(message, percent);
        }

        @Override
        public void onSendSuccess(DBSingleMessage message) {
            super.onSendSuccess(message);
        }

        @Override
        public void onSendFail(DBSingleMessage message, Exception e) {
            super.onSendFail(message, e);
        }

    };

    /**
     * context must be an Activity because of the cast; the screen is started with request code 0
     * so the caller can receive a REFRESH_DOCK result.
     */
    public static void actionLaunch(Context context, User user) {
        Intent i = new Intent(context, DockListActivity.class);
        i.putExtra("user", user);
        ((Activity) context).startActivityForResult(i, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dock_list);
        initView();
        // Registered after initView, so mSessionId, mList and mAdapter exist before onAccept can
        // use them; onDestroy removes it.
        XMPPApi.getInstance(mContext).registerXMPPObserver(xmppGameObserver);

    }

    @Override
    public void onBackPressed() {
        // Routed through onBack, so the back key also sends the refresh broadcast.
        onBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (xmppGameObserver != null) {
            XMPPApi.getInstance(mContext).unregisterXMPPObserver(xmppGameObserver);
        }
    }

    private void initView() {
        // Reads the user extra into mUser first; the steps below and updateMessageStatus all
        // dereference mUser.
        onNewIntent(getIntent());
        mList = new ArrayList<DBSingleMessage>();
        btnBack = (Button) findViewById(R.id.btn_back);
        titleContent = (TextView) findViewById(R.id.tv_title);
        btnView = (Button) findViewById(R.id.btn_option);
        lvChat = (ExpandListView) findViewById(R.id.mListView);
        btnView.setBackgroundResource(R.drawable.btn_more_selector);
        btnBack.setOnClickListener(this);
        btnView.setOnClickListener(this);
        titleContent.setText("" + mUser.nickname);
        // Example: own userid 10 and peer userid 42 give the session id "10_42".
        mSessionId = new StringBuilder(String.valueOf(UserHelper.mUser.userid)).append("_").append(mUser.userid).toString();
        mAdapter = new DockListAdapter(mContext, mList);
        lvChat.setAdapter(mAdapter);
        lvChat.setDivider(null);
        // The starting state pins the view to the newest messages; onRefresh and onAccept switch
        // these two settings.
        lvChat.setStackFromBottom(true);
        lvChat.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        mPullToRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.ptr_layout);

        mPullToRefreshLayout.setOnRefreshListener(onRefreshListener);
        lvChat.setOnItemClickListener(itemClickLinstener);
        mPullToRefreshLayout.setColorScheme(R.color.Pull_Purple, R.color.Pull_Blue, R.color.Pull_Green, R.color.Pull_Yellow);
        lvChat.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                Logger.d(TAG, "longDeletePosition:" + position);
                int longDeletePosition = position;
                // Shifted by one like the click handler; the same shifted index is later handed to
                // the popup as the mList index to delete.
                DBSingleMessage mSingleMsg = mList.get(position - 1);
                Logger.d(TAG, "mSingleMsg:" + mSingleMsg);
                if(null == mSingleMsg){
                    return true;
                }
                longDockId = mSingleMsg.postsid;
                Logger.d(TAG, "longDockId:" + longDockId + "  id" + mSingleMsg._id);
                if (mSingleMsg.type.intValue() == 4) {
                    // The copied text is a web link built from the web.host system property (or
                    // its built-in default), the row's postsid and the current user's id.
                    String content = System.getProperty("web.host", "https://q2.app.example") + "/wap/article/details?id=" + longDockId + "&userid=" + UserHelper.mUser.userid
                            + "&terminal=" + "aphone-ng";
                    int _id = mSingleMsg._id;
                    // longDeletePosition - 1 is the mList index the delete action removes; _id is
                    // the database row deleted with it.
                    initPopWindons(mSingleMsg, content, longDeletePosition - 1, _id);
                    longClickPop.showAtLocation(v);
                    return true;
                }
                // Other rows return false, leaving the long press unconsumed.
                return false;
            }
        });
        // Marks the conversation read on open, then starts loading page 1.
        updateMessageStatus();
        taskLoadMessage();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only replaces mUser; mSessionId and the shown list keep the values initView set.
        mUser = (User) intent.getSerializableExtra("user");
    }

    private void updateMessageStatus() {
        // Marks the messages between the own and peer user ids from unread to read, passing 3 as
        // the third argument; all three callbacks ignore the outcome.
        DBSingleMessageApi.getInstance().updateStatusFromUnreadToRead(UserHelper.mUser.userid, mUser.userid, 3, new IDBCallback<Integer>() {

            @Override
            public void exception(Exception e, ICancelable... cancelables) {
            }

            @Override
            public void canceled() {
            }

            @Override
            public void success(Integer callback, ICancelable... cancelables) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBack();
                break;
            case R.id.btn_option:
                DockDetailInfoActivity.actionLaunch(mContext, mUser);
                break;
        }
    }

    private void onBack() {
        // Both exit paths send the refresh_qkn_lastmessage broadcast before finishing.
        Intent i = new Intent("refresh_qkn_lastmessage");
        sendBroadcast(i);
        finish();
    }

    /**
     * 在后台读取本地消息列表
     */
    private void taskLoadMessage() {
        // A new LoadingTask is built on each call because an AsyncTask instance can only be
        // executed once.
        loadingTask = new LoadingTask();
        loadingTask.execute("load");
    }

    /**
     * 异步的后台 处理进度
     */
    class LoadingTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            // Returns its arguments unchanged; no work is done off the main thread.
            return params;
        }

        /**
         * The paged query is issued here on the main thread, reading currentPage and pageSize at
         * that moment; its result arrives through chatMessageListener.
         */
        @Override
        protected void onPostExecute(Object result) {
            // 获取本地翻页消息记录
            DBSingleMessageApi.getInstance().getPageChatMessage(UserHelper.mUser.userid, mSessionId, 3,
                    chatMessageListener, currentPage, pageSize);
            super.onPostExecute(result);
        }

    }

    /**
     * 获取本地消息列表回调
     */
    private IDBCallback<Page<DBSingleMessage>> chatMessageListener = new IDBCallback<Page<DBSingleMessage>>() {

        // On failure or cancel the spinner is stopped and a raised currentPage is lowered again.
        @Override
        public void exception(Exception e, ICancelable... cancelables) {
            // The next pull then asks for the same page again; page 1 is never lowered.
            if (currentPage > 1) {
                --currentPage;
            }
            mHandler.refreshChatListHeader();
        }

        @Override
        public void canceled() {
            if (currentPage > 1) {
                --currentPage;
            }
            mHandler.refreshChatListHeader();
        }

        @Override
        public void success(final Page<DBSingleMessage> callback, ICancelable... cancelables) {

            // All changes to mList and pageTotal happen inside runOnUiThread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mHandler.refreshChatListHeader();
                    if (callback != null && callback.list != null) {
                        // Page 1 replaces the list, so a first load starts from empty.
                        if (currentPage == 1) {
                            mList.clear();
                        }
                        pageTotal = callback.pageTotal;

                        List<DBSingleMessage> tempList = callback.list;
                        // Reverses the callback's own list in place before merging.
                        Collections.reverse(tempList);

                        // Example: page 2 with 25 rows fills mList indices 0 to 24, and the rows
                        // already shown move down by 25.
                        if (currentPage > 1) {
                            mList.addAll(0, tempList);
                        }
                        else {
                            mList.addAll(tempList);
                        }
                    }
                    else {
                        // A null page or null list empties the conversation, whatever page was
                        // requested.
                        mList.clear();
                    }
                    mHandler.refreshChatStatus();
                }
            });
        }

    };

    /** 视图处理类 */
    class ViewHandler {
        // 刷新标题
        public void refreshTitle(final String title) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    titleContent.setText(title);
                }
            });
        }

        // 结束下拉刷新
        public void refreshChatListHeader() {
            // Each ViewHandler method posts its work to the UI thread, so database callbacks can
            // call it.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mPullToRefreshLayout.setRefreshing(false);
                }
            });
        }

        // 刷新消息列表
        public void refreshChatStatus() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }

    }

    /**
     * Only types 1 and 4 get the copy and delete items; the listener closes the popup before
     * acting.
     */
    private void initPopWindons(final DBSingleMessage msg, final String content, final int mPosition, final int id) {

        longClickPop = new ListPopWindow(mContext);

        if (msg.type.intValue() == 1 || msg.type.intValue() == 4) {
            String[] items = new String[] { getString(R.string.copy), getString(R.string.delete) };
            ListPopWindowAdapter<String> mPopAdapter = new ListPopWindowAdapter<String>(mContext);
            mPopAdapter.addAll(items);

            longClickPop.setPopBackground(R.drawable.down_normal_bg);
            longClickPop.setGravity();
            longClickPop.setAdapter(mPopAdapter);
            longClickPop.setOnListItemClickListener(new ListPopWindow.IOnListItemClickListener() {
                @Override
                public void onListItemClick(ListPopWindow popWindow, View v, int position) {
                    popWindow.dismiss();
                    // Position 0 copies and position 1 deletes, matching the order of items.
                    switch (position) {
                        case 0:// 复制
                            StringUtil.copy(content, mContext);// 复制文字
                            break;
                        case 1:// 删除
                            Logger.d(TAG, "  mPosition:" + mPosition);

                            // The row leaves the screen first; the database row is then deleted by
                            // id with no callback.
                            mList.remove(mPosition);
                            mAdapter.notifyDataSetChanged();
                            DBSingleMessageApi.getInstance().deleteById(id);
                            break;
                    }
                }
            });
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REFRESH_DOCK from a launched screen is passed on, and this screen closes as well.
        if (resultCode == DockDetailInfoActivity.REFRESH_DOCK) {
            setResult(DockDetailInfoActivity.REFRESH_DOCK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
