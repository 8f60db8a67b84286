/*
 * Shows recommended circles in a paged pull-to-refresh list and opens a circle's manager screen on
 * tap. The page field drives loading: startup and pull-down load page 1, pull-up loads the next
 * page, and a REFRESH_RECOMMEND_CIRCLE broadcast reloads page 1. The receiver is registered in
 * initLayout and removed in onDestroy. Each response merges into mTribeList, and refreshList
 * rebuilds the adapter from it.
 */
package com.briveno.qiekenao.activity.tribe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.adapter.RecommendTribeAdapter;
import com.briveno.qiekenao.util.Messager;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qknbasic.api.CircleApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Circle;
import com.briveno.qknbasic.api.entity.Page;

import common.http.entry.Result;

import java.util.ArrayList;
import java.util.List;
import com.briveno.qiekenao.ui.common.tribe.TribeManagerActivity;

public class RecommendTribeActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private TextView tvTitle;
	private Button btnBack;
	private Button btnOption;
	// 数据列表
	private ExpandListView mMyTribeList;
	private RecommendTribeAdapter myTribeListAdapter;
	/**
	 * 1-based number of the last requested page; onException steps it back after a failed
	 * load-more.
	 */
	private int page = 1;
	private final int pagesize = 25;
	private List<Circle> mTribeList;
	public final static String REFRESH_RECOMMEND_CIRCLE = "refresh_recommend_circle";
	private RefreshUI refreshUi = null;

	public static void actionLaunch(Context context) {
		Intent i = new Intent(context, RecommendTribeActivity.class);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_recommend_tribe_view);
		initLayout();

	}

	// 初始化布局
	private void initLayout() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getString(R.string.recommend_circle_title));
		btnOption = (Button) findViewById(R.id.btn_option);
		btnOption.setVisibility(View.GONE);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		mMyTribeList = (ExpandListView) findViewById(R.id.mListView);
		mTribeList = new ArrayList<Circle>();
		myTribeListAdapter = new RecommendTribeAdapter(mContext);
		mMyTribeList.setAdapter(myTribeListAdapter);
		// Head and foot refresh both start enabled; each successful response sets the foot flag
		// again from page_total.
		mMyTribeList.setonRefreshListener(refreshListener, true, true);
		refreshUi = new RefreshUI();
		// 注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction(REFRESH_RECOMMEND_CIRCLE);
		registerReceiver(refreshUi, filter);

		isShowDialog(true);
		taskGetCircleList(page);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (refreshUi != null) {
			unregisterReceiver(refreshUi);
		}
	}

	private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {
		@Override
		public void onScrollListener(int firstitem, int visibleitem,
				int totalitem) {

		}

		@Override
		public void onItemClickListener(View v, int position) {
			if (mTribeList != null && mTribeList.size() > 0) {
				// List positions are offset by one from mTribeList, so position 1 opens the first
				// circle; positions past the end are ignored.
				if ((position - 1) < mTribeList.size()) {
					Circle circle = mTribeList.get(position - 1);
					TribeManagerActivity.actionLaunch(RecommendTribeActivity.this, circle, TribeManagerActivity.REQUESTCODE_PUBLIC_TRIBE);
				}
			}
		
		}

		@Override
		public void onHeadRefresh() {
			page = 1;
			taskGetCircleList(page);
		}

		@Override
		public void onFootRefresh() {
			page++;
			taskGetCircleList(page);
		}
	};

	/* 获取圈子信息 */
	public void taskGetCircleList(int page) {
		// The page parameter shadows the field, so the callbacks compare against the page that was
		// requested, not the field's current value.
		CircleApi.getInstance(mContext).recommend(page, 10,
				new ResultCallback<Page<Circle>>() {
					@Override
					public void onEntityError(Result<Page<Circle>> entity) {
						isShowDialog(false);
						mMyTribeList.onRefreshHeadComplete();
						mMyTribeList.onRefreshFootComplete();
					}

					@Override
					public void onEntitySuccess(Result<Page<Circle>> entity) {
						isShowDialog(false);
						mMyTribeList.onRefreshHeadComplete();
						mMyTribeList.onRefreshFootComplete();
						// Load-more stays enabled only when the server reports pages beyond
						// this one.
						if (entity.data.page_total > page) {
							mMyTribeList.setonRefreshListener(refreshListener,
									true, true);
						} else {
							mMyTribeList.setonRefreshListener(refreshListener,
									true, false);
						}

						// Page 1 replaces the list and later pages append to it; an empty page 1
						// also clears the list and shows a no-data toast.
						if (entity.data.total > 0) {
							if (page == 1) {
								mTribeList.clear();
							}
							mTribeList.addAll(entity.data.list);
							refreshList();
						} else {
							if (page == 1) {
								mTribeList.clear();
								Messager.showToast(
										RecommendTribeActivity.this,
										getString(R.string.recommend_tribe_no_data),
										Toast.LENGTH_SHORT);
							}
							refreshList();
						}
					}

					@Override
					public void onException(Result<Page<Circle>> e) {
						isShowDialog(false);
						// Undoes the increment from onFootRefresh so the next pull-up retries the
						// same page; a failure on page 1 leaves the field as it is.
						if (page > 1) {
							RecommendTribeActivity.this.page = page - 1;
						}
						mMyTribeList.onRefreshHeadComplete();
						mMyTribeList.onRefreshFootComplete();
						Toast.makeText(
								mContext,
								mContext.getResources().getString(
										R.string.network_error),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:// 返回
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 刷新数据列表
	 */
	public void refreshList() {
		// Builds a new adapter from the whole mTribeList on the UI thread each time, so the rows
		// always match the accumulated list.
		runOnUiThread(new Runnable() {
			public void run() {
				myTribeListAdapter = new RecommendTribeAdapter(mContext);
				myTribeListAdapter.addAll(mTribeList);
				mMyTribeList.setAdapter(myTribeListAdapter);
			}
		});

	}

	/**
	 * Handles only REFRESH_RECOMMEND_CIRCLE; a matching broadcast resets the field to page 1 and
	 * reloads.
	 */
	class RefreshUI extends BroadcastReceiver {

		@Override
		public void onReceive(Context paramContext, Intent paramIntent) {
			if (paramIntent.getAction().equals(REFRESH_RECOMMEND_CIRCLE)) {
				page = 1;
				taskGetCircleList(page);
			}

		}

	}

}
