/*
 * Shows the user's pending tribe invitations as a paged list, and lets each one be accepted or
 * ignored, or all loaded ones be ignored together. initView builds the list and loads page 1. The
 * refresh listener then reloads page 1 or fetches the next page, and taskCircleMsgList merges each
 * reply into the list handed to the adapter. Accept and ignore calls from the adapter go through
 * taskCircleMsgOperator, which removes the row once the server confirms. Leaving the screen sends
 * broadcast intents.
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
import com.briveno.qiekenao.adapter.MsgTribeItemAdapter;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qknbasic.api.NoticeApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Ignore;
import com.briveno.qknbasic.api.entity.Notice;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qiekenao.ui.widget.CustomDialog;

import common.http.entry.Result;

import java.util.ArrayList;
import java.util.List;

public class TribeMessageActivity extends BaseFragmentActivity implements
		View.OnClickListener, MsgTribeItemAdapter.MessageListener {

	private Button btnBack;
	private TextView titleContent;
	private Button btnOption;
	private ExpandListView mListView;
	private MsgTribeItemAdapter adapter;
	/**
	 * Last page requested: a head refresh resets it to 1 and a foot refresh advances it.
	 */
	private int page = 1;
	private int pageSize = 20;
	/**
	 * Rows handed to the adapter; the load callback clears and extends this list before notifying
	 * the adapter.
	 */
	private List<Notice> list;

	public static void actionLaunch(Context context) {
		Intent i = new Intent(context, TribeMessageActivity.class);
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

		// Sent on every destruction, so leaving by the back button emits this after the count
		// broadcast from onBack.
		Intent intent = new Intent("refresh_message_all");
		sendBroadcast(intent);
	}

	private void initView() {
		list = new ArrayList<>();
		btnBack = (Button) findViewById(R.id.btn_back);
		btnOption = (Button) findViewById(R.id.btn_option);

		btnOption.setVisibility(View.GONE);
		titleContent = (TextView) findViewById(R.id.tv_title);
		mListView = (ExpandListView) findViewById(R.id.mListView);

		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);

		titleContent.setText(getResources().getString(R.string.tribe_invitation));

		adapter = new MsgTribeItemAdapter(mContext, list, this,"2");
		mListView.setAdapter(adapter);
		// Both flags start true; the load callback turns the third one off once the last page has
		// arrived.
		mListView.setonRefreshListener(refreshListener, true, true);
		taskCircleMsgList(1);
	}
	private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {

		@Override
		public void onScrollListener(int firstitem, int visibleitem,
				int totalitem) {

		}

		@Override
		public void onItemClickListener(View v, int position) {

		}

		@Override
		public void onHeadRefresh() {
			page = 1;
			taskCircleMsgList(1);
		}

		@Override
		public void onFootRefresh() {
			// The page counter moves forward here; a head refresh resets it to page 1 before
			// requesting it.
			page = page + 1;
			taskCircleMsgList(page);
		}
	};

	/**
	 * The parameter shadows the page field, so the callback checks the page this request asked
	 * for, not whatever the field holds when the reply arrives.
	 */
	private void taskCircleMsgList(final int page) {
		String type = "circle";
		NoticeApi.getInstance(mContext).applyList("" + page, type, new ResultCallback<Page<Notice>>() {

			@Override
			public void onEntityError(Result<Page<Notice>> entity) {
				// Both refresh indicators are closed on every outcome, since either a head or a
				// foot pull may have started the request.
				mListView.onRefreshHeadComplete();
				mListView.onRefreshFootComplete();

				Toast.makeText(mContext, "" + entity.error_msg,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onEntitySuccess(Result<Page<Notice>> entity) {
				mListView.onRefreshHeadComplete();
				mListView.onRefreshFootComplete();

				if (entity.data.list != null && entity.data.list.size() > 0) {
					// Page 1 replaces the rows and later pages append, so a foot refresh to page 2
					// adds its items after those of page 1.
					if (page == 1) {
						list.clear();
					}
					list.addAll(entity.data.list);
					adapter.notifyDataSetChanged();
					// For example, page 3 of page_total 3 turns foot loading off, while page 2 of
					// 3 keeps it on.
					if (entity.data.page >= entity.data.page_total) {
						mListView.setonRefreshListener(refreshListener, true, false);
					} else {
						mListView.setonRefreshListener(refreshListener, true, true);
					}
				} else {
					// An empty or null list clears all rows and shows the no-message toast,
					// whichever page was requested.
					list.clear();
					adapter.notifyDataSetChanged();
					Toast.makeText(mContext, getResources().getString(R.string.no_tribe_message),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onException(Result<Page<Notice>> e) {
				mListView.onRefreshHeadComplete();
				mListView.onRefreshFootComplete();

				Toast.makeText(mContext, getResources().getString(R.string.network_error),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 事件监听，捕获Button事件
	 * 
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBack();
			break;
		case R.id.btn_option:
			// With no rows loaded there is nothing to ignore, so no dialog opens.
			if(list == null || list.size() ==0) return;
			msgIds = "";
			StringBuilder builder = new StringBuilder();
			// Joins every loaded id with commas and no trailing comma: ids a, b and c give
			// "a,b,c".
			for(int i=0;i<list.size();i++){
				String msgId = list.get(i).id;
				if(i == list.size()-1){
					builder.append(msgId);
				}else{
					builder.append(msgId).append(",");
				}
			}
			msgIds = builder.toString();
			CustomDialog dialog = new CustomDialog(this,
					getString(R.string.prompt_dialog_title),
					getString(R.string.message_circle_ignore), true,
					new CustomDialog.IOnClickLinstener() {

						@Override
						public void onClick(Dialog dialog, int position) {
							dialog.dismiss();
							// Only button position 0 sends the bulk ignore; the dialog is
							// dismissed in either case.
							if (position == 0) {
								taskIgnoreCircleMsg(msgIds,"2");
							}
						}
					});
			dialog.show();
			break;
		default:
			break;
		}
	}
	/**
	 * The title-bar back button and the hardware back key both come here, so the count broadcast
	 * is sent before finishing.
	 */
	private void onBack() {
		Intent intent = new Intent("refresh_push_message_count");
		sendBroadcast(intent);

		finish();
	}
	private String msgIds="";

	/**
	 * 接受部落邀请
	 */
	@Override
	public void onAgreeMessage(String id, String type, int position) {
		taskCircleMsgOperator(id, 1, position);
	}

	/**
	 * 忽略部落邀请
	 */
	@Override
	public void onIgnoreMessage(String id, String type, int position) {
		taskCircleMsgOperator(id, 2, position);
	}

	/**
	 * A status of 1 accepts and 2 ignores; position is the adapter row that is removed only after
	 * the server confirms.
	 */
	private void taskCircleMsgOperator(String id, final int status, final int position) {
		// The loading dialog is shown before the request and hidden again in each of the three
		// callbacks.
		isShowDialog(true);
		NoticeApi.getInstance(mContext).circleApply(id,status+"", new ResultCallback<Void>() {

			@Override
			public void onEntityError(Result<Void> entity) {
				isShowDialog(false);
				Toast.makeText(mContext, "" + entity.error_msg,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onEntitySuccess(Result<Void> entity) {
				isShowDialog(false);
				adapter.removeItem(position);
				if(status == 1){
					Toast.makeText(mContext, getResources().getString(R.string.agreed_to_request),
							Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(mContext, getResources().getString(R.string.ignored_to_request),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onException(
					Result<Void> e) {
				isShowDialog(false);
				Toast.makeText(mContext, getResources().getString(R.string.network_error),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Sends the comma-joined ids built in onClick; on success the adapter drops all of its rows.
	 */
	private void taskIgnoreCircleMsg(String ids,String type) {
		isShowDialog(true);
		NoticeApi.getInstance(mContext).ignore(ids, type, new ResultCallback<Ignore>() {
			@Override
			public void onEntityError(Result<Ignore> entity) {
				isShowDialog(false);
				Toast.makeText(mContext, "" + entity.error_msg,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onEntitySuccess(Result<Ignore> entity) {
				isShowDialog(false);
				adapter.removeAllItem();
				Toast.makeText(mContext, getResources().getString(R.string.ignored_to_request),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onException(
					Result<Ignore> e) {
				isShowDialog(false);
				Toast.makeText(mContext, getResources().getString(R.string.network_error),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean state = false;
		switch (keyCode) {
		// Back is handled here and returns false without calling super, so this method does not
		// pass the key on to the default handling.
		case KeyEvent.KEYCODE_BACK:
			onBack();
			break;
		default:
			state = super.onKeyDown(keyCode, event);
			break;
		}
		return state;
	}

}
