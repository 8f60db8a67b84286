/*
 * Lists the current user's saved drafts from DraftsApi and lets them be opened, deleted one at a
 * time, or cleared together. initView wires the list, the confirm dialog and the listeners, then
 * loads all drafts. DraftBoxListAdapter calls delItem for single deletes, and long presses reach
 * the adapter through reverseFlag. Both delete paths go through taskDraftRemove, which shows a
 * loading dialog, updates the adapter on success and broadcasts "refresh_draftbox". Opening a
 * draft hands it over through IndexApplication under the key "Draftdata" before starting the edit
 * screen.
 */
package com.briveno.qiekenao.activity.info;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.IndexApplication;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.activity.BaseFragmentActivity;
import com.briveno.qiekenao.activity.tribe.FeedSendActivity;
import com.briveno.qiekenao.activity.tribe.ShowRecordActivity;
import com.briveno.qiekenao.adapter.DraftBoxListAdapter;
import com.briveno.qiekenao.support.api.DraftsApi;
import com.briveno.qiekenao.support.api.IDBCallback;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.view.ExpandListView;
import com.briveno.widget.ListDialog;
import com.briveno.widget.LoadingDialog;
import com.briveno.widget.SimpleListDialog;

import common.util.ICancelable;
import common.database.xmpp.drafts.DBParamFeedAdd;

import java.util.List;

/**
 * 草稿箱
 */
public class DraftBoxActivity extends BaseFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemLongClickListener, DraftBoxListAdapter.IDraftDelListener,
		AdapterView.OnItemClickListener {
	TextView titleText;
	Button btnBack, btnDelAll;
	ExpandListView mListView;
	DraftBoxListAdapter mAdapter;
	/**
	 * Created on first use in isShowDialog and reused for every later delete.
	 */
	private LoadingDialog dialog;
    private SimpleListDialog listDialog;
	LinearLayout mView;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_draft_box);
		initView();
	}

	private void initView() {
		titleText = (TextView) findViewById(R.id.tv_title);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnDelAll = (Button) findViewById(R.id.btn_option);
		mListView = (ExpandListView) findViewById(R.id.mListView);
		mView = (LinearLayout) findViewById(R.id.parent);
		titleText.setText(getResources().getString(R.string.drafts_title));
		btnDelAll.setVisibility(View.VISIBLE);
		btnDelAll.setBackgroundResource(R.drawable.delete_all);
		mAdapter = new DraftBoxListAdapter(mContext, this);
		mListView.setAdapter(mAdapter);

		// Item 0 confirms clearing and item 1 cancels; the click handler relies on that order.
		String[] items = new String[]{getString(R.string.ok), getString(R.string.cancel)};
		listDialog = new SimpleListDialog(mContext, getString(R.string.clear_drafts_tip),
                items, new ListDialog.IOnListItemClickListener() {
            @Override
            public void onListItemClick(ListDialog dialog, int position) {
                dialog.dismiss();
                if (position == 0) {
                    isShowDialog(true);
                    // Id and position are ignored when allFlag is true.
                    taskDraftRemove(0, true, 0);
                }
            }
        });

		// 事件监听
		btnBack.setOnClickListener(this);
		btnDelAll.setOnClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mListView.setOnItemClickListener(this);
		// Taps on the parent layout fall into the default branch of onClick, which cancels a
		// pending delete state.
		mView.setOnClickListener(this);
		taskDraftLoadAll();
	}

	/**
	 * 草稿动态数据
	 *
	 */
	private void taskDraftLoadAll() {
		DraftsApi draftsApi = DraftsApi.getInstance();
		DBParamFeedAdd param = new DBParamFeedAdd();
		// Drafts are filtered by the logged-in user's id.
		param._uid = Users.getUserid(mContext);
        draftsApi.loadAll(DBParamFeedAdd.class, param, new IDBCallback.SimpleDBCallback<List<DBParamFeedAdd>>() {

			@Override
			public void onException(Exception e, ICancelable... cancelables) {
				super.onException(e, cancelables);
			}

			@Override
			public void onCanceled() {
				super.onCanceled();
			}

			@Override
			public void onSuccess(List<DBParamFeedAdd> list, ICancelable... cancelables) {
				super.onSuccess(list, cancelables);
				// A null list leaves the current rows untouched; any non-null list, even an empty
				// one, replaces them.
				if (list != null) {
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
		case R.id.btn_option:
			// The confirm dialog is shown only when there is something to clear; otherwise a toast
			// says there are no drafts.
			if (mAdapter.getCount() > 0) {
                listDialog.show();
			} else {
				Toast.makeText(mContext, getResources().getString(R.string.no_clear_drafts), Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			// 取消删除
			mAdapter.cancelRemove();
			mAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent,
			View view, int position, long id) {
		// Long-click positions are shifted down by one to match adapter indexes, the same as in
		// onItemClick.
		mAdapter.reverseFlag(position - 1);
		return true;
	}

	private void isShowDialog(boolean flag) {
		if (dialog == null) {
			dialog = new LoadingDialog(mContext,getString(R.string.deletion),false);
		}

		// Showing or dismissing is skipped while the activity is finishing, so its window is not
		// touched then.
		if (!this.isFinishing()) {
			if (flag) {
				dialog.show();
			} else {
				dialog.dismiss();
			}
		}
	}

	// 单条删除
	@Override
	public void delItem(int position) {
		isShowDialog(true);
		// Here position is already an adapter index from the adapter's callback, so no offset is
		// subtracted.
		DBParamFeedAdd param = (DBParamFeedAdd) mAdapter.getItem(position);
		// 删除条数据
		taskDraftRemove(param._id, false,position);
	}

	/**
	 * 删除数据
	 *
	 */
	private void taskDraftRemove(Integer id, final boolean allFlag, final int position) {
		// 实例化sdk接口
		DraftsApi draftApi = DraftsApi.getInstance();
		DBParamFeedAdd paramAdd = new DBParamFeedAdd();
		paramAdd._uid = Users.getUserid(mContext);
		// For delete-all only _uid is set, so the removal request is keyed by the user alone.
		if (!allFlag) {
			paramAdd._id = id;
		}
		Log.d("DEBUG", "delete:" + paramAdd);
        draftApi.remove(DBParamFeedAdd.class, paramAdd, new IDBCallback.SimpleDBCallback<Void>() {
			@Override
			public void onException(Exception e, ICancelable... cancelables) {
				super.onException(e, cancelables);
				isShowDialog(false);
			}

			@Override
			public void onSuccess(Void result, ICancelable... cancelables) {
				super.onSuccess(result, cancelables);
				isShowDialog(false);
				// 全删或者删除单条
				if (allFlag) {
					mAdapter.removeAll();
				} else {
					// Removes by the index captured when the delete started; the rows are not
					// reloaded from storage.
					mAdapter.removeItem(position);
				}
				mAdapter.notifyDataSetChanged();
				// Lets other screens listening for this action refresh their draft data.
				Intent i=new Intent("refresh_draftbox");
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
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		DBParamFeedAdd param = (DBParamFeedAdd) mAdapter
				.getItem(position - 1);
		if (param != null) {
			IndexApplication.INSTANCE.putData("Draftdata", param);
			// from_type "3" opens the record screen and any other value opens the feed editor;
			// both are started with the flag true.
			if(param.from_type.equals("3")){
				ShowRecordActivity.actionLaunch(mContext, param.from_type, param.from_id,true);
			}else{
				FeedSendActivity.actionLaunch(mContext, param.from_type, param.from_id,true);
			}
		}
		// The activity finishes even when no draft was found at that position.
		finish();
	}
}
