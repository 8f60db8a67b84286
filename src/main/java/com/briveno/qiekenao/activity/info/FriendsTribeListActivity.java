/*
 * Lists the tribes (circles) a user has joined. The user id and fromFlag come from the launch
 * extras, which onNewIntent reads before initView, since initView branches on userId. For the
 * signed-in user it shows create and search buttons and first shows the cached list, then fetches
 * from the network. For anyone else it shows a dialog and fetches directly. Each successful fetch
 * replaces the list through notifyDataSetChanged and writes the page to the cache under
 * "db.string.circles". A pull-down refresh and the REFRESH_MYTRIBE broadcast both trigger a
 * refetch.
 */
package com.briveno.qiekenao.activity.info;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.ui.common.chat.ChatTribeActivity;
import com.briveno.qiekenao.ui.common.tribe.CreateGameTribeActivity;
import com.briveno.qiekenao.activity.tribe.SeachTribeActivity;
import com.briveno.qiekenao.ui.common.tribe.TribeManagerActivity;
import com.briveno.qiekenao.adapter.FriendTribeAdapter;
import com.briveno.qiekenao.db.api.DBCircleApi;
import com.briveno.qiekenao.db.api.IDBCallback;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qknbasic.api.CircleApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Circle;
import com.briveno.qknbasic.api.entity.Page;

import common.database.string.DBString;
import common.http.entry.Result;
import common.util.ICancelable;
import common.util.Logger;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.List;

public class FriendsTribeListActivity extends BaseFragmentActivity implements View.OnClickListener {

	public static final String TAG = "FriendsTribeListActivity";

	private ImageView btnBack, btnOk, btnOption;
	private TextView tvTitle;
	private int removePosition;

	public String userId;
	private String circleId;
	private int inTribeFlag;
	private int DisplayIcon;
	private String fromFlag;

	private ExpandListView mListView;
	/**
	 * This one list instance is shared with the adapter and changed in place with clear and
	 * addAll, never replaced, so the adapter always sees the current rows.
	 */
	private List<Circle> mList;
	private FriendTribeAdapter adapter;
	private Reference<View> referenceView;

	/**
	 * When another screen broadcasts this action, RefreshUI reloads this screen's list.
	 */
	public static final String REFRESH_MYTRIBE = "refresh_mytribe";
	private RefreshUI refreshUi = null;

	public static void actionLaunch(Context context, String userid,String fromFlag) {
		Intent i = new Intent(context, FriendsTribeListActivity.class);
		i.putExtra("userid", userid);
		i.putExtra("fromFlag", fromFlag);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_tribe_view);
		// onNewIntent is called directly so the extras are also read on first creation; it must
		// run before initView, which uses userId.
		onNewIntent(getIntent());
		initView();
		// 注册广播接收器
		refreshUi = new RefreshUI();
		IntentFilter filter = new IntentFilter();
		filter.addAction(REFRESH_MYTRIBE);
		// The receiver stays registered for the activity's whole life and is unregistered in
		// onDestroy.
		registerReceiver(refreshUi, filter);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			userId = bundle.getString("userid");
			fromFlag = bundle.getString("fromFlag");
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A failure to unregister is only printed, so onDestroy always completes.
		try {
			if (refreshUi != null) {
				unregisterReceiver(refreshUi);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {

		tvTitle = (TextView) findViewById(R.id.tv_title);
		btnOption = (ImageView) findViewById(R.id.btn_option);
		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setImageResource(R.drawable.btn_back_selecter);
		btnOk = (ImageView) findViewById(R.id.btn_ok);
		mListView = (ExpandListView) findViewById(R.id.mListView);
		mList = new ArrayList<Circle>();
		adapter = new FriendTribeAdapter(mContext, mList, 0);
		mListView.setAdapter(adapter);
		mListView.setonRefreshListener(refreshListener, true, false);

		btnBack.setOnClickListener(this);
		btnOption.setOnClickListener(this);
		btnOk.setOnClickListener(this);

		// The own-list branch is chosen by comparing the shown user id with the signed-in user's
		// id.
		if (userId.equals(Users.getUserid(mContext))) {
			tvTitle.setText(getResources().getString(R.string.my_circle_title));
			btnOption.setVisibility(View.VISIBLE);
			btnOk.setVisibility(View.VISIBLE);
			btnOption.setImageResource(R.drawable.btn_create_selector);
			btnOk.setImageResource(R.drawable.btn_search_title_selector);
			//缓存先显示数据
			loadCircleListFromCache(userId);
		} else {
			tvTitle.setText(getResources().getString(R.string.friend_tribe));
			btnOption.setVisibility(View.GONE);
			btnOk.setVisibility(View.GONE);
			isShowDialog(true);
			taskGetFriendCircle(userId);
		}		
	}

	/**
	 * 加载缓存数据
	 */
	private void loadCircleListFromCache(final String uid) {
		// The cached list is read and cached under the same "db.string.circles" key that
		// taskGetFriendCircle writes. On success the cached rows are shown and a network fetch
		// follows. On an exception only the fetch runs. On cancel nothing is fetched.
		DBCircleApi.getInstance().getCirclesListFromCacheAsyn(uid, "db.string.circles", new IDBCallback<List<Circle>>() {
			
			@Override
			public void success(List<Circle> callback, ICancelable... cancelables) {
				notifyDataSetChanged(callback);
				taskGetFriendCircle(uid);
			}
			@Override
			public void exception(Exception e, ICancelable... cancelables) { //加载出错直接从网络加载数据
				taskGetFriendCircle(uid);
			}
			@Override
			public void canceled() {}
		});
	}

	private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {
		@Override
		public void onScrollListener(int firstitem, int visibleitem, int totalitem) {

		}

		@Override
		public void onItemClickListener(View v, int position) {
			Logger.d(TAG, "onItemClick position" + position);
			// One is subtracted before indexing mList, so list position 1 maps to mList index 0.
			Circle circle = mList.get(position - 1);
			// fromFlag "2" opens tribe management with request code REQUESTCODE_FRIEND_TRIBE; any other value opens
			// the tribe chat.
			if(fromFlag.equals("2")){
			  TribeManagerActivity.actionLaunch(mContext, circle,TribeManagerActivity.REQUESTCODE_FRIEND_TRIBE);
			} else {
			  ChatTribeActivity.actionLaunch(mContext, circle);
			}
		}

		@Override
		public void onHeadRefresh() {
			taskGetFriendCircle(userId);
		}

		@Override
		public void onFootRefresh() {
		}
	};

	/**
	 * Posts the update to the UI thread, so cache and network callbacks can call it from any
	 * thread. A null list keeps the current rows but still refreshes the adapter.
	 */
	private void notifyDataSetChanged(final List<Circle> list) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(list != null){
					mList.clear();
					mList.addAll(list);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_option: {
			// 创建部落
			CreateGameTribeActivity.actionLaunch(mContext, null);
		}
			break;
		case R.id.btn_ok: {
			SeachTribeActivity.actionLaunch(mContext);
		}
			break;

		default:
			break;
		}

	}

	/**
	 * 获取该用户所加入的部落列表
	 * 
	 * @param uid
	 *            用户id
	 */
	private void taskGetFriendCircle(final String uid) {
		// The fixed type "common" is passed to listByUser with the user id.
		final String types = "common";
		CircleApi.getInstance(mContext).listByUser(uid, types, new ResultCallback<Page<Circle>>() {
			@Override
			public void onEntityError(Result<Page<Circle>> entity) {
				isShowDialog(false);
				// The refresh header is completed in every callback, whether the request came from
				// a pull-down, the cache path or a broadcast.
				mListView.onRefreshHeadComplete();
				Toast.makeText(mContext, "" + entity.error_msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onEntitySuccess(Result<Page<Circle>> entity) {
				isShowDialog(false);
				mListView.onRefreshHeadComplete();
				// A total of 0 only adds a toast; the list is still replaced with
				// entity.data.list.
				if (entity.data.total == 0) {
					Toast.makeText(mContext, getResources().getString(R.string.no_add_tribe), Toast.LENGTH_SHORT).show();
				}
				notifyDataSetChanged(entity.data.list);
				//缓存数据
				DBCircleApi.getInstance().saveCirclesToCacheAsync(uid, entity.data.list,"db.string.circles",new IDBCallback<DBString>(){
					@Override
					public void success(DBString callback, ICancelable... cancelables) {}
					@Override
					public void exception(Exception e, ICancelable... cancelables) {}
					@Override
					public void canceled() {}
				});
			}

			@Override
			public void onException(Result<Page<Circle>> e) {
				isShowDialog(false);
				mListView.onRefreshHeadComplete();
				Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 点击部落图标进入部落管理界面
	 */
	public void NaviInfo(int position) {
		// Here position is used directly as an mList index, with no one-row offset as in the item
		// click handler.
		Circle circle = mList.get(position);
		TribeManagerActivity.actionLaunch(mContext, circle,TribeManagerActivity.REQUESTCODE_FRIEND_TRIBE);

	}

	/**
	 * 接收部落刷新广播接收器
	 */
	class RefreshUI extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.d(TAG, "onReceive:" + intent.getAction());
			// Only the REFRESH_MYTRIBE action triggers a refetch, always for the userId currently
			// shown.
			if (intent.getAction().equals(REFRESH_MYTRIBE)) {
				taskGetFriendCircle(userId);
			}

		}

	}
}
