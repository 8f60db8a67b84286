/*
 * Shows a friend-finding screen whose behaviour depends on the fromFlag extra: modes 0 and 1
 * search users by nickname or id through UserApi, while mode 2 lists friend suggestions from
 * FindApi with an empty-state footer. A search starts from the search button, the keyboard's
 * search action or a pull-to-refresh, and all three reset to page 1 through onSeachClick; reaching
 * the list footer fetches the next page. Both request paths share the list, the page counter and
 * the ExpandListView, replace or append rows, and switch footer load-more on or off from the
 * returned page totals. Tapping a row opens DetailsInfoActivity, and the mode 2 adapter's join
 * callback opens FriendValidateInfoActivtiy.
 */
package com.briveno.qiekenao.ui.friends;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.adapter.AddBosomFriendAdapter;
import com.briveno.qiekenao.adapter.AddFriendsAdapter;
import com.briveno.qiekenao.ui.BaseFlingBackActivity;
import com.briveno.qiekenao.ui.info.DetailsInfoActivity;
import com.briveno.qiekenao.ui.info.FriendValidateInfoActivtiy;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qiekenao.ui.widget.ListPopWindow;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qknbasic.api.FindApi;
import com.briveno.qknbasic.api.UserApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qknbasic.api.entity.User;

import common.http.entry.Result;

import java.util.ArrayList;
import java.util.List;

public class AddFriendsActivity extends BaseFlingBackActivity implements
		View.OnClickListener, AddBosomFriendAdapter.IUserJoinListener {
	
	private static final String TAG = AddFriendsActivity.class
			.getSimpleName();

	/**
	 * Read once in initView: 0 searches by nickname, 1 by user id, 2 loads the FindApi friend
	 * list; any value other than 0 or 1 also leaves out the search header.
	 */
	private int fromFlag;

	private Button btnBack;
	private Button btnSearch;
	private ImageView ivClear;
	private EditText etSearch;
	private TextView tvTitle;

	private ExpandListView mListView;
	/**
	 * Last page requested, starting at 1; it is bumped before each load-more request and rolled
	 * back if that request fails.
	 */
	private int page = 1;

	/**
	 * Sent to UserApi.search as text: 1 in mode 0 and 0 in mode 1; other modes leave it at 0.
	 */
	private int seachType;

	/**
	 * Backing rows for whichever adapter is active; both request paths change it in place and then
	 * notify that adapter.
	 */
	private List<User> list;
	private AddFriendsAdapter adapter;

	SwipeRefreshLayout mPullToRefreshLayout;
	/**
	 * @描述 扩展弹出框
	 */
	ListPopWindow pop;
	private Button btnOption;

	/**
	 * Trimmed text of the last search, reused by load-more so later pages keep the same query even
	 * if the field has changed since.
	 */
	private String searchKey="";
	
	/**
	 * Empty-state footer, created only when fromFlag is neither 0 nor 1.
	 */
	private LinearLayout llNoMessage;

	private AddBosomFriendAdapter bosomAdapter;
	
	/**
	 * Id of the user last passed to the validation screen from JoinItem.
	 */
	private String userId;
	
	/**
	 * The context must be an Activity because of the unchecked cast; the screen is started for a
	 * result with request code 0.
	 */
	public static void actionLaunch(Context context,int fromFlag){
		Intent i = new Intent(context, AddFriendsActivity.class);
		i.putExtra("fromFlag", fromFlag);
		((Activity) context).startActivityForResult(i,0);
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_add_friends);
		initView();
	}

	public void initView() {
		fromFlag = getIntent().getIntExtra("fromFlag", 0);

		btnBack = (Button) findViewById(R.id.btn_back);
		btnOption = (Button) findViewById(R.id.btn_option);
		btnOption.setVisibility(View.INVISIBLE);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getResources().getString(R.string.add_friend));
		// Inflated with no parent and attached as a list header only in modes 0 and 1, so in other
		// modes the search field never appears on screen.
		View headView = getLayoutInflater().inflate(
				R.layout.layout_search_view, null);
		etSearch = (EditText) headView.findViewById(R.id.et_search);
		btnSearch = (Button) headView.findViewById(R.id.btn_search);
		ivClear = (ImageView) headView.findViewById(R.id.iv_clear);
		ivClear.setVisibility(View.VISIBLE);

		mListView = (ExpandListView) findViewById(R.id.mListView);
		if (fromFlag==0||fromFlag==1){
			mListView.addHeaderView(headView);
		}else{
			llNoMessage = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_chat_no_message, null);
			TextView tvNoMessage = (TextView)llNoMessage.findViewById(R.id.tv_no_message);
			tvNoMessage.setText(getString(R.string.follow_tofindfriend));
			Drawable drawable = getResources().getDrawable(R.drawable.v2_has_no_dynamic);
			// setCompoundDrawables draws nothing without bounds, so the icon gets a fixed 104 by
			// 104 pixel box.
			drawable.setBounds(0, 0, 104, 104);
			tvNoMessage.setCompoundDrawables(null, drawable, null, null);  
		}
		// Load-more starts off and is only switched on after a response reports more pages.
		mListView.setonRefreshListener(refreshListener, false, false);
		mPullToRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.ptr_layout);
		mPullToRefreshLayout.setOnRefreshListener(onRefreshHeadListener);
		mPullToRefreshLayout.setColorScheme(R.color.Pull_Purple, R.color.Pull_Blue,R.color.Pull_Green,R. color.Pull_Yellow);

		if (fromFlag == 0) {
			seachType = 1;
			etSearch.setHint(getResources().getString(
					R.string.hint_seach_usernickname));
		} else if (fromFlag==1) {
			seachType = 0;
			etSearch.setHint(getResources().getString(
					R.string.hint_seach_userid));
		} else{
			etSearch.setHint(getResources().getString(
					R.string.hint_seach_gameplayer));
		}

		list = new ArrayList<User>();
		// Mode 2 loads its first page with an empty keyword at once and shows the spinner; modes 0
		// and 1 wait for the user to search.
		if (fromFlag==2) {
			bosomAdapter = new AddBosomFriendAdapter(mContext,this, list);
			mListView.setAdapter(bosomAdapter);
			mPullToRefreshLayout.setRefreshing(true);
			taskBosomFriend(1,"");
		}else{
			adapter = new AddFriendsAdapter(mContext, list);
			mListView.setAdapter(adapter);
		}


		btnBack.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		ivClear.setOnClickListener(this);

		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (EditorInfo.IME_ACTION_SEARCH == actionId) {
					DeviceUtil.closeKeyboard(mContext, etSearch.getWindowToken());
					onSeachClick();
				}
				// Returning false leaves the event unconsumed, so the editor's default handling
				// still runs after the search.
				return false;
			}
		});

	}

	/**
	 * Adds llNoMessage only while fewer than two footers exist and removes it only when exactly
	 * two do, so repeated calls don't stack it; the divider turns transparent while it shows. Only
	 * the mode 2 path calls this, and that is the only mode where llNoMessage exists.
	 */
	private void showNoMessageView(boolean b){
		if(b){
			mListView.setDivider(mContext.getResources().getDrawable(R.drawable.divider_transparent_line));
			if(mListView.getFooterViewsCount()<2)
				mListView.addFooterView(llNoMessage);
		}else{
			mListView.setDivider(mContext.getResources().getDrawable(R.drawable.divider_gray_line));
			if(mListView.getFooterViewsCount()==2)
				mListView.removeFooterView(llNoMessage);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			DeviceUtil.closeKeyboard(mContext, etSearch.getWindowToken());
			finish();
			break;
		case R.id.iv_clear:
			etSearch.setText("");
			break;
		case R.id.btn_search:
			DeviceUtil.closeKeyboard(mContext, etSearch.getWindowToken());
			onSeachClick();
			break;
		}
	}

	/**
	 * Pull-to-refresh reruns the current query from page 1.
	 */
	private SwipeRefreshLayout.OnRefreshListener onRefreshHeadListener = new SwipeRefreshLayout.OnRefreshListener(){
		@Override
		public void onRefresh() {
			page=1;
			onSeachClick();
		}
	};
	
	/**
	 * 搜索事件 
	 */
	private void onSeachClick() {
		// Every new search restarts at page 1, so the success handlers replace the rows instead of
		// appending.
		page = 1;
		searchKey = etSearch.getText().toString().trim();
		if(fromFlag == 2){
			taskBosomFriend(page,searchKey);
		}else{
			// Modes 0 and 1 refuse an empty query; the spinner is stopped here because a
			// pull-to-refresh may have started it.
			if (TextUtils.isEmpty(searchKey)) {
				mPullToRefreshLayout.setRefreshing(false);
				Toast.makeText(mContext, getResources().getString(R.string.tip_input_content), Toast.LENGTH_SHORT).show();
			} else {
				teskSearchUser(page, searchKey);
			}
		}
	}


	/**
	 * 网络请求，获取相应的好友数据
	 * @param page
	 * @param key
	 */
	private void teskSearchUser(final int page, String key) {
		// page is final so each callback works with the page it asked for, not the field, which
		// may have moved on since.
		mPullToRefreshLayout.setRefreshing(true);
		UserApi.getInstance(mContext).search(page + "", key, seachType + "",
				new ResultCallback<Page<User>>() {

					@Override
					public void onEntitySuccess(Result<Page<User>> entity) {
						mPullToRefreshLayout.setRefreshing(false);
						refreshHeadFootView(page);
						if (entity.data.list != null && entity.data.list.size() > 0) {
							// A single hit on page 1 opens that user's details directly and leaves
							// the list as it was.
							if(entity.data.list.size()==1 && page==1){
								// 查询以后直接进入该用户的详细信息
								DetailsInfoActivity.actionLaunch(mContext, entity.data.list.get(0), "1");
							}else{
								// Page 1 replaces the rows and scrolls to the top; later pages
								// append, e.g. 20 rows from page 1 plus 20 from page 2 gives 40.
								if(page==1)
								list.clear();
								list.addAll(entity.data.list);
								adapter.notifyDataSetChanged();
								if(page==1){
									mListView.setSelection(0);
								}
							}
							// Load-more stays on only while the returned page is below page_total,
							// e.g. page 1 of 3 passes true and page 3 of 3 passes false.
							if(entity.data.page >= entity.data.page_total){
								mListView.setonRefreshListener(refreshListener, false, false);
							}else{
								mListView.setonRefreshListener(refreshListener, false, true);
							}
						} else {
							// An empty result leaves the current rows and the load-more setting
							// untouched.
							MessageToast.showToast(getString(R.string.no_find_friend), Toast.LENGTH_SHORT);
						}
					}
					
					@Override
					public void onEntityError(Result<Page<User>> err) {
						mPullToRefreshLayout.setRefreshing(false);
						refreshHeadFootView(page);
						// A failed load-more rolls the counter back so the next footer load asks
						// for the same page again, e.g. a failed page 3 leaves page at 2 and the
						// retry requests 3; the equality check keeps a newer reset, such as a
						// pull-to-refresh back to 1, from being undone.
						if(page>1 && AddFriendsActivity.this.page==page) AddFriendsActivity.this.page--;
						// An error response empties the rows and installs a fresh adapter on the
						// emptied list, even when a later page failed.
						list.clear();
						adapter = new AddFriendsAdapter(mContext, list);
						mListView.setAdapter(adapter);
						Toast.makeText(mContext, ""+err.error_msg,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onException(Result<Page<User>> e) {
						mPullToRefreshLayout.setRefreshing(false);
						refreshHeadFootView(page);
						// A network exception rolls the page back the same way but keeps the rows
						// already shown.
						if(page>1 && AddFriendsActivity.this.page==page) AddFriendsActivity.this.page--;
						Toast.makeText(mContext,getResources().getString(R.string.network_error),
							Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	
	/**
	 * Called from every callback: it stops the spinner and tells the list footer its load finished
	 * only for pages past the first, since footer loads always request page 2 or later.
	 */
	private void refreshHeadFootView(int page){
		mPullToRefreshLayout.setRefreshing(false);
		if(page>1) 
			mListView.onRefreshFootComplete();
	}
	

	private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {
		@Override
		public void onScrollListener(int firstitem, int visibleitem, int totalitem) {
		}

		@Override
		public void onItemClickListener(View v, int position) {
			// List positions count header rows, so the search header in modes 0 and 1 shifts them
			// by one; positions that map outside list, such as header taps, are ignored.
			position = position - mListView.getHeaderViewsCount();
			User user = null;
			if(position >= 0 && list.size() > position)
				user = list.get(position);
			if (user != null) {
				// 查询以后直接进入该用户的详细信息
				DetailsInfoActivity.actionLaunch(mContext, user, "1");
			}
		}

		@Override
		public void onHeadRefresh() {
		}

		@Override
		public void onFootRefresh() {
			// The counter is incremented before the call so the request asks for the next page; a
			// failure decrements it again.
			if(fromFlag == 2){	
				taskBosomFriend(++page, searchKey);
			}else{
				teskSearchUser(++page, searchKey);
			}
		}
	};

	
	/**
	 * bosom friend
	 * @param page
	 * @param keywords
	 */
	private void taskBosomFriend(final int page,String keywords) {
		// Unlike teskSearchUser this never turns the spinner on itself; initView and
		// pull-to-refresh already have it running, and refreshHeadFootView turns it off.
		FindApi.getInstance(mContext).friend(page+"", keywords, new ResultCallback<Page<User>>() {

				@Override
				public void onEntitySuccess(Result<Page<User>> entity) {
					refreshHeadFootView(page);
    	    		if (entity.data.list != null && entity.data.list.size() > 0) {
						if(entity.data.list.size()==1 && page==1){
							// 查询以后直接进入该用户的详细信息
							DetailsInfoActivity.actionLaunch(mContext, entity.data.list.get(0), "1");
						}else{
							if(page==1)
							list.clear();
							list.addAll(entity.data.list);
							bosomAdapter.notifyDataSetChanged();
							if(page==1){
								mListView.setSelection(0);
							}
						}
						if(entity.data.page >= entity.data.page_total){
							mListView.setonRefreshListener(refreshListener, false, false);
						}else{
							mListView.setonRefreshListener(refreshListener, false, true);
						}
                        // A non-empty page hides the empty-state footer; an empty result shows it
                        // and leaves the rows as they were.
                        showNoMessageView(false);
					}else{
                        showNoMessageView(true);
                    }

				}
				
				@Override
				public void onEntityError(Result<Page<User>> err) {
					refreshHeadFootView(page);
					if(page>1 && AddFriendsActivity.this.page==page) AddFriendsActivity.this.page--;
					list.clear();
					// As in the search path, an error empties the list and rebuilds the adapter,
					// passing this activity again as the join listener.
					bosomAdapter = new AddBosomFriendAdapter(mContext, AddFriendsActivity.this,list);
					mListView.setAdapter(bosomAdapter);
					Toast.makeText(mContext, ""+err.error_msg,
							Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onException(Result<Page<User>> e) {
					refreshHeadFootView(page);
					if(page>1 && AddFriendsActivity.this.page==page) AddFriendsActivity.this.page--;
					Toast.makeText(mContext,getResources().getString(R.string.network_error),
						Toast.LENGTH_SHORT).show();
				}
			});
	
	}

	/**
	 * Stores the id and opens the validation screen for that user.
	 */
	private void setTitleView(User user) {
		userId = user.userid;
		FriendValidateInfoActivtiy.actionLaunch(mContext, userId);
	}

	@Override
	public void JoinItem(int position) {
		// position indexes list with no header offset, which matches mode 2, where no header is
		// added.
		User user = list.get(position);
		setTitleView(user);
	}

}
