/*
 * Shows validation notices in a paged, pull-to-refresh list and lets the user agree to or ignore
 * each one, or ignore all of them at once. taskValidationMsgList fetches one page through
 * NoticeApi into mList, and MsgTribeItemAdapter displays that same list. The page field is the
 * shared cursor: a pull-down resets it to 1, a footer load increments it, and a failed load rolls
 * it back. Per-item agree or ignore clicks arrive from the adapter's MessageListener callbacks and
 * go to the friend or circle request depending on typeid. Leaving the screen sends a
 * "refresh_system_message" broadcast before finishing.
 */
package com.briveno.qiekenao.ui.common.message;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.adapter.MsgTribeItemAdapter;
import com.briveno.qiekenao.ui.BaseFlingBackActivity;
import com.briveno.qiekenao.ui.info.FriendApplyActivity;
import com.briveno.qiekenao.ui.widget.CustomDialog;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qknbasic.api.NoticeApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Ignore;
import com.briveno.qknbasic.api.entity.Notice;
import com.briveno.qknbasic.api.entity.Page;

import common.http.entry.Result;

import java.util.ArrayList;
import java.util.List;

/**
 * 验证消息界面
 */
public class ValidationMessageActivity extends BaseFlingBackActivity implements View.OnClickListener, MsgTribeItemAdapter.MessageListener {

	private Button btnBack;
	private Button btnOption;
	private TextView titleContent;
	private ExpandListView mListView;
	private SwipeRefreshLayout mPullToRefreshLayout;
	
	/**
	 * Backing list shared with the adapter by reference, so it is changed in place and then
	 * followed by notifyDataSetChanged.
	 */
	private List<Notice> mList;
	private MsgTribeItemAdapter adapter;
	
	/**
	 * One-based cursor of the last page requested; every load path reads or writes it.
	 */
	private int page = 1;
	private int pageSize = 20;
	
	public static void actionLaunch(Context context) {
		Intent i = new Intent(context, ValidationMessageActivity.class);
		context.startActivity(i);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_tribe);
		initView();
	}
	
	private void initView() {
		mList = new ArrayList<Notice>();
		
		btnBack = (Button) findViewById(R.id.btn_back);
		btnOption = (Button) findViewById(R.id.btn_option);
		btnOption.setBackgroundResource(R.drawable.delete_all_selector);
		titleContent = (TextView) findViewById(R.id.tv_title);
		mListView = (ExpandListView) findViewById(R.id.mListView);
		
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		btnOption.setOnClickListener(this);
		titleContent.setText(R.string.validation_message);
		
		// The adapter gets this activity as its MessageListener, so item buttons call back into
		// onAgreeMessage and onIgnoreMessage.
		adapter = new MsgTribeItemAdapter(mContext, mList, this, "2");
		mListView.setAdapter(adapter);
		mListView.setonRefreshListener(refreshListener, false, true);
		mPullToRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.mPullToRefreshLayout);
		mPullToRefreshLayout.setColorScheme(R.color.Pull_Purple,R.color.Pull_Blue,R.color.Pull_Green,R.color.Pull_Yellow);
		mPullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            	// A pull-down always restarts from page 1, and the success callback then replaces
            	// the list instead of appending to it.
            	page = 1;
    			taskValidationMsgList(page);
            }
        });
		
		taskValidationMsgList(page);
	}
	
	/**
	 * The page parameter shadows the field, so the callbacks below read the requested page while
	 * writing back to the field.
	 */
	private void taskValidationMsgList(int page) {
		if(page == 1){
			mPullToRefreshLayout.setRefreshing(true);
		}
		// The page number is sent as a string, e.g. 3 becomes "3".
		NoticeApi.getInstance(mContext).applyList(page + "", "", new ResultCallback<Page<Notice>>() {
			
			@Override
			public void onEntitySuccess(Result<Page<Notice>> entity) {
				mPullToRefreshLayout.setRefreshing(false);
				mListView.onRefreshFootComplete();
				// A non-empty result is merged in. An empty result clears the list and shows a
				// toast only on page 1; an empty later page just stops the spinners.
				if(entity.data.list != null && entity.data.list.size() > 0){
					// Page 1 replaces the old contents; later pages are appended after them.
					if(page == 1)
						mList.clear();
					mList.addAll(entity.data.list);
					adapter.notifyDataSetChanged();
					 // The third listener argument becomes false once the returned page reaches
					 // page_total (e.g. page 3 of 3) and true while more pages remain.
					 if(entity.data.page >= entity.data.page_total) {
			    		 mListView.setonRefreshListener(refreshListener, false, false);
					 } else {
			    		 mListView.setonRefreshListener(refreshListener, false, true);
					 }
				}else if(page == 1){
					MessageToast.showToast(R.string.no_validation_message, Toast.LENGTH_SHORT);
					mList.clear();
					adapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void onEntityError(Result<Page<Notice>> entity) {
				// Undoes the increment from onFootRefresh: a failed load of page 3 sets the field
				// back to 2, so the next footer load asks for page 3 again.
				if(page > 1)
					ValidationMessageActivity.this.page = page - 1;
				mPullToRefreshLayout.setRefreshing(false);
				mListView.onRefreshFootComplete();
				Toast.makeText(mContext, entity.error_msg + "", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onException(Result<Page<Notice>> e) {
				if(page > 1)
					ValidationMessageActivity.this.page = page - 1;
				mPullToRefreshLayout.setRefreshing(false);
				mListView.onRefreshFootComplete();
				Toast.makeText(mContext, getResources().getString(R.string.network_error),Toast.LENGTH_SHORT).show();
				
			}
		});
	}
	
	private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {
		
		@Override
		public void onScrollListener(int firstitem, int visibleitem, int totalitem) {
		}
		
		@Override
		public void onItemClickListener(View v, int position) {
			// The list view reports positions one higher than the data index, so position 1 maps
			// to mList.get(0).
			Notice item = mList.get(position - 1);
			// Only typeid "1" opens FriendApplyActivity, with request code 10010 and the data
			// index; other types do nothing on click.
			if("1".equals(item.typeid)){
				FriendApplyActivity.actionLaunch(mContext, item, 10010, position - 1);
			}
		}
		
		@Override
		public void onHeadRefresh() {
		}
		
		@Override
		public void onFootRefresh() {
			// Pre-increments the field, so the value passed is the next page to load.
			taskValidationMsgList(++page);
		}
	};
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBack();
			break;
		case R.id.btn_option:
			// With nothing listed there is nothing to ignore, so no dialog is shown.
			if(mList == null || mList.size() == 0) return;
			msgIds = "";
			StringBuilder builder = new StringBuilder();
			// Joins every loaded id with commas and no trailing comma, e.g. ids "7" and "9" give
			// "7,9".
			for(int i = 0; i < mList.size(); i++){
				String msgId = mList.get(i).id;
				if(i == mList.size() - 1){
					builder.append(msgId);
				}else{
					builder.append(msgId).append(",");
				}
			}
			msgIds = builder.toString();
			// The ids are kept in the msgIds field so the dialog callback can use them after
			// onClick has returned.
			CustomDialog dialog = new CustomDialog(this, getString(R.string.prompt_dialog_title), getString(R.string.message_vali_ignore), true, new CustomDialog.IOnClickLinstener() {
				@Override
				public void onClick(Dialog dialog, int position) {
					dialog.dismiss();
					// The ignore request is sent only when the button at position 0 is chosen; any
					// other choice just closes the dialog.
					if (position == 0) {
						taskIgnoreAllMsgOperator(msgIds);
					}
				}
			});
			dialog.show();
			break;
			default:
				break;
		}
	}
	
	private void onBack() {
		// Sends the broadcast before finish() so listeners can refresh while this screen closes.
		Intent intent = new Intent("refresh_system_message");
		sendBroadcast(intent);
		finish();
	}
	
	@Override
	public void onAgreeMessage(String id, String typeid, int position) {
		// Status 1 means agree here and 2 means ignore in onIgnoreMessage; typeid "1" selects the
		// friend request, and any other value selects the circle request.
		if(typeid.equals("1")) {
			taskFriendMsgOperator(id, 1, position);
		} else {
			taskCircleMsgOperator(id, 1, position);
		}
	}

	@Override
	public void onIgnoreMessage(String id, String typeid, int position) {
		if(typeid.equals("1")) {
			taskFriendMsgOperator(id, 2, position);
		} else {
			taskCircleMsgOperator(id, 2, position);
		}
	}
	
	
	/**
	 * Holds the comma-joined ids between building the dialog and the user's choice.
	 */
	private String msgIds = "";
	private void taskIgnoreAllMsgOperator(String ids){
		// The type value passed with the id list for the ignore-all request.
		String type = "4";
		isShowDialog(true);
		NoticeApi.getInstance(mContext).ignore(ids, type, new ResultCallback<Ignore>() {
			
			@Override
			public void onEntitySuccess(Result<Ignore> entity) {
				isShowDialog(false);
				// Empties the adapter first, then reloads from page 1 so the screen shows what the
				// server still has.
				adapter.removeAllItem();
				page = 1;
				taskValidationMsgList(page);
			}
			
			@Override
			public void onEntityError(Result<Ignore> entity) {
				isShowDialog(false);
				Toast.makeText(mContext, entity.error_msg + "", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onException(Result<Ignore> e) {
				isShowDialog(false);
				Toast.makeText(mContext, getResources().getString(R.string.network_error),Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void taskFriendMsgOperator(String noticeId, final int status, final int position){
		isShowDialog(true);
		NoticeApi.getInstance(mContext).friendApply(noticeId, status + "", new ResultCallback<Void>() {
			
			@Override
			public void onEntitySuccess(Result<Void> entity) {
				isShowDialog(false);
				// Removes only the handled row by its adapter position; the list is not fetched
				// again.
				adapter.removeItem(position);
				if(status == 1)
					Toast.makeText(mContext, getResources().getString(R.string.agreed_to_apply), Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(mContext, getResources().getString(R.string.ignored_to_apply), Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onEntityError(Result<Void> entity) {
				isShowDialog(false);
				Toast.makeText(mContext, entity.error_msg + "", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onException(Result<Void> e) {
				isShowDialog(false);
				Toast.makeText(mContext, getResources().getString(R.string.network_error),Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 圈子申请消息处理
	 */
	private void taskCircleMsgOperator(String id, final int status, final int position){
		isShowDialog(true);
		NoticeApi.getInstance(mContext).circleApply(id, status + "", new ResultCallback<Void>() {
			
			@Override
			public void onEntitySuccess(Result<Void> entity) {
				isShowDialog(false);
				adapter.removeItem(position);
				if(status == 1)
					Toast.makeText(mContext, getResources().getString(R.string.agreed_to_request), Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(mContext, getResources().getString(R.string.ignored_to_request), Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onEntityError(Result<Void> entity) {
				isShowDialog(false);
				Toast.makeText(mContext, entity.error_msg + "", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onException(Result<Void> e) {
				isShowDialog(false);
				Toast.makeText(mContext, getResources().getString(R.string.network_error),Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 忽略圈子申请消息
	 */
	private void taskIgnoreCircleMsg(String ids, String type){
		isShowDialog(true);
		NoticeApi.getInstance(mContext).ignore(ids, type, new ResultCallback<Ignore>() {
			
			@Override
			public void onEntitySuccess(Result<Ignore> entity) {
				isShowDialog(false);
				adapter.removeAllItem();
				Toast.makeText(mContext, getResources().getString(R.string.ignored_to_request), Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onEntityError(Result<Ignore> entity) {
				isShowDialog(false);
				Toast.makeText(mContext, entity.error_msg + "", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onException(Result<Ignore> e) {
				isShowDialog(false);
				Toast.makeText(mContext, getResources().getString(R.string.network_error),Toast.LENGTH_SHORT).show();
				
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data != null){
	    	// Any returned intent with isRefresh true reloads from page 1, whatever the request
	    	// code or result code.
	    	Boolean isRefresh = data.getBooleanExtra("isRefresh", false);
	    	if(isRefresh){
	    		page = 1;
	    		taskValidationMsgList(page);
	    	}
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBack();
			// onBack has already called finish(), and returning false leaves the key event
			// unconsumed.
			return false;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
