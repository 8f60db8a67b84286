/*
 * Shows the current user's saved feed drafts and lets each one be opened or deleted. onCreate
 * registers a receiver for the "refresh_draftbox" broadcast, then initView builds the list and
 * starts the first load from DBDraftsApi. Removing one draft (through the adapter's delItem
 * callback) or all drafts goes through taskDraftRemove. Its success updates the adapter and sends
 * that same broadcast, so this screen and any other registered receiver reload from the database.
 * Tapping a draft hands it to SendDynamicActivity through IndexApplication's shared data under
 * "Draftdata".
 */
package com.briveno.qiekenao.activity.dynamic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briveno.qiekenao.IndexApplication;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.activity.BaseFragmentActivity;
import com.briveno.qiekenao.adapter.DraftBoxListAdapter;
import com.briveno.qiekenao.support.api.DBDraftsApi;
import com.briveno.qiekenao.support.api.IDBCallback;
import com.briveno.qiekenao.util.Users;
import com.briveno.widget.ListDialog;
import com.briveno.widget.SimpleListDialog;
import com.briveno.widget.SwipeListView_v1;

import common.database.xmpp.drafts.DBParamFeedAdd;
import common.util.ICancelable;
import common.util.Logger;

import java.util.List;

/**
 * 动态，草稿箱
 */
public class DraftBoxActivity extends BaseFragmentActivity implements View.OnClickListener, DraftBoxListAdapter.IDraftDelListener, AdapterView.OnItemClickListener {
	private static final String TAG = DraftBoxActivity.class.getSimpleName();
	TextView titleText;
	Button btnBack;
	Button btnDelAll;

	LinearLayout mView;
	DraftBoxListAdapter mAdapter;
	SwipeListView_v1 mListView;
	/**
	 * Registered in onCreate and unregistered in onDestroy; any "refresh_draftbox" broadcast,
	 * including the one this screen sends after a delete, reloads the list.
	 */
	private RefreshFriendUI friendUi;

	private SimpleListDialog listDialog;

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
		mListView = (SwipeListView_v1) findViewById(R.id.game_paihang_listView);
		mView = (LinearLayout) findViewById(R.id.parent);
		mView.setClickable(true);
		titleText.setText(getResources().getString(R.string.drafts_title));
		btnDelAll.setVisibility(View.VISIBLE);
		btnDelAll.setBackgroundResource(R.drawable.delete_all_selector);
		btnDelAll.setVisibility(View.GONE);
		mAdapter = new DraftBoxListAdapter(mContext, this);
		mListView.setAdapter(mAdapter);
		String[] items = { getString(R.string.ok), getString(R.string.cancel) };
		// Position 0 is the OK item: it shows the progress dialog and removes every draft of the
		// user, while Cancel only closes the dialog.
		listDialog = new SimpleListDialog(mContext, getString(R.string.clear_drafts_tip), items, new ListDialog.IOnListItemClickListener() {
			@Override
			public void onListItemClick(ListDialog dialog, int position) {
				dialog.dismiss();
				if (position == 0) {
					isShowDialog(true);
					taskDraftRemove(0, true, 0);
				}
			}
		});
		btnBack.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		mView.setOnClickListener(this);
		taskDraftLoadAll();
	}

	// 获取草稿箱信息
	// 访问DB获取草稿箱列表
	private void taskDraftLoadAll() {
		// Loads are scoped by the current user id; a null list leaves the adapter as it was,
		// otherwise its contents are replaced wholesale.
		DBParamFeedAdd param = new DBParamFeedAdd();
		param._uid = Users.getUserid(mContext);
		DBDraftsApi.getInstance().loadAll(DBParamFeedAdd.class, param, new IDBCallback.SimpleDBCallback<List<DBParamFeedAdd>>() {
			@Override
			public void onException(Exception e, ICancelable... payloads) {
				Logger.d(TAG, "onException");
			}

			@Override
			public void onCanceled() {
				super.onCanceled();
			}

			@Override
			public void onSuccess(List<DBParamFeedAdd> list, ICancelable... payloads) {
				super.onSuccess(list, payloads);
				if (list != null) {
					Logger.d(TAG, "onSuccess list.size():" + list.size());
					mAdapter.clear();
					mAdapter.addAll(list);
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
		// Any other click, such as on the clickable parent layout, calls cancelRemove on the
		// adapter and redraws the rows.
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
		// The draft's _id selects what to delete; the position is carried along so the adapter can
		// drop the same row once the removal succeeds.
		DBParamFeedAdd param = (DBParamFeedAdd) mAdapter.getItem(position);
		taskDraftRemove(param._id, false, position);
	}

	private void taskDraftRemove(Integer id, final boolean allFlag, final int position) {
		DBDraftsApi draftApi = DBDraftsApi.getInstance();
		DBParamFeedAdd paramAdd = new DBParamFeedAdd();
		paramAdd._uid = Users.getUserid(mContext);

		// For a delete-all only _uid is set, so the request names no single draft and the id
		// argument is ignored (the dialog passes 0).
		if (!allFlag) {
			paramAdd._id = id;
		}
		Logger.d("DEBUG", "delete:" + paramAdd);
		draftApi.remove(DBParamFeedAdd.class, paramAdd, new IDBCallback.SimpleDBCallback<Void>() {

			@Override
			public void onException(Exception e, ICancelable... payloads) {
				// Every outcome hides the progress dialog shown before the call; an exception
				// leaves the adapter unchanged.
				isShowDialog(false);
			}

			@Override
			public void onSuccess(Void callback, ICancelable... payloads) {
				super.onSuccess(callback, payloads);
				isShowDialog(false);
				if (allFlag) {
					mAdapter.removeAll();
					mAdapter.notifyDataSetChanged();
				} else {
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
		// The adapter index is one less than the list's position, e.g. a tap at position 3 opens
		// adapter item 2; a null item opens nothing.
		DBParamFeedAdd param = (DBParamFeedAdd) mAdapter.getItem(position - 1);
		if (param != null) {
			IndexApplication.INSTANCE.putData("Draftdata", param);
			SendDynamicActivity.actionLaunch(mContext, true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mContext.unregisterReceiver(friendUi);
	}

	class RefreshFriendUI extends BroadcastReceiver {
		@Override
		public void onReceive(Context paramContext, Intent intent) {
			if (intent.getAction().equals("refresh_draftbox")) {
				taskDraftLoadAll();
			}
		}
	}
}
