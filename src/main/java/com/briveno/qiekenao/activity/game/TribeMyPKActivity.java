/*
 * Shows the user's PK circles and PK history as two tabs that share one ExpandListView.
 * updateTitleBg sets currentTab, and the refresh listener and tab clicks use it to decide which
 * request runs and which adapter is attached. The PK tab reloads its whole list from
 * CircleApi.listByUser on every refresh. The history tab pages through CircleApi.pkhistory using
 * the shared page and startid fields. The header shows hero and bole counts from UserApi.info.
 * After each load, an empty-message footer is added or removed according to whether the returned
 * or loaded list has entries.
 */
package com.briveno.qiekenao.activity.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragment;
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.activity.chat.ChatPKActivity;
import com.briveno.qiekenao.adapter.HistoryRecordAdapter;
import com.briveno.qiekenao.adapter.PKTribeAdapter;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qknbasic.api.CircleApi;
import com.briveno.qknbasic.api.UserApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Circle;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qiekenao.ui.widget.MessageToast;

import common.http.entry.Result;
import common.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class TribeMyPKActivity extends BaseFragmentActivity implements View.OnClickListener {
	public static final String TAG = TribeMyPKActivity.class.getSimpleName();
	
	private TextView tv_title;
	private Button btn_back, btn_Option;
	private RelativeLayout rlTribePKTitle,rlHistoryTitle;
	private TextView mHero, mBole, tvNoMessage, tvTribePKTitle, tvHistoryTitle;
	private ExpandListView mListView;
	private View headView, tabView;
	private LinearLayout llNoMessage;
	private List<Circle> tribePKList,historyList;
	private PKTribeAdapter pkTribeAdapter;
	private HistoryRecordAdapter historyAdapter;
	
	private int page = 1;
	private int startid = 0;
	private int currentTab = 1;
	/**
	 * Casts the context to Activity and starts with request code 0, so the calling activity's
	 * onActivityResult receives the result.
	 */
	public static void actionLaunch(Context context) {
		Intent intent = new Intent(context,TribeMyPKActivity.class);
		((Activity)context).startActivityForResult(intent, 0);
	}
	/**
	 * Starts through the fragment so that the fragment, not its activity, receives the result.
	 */
	public static void actionLaunch(Context context,BaseFragment b) {
		Intent intent = new Intent(context,TribeMyPKActivity.class);
		b.startActivityForResult(intent, 0);
	}
	
	@Override  
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_tribe_my_pk_view);
		// initHeadView must run first, because initView uses headView and tvNoMessage, which it
		// creates.
		initHeadView();
		initView();
	}
	
	
	private void initHeadView() {
		headView = LayoutInflater.from(mContext).inflate(R.layout.fragment_tribe_pk_tirbe_headview, null);
		mHero = (TextView) headView.findViewById(R.id.tv_hero_number);
		mBole = (TextView) headView.findViewById(R.id.tv_bole_number);
		// Inflated without a parent because it is attached later as a list footer by
		// showNoMessageView.
		llNoMessage = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_chat_no_message, null);
		tvNoMessage = (TextView) llNoMessage.findViewById(R.id.tv_no_message);
		
		tabView = headView.findViewById(R.id.ll_tabhost_view);
		rlTribePKTitle = (RelativeLayout) tabView.findViewById(R.id.rl_tribe_pk_title);
		rlHistoryTitle = (RelativeLayout) tabView.findViewById(R.id.rl_history_title);
		tvTribePKTitle = (TextView) tabView.findViewById(R.id.tv_tribe_pk_title);
		tvHistoryTitle = (TextView) tabView.findViewById(R.id.tv_history_title);
		updateTitleBg(1);
		rlTribePKTitle.setOnClickListener(this);
		rlHistoryTitle.setOnClickListener(this);
	}
	private void initView() {
		tribePKList = new ArrayList<Circle>();
		historyList = new ArrayList<Circle>();
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.my_pk);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_Option = (Button) findViewById(R.id.btn_option);
		btn_Option.setVisibility(View.GONE);
		
		tvNoMessage.setText(R.string.temp_no_pk);
		
		mListView = (ExpandListView) findViewById(R.id.mListView);
		mListView.addHeaderView(headView);
		pkTribeAdapter = new PKTribeAdapter(mContext,tribePKList);
		mListView.setAdapter(pkTribeAdapter);
		// Foot refresh starts off, since the PK list request takes no page number.
		mListView.setonRefreshListener(refreshListener, true, false);
		isShowDialog(true);
		taskGetListByUser();
		taskGetUserInfo();
	}
	private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {
		
		@Override
		public void onScrollListener(int firstitem, int visibleitem, int totalitem) {
		}
		
		@Override
		public void onItemClickListener(View v, int position) {
			// Positions below 2 are not data rows; on the PK tab, position 2 maps to tribePKList
			// index 0, and clicks on the history tab do nothing.
			if (position >= 2) {
				if (currentTab == 1) {
					if (tribePKList.size() != 0) {
						Circle circle = tribePKList.get(position - 2);
						if (circle != null) {
							ChatPKActivity.actionLaunch(mContext, circle);

                        }
					}
				} else if (currentTab == 2) {
				}
			}
		}
		@Override
		public void onHeadRefresh() {
			// Resets paging and refreshes both the header counters and whichever tab is active.
			page = 1;
			startid = 0;
			taskGetUserInfo();
			if (currentTab == 1) {
				taskGetListByUser();
			} else if (currentTab == 2 ) {
				taskPkHistory(page,startid);
			}
		}
		@Override
		public void onFootRefresh() {
			if (currentTab == 1) {
				// On the PK tab a foot refresh simply reloads the whole list, because listByUser
				// has no paging.
				taskGetListByUser();
			} else if (currentTab == 2) {
				// The field advances before the call; a failed request steps it back in the
				// history callbacks.
				taskPkHistory(++page,startid);
			}
		}
	};
	private void taskGetUserInfo() {
		UserApi.getInstance(mContext).info(Users.getUserid(mContext), "", "all", new ResultCallback<User>() {
			
			@Override
			public void onException(Result<User> e) {
				
			}
			@Override
			public void onEntitySuccess(Result<User> entity) {
				// Failures are ignored in this callback, so the counters keep their previous text.
				if (entity.data != null) {
					mHero.setText("大英雄: " + entity.data.herocnt + "枚");
					mBole.setText("伯乐: " + entity.data.bolecnt + "枚");
				}
			}
			
			@Override
			public void onEntityError(Result<User> err) {
				
			}
		});
	}
	private void taskGetListByUser() {
		CircleApi.getInstance(mContext).listByUser(Users.getUserid(mContext),"pk", new ResultCallback<Page<Circle>>() {
			@Override public void onException(Result<Page<Circle>> e) {
				isShowDialog(false);
				mListView.onRefreshHeadComplete();
				mListView.onRefreshFootComplete();
				Logger.d(TAG, "onException");
			}
			@Override public void onEntitySuccess(Result<Page<Circle>> entity) {
				isShowDialog(false);
				mListView.onRefreshHeadComplete();
				mListView.onRefreshFootComplete();
				// Assumes list is non-null whenever data is present.
				if (entity.data != null && entity.data.list.size() > 0) {
					tribePKList.clear();
					tribePKList.addAll(entity.data.list);
					
					// Keeps foot refresh off after every successful PK load.
					mListView.setonRefreshListener(refreshListener,true,false);
				} else {
					tribePKList.clear();
				}
				// Passes the response list rather than tribePKList, and an empty list when data is
				// null, so the empty message appears exactly when nothing came back.
				notifyDataSetChanged(entity.data != null ? entity.data.list : new ArrayList<Circle>(),"1");
			}
			@Override public void onEntityError(Result<Page<Circle>> err) {
				isShowDialog(false);
				mListView.onRefreshHeadComplete();
				mListView.onRefreshFootComplete();
				Logger.d(TAG, "onEntityError");
				MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
			}
		});
	}
	private void taskPkHistory(final int page,final int startid) {
		CircleApi.getInstance(mContext).pkhistory(Users.getUserid(mContext), page, startid,new ResultCallback<Page<Circle>>() {
			@Override public void onException(Result<Page<Circle>> e) {
				// Steps back only if the field still equals this request's page, so a head refresh
				// that reset page to 1 meanwhile is not undone; for example, a failed page 3 sets
				// page to 2.
				if (page > 1 && TribeMyPKActivity.this.page == page) {
					TribeMyPKActivity.this.page--;
				}
				isShowDialog(false);
				mListView.onRefreshHeadComplete();
				mListView.onRefreshFootComplete();
				Logger.d(TAG, "onException");
			}
			@Override public void onEntitySuccess(Result<Page<Circle>> entity) {
				isShowDialog(false);
				mListView.onRefreshHeadComplete();
				mListView.onRefreshFootComplete();
				if (entity.data != null && entity.data.list.size() > 0) {
					// The first page replaces the history, and later pages append to it.
					if (page == 1) {
						historyList.clear();
					}
					historyList.addAll(entity.data.list);
					
					// For example, page 2 of 2 turns foot refresh off, while page 1 of 2 keeps it
					// on.
					if (entity.data.page.intValue() >= entity.data.page_total.intValue()) {
						mListView.setonRefreshListener(refreshListener,true,false);
					} else {
						mListView.setonRefreshListener(refreshListener,true,true);
					}
				} else if (page == 1) {
					historyList.clear();
				}
				// The empty view follows the loaded history list, so an empty later page keeps earlier entries.
				notifyDataSetChanged(historyList,"2");
			}
			@Override public void onEntityError(Result<Page<Circle>> err) {
				if (page > 1 && TribeMyPKActivity.this.page == page) {
					TribeMyPKActivity.this.page--;
				}
				isShowDialog(false);
				mListView.onRefreshHeadComplete();
				mListView.onRefreshFootComplete();
				Logger.d(TAG, "onEntityError");
				MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
			}
		});
	}
	private void notifyDataSetChanged(final List<Circle> callback,final String roomType) {
		Logger.d(TAG, "roomType:"+roomType+"  callback:"+callback.size());
		// Posted to the UI thread. "1" refreshes the PK adapter and "2" the history adapter, and
		// any other value changes nothing.
		runOnUiThread(new Runnable() {
			@Override public void run() {
				if (roomType.equals("1")) {
					pkTribeAdapter.notifyDataSetChanged();
					showNoMessageView(callback);
				} else if (roomType.equals("2")) {
					historyAdapter.notifyDataSetChanged();
					showNoMessageView(callback);
				} 
			}
		});
	}
	/**
	 * 判断是否显示暂无消息视图
	 * @param list
	 */
	private void showNoMessageView(List<Circle> list) {
		// Takes an empty list as the signal to show the message footer.
		if (list.size() > 0) {
			showNoMessageView(false);
		} else {
			showNoMessageView(true);
		}
	}
	/**
	 * 显示空消息
	 * @param isShown
	 */
	private void showNoMessageView(final boolean isShown) {
		if (null == mContext) { return;}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isShown) {
					mListView.setDivider(null);
					// The code treats a footer count of 2 as meaning llNoMessage is already
					// attached, so repeated empty loads do not add it twice.
					if (mListView.getFooterViewsCount() < 2) { // addFooterView 无法更新，所以先判断
						mListView.addFooterView(llNoMessage);
					}
				} else {
					// Restores the divider that was cleared while the empty message was shown.
					mListView.setDivider(mContext.getResources().getDrawable(R.drawable.divider_gray_line));
					if (mListView.getFooterViewsCount() == 2) {
						mListView.removeFooterView(llNoMessage);
					}
				}
			}
		});
		
	}
	
	/**
	 * 更新tab选项卡状态
	 * @param selectIndex
	 */
	private void updateTitleBg(int selectIndex) {
		// currentTab is set before styling, so later refreshes and clicks follow the newly
		// selected tab.
		currentTab = selectIndex;
		switch (selectIndex) {
			case 1:
				rlTribePKTitle.setBackgroundResource(R.drawable.v2_table_left_blue);
				rlHistoryTitle.setBackgroundResource(R.drawable.v2_table_right_white);
				tvTribePKTitle.setTextColor(mContext.getResources().getColor(R.color.WHITE));
				tvHistoryTitle.setTextColor(mContext.getResources().getColor(R.color.BLUE));
				
				// Each tab sets its own empty-message text, because both tabs share the single
				// footer view.
				tvNoMessage.setText(R.string.temp_no_pk);
				break;
			case 2:
				rlHistoryTitle.setBackgroundResource(R.drawable.v2_table_right_blue);
				rlTribePKTitle.setBackgroundResource(R.drawable.v2_table_left_white);
				tvHistoryTitle.setTextColor(mContext.getResources().getColor(R.color.WHITE));
				tvTribePKTitle.setTextColor(mContext.getResources().getColor(R.color.BLUE));
				
				tvNoMessage.setText(R.string.temp_no_history);
				break;
			default:
				break;
		}
	}
	
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_CODE reloads the PK list. The history list and counters are left as
		// they are.
		if (resultCode == ChatPKActivity.RESULT_CODE) {
			isShowDialog(true);
			taskGetListByUser();
		}
	}
	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.rl_tribe_pk_title:
				updateTitleBg(1);
				if (null == pkTribeAdapter) {
					pkTribeAdapter = new PKTribeAdapter(mContext, tribePKList);
				}
				// Swaps the adapter on the shared list and hides any empty message left from the
				// other tab before reloading.
				mListView.setAdapter(pkTribeAdapter);
				showNoMessageView(false);
				taskGetListByUser();
				break;
			case R.id.rl_history_title:
				updateTitleBg(2);
				if (null == historyAdapter) {
					historyAdapter = new HistoryRecordAdapter(mContext, historyList);
				}
				mListView.setAdapter(historyAdapter);
				// Opening the history tab always restarts it from the first page with startid 0.
				page = 1;
				startid = 0;
				showNoMessageView(false);
				taskPkHistory(page,startid);
				break;
			default:
				break;
		}
	}
}
