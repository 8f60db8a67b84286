/*
 * Lets the user pick one of their own circles and forward an article to it. onNewIntent reads the
 * article id and approval flag from Intent extras. taskGetCircleList fills list with the user's
 * circles. A search filters list locally into listTemp and swaps the adapter, and clearing the
 * search text swaps it back. isSearchList records which list the ListView shows so item clicks
 * index the right one, and picking a circle calls taskFeedToCircle, which closes the screen once
 * the server accepts the forward.
 */
package com.briveno.qiekenao.activity.tribe;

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
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.adapter.ChooseTribeAdapter;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qiekenao.ui.widget.LoadingDialog;
import com.briveno.qiekenao.ui.widget.MessageToast;

import common.api.ResultCallback;
import common.api.impl.CircleApi;
import common.api.impl.PublicApi;
import common.api.impl.entity.Circle;
import common.api.impl.entity.Feed;
import common.api.impl.entity.Page;
import common.api.impl.entity.Result;
import common.util.ICancelable;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName SelectTribeActivity
 * @Description 选择圈子
 * 
 */
public class SelectTribeActivity extends BaseFragmentActivity implements View.OnClickListener{
	
	private TextView tvTitle;
	private Button btnBack, btnSearch;
	private ImageView ivClear;
	private AutoCompleteTextView etSearch;
	private ExpandListView mListView;
	private LoadingDialog dialog;
	
	private ChooseTribeAdapter adapter;
	private List<Circle> list,listTemp;
	/**
	 * True while the adapter shows listTemp; reset to false when the search box is emptied.
	 */
	private boolean isSearchList;
	
	/**
	 * mDockId is sent as the forwarded article_id, and isApprove as the good parameter.
	 */
	private String mDockId,isApprove;
	
	public static void actionLaunch(Context context,String mDockId,String isApprove){
		Intent i = new Intent(context,SelectTribeActivity.class);
		i.putExtra("mDockId", mDockId);
		i.putExtra("isApprove", isApprove);
		context.startActivity(i);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_tribe_list);
		initView();
	}
	
	private void initView(){
		// Called directly so the launching intent's extras are read before any click can use
		// mDockId or isApprove; it also runs for later intents delivered to this instance.
		onNewIntent(getIntent());
		list = new ArrayList<Circle>();
		
		tvTitle = (TextView) findViewById(R.id.tv_title);
		btnBack = (Button) findViewById(R.id.btn_back);
		etSearch = (AutoCompleteTextView) findViewById(R.id.et_search);
		etSearch.setHint(mContext.getResources().getString(R.string.search_tribe));
		btnSearch = (Button) findViewById(R.id.btn_search);
		ivClear = (ImageView) findViewById(R.id.iv_clear);
		mListView = (ExpandListView) findViewById(R.id.mListView);

		tvTitle.setText(getResources().getString(R.string.select_tribe));
		// Full-list mode registers with (true, false); search mode switches the first flag to
		// false, and afterTextChanged restores this setting.
		mListView.setonRefreshListener(refreshListener, true, false);
		adapter = new ChooseTribeAdapter(mContext,list);
		mListView.setAdapter(adapter);
		
		ivClear.setVisibility(View.VISIBLE);
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				// Restores only when the box becomes empty while search results are shown. A new
				// adapter over list is needed because the search installed one over listTemp.
				if(TextUtils.isEmpty(s) && isSearchList){
					isSearchList = false;
					mListView.setonRefreshListener(refreshListener, true, false);
					adapter = new ChooseTribeAdapter(mContext,list);
					mListView.setAdapter(adapter);
				}
			}
		});
			
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Returning false leaves the
				// editor's default handling in place.
				if (EditorInfo.IME_ACTION_SEARCH == actionId) {
					// The soft keyboard's search action runs the same search as the search button.
					onSeachClick();
				}
				return false;
			}
		});
		
		btnBack.setOnClickListener(this);
		ivClear.setOnClickListener(this);
		btnSearch.setOnClickListener(this);

		taskGetCircleList();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mDockId = intent.getStringExtra("mDockId");
		isApprove = intent.getStringExtra("isApprove");
	}
	
	private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {
		
		@Override
		public void onScrollListener(int firstitem, int visibleitem, int totalitem) {
			
		}
		
		@Override
		public void onItemClickListener(View arg1, int position) {
			Circle circle = null;
			if(isSearchList){
				// position-1 maps position 1 to the first circle of whichever list is shown, so
				// isSearchList must match the adapter in place.
				circle = listTemp.get(position-1);
			}else{
				circle = list.get(position-1);
			}
			if(circle != null){
				taskFeedToCircle(mDockId,circle.circleid);
			}
		}
		
		@Override
		public void onHeadRefresh() {
			taskGetCircleList();
		}
		
		@Override
		public void onFootRefresh() {
			
		}
	};

	@Override
	public void onClick(View v) {
		// Hides the keyboard before every button action.
		DeviceUtil.closeKeyboard(mContext,etSearch.getWindowToken());
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_search:
			DeviceUtil.closeKeyboard(mContext,etSearch.getWindowToken());
			onSeachClick();
			break;
		case R.id.iv_clear:
			// Clearing the text fires afterTextChanged, which brings back the full list if search
			// results were showing.
			etSearch.setText("");
			break;
		}
	}

	private void onSeachClick(){
		String nickName = etSearch.getText().toString().trim();
		// Blank or whitespace-only input shows a tip and leaves the current list untouched.
		if(TextUtils.isEmpty(nickName)){
			Toast.makeText(mContext, mContext.getResources().getString(R.string.tip_input_content), Toast.LENGTH_SHORT).show();
			return;
		}else{
			searchTribeList(nickName);
		}
	}
	
	private void searchTribeList(String key_words){
		listTemp = new ArrayList<Circle>();
		// A case-sensitive String.contains match against the loaded circles only; circles with an
		// empty name are skipped. For example, "Run" matches "Runners" but not "running".
		for(int i=0;i<list.size();i++){
			Circle c = list.get(i);
			if(!TextUtils.isEmpty(c.circlename)){
				if(c.circlename.contains(key_words)){
					listTemp.add(c);
				}
			}
		}
		// With no match a toast is shown and the current view stays; only a non-empty result
		// switches to search mode.
		if(listTemp.size() == 0){
			Toast.makeText(mContext, mContext.getResources().getString(R.string.no_find_tribe), Toast.LENGTH_SHORT).show();
		}else{
			isSearchList = true;
			adapter = new ChooseTribeAdapter(mContext,listTemp);
			mListView.setonRefreshListener(refreshListener, false, false);
			mListView.setAdapter(adapter);
		}
	}
	
	/**
	 * Loads the user's circles in one request with no page parameter and refills list in place, so
	 * the full-list adapter picks up the change through notifyDataSetChanged.
	 */
	public void taskGetCircleList(){
		CircleApi.ParamListByUser param = new CircleApi.ParamListByUser();
		param.access_token = Users.getAccessToken(mContext);
		param.userid = Users.getUserid(mContext);
		
		isShowDialog(true, false);
		CircleApi.listByUser(param, new ResultCallback<Result<Page<Circle>>>(){

			@Override
			protected void onEntityError(final Result<Page<Circle>> entity) {
				super.onEntityError(entity);
				isShowDialog(false, false);
				mListView.onRefreshHeadComplete();
				MessageToast.showToast(entity.error_msg,
						Toast.LENGTH_SHORT);
			}
			
			@Override
			protected void onEntitySuccess(final Result<Page<Circle>> entity) {
				isShowDialog(false,false);
				mListView.onRefreshHeadComplete();
				// A null or empty list clears the rows and shows the no_have_tribe toast instead.
				if(entity.data.list != null && entity.data.list.size() >0){
					list.clear();
					list.addAll(entity.data.list);
					adapter.notifyDataSetChanged();
				}else{
					list.clear();
					adapter.notifyDataSetChanged();		
					Toast.makeText(mContext, mContext.getResources().getString(R.string.no_have_tribe), Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			protected void onException(Exception e, ICancelable... cancelables) {
				isShowDialog(false, false);
				mListView.onRefreshHeadComplete();
				MessageToast.showToast(mContext.getResources().getString(R.string.network_error), 
						Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * from_type "2" is the value NewDynamicActivity uses for circle feeds, and good carries
	 * isApprove unchanged from the launch extras.
	 */
	public void taskFeedToCircle(String article_id,String id){
		PublicApi.ParamFeedToCircle param = new PublicApi.ParamFeedToCircle();
		param.access_token = Users.getAccessToken(mContext);
		param.article_id = article_id;
		param.from_id = id;
		param.from_type = "2";
		param.good = isApprove;
		
		// isForward true selects the forwarding title for the dialog.
		isShowDialog(true, true);
		PublicApi.feedToCircle(param, new ResultCallback<Result<Feed>>(){
			@Override
			protected void onEntityError(final Result<Feed> entity) {
				super.onEntityError(entity);
				isShowDialog(false, true);
				MessageToast.showToast(entity.error_msg,Toast.LENGTH_SHORT);
			}
			
			@Override
			protected void onEntitySuccess(final Result<Feed> entity) {
				isShowDialog(false, true);
				MessageToast.showToast(mContext.getResources().getString(R.string.forward_success), 
						Toast.LENGTH_SHORT);
				// The screen closes only after a successful forward; errors leave it open so
				// another circle can be picked.
				finish();
			}

			@Override
			protected void onException(Exception e, ICancelable... cancelables) {
				isShowDialog(false, true);
				MessageToast.showToast(mContext.getResources().getString(R.string.network_error), 
						Toast.LENGTH_SHORT);
			}
		});
	}
	
	/**************************动画**********************************/
	private void isShowDialog(boolean flag,boolean isForward) {
		if (dialog == null) {
			dialog = new LoadingDialog(mContext,"",false);
		}
		if(isForward){
			dialog.setLoadingTitle(getString(R.string.forwarding));
		}else{
			dialog.setLoadingTitle(getString(R.string.main_loading_tips));
		}
		// The title is set either way, but show and dismiss are skipped once the activity is
		// finishing.
		if(!isFinishing()){
			if (flag) {
				dialog.show();
			} else {
				dialog.dismiss();
			}
		}
	}
	
}
