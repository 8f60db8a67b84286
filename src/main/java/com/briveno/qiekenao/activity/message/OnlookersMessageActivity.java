/*
 * Lists pk-type notices from NoticeApi.applyList, with pull-down and pull-up paging over one list
 * shared with the adapter. Page 1 replaces the list and later pages append to it. A later page
 * that fails rolls the page counter back, so the next pull-up asks for the same page again. The
 * option button gathers every loaded id and, once confirmed, ignores them all with type "3" and
 * empties the list. Agreeing on a row opens GameChallengeActivity with that notice's PKInfo, and a
 * RESULT_ONLOOKERS result reloads page 1.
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
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.activity.game.GameChallengeActivity;
import com.briveno.qiekenao.adapter.MsgTribeItemAdapter;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qknbasic.api.NoticeApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Ignore;
import com.briveno.qknbasic.api.entity.Notice;
import com.briveno.qknbasic.api.entity.PKInfo;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qiekenao.ui.widget.CustomDialog;

import common.http.entry.Result;

import java.util.ArrayList;
import java.util.List;

public class OnlookersMessageActivity extends BaseFragmentActivity implements View.OnClickListener, MsgTribeItemAdapter.MessageListener{
	private Button btnBack, btnOption;
	private TextView titleContent;
	
	private ExpandListView mListView;
	private MsgTribeItemAdapter adapter;
	private List<Notice> list;
	/**
	 * Page last requested: 1 after head refresh, incremented before each pull-up, and decremented
	 * again if that pull-up fails.
	 */
	private int page = 1, pageSize = 20;

	public static void actionLaunch(Context context) {
		Intent i = new Intent(context, OnlookersMessageActivity.class);
		context.startActivity(i);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_tribe);
		initView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Intent intent = new Intent("refresh_message_all");
		sendBroadcast(intent);
	}
	
	private void initView() {
		list = new ArrayList<Notice>();
		btnBack = (Button) findViewById(R.id.btn_back);
		btnOption = (Button) findViewById(R.id.btn_option);
		titleContent = (TextView) findViewById(R.id.tv_title);
		mListView = (ExpandListView) findViewById(R.id.mListView);
		
		btnOption.setVisibility(View.VISIBLE);
		// The option button is shown with the delete-all background, and its clicks go to onClick.
		btnOption.setBackgroundResource(R.drawable.delete_all_selector);
		
		btnBack.setVisibility(View.VISIBLE);
		btnOption.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		titleContent.setText(getString(R.string.onlookers_message));
		
		// The adapter shares list with this activity; the literal "4" is its last argument.
		adapter = new MsgTribeItemAdapter(mContext, list, this, "4");
		mListView.setAdapter(adapter);
		mListView.setonRefreshListener(refreshListener, true, true);
		
		taskPKMsgList(1);
	}
	
	private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {
		@Override
		public void onScrollListener(int firstitem, int visibleitem, int totalitem) {
		}

		@Override
		public void onItemClickListener(View v, int position) {
		}

		@Override
		public void onHeadRefresh() {
			page = 1;
			taskPKMsgList(page);
		}

		@Override
		public void onFootRefresh() {
			// Pre-increments the field so that it records the page now being requested.
			taskPKMsgList(++page);
		}
	};
	
	/**
	 * The parameter shadows the field; the failure callbacks compare the two to decide whether to
	 * roll back.
	 */
	private void taskPKMsgList(final int page) {
		String type = "pk";
		NoticeApi.getInstance(mContext).applyList("" + page, type, new ResultCallback<Page<Notice>>() {

			@Override
			public void onException(Result<Page<Notice>> e) {
				// Rolls the field back only for a later page that is still the latest request. For
				// example, field 3 and failed page 3 give field 2, so the next pull-up asks for 3
				// again; a failure on page 1 leaves the field at 1.
				if(page > 1 && OnlookersMessageActivity.this.page == page) OnlookersMessageActivity.this.page--;
				mListView.onRefreshHeadComplete();
				mListView.onRefreshFootComplete();
				Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onEntitySuccess(Result<Page<Notice>> entity) {
				mListView.onRefreshHeadComplete();
				mListView.onRefreshFootComplete();
				// A zero total clears the whole list, even when a later page was requested.
				if(entity.data.total > 0) {
					if(page == 1) {
						list.clear();
					}
					list.addAll(entity.data.list);
					adapter.notifyDataSetChanged();
					// Pull-up is turned off once the server's page reaches page_total, e.g. 2 of
					// 2.
					if(entity.data.page >= entity.data.page_total) {
						mListView.setonRefreshListener(refreshListener, true, false);
					} else {
						mListView.setonRefreshListener(refreshListener, true, true);
					}
				} else {
					list.clear();
					adapter.notifyDataSetChanged();
					Toast.makeText(mContext, getResources().getString(R.string.no_onlookers_invited), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onEntityError(Result<Page<Notice>> entity) {
				// Same rollback as onException, so a page that returns an error can be requested
				// again.
				if(page > 1 && OnlookersMessageActivity.this.page == page) OnlookersMessageActivity.this.page--;
				mListView.onRefreshHeadComplete();
				mListView.onRefreshFootComplete();
				Toast.makeText(mContext, "" + entity.error_msg, Toast.LENGTH_SHORT).show();
			}
			
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_back:
			onBack();
			break;
		case R.id.btn_option:
			if(list == null || list.size() == 0) {
				return;
			}
			msgIds = "";
			StringBuilder builder = new StringBuilder();
			// Builds a comma-separated id string with no trailing comma, e.g. "a,b,c", and stores
			// it in msgIds for the dialog callback.
			for(int i=0; i<list.size(); i++) {
				String msgId = list.get(i).id;
				if(i == list.size() - 1) {
					builder.append(msgId);
				} else {
					builder.append(msgId).append(",");
				}
			}
			msgIds = builder.toString();
			CustomDialog dialog = new CustomDialog(this, getString(R.string.prompt_dialog_title),
					getString(R.string.message_onlookers_ignore),
					true,
					new CustomDialog.IOnClickLinstener() {
				@Override
				public void onClick(Dialog dialog, int position) {
					dialog.dismiss();
					// Only position 0 confirms; the ignore request is sent with type "3".
					if(position == 0) {
						taskIgnoreOnlookersMsg(msgIds, "3");
					}
				}
			});
			dialog.show();
			break;
		}
	}
	
	private void onBack() {
		Intent intent = new Intent("refresh_push_message_count");
		sendBroadcast(intent);
		OnlookersMessageActivity.this.finish();
	}
	
	/**
	 * PK消息处理
	 */
	@Override
	public void onAgreeMessage(String id, String type, int position) {
		// Indexes list with position directly, with no offset. circle_info is dereferenced as is,
		// so it needs to be present; a null pk_info makes the tap do nothing.
		PKInfo pkInfo = list.get(position).circle_info.pk_info;
		if(pkInfo != null) {
			GameChallengeActivity.actionLaunch(mContext, 1, pkInfo, list.get(position).id);
		}
	}

	@Override
	public void onIgnoreMessage(String id, String type, int position) {
	}
	
	private String msgIds = "";
	private void taskIgnoreOnlookersMsg(String ids, String type) {
		// Progress dialog shown here; each callback below hides it.
		isShowDialog(true);
		NoticeApi.getInstance(mContext).ignore(ids, type, new ResultCallback<Ignore>() {
			@Override
			public void onException(Result<Ignore> e) {
				isShowDialog(false);
				Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onEntitySuccess(Result<Ignore> entity) {
				isShowDialog(false);
				// Clears the shared list and refreshes the adapter so no rows remain, then
				// confirms with a toast.
				list.clear();
				adapter.notifyDataSetChanged();
				Toast.makeText(mContext, getResources().getString(R.string.ignored_to_request), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onEntityError(Result<Ignore> entity) {
				isShowDialog(false);
				Toast.makeText(mContext, "" + entity.error_msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode, so any child that returns RESULT_ONLOOKERS
		// triggers a reload of page 1.
		switch (resultCode) {
		case GameChallengeActivity.RESULT_ONLOOKERS: 
			taskPKMsgList(1);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// onBack broadcasts and finishes, and the back key is then still passed on to
			// super.onKeyDown.
			onBack();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
