/*
 * Shows the feeds posted to one circle as a paged, pull-to-refresh list, and lets the user delete
 * entries or post a new one. The circle's id, name and icon travel through static fields that
 * actionLaunch sets before starting the activity and initLayout reads, so launches must go through
 * actionLaunch. taskGetDynamicList does all loading: page 1 replaces the rows and later pages
 * append. Head refresh, the "refresh_tribe_dynamic" broadcast and a return with request code 1011
 * all restart at page 1. A delete removes the row locally and broadcasts "refresh_info_dynamic".
 */
package com.briveno.qiekenao.activity.tribe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.ui.info.DockDetailPageActivity;
import com.briveno.qiekenao.adapter.HomeDynamicListAdapter;
import com.briveno.qiekenao.support.api.CircleApi;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qiekenao.wxapi.WXEntryActivity;
import com.briveno.qiekenao.ui.widget.LoadingDialog;
import com.briveno.qiekenao.ui.widget.MessageToast;

import common.api.ResultCallback;
import common.api.impl.FeedApi;
import common.api.impl.entity.Circle;
import common.api.impl.entity.Feed;
import common.api.impl.entity.Page;
import common.api.impl.entity.Result;
import common.cache.bitmap.display.BitmapLoader;
import common.util.ICancelable;

import java.util.ArrayList;
import java.util.List;
import com.briveno.qiekenao.wxapi.WXObjectModel;

/**
 * @Title: NewDynamicActivity.java
 * @Package com.briveno.qiekenao.activity.tribe
 * @Description: 新动态，带删除功能
 * 
 */

public class NewDynamicActivity extends BaseFragmentActivity implements View.OnClickListener,HomeDynamicListAdapter.OnDeleteClickLinstener {
	private TextView tvTitle;
	private Button btnBack, btnOption;
	private ImageView ivTitleImage;
	private RelativeLayout defaultTip;
	private ExpandListView mListView;
	
	private HomeDynamicListAdapter adapter;
	private List<Feed> listData;
	private LoadingDialog dialog;
	
	/**
	 * page is the last page requested and starts at 1. It is advanced before a foot-refresh
	 * request and rolled back by the error callbacks; pageSize sets how many feeds each request
	 * asks for.
	 */
	private int page = 1, pageSize = 20;
	
	/**
	 * Static so actionLaunch can hand values to the next instance without Intent extras; a later
	 * launch overwrites them for every instance still open.
	 */
	public static String circleId,circleName,circleIcon;
	
	public static void actionLaunch(Context context,String id,String name,String icon){
		circleId = id;
		circleName = name;
		circleIcon = icon;
		Intent i = new Intent(context,NewDynamicActivity.class);
		context.startActivity(i);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_dynamic_view);
		initLayout();
	}
	
	private RefreshFriendUI friendUi = null;
	
	private void initLayout(){
		// Registered before the list is built so a "refresh_tribe_dynamic" broadcast reloads page
		// 1; onDestroy unregisters it.
		friendUi = new RefreshFriendUI();
		IntentFilter mf = new IntentFilter();
		mf.addAction("refresh_tribe_dynamic");
		mContext.registerReceiver(friendUi, mf);
		
		listData = new ArrayList<Feed>();
		
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(circleName);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnOption = (Button) findViewById(R.id.btn_option);
		btnOption.setVisibility(View.VISIBLE);
		ivTitleImage = (ImageView) findViewById(R.id.iv_title_image);

		defaultTip = (RelativeLayout) findViewById(R.id.default_no_data);
		mListView = (ExpandListView) findViewById(R.id.mListView);
		// Both flags start true; the success handler re-registers with the last flag false once
		// the final page has loaded, and back to true on each page-1 load.
		mListView.setonRefreshListener(refreshListener, true, true);	
		
		adapter = new HomeDynamicListAdapter(mContext,listData,this);
		mListView.setAdapter(adapter);
		
		btnBack.setOnClickListener(this);
		btnOption.setOnClickListener(this);
		BitmapLoader.load(circleIcon, ivTitleImage,R.drawable.default_user_icon, R.drawable.default_user_icon,65);
		
		// Only the first load shows the loading dialog, and every callback of taskGetDynamicList
		// dismisses it.
		isShowDialog(true, 1);
		taskGetDynamicList(circleId, page);
	}
	
	private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {

		@Override
		public void onScrollListener(int firstitem, int visibleitem, int totalitem) {

		}
		
		@Override
		public void onItemClickListener(View arg1, int position) {
			if(listData != null && listData.size()>0){
				// The code subtracts one from position, so position 1 maps to the first feed in
				// listData.
				Feed data = listData.get(position-1);
				if(data != null){
					// A relid of "0" opens WXEntryActivity with the feed's content to share and
					// request code 1011, which onActivityResult answers by reloading page 1. Any
					// other relid opens its detail page, titled with the cached circle's name when
					// CircleApi has one for from_id and with a generic title otherwise.
					if(data.relid.equals("0")){
						WXObjectModel model = new WXObjectModel();
						model.contentWechat = data.content;
						model.isShare = true;
						WXEntryActivity.actionLaunch(mContext, model, 1011, data.feedid);
					}else{
						Circle tempCircle = CircleApi.getCircleFromCache(Users.getUserid(mContext),data.from_id);
						if(tempCircle != null){
							DockDetailPageActivity.actionLaunch(mContext, data.relid,tempCircle.circlename,0);
						}else{
							DockDetailPageActivity.actionLaunch(mContext, data.relid,mContext.getString(R.string.dynamic_details_title),0);
						}
					}
				}
			}
		}

		@Override
		public void onHeadRefresh() {
			defaultTip.setVisibility(View.GONE);
			page = 1;
			taskGetDynamicList(circleId, page);
		}

		@Override
		public void onFootRefresh() {
			defaultTip.setVisibility(View.GONE);
			// Incremented before the request; if it fails, the error callbacks step it back so the
			// next foot refresh asks for the same page again.
			page = page + 1;
			taskGetDynamicList(circleId, page);
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (friendUi != null) {
			unregisterReceiver(friendUi);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.btn_option:
			// "2" is the same from_type used when listing this circle's feeds.
			FeedSendActivity.actionLaunch(mContext, "2", circleId, false);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * 加载圈子下的一页动态
	 * @param id
	 * @param page
	 */

	private void taskGetDynamicList(String id,int page){
		FeedApi.ParamListByFrom param = new FeedApi.ParamListByFrom();
		param.access_token = Users.getAccessToken(mContext);
		param.from_type = "2";
		param.from_id = id;
		param.size = String.valueOf(pageSize);
		param.page = String.valueOf(page);
		
		// Inside the callbacks, page is this call's argument and NewDynamicActivity.this.page is
		// the field; comparing the two tells whether a newer refresh moved the counter after this
		// request started.
		FeedApi.listByFrom(param, new ResultCallback<Result<Page<Feed>>>(){
			@Override
			protected void onEntityError(final Result<Page<Feed>> entity){
				super.onEntityError(entity);
				// Rolls back only if no other refresh changed the counter meanwhile. If a foot
				// refresh sets page to 3 and the request fails, page returns to 2; if a head
				// refresh had reset it to 1, the check fails and 1 stays. Page 1 is never
				// decremented.
				if (page > 1 && NewDynamicActivity.this.page == page) {
					NewDynamicActivity.this.page = page - 1;
				}
				mListView.onRefreshHeadComplete();
				mListView.onRefreshFootComplete();
				isShowDialog(false, 1);
			}
			
			@Override
			public void entitySuccess(final Result<Page<Feed>> entity) {
				super.entitySuccess(entity);
				// The list and views are touched only inside this runOnUiThread block.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mListView.onRefreshHeadComplete();
						mListView.onRefreshFootComplete();
						isShowDialog(false, 1);
						// A total of 0 clears the rows and shows the empty tip; otherwise page 1
						// replaces the rows and later pages append.
						if (entity.data.total > 0) {
							defaultTip.setVisibility(View.GONE);
							if (page == 1) {
								listData.clear();
								listData.addAll(entity.data.list);
								adapter.notifyDataSetChanged();
								mListView.setonRefreshListener(refreshListener, true, true);
							} else {
								listData.addAll(entity.data.list);
								adapter.notifyDataSetChanged();
							}
							// For example, page 3 of a page_total of 3 re-registers with the last
							// flag false, and it stays that way until the next page-1 load.
							if (entity.data.page >= entity.data.page_total) {
								mListView.setonRefreshListener(refreshListener, true, false);
							}
						} else {
							listData.clear();
							adapter.notifyDataSetChanged();
							defaultTip.setVisibility(View.VISIBLE);
						}
					}
				});
			}
			
			@Override
			protected void onException(Exception e, ICancelable... cancelables) {
				super.onException(e, cancelables);
				if (page > 1 && NewDynamicActivity.this.page == page) {
					NewDynamicActivity.this.page = page - 1;
				}
				mListView.onRefreshHeadComplete();
				mListView.onRefreshFootComplete();
				isShowDialog(false, 1);
				Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1011 is the request code passed to WXEntryActivity in onItemClickListener, so returning
		// from a share reloads from page 1.
		if(requestCode == 1011){
			page = 1;
			taskGetDynamicList(circleId, page);
		}
	}

	@Override
	public void onClick(String dynamicId, int postion) {
		taskDeleteDynamic(dynamicId, postion);
	}
	
	/**
	 * 删除动态
	 * @param id
	 * @param postion 
	 */
	private void taskDeleteDynamic(String id,final int postion){
		FeedApi.ParamDel param = new FeedApi.ParamDel();
		param.access_token = Users.getAccessToken(mContext);
		param.feedid = id;

		isShowDialog(true, 2);
		FeedApi.del(param, new ResultCallback<Result<Void>>(){
			
			@Override
			protected void onEntityError(Result<Void> entity) {
				super.onEntityError(entity);
				isShowDialog(false, 2);
				MessageToast.showToast(""+entity.error_msg, Toast.LENGTH_SHORT);
			}
			
			@Override
			protected void onEntitySuccess(Result<Void> entity) {
				super.onEntitySuccess(entity);
				isShowDialog(false, 2);
				// postion is the index captured when delete was tapped. The row is dropped only
				// after the server confirms, and "refresh_info_dynamic" tells other receivers to
				// reload.
				listData.remove(postion);
				adapter.notifyDataSetChanged();
				Intent i = new Intent("refresh_info_dynamic");
				sendBroadcast(i);
				MessageToast.showToast(mContext.getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT);
			}
			
			@Override
			protected void onException(Exception e, ICancelable... cancelables) {
				super.onException(e, cancelables);
				isShowDialog(false, 2);
				MessageToast.showToast(mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
			}
		});
	}
	
	/********************************动画提示**********************************/
	private void isShowDialog(boolean isShow,int flag) {
		// One LoadingDialog is created on first use and reused for every show and dismiss; both
		// flag values set the same main_loading_tips title.
		if (dialog == null) {
			dialog = new LoadingDialog(mContext,"",false);
		}
		if(flag == 1){
			dialog.setLoadingTitle(getString(R.string.main_loading_tips));
		}else{
			dialog.setLoadingTitle(getString(R.string.main_loading_tips));
		}
		
		if (isShow) {
			dialog.show();
		} else {
			dialog.dismiss();
		}
	}
	
	class RefreshFriendUI extends BroadcastReceiver {
		public RefreshFriendUI() {
		}

		@Override
		public void onReceive(Context paramContext, Intent intent) {
			// Only the "refresh_tribe_dynamic" action registered in initLayout triggers a reload
			// from page 1.
			if (intent.getAction().equals("refresh_tribe_dynamic")) {
				page = 1;
				taskGetDynamicList(circleId, page);
			} 
		}
	}
}
