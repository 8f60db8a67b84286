/*
 * Shows a paged list of friend-type notices fetched with NoticeApi.applyList. The adapter, the
 * refresh listener and the result callbacks all work on one shared list. initView builds the views
 * and requests page 1. Pull-down reloads page 1 and pull-up asks for the next page; each reply
 * either replaces the list (page 1) or is appended to it, and the footer refresh is switched on or
 * off by comparing page with page_total. Tapping a row opens FriendApplyActivity with request code
 * 10010, and the position it returns is removed from the list.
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
import com.briveno.qiekenao.ui.info.FriendApplyActivity;
import com.briveno.qiekenao.adapter.MsgTribeItemAdapter;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qknbasic.api.NoticeApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Ignore;
import com.briveno.qknbasic.api.entity.Notice;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qiekenao.ui.widget.CustomDialog;

import common.http.entry.Result;
import common.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class FriendMessageActivity extends BaseFragmentActivity implements View.OnClickListener, MsgTribeItemAdapter.MessageListener{
	public static final String TAG = FriendMessageActivity.class.getSimpleName();
	private Button btnBack, btnOption;
	private TextView titleContent;
	private ExpandListView mListView;
	private MsgTribeItemAdapter adapter;
	private List<Notice> list;
	/**
	 * Next page to request: it starts at 1, goes back to 1 on head refresh and is incremented
	 * before each foot refresh.
	 */
	private int page = 1, pageSize = 100;

	public static void actionLaunch(Context context) {
		Intent i = new Intent(context, FriendMessageActivity.class);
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
		// Sent whenever this screen is destroyed, whichever way it was closed, so it also follows
		// the broadcast sent by onBack.
		Intent intent = new Intent("refresh_message_all");
		sendBroadcast(intent);
	}
	
	private void initView() {
		list = new ArrayList<Notice>();
		btnBack = (Button) findViewById(R.id.btn_back);
		btnOption = (Button) findViewById(R.id.btn_option);
		// Hidden here, so the ignore branch in onClick is reached only if this button is made
		// visible elsewhere.
		btnOption.setVisibility(View.GONE);
		btnOption.setOnClickListener(this);
		titleContent = (TextView) findViewById(R.id.tv_title);
		mListView = (ExpandListView) findViewById(R.id.mListView);
		
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		titleContent.setText(getResources().getString(R.string.friends_message));
		
		// The adapter gets the same list instance, so every add or clear on list followed by
		// notifyDataSetChanged is what the rows show; the literal "1" is its last argument.
		adapter = new MsgTribeItemAdapter(mContext, list, this, "1");
		mListView.setAdapter(adapter);
		// Head and foot refresh both start enabled; a fetch result later turns the foot off on the
		// last page.
		mListView.setonRefreshListener(refreshListener, true, true);
		
		taskFriendMsgList(1);
	}
	
	private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {
		@Override
		public void onScrollListener(int firstitem, int visibleitem, int totalitem) {
		}

		@Override
		public void onItemClickListener(View v, int position) {
			Logger.d("circleAgreeMessage", "hyp position" + position);
			// Moves the callback position down by one before indexing list, e.g. position 1 maps
			// to list.get(0). That index is also passed on so that onActivityResult can remove the
			// same row.
			int pos = position -1;
			FriendApplyActivity.actionLaunch(mContext, list.get(pos), 10010, pos);
		}

		@Override
		public void onHeadRefresh() {
			page = 1;
			taskFriendMsgList(1);
		}

		@Override
		public void onFootRefresh() {
			// Pre-increments the field, so it records the page being requested: after page 1
			// loads, a pull-up requests page 2 and leaves page at 2.
			taskFriendMsgList(++page);
		}
	};
	
	/**
	 * The parameter shadows the field, so the branches below use the page this request asked for,
	 * not the field's current value.
	 */
	private void taskFriendMsgList(final int page) {
		String type = "friend";
		NoticeApi.getInstance(mContext).applyList("" + page, type, new ResultCallback<Page<Notice>>() {

			@Override
			public void onException(Result<Page<Notice>> e) {
				mListView.onRefreshHeadComplete();
				mListView.onRefreshFootComplete();
				Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onEntitySuccess(Result<Page<Notice>> entity) {
				isShowDialog(false);
				mListView.onRefreshHeadComplete();
				mListView.onRefreshFootComplete();
				// A positive total means results: page 1 replaces the list and later pages append.
				// A total of 0 empties the list and shows a toast, whatever page was asked for.
				if(entity.data.total > 0) {
					if(page == 1) {
						list.clear();
						list.addAll(entity.data.list);
						adapter.notifyDataSetChanged();
					} else {
						list.addAll(entity.data.list);
						adapter.notifyDataSetChanged();
					}
					// Foot refresh stays on only while the server's page is below page_total; for
					// example, page 3 of 3 turns pull-up off.
					if(entity.data.page >= entity.data.page_total) {
						mListView.setonRefreshListener(refreshListener, true, false);
					} else {
						mListView.setonRefreshListener(refreshListener, true, true);
					}
				} else {
					list.clear();
					adapter.notifyDataSetChanged();
					Toast.makeText(mContext, getResources().getString(R.string.no_friends_invited), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onEntityError(Result<Page<Notice>> entity) {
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
			// Joins every loaded notice id with commas and no trailing comma, e.g. ids a, b, c
			// give "a,b,c". The result is kept in msgIds for the dialog callback.
			msgIds = "";
			StringBuilder builder = new StringBuilder();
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
					getString(R.string.message_friends_ignore),
					true,
					new CustomDialog.IOnClickLinstener() {
				@Override
				public void onClick(Dialog dialog, int position) {
					dialog.dismiss();
					// Only dialog position 0 sends the ignore request, with type "1"; any other
					// position just closes the dialog.
					if(position == 0) {
						taskIgnoreFriendsMsg(msgIds, "1");
					}
				}
			});
			dialog.show();
			break;
		}
	}
	
	private void onBack() {
		// Broadcast before finishing so that receivers can update the push-message count.
		Intent intent = new Intent("refresh_push_message_count");
		sendBroadcast(intent);
		FriendMessageActivity.this.finish();
	}
	
	private String msgIds = "";
	private void taskIgnoreFriendsMsg(String ids, String type) {
		// Shows the progress dialog; each callback below hides it again.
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
				// On success the rows are cleared through the adapter's removeAllItem rather than
				// by clearing list here.
				adapter.removeAllItem();
			}

			@Override
			public void onEntityError(Result<Ignore> entity) {
				isShowDialog(false);
				Toast.makeText(mContext, "" + entity.error_msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	

	@Override
	public void onAgreeMessage(String id, String type, int position) {
		// Only logs the position; agreeing takes no other action on this screen.
		Logger.d("circleAgreeMessage", "position" + position);
	}

	@Override
	public void onIgnoreMessage(String id, String type, int position) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBack();
			// Returns false right after onBack, so super.onKeyDown never sees the back key; onBack
			// has already finished the activity.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		case 10010:
			if(data != null) {
				// The row index sent back by FriendApplyActivity. A missing extra gives -1 and
				// leaves the list alone; otherwise that index is removed and the adapter is reset
				// to list and refreshed.
				int position = data.getIntExtra("position", -1);
				if(position != -1) {
					list.remove(position);
					adapter.setListData(list);
					adapter.notifyDataSetChanged();
				}
			}
			break;
		}
	}
}
