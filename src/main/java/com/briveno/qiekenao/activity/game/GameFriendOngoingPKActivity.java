/*
 * Lists a game's ongoing friend PKs, loaded page by page from PKApi.friendPkList into mList, which
 * backs a GameFriendOngoingAdapter. The shared page counter is reset to 1 by a pull-down or by a
 * RESULT_LUN_ONLOOKERS result, and is advanced by a pull-up. Each response replaces the list on
 * page 1 and appends to it on later pages. Tapping a row opens GameChallengeActivity in mode 0
 * with an empty noticeId.
 */
package com.briveno.qiekenao.activity.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.adapter.GameFriendOngoingAdapter;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qknbasic.api.PKApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.GameEntity;
import com.briveno.qknbasic.api.entity.PKInfo;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qiekenao.ui.widget.MessageToast;

import common.http.entry.Result;
import common.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class GameFriendOngoingPKActivity extends BaseFragmentActivity implements View.OnClickListener,
		GameFriendOngoingAdapter.IOngoingOnClickListener {
	public static final String TAG = GameFriendOngoingPKActivity.class.getSimpleName();

	private GameEntity mGameEntity;
	private Button btnBack;
	private TextView mTitle;
	private ExpandListView mListView;

	private GameFriendOngoingAdapter mAdapter;
	private List<PKInfo> mList;

	/**
	 * The 1-based number of the last page requested; the error callbacks move it back after a
	 * failed load.
	 */
	private int page = 1;
	private Context mContext;

	public static void actionLaunch(Context context, GameEntity gameEntity) {
		Intent intent = new Intent(context, GameFriendOngoingPKActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("gameEntity", gameEntity);
		intent.putExtras(bundle);
		((Activity) context).startActivityForResult(intent, 0);
	}

	protected void onReNewIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			mGameEntity = (GameEntity) bundle.getSerializable("gameEntity");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onReNewIntent(getIntent());
		// Must be set before initView, which hands it to the adapter and to the API call.
		mContext = this;
		setContentView(R.layout.activity_game_friend_pk_ongoing_view);
		initView();
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a support made from mode 0 triggers a reload, and it reloads from page 1 so the
		// list is replaced.
		if (resultCode == GameChallengeActivity.RESULT_LUN_ONLOOKERS) {
			page = 1;
			taskFriendPkList(page);
		}
	}

	private void initView() {
		mList = new ArrayList<PKInfo>();
		btnBack = (Button) findViewById(R.id.btn_back);
		mTitle = (TextView) findViewById(R.id.tv_title);
		findViewById(R.id.btn_option).setVisibility(View.GONE);
		mListView = (ExpandListView) findViewById(R.id.mListView);
		mTitle.setText(R.string.title_game_pk);
		btnBack.setOnClickListener(this);
		// Both pull-down and pull-up start enabled; a response may turn pull-up off.
		mListView.setonRefreshListener(refreshListener, true, true);

		mAdapter = new GameFriendOngoingAdapter(mContext, mList, this);
		mListView.setAdapter(mAdapter);

		// The first load runs only with a game entity; any of the three callbacks hides the
		// dialog.
		if (mGameEntity != null) {
			isShowDialog(true);
			taskFriendPkList(page);
		}
	}

	private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {

		@Override
		public void onScrollListener(int firstitem, int visibleitem, int totalitem) {
		}

		@Override
		public void onItemClickListener(View v, int position) {
		}

		@Override
		public void onHeadRefresh() {
			page = 1;
			taskFriendPkList(page);
		}

		@Override
		public void onFootRefresh() {
			// The counter is advanced before the request, so a failed load has to move it back.
			taskFriendPkList(++page);

		}
	};

	/**
	 * The parameter shadows the field so that each callback knows which page it is answering, even
	 * if the field has changed since.
	 */
	private void taskFriendPkList(final int page) {
		String gameid = mGameEntity.gameid;
		PKApi.getInstance(mContext).friendPkList(gameid, "" + page, new ResultCallback<Page<PKInfo>>() {

			@Override
			public void onEntitySuccess(Result<Page<PKInfo>> entity) {
				isShowDialog(false);
				mListView.onRefreshHeadComplete();
				mListView.onRefreshFootComplete();
				// A non-empty page replaces the list when it is page 1 and is appended otherwise.
				if (entity.data != null && entity.data.list.size() > 0) {
					if (page == 1) {
						mList.clear();
					}
					mList.addAll(entity.data.list);
					mAdapter.notifyDataSetChanged();
					// 已到最后一页时关闭上拉加载
					if (entity.data.page >= entity.data.page_total) {
						mListView.setonRefreshListener(refreshListener, true, false);
					} else {
						mListView.setonRefreshListener(refreshListener, true, true);
					}
				} else {
					// An empty or missing first page clears the list; later pages keep what is loaded.
					if (page == 1) {
						mList.clear();
						mAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onEntityError(Result<Page<PKInfo>> err) {
				isShowDialog(false);
				mListView.onRefreshHeadComplete();
				mListView.onRefreshFootComplete();
				// Pulling up from page 2 requests page 3. If that fails, the counter drops back to
				// 2, so the next pull retries page 3. The rollback is skipped when the counter has
				// moved since the request, for example after a pull-down reset it to 1.
				if (page > 1 && GameFriendOngoingPKActivity.this.page == page) {
					GameFriendOngoingPKActivity.this.page = page - 1;
				}
				Logger.d(TAG, "onEntityError");
				MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
			}

			@Override
			public void onException(Result<Page<PKInfo>> e) {
				isShowDialog(false);
				mListView.onRefreshHeadComplete();
				mListView.onRefreshFootComplete();
				if (page > 1 && GameFriendOngoingPKActivity.this.page == page) {
					GameFriendOngoingPKActivity.this.page = page - 1;
				}
				Logger.d(TAG, "onException");
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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

	@Override
	public void onOngoingClick(PKInfo pkInfo, View v) {
		// Mode 0 is the support flow, whose success result makes onActivityResult reload this
		// list.
		GameChallengeActivity.actionLaunch(mContext, 0, pkInfo, "");
	}

}
