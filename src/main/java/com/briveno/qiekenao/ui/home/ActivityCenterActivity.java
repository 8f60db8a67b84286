/*
 * Shows a paged list of activities for one forum, opened through actionLaunch with a forum id.
 * onCreate binds the views, then initView sets up the pull layout and list and requests page 1;
 * pulling down asks for page 1 again, and the list's foot refresh asks for the page after the last
 * one loaded. taskActitity requests 20 items per page, and its callback merges them into
 * activityList, which the adapter shares, records the loaded page and sets the list's foot flag.
 * Tapping a row opens its url in a web page screen.
 */
package com.briveno.qiekenao.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.adapter.ActivityCenterAdapter;
import com.briveno.qiekenao.ui.BaseFlingBackActivity;
import com.briveno.qiekenao.ui.common.PageWebViewActivity;
import com.briveno.qiekenao.ui.info.BusinessCardActivity;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qknbasic.api.ActivityCenterApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.ActivityCenter;
import com.briveno.qknbasic.api.entity.Page;

import common.http.entry.Result;
import common.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动中心
 */
public class ActivityCenterActivity extends BaseFlingBackActivity {
	public static final String TAG = BusinessCardActivity.class.getSimpleName();
	
	@InjectView(R.id.btn_back)
	Button btnBack;
	@InjectView(R.id.mPullToRefreshLayout)
	SwipeRefreshLayout mPullToRefreshLayout;
	@InjectView(R.id.mListView)
	ExpandListView mListView;
	@InjectView(R.id.tv_title)
	TextView tvTitle;
	@InjectView(R.id.btn_option)
	Button btnOption;
	
	/**
	 * Forum whose activities are listed; read from the intent extra, 0 when the extra is absent.
	 */
	private int forumid;
	private ActivityCenterAdapter mAdapter;
	/**
	 * Last page loaded successfully, starting at 1; reset to 1 on pull-down and otherwise changed
	 * only by the success callback.
	 */
	private int page = 1;
	/**
	 * Created once in initView and shared with the adapter; loads clear and append to this same
	 * list in place.
	 */
	private List<ActivityCenter> activityList;

	public static void actionLaunch(Context context, int forumid) {
		Intent intent = new Intent(context, ActivityCenterActivity.class);
		intent.putExtra("forumid", forumid);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.simple_title_listview);
		ButterKnife.inject(this);
		initView();
	}

	protected void initView() {
		// Must be read before the first request at the end of this method, which sends forumid.
		forumid = getIntent().getIntExtra("forumid", 0);
		activityList = new ArrayList<ActivityCenter>();
		btnBack.setVisibility(View.VISIBLE);
		btnOption.setVisibility(View.INVISIBLE);
		tvTitle.setText(R.string.activity_center);
		mPullToRefreshLayout.setColorScheme(R.color.Pull_Purple, R.color.Pull_Blue, R.color.Pull_Green, R.color.Pull_Yellow);
		mPullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				page = 1;
				taskActitity(page);
			}
		});
		mAdapter = new ActivityCenterAdapter(mContext, activityList);
		mListView.setAdapter(mAdapter);
		mListView.setDividerHeight(10);
		mListView.setDivider(getResources().getDrawable(R.drawable.divider_transparent_line));
		// Both flags start false; the success callback passes true as the last flag only while
		// more pages remain.
		mListView.setonRefreshListener(refreshListener, false, false);
		// Shows the spinner for the first load; refreshHeadFootView turns it off when the request
		// ends with any outcome.
		mPullToRefreshLayout.setRefreshing(true);
		taskActitity(page);
	}
	
	private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {

		@Override
		public void onScrollListener(int firstitem, int visibleitem, int totalitem) {
		}

		@Override
		public void onItemClickListener(View v, int position) {
			Logger.d(TAG, "onItemClick position"+position);
			// Row positions are one higher than list indexes, so position 1 reads activityList
			// index 0.
			ActivityCenter activity = activityList.get(position - 1);
			PageWebViewActivity.actionLaunch(mContext, getString(R.string.news_detail), 4, activity.url);
		}

		@Override
		public void onHeadRefresh() {
		}

		@Override
		public void onFootRefresh() {
			// The next page number is passed to the request and stored only once it succeeds;
			// after page 1, this asks for page 2.
			taskActitity(page + 1);
		}
	};

	/**
	 * The parameter shadows the page field, so each callback works with the page it asked for and
	 * writes it to the field only on success; a failed request for page 3 leaves the field at 2,
	 * so the next foot refresh asks for 3 again.
	 */
	private void taskActitity(final int page) {
		ActivityCenterApi.getInstance(mContext).activityList(forumid, page, 20, 
				new ResultCallback<Page<ActivityCenter>>() {

			@Override
			public void onEntitySuccess(Result<Page<ActivityCenter>> entity) {
				refreshHeadFootView(page);
				ActivityCenterActivity.this.page = page;
				if (entity.data.list != null && entity.data.list.size() > 0) {
					// Page 1 replaces the list and later pages append; an empty reply keeps the
					// current rows and only shows a toast.
					if (page == 1 ) {
						activityList.clear();
					}
					activityList.addAll(entity.data.list);
					mAdapter.setData(activityList);
					// Page 2 of page_total 2 passes false as the last flag; page 1 of 3 passes
					// true.
					if (entity.data.page >= entity.data.page_total) {
						mListView.setonRefreshListener(refreshListener, false, false);
					}else{
						mListView.setonRefreshListener(refreshListener, false, true);
					}
				}else{
					MessageToast.showToast(getString(R.string.no_activity), Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onEntityError(Result<Page<ActivityCenter>> err) {
				refreshHeadFootView(page);
				MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
			}

			/**
			 * 网络异常
			 */
			@Override
			public void onException(Result<Page<ActivityCenter>> e) {
				refreshHeadFootView(page);
				MessageToast.showToast(getString(R.string.network_error), Toast.LENGTH_SHORT);
			}
		});
	}
	
	/**
	 * Called from every callback: the pull spinner always stops, and the list footer is completed
	 * only for requests past page 1.
	 */
	private void refreshHeadFootView(int page){
		mPullToRefreshLayout.setRefreshing(false);
		if (page > 1) {
			mListView.onRefreshFootComplete();
		}
	}
	
	@OnClick({R.id.btn_back})
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}	
}
