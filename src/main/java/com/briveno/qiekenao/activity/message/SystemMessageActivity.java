/*
 * Lists system notices in an ExpandListView. The user can ignore them one at a time through the
 * adapter's MessageListener, or all at once with the title bar's delete-all button after a
 * confirmation dialog. Notices load only as page 1, both at start and on head refresh, and foot
 * refresh does nothing. Both ignore paths send a comma-separated id string through
 * taskSystemMsgOperator, and a successful reply removes those ids from the local list without
 * fetching again. The back button and back key send "refresh_push_message_count" and finish, while
 * onBackPressed sends "refresh_message_all".
 */
package com.briveno.qiekenao.activity.message;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.activity.BaseFragmentActivity;
import com.briveno.qiekenao.adapter.MsgTribeItemAdapter;
import com.briveno.qiekenao.view.ExpandListView;
import com.briveno.qknbasic.api.NoticeApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Ignore;
import com.briveno.qknbasic.api.entity.Notice;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.widget.CustomDialog;

import common.http.entry.Result;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @ClassName: SystemMessageActivity
 * @Description: 系统消息
 *
 */
public class SystemMessageActivity extends BaseFragmentActivity implements View.OnClickListener,
        MsgTribeItemAdapter.MessageListener {

    private ExpandListView mListView;
    private Button btnBack, btnOption;
    private TextView titleContent;

    private MsgTribeItemAdapter adapter;
    /**
     * Data shared with the adapter; the load and ignore callbacks change it and then notify the
     * adapter.
     */
    private List<Notice> list;

    public String[] mStrings;

    /**
     * 系统消息开操作
     * @param ctx  调用 context
     */
    public static void actionLaunch(Context ctx) {
        Intent i = new Intent(ctx, SystemMessageActivity.class);
        ctx.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_tribe);

        initView();
    }

    /**
     *  返回键监听
     */
    @Override
    public void onBackPressed() {
        // super runs first, so this broadcast follows the default back handling.
        super.onBackPressed();
        Intent intent = new Intent("refresh_message_all");
        sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 	初始化控件
     */
    private void initView() {
        list = new ArrayList<Notice>();

        btnBack = (Button) findViewById(R.id.btn_back);
        btnOption = (Button) findViewById(R.id.btn_option);
        // The option button is turned into a delete-all control for this screen.
        btnOption.setBackgroundResource(R.drawable.delete_all_selector);
        btnOption.setOnClickListener(this);

        titleContent = (TextView) findViewById(R.id.tv_title);
        mListView = (ExpandListView) findViewById(R.id.mListView);

        btnBack.setVisibility(View.VISIBLE);
        titleContent.setText(getResources().getString(R.string.system_message));
        btnBack.setOnClickListener(this);

        // "3" is passed to the adapter as is; this activity is its MessageListener and receives
        // the circleIgnoreMessage calls.
        adapter = new MsgTribeItemAdapter(mContext, list, this, "3");
        mListView.setAdapter(adapter);
        // Both flags start off; the first successful load with data sets the first flag to true
        // and the last one by whether more pages remain.
        mListView.setonRefreshListener(refreshListener, false, false);
        taskSysMsgList(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBack();
                break;
            case R.id.btn_option:
                // With nothing listed, no dialog appears, so IgnoreAllMsg never builds an empty id
                // string.
                if (list == null || list.size() == 0) {
                    return;
                }
                CustomDialog dialog = new CustomDialog(SystemMessageActivity.this,
                        getString(R.string.prompt_dialog_title),
                        getString(R.string.message_system_ignore), true, new CustomDialog.IOnClickLinstener() {

                    @Override
                    public void onClick(Dialog dialog, int position) {
                        dialog.dismiss();
                        // Only position 0 starts the bulk ignore; any other position just closes
                        // the dialog.
                        switch (position) {
                            case 0:
                                IgnoreAllMsg();
                                break;
                            default:
                                break;
                        }
                    }
                });
                dialog.show();
                break;
        }
    }

	/**
     * @Title: taskSysMsgList
	 * @Description: 系统消息列表获取
	 * @param page  页码
	 */
	private void taskSysMsgList(final int page) {
		NoticeApi.getInstance(mContext).noticeList(page, new ResultCallback<Page<Notice>>() {



            @Override
            public void onEntitySuccess(Result<Page<Notice>> entity) {
                mListView.onRefreshHeadComplete();
                // The check uses total rather than the list size; when total is above zero, page 1
                // replaces the list and other pages append to it.
                if (entity.data.total > 0){
                    if(page == 1){
                        list.clear();
                    }
                    list.addAll(entity.data.list);
                    adapter.notifyDataSetChanged();
                    // Example: page 1 of 1 sets the last flag to false, and page 1 of 4 sets it to
                    // true.
                    if (entity.data.page >= entity.data.page_total) {
                        mListView.setonRefreshListener(refreshListener,true, false);
                    }else {
                        mListView.setonRefreshListener(refreshListener,true, true);
                    }
                }else {
                    // A total of zero clears the list whatever page was requested, then shows the
                    // no-message toast.
                    list.clear();
                    adapter.notifyDataSetChanged();
                    Toast.makeText(mContext, getResources().getString(R.string.no_system_message)
                            , Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onEntityError(Result<Page<Notice>> entity) {
                mListView.onRefreshHeadComplete();
                // error_msg is joined with "", so a null message shows as the text "null".
                Toast.makeText(mContext, entity.error_msg + "", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onException(Result<Page<Notice>> e) {
                mListView.onRefreshHeadComplete();
                Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        });
	}

	/**
     * @Title: IgnoreAllMsg
	 * @Description: 全部忽略
	 */
	private void IgnoreAllMsg() {
		StringBuilder builder =new StringBuilder();
		String  msgIds;
		// Joins the ids with commas and none after the last one; for example, ids 7, 9 and 12 give
		// "7,9,12".
		for (int i=0; i<list.size(); i++) {
			String msgId = list.get(i).id;
			if (i == list.size()-1) {
				builder.append(msgId);
			} else {
				builder.append(msgId).append(",");
			}
		}
		msgIds = builder.toString();
		taskSystemMsgOperator(msgIds);
	}


	/**
     * @Title: taskSystemMsgOperator
	 * @Description: 系统消息  全部忽略 单条忽略
	 */
	private void taskSystemMsgOperator(final String ids) {
		// The same type "0" is sent for single and bulk ignore; only the id string differs.
		String type = "0";
        isShowDialog(true);
		NoticeApi.getInstance(mContext).ignore(ids, type, new ResultCallback<Ignore>() {
            @Override
            public void onEntitySuccess(Result<Ignore> entity) {
                isShowDialog(false);
                // A success removes only the notices whose ids were ignored.
                List<String> ignored = Arrays.asList(ids.split(","));
                // Walking from the end means a removal never shifts entries not yet checked.
                // Example: ids "7,9" with list ids [5, 7, 9] leave [5].
                for (int i = list.size() - 1; i >= 0; i--) {
                    if (ignored.contains(list.get(i).id)) {
                        list.remove(i);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onEntityError(Result<Ignore> entity) {
                isShowDialog(false);
                Toast.makeText(mContext, entity.error_msg + "", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onException(Result<Ignore> e) {
                isShowDialog(false);
                Toast.makeText(mContext, getResources().getString(R.string.network_error),
                        Toast.LENGTH_SHORT).show();
            }
        });
	}

	private void onBack() {
		// The broadcast goes out before finish, so receivers of this action can refresh their
		// counts.
		Intent intent = new Intent("refresh_push_message_count");
		sendBroadcast(intent);
		finish();
	}

	/**
     * 刷新页面
     */
    private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {

        @Override
        public void onScrollListener(int firstitem, int visibleitem, int totalitem) {
        }

        @Override
        public void onItemClickListener(View v, int position) {
        }

        @Override
        public void onHeadRefresh() {
            // Head refresh always reloads page 1, which replaces the list.
            taskSysMsgList(1);
        }

        @Override
        public void onFootRefresh() {}

    };

	@Override
	public void circleAgreeMessage(String id, int position) {
		
	}

	@Override
	public void circleIgnoreMessage(String id, int position) {
		// Single ignore goes through the same request, so success removes just that notice.
		taskSystemMsgOperator(id);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
		// The back key runs onBack and returns false without calling super; every other key is
		// passed to super.
		case KeyEvent.KEYCODE_BACK:
			onBack();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
        return false;
	}
}
