/*
 * Searches feeds by keyword and lists the results page by page. actionLaunch passes the starting
 * text; initViews puts it in the search box and runs the first search at once. The search button,
 * the keyboard's search action and pull-down all restart from start_id 0, while the list's foot
 * refresh continues from the id of the last loaded feed. taskSearchFeed requests 20 feeds at a
 * time, and its callback replaces or appends to feedList, which the adapter shares.
 * IDynamicListener is handed to the adapter and the detail screen; it applies their edits to the
 * feed at a given index and pushes the list back to the adapter.
 */
package com.briveno.qiekenao.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.adapter.DynamicAdapter;
import com.briveno.qiekenao.ui.BaseFlingBackActivity;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.util.DynamicListener;
import com.briveno.qknbasic.api.ThreadApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Feed;
import com.briveno.qknbasic.api.entity.Page;

import common.http.entry.Result;
import common.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**查找动态
 *
 */
public class FindDynamicActivity extends BaseFlingBackActivity implements View.OnClickListener {

	public static final int REQUEST_ADD_GAMELABEL = 1000;
	public static final int MENU_SET_MODE = 0;
	private static final String TAG = FindDynamicActivity.class.getSimpleName();
	
	@InjectView(R.id.btn_search)
	Button btnSearch;
	@InjectView(R.id.et_search)
	EditText etSearch;
	@InjectView(R.id.btn_back)
	Button btnBack;
	@InjectView(R.id.btn_option)
	Button btnOption;
	@InjectView(R.id.view_pop_bg)
	View popBg;
	@InjectView(R.id.tv_title)
	TextView tvTitle;
	@InjectView(R.id.ptr_layout)
	SwipeRefreshLayout mPullToRefreshLayout;
	@InjectView(R.id.mListView)
	ExpandListView mListView;
	@InjectView(R.id.iv_clear)
	ImageView ivClear;

	private List<Feed> feedList;
	private DynamicAdapter mAdapter;
	/**
	 * Trimmed keyword of the last submitted search; pull and foot refreshes reuse it, so they
	 * repeat that search rather than the box's current text.
	 */
	private String key;
	private IDynamicListener mIDynamicListener;
	/**
	 * Paging cursor: 0 means a fresh search, otherwise it is the id of the last feed already
	 * shown.
	 */
	private int start_id = 0;
	
	public static void actionLaunch(Context context,String searchText){
		Intent intent = new Intent(context, FindDynamicActivity.class);
		intent.putExtra("text", searchText);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_find_dynamic_view);
		ButterKnife.inject(this);
		initViews();
	}

	@SuppressWarnings("deprecation")
	protected void initViews() {
		popBg.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		popBg.setVisibility(View.INVISIBLE);
		
		feedList = new ArrayList<Feed>();
		
		ivClear.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.find_dynamic_title);
		
		btnOption.setVisibility(View.INVISIBLE);
		
		mPullToRefreshLayout.setColorScheme(R.color.Pull_Purple, R.color.Pull_Blue, R.color.Pull_Green, R.color.Pull_Yellow);
		mPullToRefreshLayout.setOnRefreshListener(onRefreshListener);
		// Both flags start false; a result passes true as the last flag only when its page is
		// below page_total.
		mListView.setonRefreshListener(refreshListener,false,false);
		
		mIDynamicListener = new IDynamicListener();
		mAdapter = new DynamicAdapter(mContext, feedList, mIDynamicListener);
		mListView.setAdapter(mAdapter);
		
		// The launch text seeds the box and the first search; null or blank text gives the input
		// prompt toast instead of a request.
		key = getIntent().getStringExtra("text");
		etSearch.setText(key);
		etSearch.setHint(getResources().getString(R.string.search_dynamic));
		// The button is styled as enabled here because the text watcher is attached only after
		// setText and does not see the initial text.
		btnSearch.setTextColor(getResources().getColor(R.color.white));
		btnSearch.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_blue_selector));
		onSeachClick();
		
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(EditorInfo.IME_ACTION_SEARCH == actionId) {
					onSeachClick();
				}
				// Returning false leaves the action to default handling after the search starts.
				return false;
			}
		});
		
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty box disables and greys the search button; the keyboard's search action
				// still calls onSeachClick, which then shows the prompt.
				if (TextUtils.isEmpty(s)) {
					btnSearch.setEnabled(false);
					btnSearch.setTextColor(getResources().getColor(R.color.SMALL_GRAY));
					btnSearch.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_search_bg_selecter));
				} else {
					btnSearch.setEnabled(true);
					btnSearch.setTextColor(getResources().getColor(R.color.white));
					btnSearch.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_blue_selector));
				}
			}
		});
	}
	
	@Override
	@OnClick({R.id.btn_back, R.id.iv_clear, R.id.btn_search})
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_back:
			DeviceUtil.closeKeyboard(mContext, etSearch.getWindowToken());
			finish();
			break;
		case R.id.iv_clear:
			// Clearing the text fires the watcher, which disables the search button.
			etSearch.setText("");
			break;
		case R.id.btn_search:
			DeviceUtil.closeKeyboard(mContext, etSearch.getWindowToken());
			onSeachClick();
			break;
		default:
			break;
		}
	}
	
	private void onSeachClick() {
		
		key = etSearch.getText().toString().trim();
		// Every submitted search restarts paging, even when the keyword is empty and no request is
		// made.
		start_id = 0;
		if(TextUtils.isEmpty(key)) {
			Toast.makeText(mContext, getResources().getString(R.string.tip_input_content), Toast.LENGTH_SHORT).show();
			etSearch.requestFocus();
		}else {
			mPullToRefreshLayout.setRefreshing(true);
			taskSearchFeed(start_id, key);
		}
	}
	
	/**
	 * The callback captures this start_id: 0 stops the pull spinner and replaces feedList, while
	 * any other value completes the list footer and appends.
	 */
	private void taskSearchFeed(final int start_id, String keywords){
		ThreadApi.getInstance(mContext).getGameDyList("all", -1, -1, "20", keywords, -1, start_id, 0,
				new ResultCallback<Page<Feed>>() {

					@Override
					public void onException(Result<Page<Feed>> e) {
						
						if (start_id == 0) {
							mPullToRefreshLayout.setRefreshing(false);
						} else {
							mListView.onRefreshFootComplete();
						}
						MessageToast.showToast(getResources().getString(R.string.network_error) , Toast.LENGTH_SHORT);
					}

					@Override
					public void onEntitySuccess(Result<Page<Feed>> entity) {
						
						if (start_id == 0) {
							mPullToRefreshLayout.setRefreshing(false);
						} else {
							mListView.onRefreshFootComplete();
						}
						if (entity.data != null && entity.data.list != null
								&& entity.data.list.size() != 0) {
							
							if(start_id == 0) {
								feedList.clear();
							}
							feedList.addAll(entity.data.list);
							mAdapter.setDataList(feedList);
							// Page 3 of page_total 3 passes false as the last flag; page 2 of 3
							// passes true.
							if (entity.data.page >= entity.data.page_total) {
								mListView.setonRefreshListener(refreshListener,false, false);
							} else {
								mListView.setonRefreshListener(refreshListener,false, true);
							}
						} else {
							// With no rows, a fresh search empties the list while a later page
							// keeps the rows loaded so far; either way the last flag is set false.
							MessageToast.showToast(getResources().getString(R.string.no_find_dynamic_lable), Toast.LENGTH_SHORT);
							if(start_id == 0) {
								feedList.clear();
							}
							mAdapter.setDataList(feedList);
							mListView.setonRefreshListener(refreshListener,false, false);
						}
					}

					@Override
					public void onEntityError(Result<Page<Feed>> err) {
						
						if (start_id == 0) {
							mPullToRefreshLayout.setRefreshing(false);
						} else {
							mListView.onRefreshFootComplete();
						}
						MessageToast.showToast(err.error_msg , Toast.LENGTH_SHORT);
					}
				});
	}
	
	private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {

		@Override
		public void onScrollListener(int firstitem, int visibleitem, int totalitem) {}

		@Override
		public void onItemClickListener(View v, int position) {
			Logger.i(TAG, "listview---position--"+position);
			Feed feed = null;
			// 根据headerView个数修正position
			int newPosition = position - (mListView.getHeaderViewsCount() + mListView.getFooterViewsCount()) +1;
			if(feedList.size() > newPosition) {
				feed = feedList.get(newPosition);
			}
			if (feed != null) {
				// The detail screen gets the index and mIDynamicListener, so its changes are
				// applied back to this list by that index.
				DynamicDetailActivity.actionLaunch(mContext, feed, newPosition, mIDynamicListener);
			}
		}

		@Override
		public void onHeadRefresh() {}

		@Override
		public void onFootRefresh() {
			// Uses the id of the last loaded feed as the cursor, so the request continues after
			// what is already shown.
			start_id = feedList.get(feedList.size() -1).id;
			taskSearchFeed(start_id, key);
		}
	};
	
	private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			start_id = 0;
			taskSearchFeed(start_id, key);
		}
	};
	
	/**
	 * Each callback maps to a setter below that edits feedList at the given index and refreshes
	 * the adapter; indexes must match feedList, because the setters read it directly.
	 */
	class IDynamicListener extends DynamicListener{
		@Override
		public void addGood(int feedPosition) {
			setAddGood(feedPosition);
		}

		@Override
		public void addTop(int feedPosition) {
			setTop(feedPosition, 1);
		}
		@Override
		public void deltop(int feedPosition) {
			setTop(feedPosition, 0);
		}
		@Override
		public void delDy(int feedPosition) {
			setDelDy(feedPosition);
		}

		@Override
		public void addFavorite(int feedPosition) {
			setFavorite(feedPosition, 1);
		}
		@Override
		public void delFavorite(int feedPosition) {
			// Unfavoriting writes -1, not 0, while deltop writes 0.
			setFavorite(feedPosition, -1);
		}

		@Override
		public void addLike(int feedPosition) {
			setLike(feedPosition, 1);
		}
		@Override
		public void delLike(int feedPosition) {
			setLike(feedPosition, -1);
		}

		@Override
		public void browseCount(final int feedPosition) {
			//增加浏览量
			setBrowseCount(feedPosition);
		}

		@Override
		public void feedComSequence(int feedPosition,int order) {
			setFeedComSequence(feedPosition, order);
		}

		@Override
		public void replyCount(int feedPosition) {
			//dynamic回复数增加
			setReplyCount(feedPosition);
		}
		
	}
	
	//设为精华
	private void setAddGood(final int feedPosition) {
		feedList.get(feedPosition).good_flag = 1;
		setAdapterList(feedList);
	}
	
	//置顶
	private void setTop(final int feedPosition, int top_flag) {
		Feed feed = feedList.get(feedPosition);
		feed.top_flag = top_flag;
		setAdapterList(feedList);
	}
	
	//删除动态
	private void setDelDy(final int feedPosition) {
		// Removal shifts later feeds down one index: after removing index 2, the feed that was at
		// 3 is at 2.
		feedList.remove(feedPosition);
		setAdapterList(feedList);
	}
		
	//收藏或取消
	private void setFavorite(final int feedPosition, int favorite_flag) {
		Feed feed = feedList.get(feedPosition);
		feed.favorite_flag = favorite_flag;
		setAdapterList(feedList);
	}
	
	//赞或取消
	private void setLike(final int feedPosition, int like_flag) {
		Feed feed = feedList.get(feedPosition);
		feed.like_flag = like_flag;
		// The flag and likecnt change together: -1 decrements the count, and any other value
		// increments it.
		if(like_flag == -1){
			feed.likecnt--;
		}else {
			feed.likecnt++;
		}
		setAdapterList(feedList);
	}
	
	//浏览数加一
	private void setBrowseCount(int feedPosition) {
		Feed feed = feedList.get(feedPosition);
		feed.viewcnt += 1;
		setAdapterList(feedList);
	}
	
	//回复顺序
	private void setFeedComSequence(int feedPosition, int order) {
		Feed feed = feedList.get(feedPosition);
		feed.order = order;
		setAdapterList(feedList);
	}
	
	//回复数加一
	private void setReplyCount(int feedPosition) {
		Feed feed = feedList.get(feedPosition);
		feed.replycnt += 1;
		setAdapterList(feedList);
	}
	
	/**
	 * Every setter ends here, passing the same feedList instance the adapter already holds.
	 */
	private void setAdapterList(List<Feed> mList) {
		mAdapter.setDataList(mList);
	}
	
}
