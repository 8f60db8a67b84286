/*
 * Shows one user's friends or circles in a pull-to-refresh list, choosing the mode from the launch
 * extras that onNewIntent reads before initView builds the views. Both loaders fill the shared
 * mList through notifyDataSetChanged, which replaces its contents in place and refreshes the
 * adapter. The swipe gesture, a REFRESH_LIST broadcast and some activity results all re-run the
 * loader for the current mode. When circles are shown for the signed-in user, cached circles
 * appear first and each successful network load writes the list back to that cache. Tapping a row
 * opens a profile for a friend, or either the chat or the management screen for a circle.
 */
package com.briveno.qiekenao.ui.common.tribe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.adapter.FriendTribeAdapter;
import com.briveno.qiekenao.db.api.DBCircleApi;
import com.briveno.qiekenao.db.api.IDBCallback;
import com.briveno.qiekenao.ui.BaseFlingBackActivity;
import com.briveno.qiekenao.ui.common.chat.ChatTribeActivity;
import com.briveno.qiekenao.ui.info.PersonalHomeActivity;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.util.UserHelper;
import com.briveno.qknbasic.api.CircleApi;
import com.briveno.qknbasic.api.FriendApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Circle;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qknbasic.api.entity.User;

import common.database.string.DBString;
import common.http.entry.Result;
import common.util.ICancelable;
import common.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 朋友的圈子 朋友的好友
 * 
 */
public class FriendsOptionActivity<T> extends BaseFlingBackActivity implements View.OnClickListener{

	public static final String TAG = "FriendsOptionActivity";
	public String userId;
	private int fromFlag; // 1 :朋友的好友 否则：朋友的圈子
	private boolean mSelfFlag; // true:自己的圈子 false:朋友的圈子

	private Button btnBack;
	private Button btnOption;
	private TextView tvTitle;
	private ExpandListView mListView;
	private SwipeRefreshLayout mPullToRefreshLayout;
	private FriendTribeAdapter<T> mAdapter;
	private List<T> mList;
	public static final String REFRESH_LIST = "refresh_List";
	/**
	 * Registered in onCreate and unregistered in onDestroy; the null check covers the case where
	 * onCreate never reached registration.
	 */
	private FriendsOptionActivity<T>.RefreshUI refreshUi = null;

	/**
	 * fromFlag 1 selects friends and any other value selects circles; the activity is started from
	 * the given context without an explicit request code.
	 */
	public static void actionLaunch(Context context, String userid, int fromFlag) {
		Intent i = new Intent(context, FriendsOptionActivity.class);
		i.putExtra("userid", userid);
		i.putExtra("fromFlag", fromFlag);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_tribe_view);
		// Called directly so userId, fromFlag and mSelfFlag are set before initView reads them;
		// reversing the order would build the adapter with fromFlag 0 and load for a null user.
		onNewIntent(getIntent());
		initView();
		// Registered only after initView, so a broadcast cannot reach the loaders before
		// mPullToRefreshLayout and mAdapter exist.
		refreshUi = new RefreshUI();
		IntentFilter filter = new IntentFilter();
		filter.addAction(REFRESH_LIST);
		registerReceiver(refreshUi, filter);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		userId = intent.getStringExtra("userid");
		fromFlag = intent.getIntExtra("fromFlag", 0);
		Logger.d(TAG, "userId" + userId + "  fromFlag:" + fromFlag);
		// The "userid" extra is required because equals is called on it directly; mSelfFlag then
		// decides the title, the cache use and what a circle tap opens.
		if (userId.equals(UserHelper.mUser.userid)) {
			mSelfFlag = true;
		} else {
			mSelfFlag = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (refreshUi != null) {
			unregisterReceiver(refreshUi);
		}
	}

	private void initView() {
		mList = new ArrayList<T>();
		tvTitle = (TextView) findViewById(R.id.tv_title);
		btnOption = (Button) findViewById(R.id.btn_option);
		btnOption.setVisibility(View.INVISIBLE);
		btnBack = (Button) findViewById(R.id.btn_back);
		mListView = (ExpandListView) findViewById(R.id.mListView);
		mPullToRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.mPullToRefreshLayout);
		// The adapter holds this same mList instance, and notifyDataSetChanged changes it in place
		// rather than replacing it, so the adapter always sees the current rows.
		mAdapter = new FriendTribeAdapter<T>(mContext, mList, fromFlag);
		mListView.setAdapter(mAdapter);
		// Only the item-click handler in refreshListener does anything; the scroll, head and foot
		// handlers are empty.
		mListView.setonRefreshListener(refreshListener, false, false);
		btnBack.setOnClickListener(this);
		mPullToRefreshLayout.setColorScheme(R.color.Pull_Purple,R.color.Pull_Blue,R.color.Pull_Green,R.color.Pull_Yellow);
		mPullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
				if (fromFlag == 1) {
					taskGetFriendList(userId);
				} else {
					taskGetFriendCircle(userId);
				}
            }
        });
		// Friends mode always loads from the network, your own circles load from the cache and
		// then the network, and another user's circles load from the network only.
		if (fromFlag == 1) {
			tvTitle.setText(getResources().getString(R.string.friend));
			taskGetFriendList(userId);
		} else {
			if (mSelfFlag) {
				tvTitle.setText(getResources().getString(R.string.my_circle_title));
				loadCircleListFromCache(userId);
			} else {
				tvTitle.setText(getResources().getString(R.string.friend_tribe));
				taskGetFriendCircle(userId);
			}
		}
	}

	private void loadCircleListFromCache(final String uid) {
		// The "db.string.circles" key must match the one used by saveCirclesToCacheAsync; the
		// success and the failure callbacks both go on to the network fetch, so the cache only
		// gives a quick first display.
		DBCircleApi.getInstance().getCirclesListFromCacheAsyn(uid, "db.string.circles", new IDBCallback.SimpleDBCallback<List<Circle>>() {

			@Override
			public void onException(Exception exception, ICancelable... objs) {
				super.onException(exception, objs);
				taskGetFriendCircle(uid);
			}

			@Override
			public void onSuccess(List<Circle> result, ICancelable... objs) {
				super.onSuccess(result, objs);
				if (result != null) {
					notifyDataSetChanged((List<T>) result);
				}
				taskGetFriendCircle(uid);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 16 and TribeManagerActivity.FRIEND_RESULT_CODE both reload the circles; any
		// other result is ignored.
		if (resultCode == 16) {
			taskGetFriendCircle(userId);
		} else if (resultCode == TribeManagerActivity.FRIEND_RESULT_CODE) {
			taskGetFriendCircle(userId);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}


	private void taskGetFriendList(String userId) {
		// The spinner is turned on here, and each of the three callbacks turns it off again.
		mPullToRefreshLayout.setRefreshing(true);
		FriendApi.getInstance(mContext).list(userId, new ResultCallback<Page<User>>() {

			@Override
			public void onEntityError(Result<Page<User>> entity) {
				mPullToRefreshLayout.setRefreshing(false);
				Toast.makeText(mContext, "" + entity.error_msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onEntitySuccess(Result<Page<User>> entity) {
				mPullToRefreshLayout.setRefreshing(false);
				// A total of 0 only shows a toast. A non-null list is still applied, while a null
				// list leaves the previous rows on screen.
				if (entity.data.total == 0) {
					MessageToast.showToast(R.string.temp_no_friend, Toast.LENGTH_SHORT);
				}
				if (entity.data.list != null) {
					notifyDataSetChanged((List<T>) entity.data.list);
				}

			}

			@Override
			public void onException(Result<Page<User>> result) {
				mPullToRefreshLayout.setRefreshing(false);
				Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Clearing and refilling, rather than reassigning mList, keeps the adapter's reference valid.
	 */
	private void notifyDataSetChanged(List<T> list) {
		mList.clear();
		mList.addAll(list);
		mAdapter.notifyDataSetChanged();
	}

	private void taskGetFriendCircle(final String uid) {
		mPullToRefreshLayout.setRefreshing(true);
		String types = "common";
		CircleApi.getInstance(mContext).listByUser(uid, types, new ResultCallback<Page<Circle>>() {
			@Override
			public void onEntityError(Result<Page<Circle>> entity) {
				mPullToRefreshLayout.setRefreshing(false);
				Toast.makeText(mContext, "" + entity.error_msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onEntitySuccess(Result<Page<Circle>> entity) {
				mPullToRefreshLayout.setRefreshing(false);
				// When total is 0 the rows are cleared, or set to the returned list, so stale
				// circles disappear. For example, total 0 with a null list empties mList, shows
				// the toast and skips the next block.
				if (entity.data.total == 0) {
					notifyDataSetChanged(entity.data.list != null ? (List<T>) entity.data.list : new ArrayList<T>());
					Toast.makeText(mContext, getResources().getString(R.string.no_add_tribe), Toast.LENGTH_SHORT).show();
				}
				if (entity.data.list != null) {
					notifyDataSetChanged((List<T>) entity.data.list);
				}
				//缓存自己的圈子列表
				if(mSelfFlag){
					// The cache is written only for your own circles; the empty callback ignores
					// the outcome of the save.
					DBCircleApi.getInstance().saveCirclesToCacheAsync(uid, entity.data.list, "db.string.circles", new IDBCallback.SimpleDBCallback<DBString>(){});
				}
			}

			@Override
			public void onException(Result<Page<Circle>> result) {
				mPullToRefreshLayout.setRefreshing(false);
				Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}

		});

	}
	
	private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {

		@Override
		public void onScrollListener(int firstitem, int visibleitem, int totalitem) {
			
		}

		@Override
		public void onHeadRefresh() {
			
		}

		@Override
		public void onFootRefresh() {
			
		}

		@Override
		public void onItemClickListener(View view, int position) {
			Logger.d(TAG, "onItemClick position"+position);
			if(fromFlag == 1){//朋友的好友
				try {
					// Row position 1 maps to mList index 0. Any exception here, such as an
					// out-of-range index or a non-User item, is caught and ignored, so the tap
					// does nothing.
					User user = (User) mList.get(position-1);
					if(user!=null){
						PersonalHomeActivity.actionLaunch(mContext, user.userid);
					}
				} catch (Exception e) {
					
				}
				
			}else{
				// Circles use the same one-row offset as friends.
				Circle circle = (Circle) mList.get(position-1);
				// Your own circle, or member_flag "1" or "2", opens the chat. Any other circle
				// opens TribeManagerActivity with REQUESTCODE_FRIEND_TRIBE.
				if(mSelfFlag||"1".equals(circle.member_flag)||"2".equals(circle.member_flag)){//自己的圈子或member_flag为1、2时进入聊天界面
					ChatTribeActivity.actionLaunch(mContext, circle);
				}else{
					TribeManagerActivity.actionLaunch(mContext, circle,TribeManagerActivity.REQUESTCODE_FRIEND_TRIBE);
				}
			}
		}
	};

	class RefreshUI extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.d(TAG, "onReceive:" + intent.getAction());
			// Reloads whichever mode is active, so one broadcast action serves both the friend and
			// the circle lists.
			if (intent.getAction().equals(REFRESH_LIST)) {
				if (fromFlag == 1) {
					taskGetFriendList(userId);
				} else {
					taskGetFriendCircle(userId);
				}
			}
		}
	}
}
