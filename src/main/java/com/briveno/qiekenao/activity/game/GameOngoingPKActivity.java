/*
 * Shows the signed-in user's ongoing PK matches for one game, passed in as a serialized
 * GameEntity. onCreate reads the entity, and initView fills the header and loads page 1. The
 * refresh listener pages further through taskPKingList, which keeps the page field in step with
 * what actually loaded. Tapping a match opens its chat screen, and the game button opens
 * GameLaunchChallenge in single-game mode for this game.
 */
package com.briveno.qiekenao.activity.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.activity.chat.ChatPKActivity;
import com.briveno.qiekenao.adapter.GamePKingAdapter;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qknbasic.api.PKApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Circle;
import com.briveno.qknbasic.api.entity.GameEntity;
import com.briveno.qknbasic.api.entity.PKInfo;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qknbasic.bitmap.BitmapLoader;
import com.briveno.qiekenao.ui.widget.MessageToast;

import common.http.entry.Result;
import common.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 进行中的PK
 * 
 */
public class GameOngoingPKActivity extends BaseFragmentActivity implements View.OnClickListener {

	public static final String TAG = GameOngoingPKActivity.class.getSimpleName();

	/**
	 * context must be an Activity because it is cast to start this screen for a result with
	 * request code 0; any other Context type throws ClassCastException.
	 */
	public static void actionLaunch(Context context, GameEntity gameEntity) {
		Intent intent = new Intent(context, GameOngoingPKActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("gameEntity", gameEntity);
		intent.putExtras(bundle);
		((Activity) context).startActivityForResult(intent, 0);
	}

	private GameEntity mGameEntity;
	private Context mContext;
	private TextView mTitle;
	private Button btnBack;
	private ExpandListView mListView;
	private GamePKingAdapter mAdapter;
	private List<PKInfo> mList;
	private int page = 1;
	private ImageView gameIcon;
	private TextView gameName;

	/**
	 * Leaves mGameEntity null when the intent has no extras; initView then skips the header and
	 * the load.
	 */
	protected void onReNewIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			mGameEntity = (GameEntity) bundle.getSerializable("gameEntity");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initView, which reads mGameEntity.
		onReNewIntent(getIntent());
		mContext = this;
		setContentView(R.layout.activity_game_pk_ongoing_view);
		initView();
	}

	private void initView() {
		mList = new ArrayList<>();
		mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setText(R.string.ongoing_pk);
		btnBack = (Button) findViewById(R.id.btn_back);
		mListView = (ExpandListView) findViewById(R.id.mListView);
		gameIcon = (ImageView) findViewById(R.id.game_image);
		gameName = (TextView) findViewById(R.id.game_name);
		findViewById(R.id.btn_option).setVisibility(View.GONE);
		findViewById(R.id.go_download_or_go_game).setOnClickListener(this);
		btnBack.setOnClickListener(this);
		// The listener starts with both flags true; each successful response resets the last flag
		// from page_total.
		mListView.setonRefreshListener(refreshListener, true, true);
		mAdapter = new GamePKingAdapter(mContext, mList);
		mListView.setAdapter(mAdapter);

		if (mGameEntity != null) {
			gameName.setText(mGameEntity.gamename);
			// Swaps the first "small" in the icon URL for "big", so a name ending icon_small.png
			// becomes icon_big.png.
			if (!TextUtils.isEmpty(mGameEntity.gameicon) && mGameEntity.gameicon.contains("small")) {
				mGameEntity.gameicon = mGameEntity.gameicon.replaceFirst("small", "big");
			}
			BitmapLoader.getInstance(mContext,
					R.drawable.default_user_icon, R.drawable.default_user_icon).loadImageView(gameIcon, mGameEntity.gameicon);

			isShowDialog(true);
			taskPKingList(page);
		}
	}

	private void taskPKingList(int page) {
		PKApi.ParamList param = new PKApi.ParamList();
		param.gameid = mGameEntity.gameid;
		param.userid = Users.getUserid(mContext);
		// Asks only for this user's ongoing matches in this game.
		param.ongoing = "1";
		param.page = "" + page;
		PKApi.getInstance(mContext).list(param, new ResultCallback<Page<PKInfo>>() {

			@Override
			public void onException(Result<Page<PKInfo>> e) {
				isShowDialog(false);
				mListView.onRefreshHeadComplete();
				mListView.onRefreshFootComplete();
				Logger.d(TAG, "onException");
				// A failed page after the first rolls the field back: if page 3 fails, the field
				// returns to 2, so the next foot refresh requests 3 again.
				if (page > 1) {
					GameOngoingPKActivity.this.page = page - 1;
				}
			}

			@Override
			public void onEntitySuccess(Result<Page<PKInfo>> entity) {
				isShowDialog(false);
				mListView.onRefreshHeadComplete();
				mListView.onRefreshFootComplete();
				// Page 1 replaces the list and later pages append; an empty later page leaves the
				// list untouched.
				if (entity.data != null && entity.data.list.size() > 0) {
					if (page == 1) {
						mList.clear();
					}
					mList.addAll(entity.data.list);
					mAdapter.notifyDataSetChanged();
					if (entity.data.page >= entity.data.page_total) {
						mListView.setonRefreshListener(refreshListener, true, false);
					} else {
						mListView.setonRefreshListener(refreshListener, true, true);
					}
				} else if (page == 1) {
					mList.clear();
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onEntityError(Result<Page<PKInfo>> err) {
				isShowDialog(false);
				mListView.onRefreshHeadComplete();
				mListView.onRefreshFootComplete();
				Logger.d(TAG, "onEntityError");
				if (page > 1) {
					GameOngoingPKActivity.this.page = page - 1;
				}
				MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
			}
		});
	}

	private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {
		@Override
		public void onScrollListener(int firstItem, int currentItem, int lastItem) {
		}

		@Override
		public void onItemClickListener(View view, int position) {
			// Adapter positions are offset by one, so position 1 is mList index 0.
			PKInfo pkInfo = mList.get(position - 1);
			if (pkInfo != null) {
				Circle circle = new Circle();
				// The chat screen receives a Circle built from the match's circleid, with the
				// match attached as pk_info.
				circle.circleid = "" + pkInfo.circleid;
				circle.pk_info = pkInfo;
				ChatPKActivity.actionLaunch(mContext, circle);
			}
		}

		@Override
		public void onHeadRefresh() {
			page = 1;
			taskPKingList(page);
		}

		@Override
		public void onFootRefresh() {
			// Advances the field before the request; taskPKingList undoes the step if the request
			// fails.
			taskPKingList(++page);
		}
	};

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
		case R.id.go_download_or_go_game:
			// fromFlag 0 limits the challenge screen to this game and loads its friends at once.
			GameLaunchChallenge.actionLaunch(mContext, mGameEntity.gameid, 0);
			break;
		}
	}

}
