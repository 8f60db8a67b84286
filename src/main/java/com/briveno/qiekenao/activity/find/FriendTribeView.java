/*
 * Shows a paged, pull-to-refresh list of tribes loaded from FindApi, plus a keyword search list
 * that replaces it while a search is active. Both lists are filled by taskSearchTribe, whose
 * callback writes into whichever adapter isSearchList selects. The page, savedPage and totalPage
 * fields track paging, so clearing the search box can restore the browse list and its
 * footer-loading state. A popup menu sets the seachType sent with each request, and a broadcast
 * receiver hides the keyboard. The fragment also builds a three-title radio-group header for a
 * grouped pager.
 */
package com.briveno.qiekenao.activity.find;

import android.annotation.SuppressLint;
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
import com.briveno.qiekenao.ui.common.tribe.TribeManagerActivity;
import com.briveno.qiekenao.adapter.FriendTribeListAdapter;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qiekenao.ui.widget.GroupFragmentStatePagerAdapter;
import com.briveno.qiekenao.ui.widget.GroupPagerTab;
import com.briveno.qiekenao.ui.widget.ListPopWindow;
import com.briveno.qiekenao.ui.widget.ListPopWindowAdapter;
import com.briveno.qiekenao.ui.widget.LoadingDialog;

import common.api.ResultCallback;
import common.api.impl.FindApi;
import common.api.impl.entity.Circle;
import common.api.impl.entity.Page;
import common.api.impl.entity.Result;
import common.util.ICancelable;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/*****************************************************************************
 * 搜索部落界面
 ******************************************************************************/
@SuppressLint("ResourceAsColor")
public class FriendTribeView extends BaseFragment implements View.OnClickListener,GroupPagerTab.IGroupTabTitleCreator{
	
	private FriendTribeListAdapter adapter;//查询数据集
	private FriendTribeListAdapter adapterTemp;//搜索数据集
	private ExpandListView mListView;
	private boolean mCanceled;//标识是否取消
	private int page = 1;
	private int pageSize = 20;
	public AutoCompleteTextView etSearch;
	private Button btnSearch;
	private LoadingDialog dialog;
	private ImageView ivClear,ivDown;
	private int seachType = 1;//搜索类型，1按部落名，2按创建者，3按游戏
	private boolean isSearchList;//是否搜索列表
	private int savedPage = 1;//刷新界面拉取的列表最大页数
	private int totalPage = 1;//刷新界面拉取的列表总页数
	private ListPopWindow pop = null;//下拉搜索菜单框
    private RefreshUI refreshUi = null;//刷新广播接收器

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
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
    @Override
	public void createGroupTabTitle(final ViewPager pager,
			ViewGroup pagerTitle, GroupFragmentStatePagerAdapter adapter,
			int groupIndex) {
		// Tag key under which the inflated RadioGroup is cached on pagerTitle, so later calls
		// reuse it instead of inflating again.
		int KEY_TEXT_VIEW = 2130972673;
		int GROUP_TAB = R.id.simple_radiogroup_title;
		RadioGroup title = null;
		View textView = (View) pagerTitle.getTag(KEY_TEXT_VIEW);
		// The cached view is reused only if it is the radio-group title; otherwise the container
		// is cleared and the layout is inflated afresh as its first child.
		if (textView != null && textView.getId() == GROUP_TAB) {
			title = (RadioGroup) textView;
		} else {
			pagerTitle.removeAllViews();
			getContext().getLayoutInflater().inflate(R.layout.simple_radiogroup_title,pagerTitle);
			title = (RadioGroup) pagerTitle.getChildAt(0);
		}
		
		// The three titles map to consecutive pager positions index, index + 1 and index + 2. For
		// example, if getGroupIndex returns 3, the titles switch to pages 3, 4 and 5.
		final int index = adapter.getGroupIndex(groupIndex);
		TextView tvTitle1 = (TextView) title.findViewById(R.id.title_1);
		tvTitle1.setText(adapter.getPageTitle(index));
		tvTitle1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(index, false);
			}
		});
		
		TextView tvTitle2 = (TextView) title.findViewById(R.id.title_2);
		tvTitle2.setText(adapter.getPageTitle(index + 1));
		tvTitle2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(index + 1, false);
				// Only the second and third titles hide the keyboard when tapped; the first only
				// switches the page.
				DeviceUtil.closeKeyboard(mContext,etSearch.getWindowToken());
			}
		});
		
		TextView tvTitle3 = (TextView) title.findViewById(R.id.title_3);
		tvTitle3.setText(adapter.getPageTitle(index + 2));
		tvTitle3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(index + 2, false);
				DeviceUtil.closeKeyboard(mContext,etSearch.getWindowToken());
			}
		});
		
		// The second title is checked on every call, whatever page the pager is currently on.
		title.check(R.id.title_2);
		pagerTitle.setTag(KEY_TEXT_VIEW, title);
	}
	
	/**
	 * The first-generation circles as the current Circle that the list and the tribe screen take.
	 */
	private static List<com.briveno.qknbasic.api.entity.Circle> toCircles(List<Circle> list) {
		// Converts between the two Circle types by serialising to JSON and parsing back, so fields
		// are matched by their JSON names. Gson skips fields that have no match in the target
		// class.
		Gson gson = new Gson();
		return gson.fromJson(gson.toJson(list), new TypeToken<List<com.briveno.qknbasic.api.entity.Circle>>() {
		}.getType());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// isCanceled reports this flag, and each request is given a SimpleCancelable built on this
		// fragment.
		mCanceled = true;
		// The receiver is registered in initView, so this assumes onCreateView has already run.
		mContext.unregisterReceiver(refreshUi);
	}

	@Override
	public boolean isCanceled() {
		return mCanceled;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout fragmentContainer = new FrameLayout(getContext());
		mView = inflater.inflate(R.layout.layout_expand_list, null);
		// Must run before initView, which uses mListView, etSearch and ivClear.
		findViewById();
		initView();
		fragmentContainer.addView(mView);
		return fragmentContainer;
	}
	
	protected void findViewById(){
		mListView = (ExpandListView) mView.findViewById(R.id.mListView);
		etSearch = (AutoCompleteTextView) mView.findViewById(R.id.et_search);
		etSearch.setHint(mContext.getResources().getString(R.string.search_tribe));
		etSearch.setBackgroundResource(R.drawable.edit_bg_2);
		btnSearch = (Button) mView.findViewById(R.id.btn_search);
		ivDown = (ImageView) mView.findViewById(R.id.search_icon);
		ivClear = (ImageView) mView.findViewById(R.id.iv_clear);
		// The footer starts disabled here; initView turns it on before the first load.
		mListView.setonRefreshListener(refreshListener,true,false);
		ivDown.setBackgroundResource(R.drawable.search_down_icon);
		btnSearch.setOnClickListener(this);
		ivDown.setOnClickListener(this);
		ivClear.setOnClickListener(this);
	}
	
	private void initView(){
		ivClear.setVisibility(View.VISIBLE);
		adapter = new FriendTribeListAdapter(mContext);
		mListView.setAdapter(adapter);
		mListView.setonRefreshListener(refreshListener,true,true);
		
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				// Acts only when the box becomes empty while search results are shown. It puts
				// back the browse adapter and its page number. The footer is enabled only if more
				// browse pages remain; for example, with savedPage 2 and totalPage 5, the next
				// foot refresh asks for page 3.
				if(TextUtils.isEmpty(s) && isSearchList){
					isSearchList = false;
					page = savedPage;
					mListView.setAdapter(adapter);
					if(savedPage >= totalPage){
						mListView.setonRefreshListener(refreshListener,true,false);
					}else{
						mListView.setonRefreshListener(refreshListener,true,true);
					}
				}
			}
		});
		
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(EditorInfo.IME_ACTION_SEARCH == actionId){
					onSeachClick();
				}
				// Returning false leaves the editor's default handling of the action in place.
				return false;
			}
		});
		
		refreshUi = new RefreshUI();
        IntentFilter filter = new IntentFilter();
        filter.addAction("TabIndex");
        mContext.registerReceiver(refreshUi,filter);
        // The menu is built up front; onClick builds it again only if pop is null.
        searchDialog();
		// The first load uses an empty key at page 1, so it fills the browse list with the default
		// seachType of 1.
		taskSearchTribe("",1);
	}
	
	private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {

		@Override
		public void onScrollListener(int firstitem,int visibleitem,int totalitem) {
		}

		@Override
		public void onItemClickListener(View v, int position) {
			// The tapped row is looked up in whichever adapter is active. The count check only
			// guards against an empty list.
			if(isSearchList){
				if(adapterTemp.getCount() > 0){
					// The list position is shifted down by one, so position 1 maps to adapter item
					// 0.
					com.briveno.qknbasic.api.entity.Circle circle = adapterTemp.getItem(position-1);
					TribeManagerActivity.actionLaunch(mContext, circle, 1001);
				}
			}else{
				if(adapter.getCount() > 0){
					com.briveno.qknbasic.api.entity.Circle circle = adapter.getItem(position-1);
					TribeManagerActivity.actionLaunch(mContext, circle, 1001);
				}
			}
		}

		@Override
		public void onHeadRefresh() {
			page = 1;
			// Reloads page 1 of the active list. In search mode the trimmed box text is the key;
			// in browse mode the key is empty.
			taskSearchTribe(isSearchList ? etSearch.getText().toString().trim() : "",page);
		}

		@Override
		public void onFootRefresh() {
			// The page number is advanced before the request, and both failure callbacks roll it
			// back.
			taskSearchTribe(isSearchList ? etSearch.getText().toString().trim() : "",++page);
		}
	};

	@Override
	public void onClick(View v) {
		// Every handled click hides the keyboard first.
		DeviceUtil.closeKeyboard(mContext,etSearch.getWindowToken());
		switch(v.getId()){
			case R.id.btn_search:
				onSeachClick();
				break;
				
			case R.id.search_icon:
				if (pop == null){
					 searchDialog();
				}
				pop.showAsDropDown(etSearch);
				break;
				
			case R.id.iv_clear:
				etSearch.setText("");
				break;
		}
	}
	
	//创建pop搜索菜单框
    private void searchDialog(){
    	pop = new ListPopWindow(mContext);
		String[] items = { "部落","游戏","创建者"};
		final ListPopWindowAdapter<String> adapter = new ListPopWindowAdapter<String>(mContext);
    	adapter.addAll(items);
    	pop.setAdapter(adapter);
    	pop.setOnListItemClickListener(
    			new ListPopWindow.IOnListItemClickListener() {  
    		@Override
    		public void onListItemClick(ListPopWindow popWindow, View v,int pos) {
    			popWindow.dismiss();
    			// Menu position and search type are not in the same order: position 0 gives type
    			// 1, position 1 gives type 3, and position 2 gives type 2. The hint text changes
    			// to match.
    			switch(pos){
    				case 0:
    					seachType = 1;
    					etSearch.setHint(mContext.getResources().getString(R.string.search_tribe));
    					break;
    					
    				case 1:
    					seachType = 3;
    					etSearch.setHint(mContext.getResources().getString(R.string.search_game));
    					break;
    					
    				case 2:
    					seachType = 2;
    					etSearch.setHint(mContext.getResources().getString(R.string.search_creator));
    					break;
    			}
    		}
    	});
    }
    
	private void onSeachClick(){
		String searchKey = etSearch.getText().toString().trim();
		// An empty key only shows a toast and leaves the current list and mode unchanged.
		if(TextUtils.isEmpty(searchKey)){
			Toast.makeText(mContext,mContext.getResources().getString(R.string.tip_input_content), Toast.LENGTH_SHORT).show();
			return;
		}else{
			isSearchList = true;
			page = 1;
			// A new adapter is created for each search, so earlier results are dropped, and the
			// loading dialog stays up until a callback dismisses it.
			adapterTemp = new FriendTribeListAdapter(mContext);
			mListView.setAdapter(adapterTemp);
			isShowDialog(true);
			taskSearchTribe(searchKey,1);
		}
	}
	
	private void taskSearchTribe(String keys,final int page) {
		FindApi.ParamFriendCircle param = new FindApi.ParamFriendCircle();
		param.access_token = Users.getAccessToken(mContext);
		param.key = keys;
		param.type = String.valueOf(seachType);
		param.page = String.valueOf(page);
		param.size = String.valueOf(pageSize);
		// Records which list this request was made for, so onEntitySuccess can compare it with the
		// mode when the response arrives.
		final boolean forSearch = isSearchList;
		FindApi.friendCircle(param, 
			new ResultCallback<Result<Page<Circle>>>() {
	            @Override
	            protected void onEntityError(Result<Page<Circle>> entity) {
	                super.onEntityError(entity);
	                // The page is rolled back only if a later request has not already changed it.
	                // For example, if a foot refresh for page 3 fails, page returns to 2 and the
	                // next foot refresh asks for page 3 again.
	                if(page > 1 && FriendTribeView.this.page == page){
	                	FriendTribeView.this.page = page - 1;
	                }
	                isShowDialog(false);
	                mListView.onRefreshHeadComplete();
		    		mListView.onRefreshFootComplete();
	                Toast.makeText(mContext,"" + entity.error_msg, Toast.LENGTH_SHORT).show();
	            }

	            @Override
	            protected void onException(Exception e,ICancelable... cancelables) {
	                super.onException(e, cancelables);
	                if(page > 1 && FriendTribeView.this.page == page){
	                	FriendTribeView.this.page = page - 1;
	                }
	                isShowDialog(false);
	                mListView.onRefreshHeadComplete();
		    		mListView.onRefreshFootComplete();
	                Toast.makeText(mContext,mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
	            }

	            @Override
                protected void onEntitySuccess(Result<Page<Circle>> entity) {
	            	isShowDialog(false);
	            	mListView.onRefreshHeadComplete();
		    		mListView.onRefreshFootComplete();
	            	// The dialog and both refresh indicators are cleared before this check, so
	            	// even a response that is dropped stops the spinners.
	            	if(forSearch != isSearchList){
	            		return;
	            	}
	            	if(entity.data.list != null && entity.data.list.size() >0){
	            		// Page 1 replaces the active adapter's contents and later pages append.
	            		// The active adapter is chosen by isSearchList. A response requested for
	            		// the other list is dropped.
	            		if(page ==1){
	            			if(isSearchList){
		            			adapterTemp.clear();
								adapterTemp.addAll(toCircles(entity.data.list));
								adapterTemp.notifyDataSetChanged();
	            			}else{
	            				adapter.clear();
								adapter.addAll(toCircles(entity.data.list));
								adapter.notifyDataSetChanged();
	            			}
	            		}else{
	            			if(isSearchList){
	            				adapterTemp.addAll(toCircles(entity.data.list));
								adapterTemp.notifyDataSetChanged();
	            			}else{
	            				adapter.addAll(toCircles(entity.data.list));
								adapter.notifyDataSetChanged();
	            			}
	            		}
	            		 // The footer stays enabled only while the returned page is below
	            		 // page_total.
	            		 if(entity.data.page >= entity.data.page_total){
			    				mListView.setonRefreshListener(refreshListener,true,false);
			    			}else{
			    				mListView.setonRefreshListener(refreshListener,true,true);
			    			}
	            		 // Only browse-list responses update these fields, so afterTextChanged
	            		 // restores the browse list's own paging and not that of a search.
	            		 if(!isSearchList){
	            			 savedPage = entity.data.page;
	            			 totalPage = entity.data.page_total;
	            		 }
	                }else{
	                	// An empty result leaves the adapter and footer unchanged. A toast is
	                	// shown only in search mode.
	                	if(isSearchList){
	                		Toast.makeText(mContext,mContext.getResources().getString(R.string.not_find_tribe), Toast.LENGTH_SHORT).show();
	                	}
	                }
	            }
        }, new SimpleCancelable(this));
    }
	
	/**
	 * The dialog is created on first use. Any exception from creating, showing or dismissing it is
	 * printed and otherwise ignored.
	 */
	private void isShowDialog(boolean isAdd){
		try {
			if(dialog == null){
				dialog = new LoadingDialog(mContext,mContext.getResources().getString(R.string.main_loading_tips),false);
			}
			if(isAdd){
				dialog.show();
			}else{
				dialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Registered for the "TabIndex" action, on which it hides the search box's keyboard.
	 */
	class RefreshUI extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("TabIndex")) {
            	DeviceUtil.closeKeyboard(mContext,etSearch.getWindowToken());
            }else if(intent.getAction().equals("TabIndex")){
            	DeviceUtil.closeKeyboard(mContext,etSearch.getWindowToken());
            }
        }
    }
	
	//关闭输入法软件盘
	public void closeInput(){
		// Lets code outside the fragment hide the search box's keyboard.
		DeviceUtil.closeKeyboard(mContext,etSearch.getWindowToken());
	}
}
