/*
 * Shows users found through PublicApi.search, leaving out anyone whose friend_flag is "1", with a
 * search box that switches between a default list and a list of search results. initView registers
 * a broadcast receiver, wires the adapter and listeners, and starts the first default load. Head
 * refresh, foot refresh, the search button, the keyboard search action and the broadcast all reach
 * taskSearchDock, and the isLoading flag lets only one of them start a request at a time. Both
 * lists share one page counter, so the default list's page and total are saved and restored when
 * the search box is cleared. onDestroyView unregisters the receiver and sets the flag that
 * isCanceled reports.
 */
package com.briveno.qiekenao.activity.find;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragment;
import com.briveno.qiekenao.ui.info.DockDetailInfoActivity;
import com.briveno.qiekenao.adapter.FindGameDockListAdapter;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.util.Messager;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qiekenao.ui.widget.GroupFragmentStatePagerAdapter;
import com.briveno.qiekenao.ui.widget.GroupPagerTab;
import com.briveno.qiekenao.ui.widget.LoadingDialog;

import common.api.ResultCallback;
import common.api.impl.PublicApi;
import common.api.impl.entity.Page;
import common.api.impl.entity.Result;
import common.api.impl.entity.User;
import common.util.ICancelable;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class FindGameDockView extends BaseFragment implements
		ExpandListView.OnRefreshListener, View.OnClickListener, GroupPagerTab.IGroupTabTitleCreator {
	private ExpandListView mListView;
	public AutoCompleteTextView etSearch;
	private Button btnSearch;
	private ImageView ivClear;
	private FindGameDockListAdapter mAdapter;
	/**
	 * Default list, loaded with an empty key; search responses never touch it, so it can be shown
	 * again when the search text is cleared.
	 */
	private List<User> mDockList;
	/**
	 * Search results; a page-1 search response clears and refills it, and later pages append to
	 * it.
	 */
	private List<User> mDockListTemp;
	private int pageSize = 20;
	/**
	 * Page last requested for whichever list is shown, starting at 1; a failed request on a later
	 * page moves it back by one.
	 */
	private int page = 1;
	/**
	 * True from a non-empty search press until the box is emptied; it picks which list a response
	 * fills and which list item clicks read.
	 */
	private boolean isSearchList;
	/**
	 * Set by the callers just before a request, and cleared in every callback branch so the next
	 * refresh can start.
	 */
	private boolean isLoading = false;
	private boolean mCanceled;
	// loading
	private LoadingDialog dialog;
	private RefreshUI refreshUi = null;
	public static final String REFRESH_FIND_DOCK = "refresh_find_dock";
	/**
	 * Last page and total reported for the default list; only a non-empty default response updates
	 * them.
	 */
	private int mFindGameSavedPage = 1;
	private int mFindGametotalPage = 1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Activity getContext() {
		return super.getContext();
	}

	@Override
	public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
		return super.getLayoutInflater(savedInstanceState);
	}

	@Override
	public View getView() {
		return super.getView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with no parent and wrapped in a new FrameLayout, which becomes
		// the fragment's root. findViewById must run before initView because initView uses the
		// views it finds.
		FrameLayout mFrame = null;
		mFrame = new FrameLayout(getContext());
		mView = inflater.inflate(R.layout.layout_expand_list, null);
		findViewById();
		initView();
		mFrame.addView(mView);
		return mFrame;
	}

	protected void findViewById() {
		etSearch = (AutoCompleteTextView) mView.findViewById(R.id.et_search);
		etSearch.setHint(mContext.getResources().getString(
				R.string.search_dock));
		btnSearch = (Button) mView.findViewById(R.id.btn_search);
		ivClear = (ImageView) mView.findViewById(R.id.iv_clear);
		mListView = (ExpandListView) mView.findViewById(R.id.mListView);
	}

	/**
	 * Reuses the RadioGroup cached on the title container's tag, or clears the container and
	 * inflates a new one. The three titles open pages groupIndex, +1 and +2; for example,
	 * groupIndex 4 gives pages 4, 5 and 6. Only the first title's click also closes the keyboard,
	 * and the third title is always checked.
	 */
	@Override
	public void createGroupTabTitle(final ViewPager pager,
			ViewGroup pagerTitle, GroupFragmentStatePagerAdapter groupAdapter,
			int position) {
		RadioGroup simpleTitle;
		View viewTag = (View) pagerTitle.getTag(R.id.simple_radiogroup_title);
		if (viewTag == null || viewTag.getId() != R.id.simple_radiogroup_title) {
			pagerTitle.removeAllViews();
			getContext().getLayoutInflater().inflate(
					R.layout.simple_radiogroup_title, pagerTitle);
			simpleTitle = (RadioGroup) pagerTitle.getChildAt(0);
		} else {
			simpleTitle = (RadioGroup) viewTag;
		}
		final int groupIndex = groupAdapter.getGroupIndex(position);
		TextView title = (TextView) simpleTitle.findViewById(R.id.title_1);
		title.setText(groupAdapter.getPageTitle(groupIndex));
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				pager.setCurrentItem(groupIndex, false);
				DeviceUtil.closeKeyboard(mContext,etSearch.getWindowToken());
			}
		});
		title = (TextView) simpleTitle.findViewById(R.id.title_2);
		title.setText(groupAdapter.getPageTitle(groupIndex + 1));
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(groupIndex + 1, false);
			}
		});
		title = (TextView) simpleTitle.findViewById(R.id.title_3);
		title.setText(groupAdapter.getPageTitle(groupIndex + 2));
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(groupIndex + 2, false);
			}
		});
		simpleTitle.check(R.id.title_3);
		pagerTitle.setTag(R.id.simple_radiogroup_title, simpleTitle);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registerReceiver call in initView, so each view creation has a matching
		// unregister.
		mCanceled = true;
		mContext.unregisterReceiver(refreshUi);
	}
	@Override
	public boolean isCanceled() {
		return mCanceled;
	}
	/**
	 * Builds the adapter over mDockList. Across this class, the third setonRefreshListener
	 * argument is false once the last page is reached and true otherwise.
	 */
	private void initView() {
		refreshUi = new RefreshUI();
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction(REFRESH_FIND_DOCK);
		intentfilter.addAction("TabIndex");
		mContext.registerReceiver(refreshUi, intentfilter);
		mDockList = new ArrayList<User>();
		mDockListTemp = new ArrayList<User>();
		mAdapter = new FindGameDockListAdapter(mContext, mDockList);
		mListView.setAdapter(mAdapter);
		mListView.setonRefreshListener(this, true, true);
		ivClear.setVisibility(View.VISIBLE);
		btnSearch.setOnClickListener(this);
		ivClear.setOnClickListener(this);
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// leaving search mode restores the full list and its paging state
				if (TextUtils.isEmpty(arg0) && isSearchList) {
					isSearchList = false;
					// The next foot refresh asks for the saved page plus one.
					page = mFindGameSavedPage;
					mAdapter = new FindGameDockListAdapter(mContext, mDockList);
					mListView.setAdapter(mAdapter);
					// For example, saved page 3 of total 3 turns foot refresh off; page 2 of 3
					// keeps it on.
					if (mFindGameSavedPage>=mFindGametotalPage) {
						mListView.setonRefreshListener(
								FindGameDockView.this, true,
								false);
					} else {
						mListView.setonRefreshListener(
								FindGameDockView.this, true,
								true);
					}					
				}
			}
		});
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				if (EditorInfo.IME_ACTION_SEARCH == arg1) {
					onSeachClick();
				}
				// Returning false lets the editor carry on with its default handling of the
				// action.
				return false;
			}

		});
		// Starts the first default load: empty key, page 1.
		if (!isLoading) {
			isLoading = true;
			taskSearchDock("", 1);
		}
	}

	@Override
	public void onClick(View mView) {
		// The keyboard closes on every click this listener handles, before the switch.
		DeviceUtil.closeKeyboard(mContext,etSearch.getWindowToken());
		switch (mView.getId()) {
		case R.id.btn_search:
			onSeachClick();
			break;
		case R.id.iv_clear:
			// Emptying the text triggers afterTextChanged, which brings back the default list if a
			// search was shown.
			etSearch.setText("");
			break;
		default:
			break;
		}
	}

	private void onSeachClick() {
		// The text is trimmed, so input made only of spaces counts as empty and shows the tip
		// toast.
		String nickName = etSearch.getText().toString().trim();
		if (TextUtils.isEmpty(nickName)) {
			Messager.showToast(mContext, mContext.getResources().getString(
					R.string.tip_input_content), Toast.LENGTH_SHORT);
		} else {
			// Search mode starts only with its request; while another load runs, the press is
			// ignored, as a refresh is.
			if (!isLoading) {
				isSearchList = true;
				isLoading = true;
				isShowDialog(true);
				page = 1;
				taskSearchDock(nickName, page);
			}
			// Runs even when a load was already running and the press was ignored.
			mListView.setonRefreshListener(FindGameDockView.this, true, true);
		}
	}

	/**
	 * Sends the access token, key, page and page size as strings. The page parameter hides the
	 * field, so the callbacks write the field through FindGameDockView.this. The error and
	 * exception paths both clear isLoading, hide the dialog, finish the head and foot refresh, and
	 * show a toast.
	 */
	public void taskSearchDock(String keys, final int page) {
		PublicApi.ParamSearch param = new PublicApi.ParamSearch();
		param.access_token = Users.getAccessToken(mContext);
		param.key = keys;
		param.page = String.valueOf(page);
		param.size = String.valueOf(pageSize);
		PublicApi.search(param, new ResultCallback<Result<Page<User>>>() {
			@Override
			protected void onEntityError(Result<Page<User>> entity) {
				super.onEntityError(entity);
				isLoading = false;
				// For example, a foot refresh raises page from 2 to 3; if that request fails, page
				// goes back to 2, and the next foot refresh asks for 3 again.
				if (page > 1) {
					FindGameDockView.this.page = page - 1;
				}
				isShowDialog(false);
				mListView.onRefreshHeadComplete();
				mListView.onRefreshFootComplete();
				Toast.makeText(mContext, "" + entity.error_msg,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			protected void onException(Exception e, ICancelable... cancelables) {
				super.onException(e, cancelables);
				isLoading = false;
				if (page > 1) {
					FindGameDockView.this.page = page - 1;
				}
				isShowDialog(false);
				mListView.onRefreshHeadComplete();
				mListView.onRefreshFootComplete();
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.network_error), Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			protected void onEntitySuccess(Result<Page<User>> entity) {
				isShowDialog(false);
				mListView.onRefreshHeadComplete();
				mListView.onRefreshFootComplete();
				if (entity.data.list.size() > 0) {
					// A page-1 search gets a new adapter because the adapter on screen may still
					// wrap mDockList; the default list keeps its adapter and only needs
					// notifyDataSetChanged.
					if (page == 1) {
						if (isSearchList) {
							mDockListTemp.clear();
							filterList(mDockListTemp, entity);
							mAdapter = new FindGameDockListAdapter(mContext,
									mDockListTemp);
							mListView.setAdapter(mAdapter);
						} else {
							mDockList.clear();
							filterList(mDockList, entity);
							mAdapter.notifyDataSetChanged();
						}
					} else {
						if (isSearchList) {
							filterList(mDockListTemp, entity);
							mAdapter.notifyDataSetChanged();
						} else {
							filterList(mDockList, entity);
							mAdapter.notifyDataSetChanged();
						}
					}
					// For example, page 2 of page_total 2 turns foot refresh off.
					if (entity.data.page >= entity.data.page_total) {
						mListView.setonRefreshListener(
								FindGameDockView.this, true, false);
					} else {
						mListView
								.setonRefreshListener(FindGameDockView.this, true,
										true);
					}
					isLoading = false;
					// Only the default list saves its paging, so a search cannot overwrite the
					// state that clearing the box restores.
					if (!isSearchList) {
						mFindGameSavedPage = entity.data.page;
						mFindGametotalPage = entity.data.page_total;
					}
				} else if (page > 1) {
					// A later page with no items only ends paging; the loaded list stays.
					isLoading = false;
					mListView.setonRefreshListener(FindGameDockView.this, true, false);
				} else {
					// An empty first page shows the not-found toast and empties the list on screen
					// behind a new adapter.
					isLoading = false;
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.not_find_dock), Toast.LENGTH_SHORT)
							.show();
					if (isSearchList) {
						mDockListTemp.clear();
						mAdapter = new FindGameDockListAdapter(mContext,
								mDockListTemp);
						mListView.setAdapter(mAdapter);
					} else {
						mDockList.clear();
						mAdapter = new FindGameDockListAdapter(mContext,
								mDockList);
						mListView.setAdapter(mAdapter);
					}
				}
			}

			// adds only users who are not already friends
			private void filterList(List<User> mList,
					Result<Page<User>> entity) {
				for (int i = 0; i < entity.data.list.size(); i++) {
					User mUser = entity.data.list.get(i);
					if (!mUser.friend_flag.equals("1")) {
						mList.add(mUser);
					}
				}
			}
		}, new SimpleCancelable(this));
	}

	@Override
	public void onHeadRefresh() {
		// Uses the current box text as the key, and the response fills whichever list isSearchList
		// selects.
		if (!isLoading) {
			isLoading = true;
			page = 1;
			taskSearchDock(etSearch.getText().toString().trim(), page);
		}
	}

	@Override
	public void onFootRefresh() {
		if (!isLoading) {
			isLoading = true;
			// The page is advanced before the request, and a failed request takes it back. The
			// same counter serves both lists: a search starts it at 1, and leaving the search
			// restores the default list's page.
			page++;
			taskSearchDock(etSearch.getText().toString().trim(), page);
		}
	}

	@Override
	public void onScrollListener(int firstitem, int visibleitem, int totalitem) {
	}

	@Override
	public void onItemClickListener(View arv1, int position) {
		if (isSearchList) {
			if (mDockListTemp != null && mDockListTemp.size() > 0) {
				User mUsers = mDockListTemp.get(--position);
				if (mUsers != null) {
					DockDetailInfoActivity.actionLaunch(mContext, new Gson().fromJson(new Gson().toJson(mUsers), com.briveno.qknbasic.api.entity.User.class));
				}
			}
		} else {
			if (mDockList != null && mDockList.size() > 0) {
				User mUsers = mDockList.get(--position);
				if (mUsers != null) {
					DockDetailInfoActivity.actionLaunch(mContext, new Gson().fromJson(new Gson().toJson(mUsers), com.briveno.qknbasic.api.entity.User.class));
				}
			}
		}
	}
	public void closeInput() {
		DeviceUtil.closeKeyboard(mContext,etSearch.getWindowToken());
	}
	// loading
	private void isShowDialog(boolean isShow) {
		// The dialog is created on first use and then reused. Any exception from show or dismiss
		// is printed and swallowed.
		try {
			if (dialog == null) {
				dialog = new LoadingDialog(mContext, mContext.getResources()
						.getString(R.string.main_loading_tips),
  false);
			}
			if (isShow) {
				dialog.show();
			} else {
				dialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Receives only the two actions added in initView, and only while it is registered, between
	 * initView and onDestroyView.
	 */
	class RefreshUI extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			String mAction = intent.getAction();
			// The reload is a head refresh: it reloads whichever list is shown from page 1, unless
			// a load is already running.
			if (mAction.equals(REFRESH_FIND_DOCK)) {
				onHeadRefresh();
			} else if (mAction.equals("TabIndex")) {				
				// The "TabIndex" action only closes this view's keyboard.
				DeviceUtil.closeKeyboard(mContext,etSearch.getWindowToken());
			}
		}
	}
}
