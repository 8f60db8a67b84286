/*
 * Shows a pull-to-refresh list of system notices, loads further pages from the last notice's id,
 * and lets the user ignore one notice or all of them. taskSysMsgList fills the shared mList, and
 * the adapter, the long-press handler and the item-click handler all read that same list. Start id
 * "0" means a fresh first page, and any other value means append. Ignoring goes through
 * taskSystemMsgOperator, which drops entries from mList only after the server succeeds. Leaving by
 * the back button or the back key sends a "refresh_system_message" broadcast before finishing.
 */
package com.briveno.qiekenao.ui.common.message;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.adapter.MsgTribeItemAdapter;
import com.briveno.qiekenao.ui.BaseFlingBackActivity;
import com.briveno.qiekenao.ui.home.DynamicDetailActivity;
import com.briveno.qiekenao.ui.home.PostListActivity;
import com.briveno.qiekenao.ui.widget.CustomDialog;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qiekenao.ui.widget.ListDialog;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.ui.widget.SimpleListDialog;
import com.briveno.qiekenao.util.DynamicListener;
import com.briveno.qknbasic.api.NoticeApi;
import com.briveno.qknbasic.api.PostApi;
import com.briveno.qknbasic.api.ThreadApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Feed;
import com.briveno.qknbasic.api.entity.Ignore;
import com.briveno.qknbasic.api.entity.Notice;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qknbasic.api.entity.Post;

import common.http.entry.Result;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the adapter's MessageListener, so ignore actions inside a row reach
 * taskSystemMsgOperator.
 */
public class SystemMessageActivity extends BaseFlingBackActivity implements View.OnClickListener,MsgTribeItemAdapter.MessageListener {

    private Button btnBack;
    private Button btnOption;
    private TextView titleContent;
    private MsgTribeItemAdapter adapter;
    private SwipeRefreshLayout mPullToRefreshLayout;
    private ExpandListView mListView;
    private List<Notice> mList;
    /**
     * Paging cursor: "0" requests the first page, and otherwise it holds the id of the last notice
     * already shown.
     */
    private String start_id = "0";
    public String[] mStrings;

    /**
     * Starts the screen with no extras, because everything is fetched from the server in initView.
     */
    public static void actionLaunch(Context context) {
        Intent i = new Intent(context, SystemMessageActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_msg_tribe);
        initView();
    }

    private void initView() {
        // mList must exist before the adapter is built, because the adapter and the callbacks all
        // share this one list instance.
        mList = new ArrayList<Notice>();
        btnBack = (Button) findViewById(R.id.btn_back);
        btnOption = (Button)findViewById(R.id.btn_option);
        btnOption.setOnClickListener(this);
        btnOption.setBackgroundResource(R.drawable.btn_delete_selector);
        titleContent = (TextView) findViewById(R.id.tv_title);
        mListView = (ExpandListView) findViewById(R.id.mListView);

        btnBack.setVisibility(View.VISIBLE);
        titleContent.setText(getResources().getString(R.string.system_message));
        btnBack.setOnClickListener(this);

        // The adapter gets this activity as its MessageListener, so onIgnoreMessage and
        // onAgreeMessage receive its row actions.
        adapter = new MsgTribeItemAdapter(mContext, mList, SystemMessageActivity.this,"1");
        mListView.setAdapter(adapter);
        // The footer load is switched on at first and is toggled later by taskSysMsgList from the
        // paging data.
        mListView.setonRefreshListener(refreshListener,false,true);
        mListView.setOnItemLongClickListener(mOnItemLongClickListener);
        mPullToRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.mPullToRefreshLayout);
        mPullToRefreshLayout.setColorScheme(R.color.Pull_Purple, R.color.Pull_Blue,R.color.Pull_Green, R.color.Pull_Yellow);
        mPullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
				// A swipe always reloads from the first page, which resets the cursor so that the
				// result replaces the list instead of appending to it.
				start_id = "0";
                taskSysMsgList(start_id);
            }
        });
        // Initial load; because start_id is "0", the swipe spinner shows until a callback clears
        // it.
        taskSysMsgList(start_id);
    }

    private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            // List positions are offset by one from mList indexes, so a long press at position 3
            // selects mList.get(2).
            final Notice item= mList.get(position - 1);
            showDeleteDialog(item,position -1);
            return true;
        }
    };

    /**
     * position is the index in mList, not the list-view position, because taskSystemMsgOperator
     * later removes exactly that index.
     */
    private void showDeleteDialog(final Notice item, final int position) {
        String []items={getString(R.string.delete),getString(R.string.cancel)};
        final SimpleListDialog dialog = new SimpleListDialog(mContext,
                getString(R.string.select_options), items,new ListDialog.IOnListItemClickListener() {
            @Override
            public void onListItemClick(ListDialog dialog, int posit) {
                dialog.dismiss();
                // Only the first option (delete) acts; choosing cancel or dismissing the dialog
                // just closes it.
                if(posit==0 && item != null){
                    taskSystemMsgOperator(item.id,position,false);
                }
            }
        });
        dialog.getTitleView().setText(R.string.select_options);
        dialog.getTitleView().setTextAppearance(mContext, R.style.Text_Gray_Slight);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back: {
                onBack();
                break;
            }
            case R.id.btn_option:
            {
                // Confirmation is shown only when there is something to ignore, so IgnoreAllMsg
                // never builds an empty id string from here.
                if(mList!=null && mList.size() !=0){
                    final CustomDialog dialog = new CustomDialog(this, getString(R.string.prompt_dialog_title),
                            getString(R.string.message_system_ignore),true,
                            new CustomDialog.IOnClickLinstener() {
                                @Override
                                public void onClick(Dialog dialog, int position) {
                                    dialog.dismiss();
                                    // Position 0 of the custom dialog is taken as the confirm
                                    // choice; any other choice only dismisses it.
                                    if(position==0){
                                        IgnoreAllMsg();
                                    }
                                }
                            });
                    dialog.show();
                }
            }
            default:
                break;
        }
    }

    private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {
        public void onHeadRefresh() {
        }

        // With no notices there is no cursor to page from, so the footer spinner is stopped at
        // once.
        public void onFootRefresh() {
            if (mList.isEmpty()) {
                mListView.onRefreshFootComplete();
                return;
            }
            // Cursor paging: the id of the current last notice is sent, and the server returns the
            // notices after it.
            start_id = mList.get(mList.size() - 1).id;
            taskSysMsgList(start_id);
        }

        public void onItemClickListener(View v, int position) {
            // Same offset of one as the long-press handler.
            Notice item = mList.get(position - 1);
            if(item !=null){
                // typeid is compared as a string code. Thread notices open the thread, post
                // notices open the post, and the other listed codes only show a deleted toast. A
                // null thread_info or post_info is treated as deleted content.
                if("19".equals(item.typeid)){
                    Feed mFeed = item.thread_info;
                    if(mFeed !=null){
                        getThreadInfo(mFeed.id+"");
                    }else{
                        MessageToast.showToast("帖子或者跟帖被删除",Toast.LENGTH_SHORT);
                    }
                }
                else if("23".equals(item.typeid)){
                    Post post = item.post_info;
                    if(post !=null){
                        getPostInfo(post);
                    }else{
                        MessageToast.showToast("评论被删除",Toast.LENGTH_SHORT);
                    }
                }
                else if("20".equals(item.typeid)||"21".equals(item.typeid)){
                    MessageToast.showToast("帖子或者跟帖被删除",Toast.LENGTH_SHORT);
                }
                else if("21".equals(item.typeid)){
                    MessageToast.showToast("评论被删除",Toast.LENGTH_SHORT);
                }
            }
        }

        public void onScrollListener(int firstitem, int visibleitem, int totalitem) {
        }
    };

    /**
     * Fetches the thread fresh rather than trusting the copy embedded in the notice, so a thread
     * deleted since the notice was sent is caught. A progress dialog covers the request, and every
     * callback closes it.
     */
    private void getThreadInfo(String threadId){
        isShowDialog(true);
        ThreadApi.getInstance(mContext).getDyDetail(threadId,
                new ResultCallback<Feed>() {
                    @Override
                    public void onEntitySuccess(Result<Feed> entity) {
                        isShowDialog(false);
                        Feed mFeed = entity.data;
                        // The detail screen opens only when both flags equal 1 on the fetched
                        // feed; any other value, or no data, shows a deleted toast.
                        if(mFeed != null && mFeed.del_flag==1 && mFeed.audit_flag==1 ){
                            DynamicDetailActivity.actionLaunch(mContext, mFeed, 0, new IDynamicListener());
                        }else{
                            MessageToast.showToast("该帖子已经被删除", Toast.LENGTH_SHORT);
                        }
                    }
                    @Override
                    public void onEntityError(Result<Feed> err) {
                        isShowDialog(false);
                        MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onException(Result<Feed> e) {
                        isShowDialog(false);
                        MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * Same check as getThreadInfo, but for a post. Note that the fetched post is used only for the
     * flag check.
     */
    private void getPostInfo(final Post post){
        isShowDialog(true);
        PostApi.getInstance(mContext).getPostInfo(post.id+"",
                new ResultCallback<Post>() {
                    @Override
                    public void onEntitySuccess(Result<Post> entity) {
                        isShowDialog(false);
                        Post mPost = entity.data;
                        if(mPost != null && mPost.del_flag==1 && mPost.audit_flag==1 ){
                            // The post embedded in the notice is passed on, not the freshly
                            // fetched mPost.
                            PostListActivity.actionLaunch(mContext, post, 0, post.admin_flag, new IDynamicListener());
                        }else{
                            MessageToast.showToast("该跟帖已经被删除", Toast.LENGTH_SHORT);
                        }
                    }
                    @Override
                    public void onEntityError(Result<Post> err) {
                        isShowDialog(false);
                        MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onException(Result<Post> e) {
                        isShowDialog(false);
                        MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);
                    }
                });
    }

    class IDynamicListener extends DynamicListener {

    }

    /**
     * Loads one page. start_id "0" drives the swipe spinner and replaces the list, while any other
     * id drives the list footer and appends. Every callback stops whichever spinner the request
     * started.
     */
    private void taskSysMsgList(final String start_id) {

        if ("0".equals(start_id)) {
            mPullToRefreshLayout.setRefreshing(true);
        }

        NoticeApi.getInstance(mContext).noticeList(start_id, new ResultCallback<Page<Notice>>() {
            @Override
            public void onEntityError(Result<Page<Notice>> entity) {
                if ("0".equals(start_id)) {
                    mPullToRefreshLayout.setRefreshing(false);
                } else {
                    mListView.onRefreshFootComplete();
                }
                MessageToast.showToast(entity.error_msg, Toast.LENGTH_SHORT);
            }

            @Override
            public void onEntitySuccess(Result<Page<Notice>> entity) {
                if ("0".equals(start_id)) {
                    mPullToRefreshLayout.setRefreshing(false);
                    // The old list is cleared only on success, so a failed refresh keeps the
                    // notices already shown.
                    mList.clear();
                } else {
                    mListView.onRefreshFootComplete();
                }
                // total 0 means the whole result is empty, so the list is emptied, the footer
                // loading is disabled and a no-message toast is shown, even on a later page.
                if (entity.data.total > 0) {
                    mList.addAll(entity.data.list);
                    adapter.notifyDataSetChanged();
                    // The footer load stays enabled only while page is below page_total. For
                    // example, page 2 of 2 disables it, while page 1 of 3 keeps it enabled.
                    if (entity.data.page >= entity.data.page_total) {
                        mListView.setonRefreshListener(refreshListener, false, false);
                    } else {
                        mListView.setonRefreshListener(refreshListener, false, true);
                    }
                } else {
                    mList.clear();
                    adapter.notifyDataSetChanged();
                    mListView.setonRefreshListener(refreshListener, false, false);
                    MessageToast.showToast(getResources().getString(R.string.no_system_message), Toast.LENGTH_SHORT);
                }

            }

            public void onException(Result<Page<Notice>> e) {
                if ("0".equals(start_id)) {
                    mPullToRefreshLayout.setRefreshing(false);
                } else {
                    mListView.onRefreshFootComplete();
                }
                MessageToast.showToast(getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
            }
        });
    }


    /**
     * 消息全部忽略
     */
    private void IgnoreAllMsg(){
        // Joins every notice id with commas and no trailing comma. For example, ids 5, 8 and 9
        // give "5,8,9".
        final StringBuilder builder = new StringBuilder();
        for(int i=0;i<mList.size();i++){
            String msgId= mList.get(i).id;
            if(i == mList.size()-1)
                builder.append(msgId);
            else
                builder.append(msgId).append(",");
        }

        String msgIds = builder.toString();
        // Position 0 is ignored here because isAll makes the success callback clear the whole
        // list.
        taskSystemMsgOperator(msgIds, 0,true);
    }

    /**
     * Sends the ignore request for one id or a comma-joined list. On success it either clears
     * mList (isAll) or removes the entry at position, so position must still be that notice's
     * mList index when the reply arrives.
     */
    private void taskSystemMsgOperator(String ids, final int position, final Boolean isAll) {
        // The type sent to the ignore call is always "0" here.
        String type = "0";
        isShowDialog(true);
        NoticeApi.getInstance(mContext).ignore(ids, type, new ResultCallback<Ignore>() {
            @Override
            public void onEntitySuccess(Result<Ignore> entity) {
                isShowDialog(false);
                if(isAll){
                    mList.clear();
                }else
                    mList.remove(position);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onEntityError(Result<Ignore> entity) {
                isShowDialog(false);
                MessageToast.showToast(entity.error_msg, Toast.LENGTH_SHORT);
            }

            @Override
            public void onException(Result<Ignore> e) {
                isShowDialog(false);
                Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onAgreeMessage(String id, String typeid, int position) {
        //Nothing to do
    }

    @Override
    public void onIgnoreMessage(String id, String typeid, int position) {
        // Row-level ignore from the adapter uses the same path as the long-press delete.
        taskSystemMsgOperator(id, position,false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed through onBack, so the refresh broadcast is sent. Other keys keep
        // their default handling.
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBack();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    private void onBack() {
        // Sent before finish, so that receivers listening for this action can reload
        // system-message state after the user leaves.
        Intent i = new Intent("refresh_system_message");
        sendBroadcast(i);
        finish();
    }
    
}
