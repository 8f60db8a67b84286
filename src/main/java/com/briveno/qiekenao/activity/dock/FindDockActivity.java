/*
 * Searches for docks by keyword and browses them in a paged list, keeping two lists: mDockList for
 * browsing with an empty query and mDockListTemp for an entered search, with isSearchList choosing
 * which one the adapter, clicks and replies use. Every load goes through taskSearchDock, whose
 * reply clears or appends a page, leaves out users whose friend_flag is "1", and turns footer
 * loading on or off from page versus page_total. isLoading and page are shared by the search
 * button, the IME search action and the pull refreshes, so only one request runs at a time and
 * failed later pages roll the counter back. Clearing the text returns to the browse list at its
 * saved page.
 */
package com.briveno.qiekenao.activity.dock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.info.DockDetailInfoActivity;
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.adapter.FindGameDockListAdapter;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.util.Messager;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qknbasic.api.PublicApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qknbasic.api.entity.User;

import common.http.entry.Result;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class FindDockActivity extends BaseFragmentActivity implements
		ExpandListView.OnRefreshListener,View.OnClickListener {

	public static final String REFRESH_FIND_DOCK = "refresh_find_dock";
	private ExpandListView mListView;
	private FindGameDockListAdapter mAdapter;
	/**
	 * Set before a request from the search action or a refresh and cleared on each reply path, so
	 * overlapping loads are refused while one is in flight.
	 */
	private boolean isLoading = false;
	private int pageSize = 20;
	/**
	 * Last page requested; onFootRefresh raises it before asking, and the failure callbacks lower
	 * it again.
	 */
	private int page = 1;
	public AutoCompleteTextView etSearch;
	private Button btnSearch;
	private Button btnBack;
	private ImageView ivClear;
	private TextView tvTitle;
	private List<User> mDockList;
	private List<User> mDockListTemp;
	/**
	 * True while the list shows search results. It chooses the list used by item clicks and by
	 * replies to requests made in this mode.
	 */
	private boolean isSearchList;
	private String mSearch;
	/**
	 * Browse-mode paging recorded from the last browse reply, so clearing the search text can
	 * restore page and footer state for mDockList.
	 */
	private int mFindGameSavedPage = 1;
	private int mFindGametotalPage = 1;
	
	
	public static void actionLaunch(Context context) {
		// The context must be an Activity, since the cast throws otherwise; request code 0 lets
		// onActivityResult here receive results from screens started with this intent.
		Intent intent = new Intent(context, FindDockActivity.class);
		((Activity)context).startActivityForResult(intent,0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dock_search_view);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		etSearch = (AutoCompleteTextView) findViewById(R.id.et_search);
		etSearch.setText(mSearch);
		btnSearch = (Button) findViewById(R.id.btn_search);
		ivClear = (ImageView) findViewById(R.id.iv_clear);
		mListView = (ExpandListView) findViewById(R.id.mListView);
		btnBack = (Button) findViewById(R.id.btn_back);
		
		Button btnOption = (Button) findViewById(R.id.btn_option);
		btnOption.setVisibility(View.GONE);
		
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(R.string.seach_game_dock);

		mDockList = new ArrayList<User>();
		mDockListTemp = new ArrayList<User>();
		mAdapter = new FindGameDockListAdapter(mContext,mDockList);
		mListView.setAdapter(mAdapter);
		// Both flags start true; later replies set the third to false once the page reached equals
		// or passes page_total.
		mListView.setonRefreshListener(this, true, true);
		ivClear.setVisibility(View.VISIBLE);
		
		btnSearch.setOnClickListener(this);
		ivClear.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only switching back out of search mode does work here. Typing, or clearing while
				// browsing, changes nothing.
				if (TextUtils.isEmpty(s) && isSearchList) {
					isSearchList = false;
					page = mFindGameSavedPage;
					// A search on page 1 swaps in an adapter over mDockListTemp, so the browse
					// list needs its own adapter again.
					mAdapter = new FindGameDockListAdapter(mContext,mDockList);
					mListView.setAdapter(mAdapter);
					// Example: browsing saved page 3 of 3 disables footer loading; page 2 of 3
					// keeps it on, and the next footer asks for page 3.
					if (mFindGameSavedPage >= mFindGametotalPage) {
						mListView.setonRefreshListener(FindDockActivity.this, true, false);
					} else {
						mListView.setonRefreshListener(FindDockActivity.this, true, true);
					}
				}
			}
		});
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean isEnterKey = false;
		        // Only the keyboard's search action is consumed; any other action returns false
		        // and keeps its default handling.
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		            DeviceUtil.closeKeyboard(mContext, etSearch.getWindowToken());
		            onSeachClick();
		            isEnterKey = true;
		        }
		        return isEnterKey;
			}
		});
		
		// The first load runs in browse mode, because isSearchList starts false, and asks page 1
		// for whatever text the field holds.
		taskSearchDock(etSearch.getText().toString().trim(), 1);
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden for every click before it is dispatched.
		DeviceUtil.closeKeyboard(mContext, etSearch.getWindowToken());
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		case R.id.iv_clear:
			// Clearing the text fires afterTextChanged, which restores the browse list if results
			// were showing.
			etSearch.setText("");
			break;
		case R.id.btn_search:
			onSeachClick();
			break;
		}
	}
	
	private void onSeachClick() {
		String nickName = etSearch.getText().toString().trim();
		if (TextUtils.isEmpty(nickName)) {
			Messager.showToast(mContext, mContext.getResources().getString(R.string.tip_input_content), Toast.LENGTH_SHORT);
		} else {
			// The mode switches even when a request is already running; that reply still goes to
			// the list chosen when it started.
			isSearchList = true;
			if (!isLoading) {
				isLoading = true;
				isShowDialog(true);
				page = 1;
				taskSearchDock(nickName, 1);
			}
			// A new search starts from page 1 of unknown length, so footer loading is turned back
			// on.
			mListView.setonRefreshListener(this, true, true);
		}
	}
	
	/**
	 * 搜索圈子
	 * 
	 * @param keys
	 * @param page
	 */
	public void taskSearchDock(String keys, final int page) {
		// The list is chosen by the mode at request time, so a late browse reply never lands in the search list.
		final boolean forSearch = isSearchList;
		PublicApi.getInstance(mContext).search(keys, page + "",
				new ResultCallback<Page<User>>() {

			@Override
			public void onException(Result<Page<User>> e) {
				isLoading = false;
				// A failed footer load asked for page + 1. Example: page 4 fails and the field
				// returns to 3, so the next footer asks for 4 again.
				if (page > 1) {
					FindDockActivity.this.page = page - 1;
				}
				isShowDialog(false);
				mListView.onRefreshHeadComplete();
				mListView.onRefreshFootComplete();
				Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error),
						Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onEntityError(Result<Page<User>> entity) {
				isLoading = false;
				if (page > 1) {
					FindDockActivity.this.page = page - 1;
				}
				isShowDialog(false);
				mListView.onRefreshHeadComplete();
				mListView.onRefreshFootComplete();
				Toast.makeText(mContext, "" + entity.error_msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onEntitySuccess(Result<Page<User>> entity) {
				isShowDialog(false);
				mListView.onRefreshHeadComplete();
				mListView.onRefreshFootComplete();
				if (entity.data.list.size() > 0) {
					
					// On page 1 a search builds a new adapter over mDockListTemp, while browsing
					// refills mDockList under the existing adapter.
					if (page == 1) {
						if (forSearch) {
							mDockListTemp.clear();
							filterList(mDockListTemp, entity);
							mAdapter = new FindGameDockListAdapter(mContext, mDockListTemp);
							mListView.setAdapter(mAdapter);
						} else {
							mDockList.clear();
							filterList(mDockList, entity);
							mAdapter.notifyDataSetChanged();
						}
					} else {
						if (forSearch) {
							filterList(mDockListTemp, entity);
							mAdapter.notifyDataSetChanged();
						} else {
							filterList(mDockList, entity);
							mAdapter.notifyDataSetChanged();
						}
					}
					if (entity.data.page >= entity.data.page_total) {
						mListView.setonRefreshListener(FindDockActivity.this, true, false);
					} else {
						mListView.setonRefreshListener(FindDockActivity.this, true, true);
					}
					isLoading = false;
					// Only browse replies update the saved paging used when leaving search mode.
					if (!forSearch) {
						mFindGameSavedPage = entity.data.page;
						mFindGametotalPage = entity.data.page_total;
					}
				} else {
					isLoading = false;
					Toast.makeText(mContext, mContext.getResources().getString(R.string.not_find_dock),
							Toast.LENGTH_SHORT).show();
					if (page > 1) {
						// A later page with no items leaves the loaded list as it is.
					} else if (forSearch) {
						mDockListTemp.clear();
						mAdapter = new FindGameDockListAdapter(mContext, mDockListTemp);
						mListView.setAdapter(mAdapter);
					} else if (!isSearchList) {
						mDockList.clear();
						mAdapter = new FindGameDockListAdapter(mContext, mDockList);
						mListView.setAdapter(mAdapter);
					}
				}
			}
			
			private void filterList(List<User> mList,  final Result<Page<User>> entity) {
				for (int i = 0; i < entity.data.list.size(); i++) {
					User user = entity.data.list.get(i);
					// Users whose friend_flag is "1" are left out, so a page can add fewer rows
					// than the server returned.
					if (!user.friend_flag.equals("1")) {
						mList.add(user);
					} else {
						continue;
					}
				}
			}

		});
	}

	@Override
	public void onHeadRefresh() {
		if (!isLoading) {
			isLoading = true;
			// Reloads from page 1 with the current trimmed text, so an empty field refreshes the
			// browse list.
			page = 1;
			taskSearchDock(etSearch.getText().toString().trim(), page);
		}
	}

	@Override
	public void onFootRefresh() {
		if (!isLoading) {
			isLoading = true;
			// Pre-increments, so from page 2 this requests page 3.
			taskSearchDock(etSearch.getText().toString().trim(), ++page);
		}
	}

	@Override
	public void onScrollListener(int firstitem, int visibleitem, int totalitem) {

	}

	@Override
	public void onItemClickListener(View v, int position) {
		if (isSearchList) {
			if (mDockListTemp != null && mDockListTemp.size() > 0) {
				// The clicked position is one past the list index, so the first row maps to index
				// 0.
				User dock = mDockListTemp.get(position - 1);
				if (dock != null) {
					DockDetailInfoActivity.actionLaunch(mContext, dock);
				}
			}
		} else {
			if (mDockList != null && mDockList.size() > 0) {
				User dock = mDockList.get(position - 1);
				if (dock != null) {
					DockDetailInfoActivity.actionLaunch(mContext, dock);
				}
			}
		}
	}
	
	/**
	 * Hides the soft keyboard using the search field's window token.
	 */
	public void closeInput() {
		DeviceUtil.closeKeyboard(mContext, etSearch.getWindowToken());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// REFRESH_DOCK from a launched screen reloads page 1 with an empty query. isSearchList
		// decides which list receives it.
		if (resultCode == DockDetailInfoActivity.REFRESH_DOCK) {
			taskSearchDock("", 1);
		}
	}
}
