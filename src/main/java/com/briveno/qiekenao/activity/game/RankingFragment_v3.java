/*
 * Shows a game's friend ranking from the GameEntity passed in the fragment arguments. A header
 * carries the game's icon, cover and name, and the list below is filled page by page from
 * GameCenterApi through taskFriendPlayer. The page field is shared between the refresh listener
 * and the request callbacks: a head refresh sets it to 1, a foot refresh advances it, and a failed
 * request steps it back. A successful first page rebuilds the list with an entry for the current
 * user at index 0, taken from the response's own record, followed by the friends.
 */
package com.briveno.qiekenao.activity.game;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragment;
import com.briveno.qiekenao.activity.info.UserInfoFragmentActivity;
import com.briveno.qiekenao.adapter.GameRankingAdapter_v3;
import com.briveno.qiekenao.util.ClientUtil;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qknbasic.api.GameCenterApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.GameEntity;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qknbasic.api.entity.Recode;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qknbasic.bitmap.BitmapLoader;
import com.briveno.qiekenao.ui.widget.LoadingDialog;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.widget.SwipeListView_v3;

import common.http.entry.Result;

import java.util.ArrayList;
import java.util.List;

public class RankingFragment_v3 extends BaseFragment {
	
	private final static String TAG = RankingFragment_v3.class.getSimpleName();
	
	private Context mContext;
	private GameEntity gameEntity;
	private SwipeListView_v3 mListView;
	private View headView;
	private ImageView mGameCover;
	public ImageView gameIcon;
	private TextView gameName, goGame;
	/**
	 * Shared with the adapter by reference, so every change here needs notifyDataSetChanged; after
	 * a non-empty first page, index 0 is the current user's entry.
	 */
	private List<User> mList = new ArrayList<User>();
	private GameRankingAdapter_v3 mAdapter;
	/**
	 * Holds the page most recently requested; only the refresh listener and the failure rollbacks
	 * change it.
	 */
	private int page = 1;
	private LoadingDialog dialog;
	/**
	 * The current user's entry in mList; null means the next successful page must rebuild it.
	 */
	private User user = null;
	private Recode recode = null;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// Requires a serializable "gameEntity" argument, since every later step reads gameEntity
		// without a null check.
		gameEntity = (GameEntity) getArguments().getSerializable("gameEntity");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rankingView = inflater.inflate(R.layout.fragment_game_ranking_view_v2, null);
    	initView(rankingView);
		return rankingView;
	}

	private void initView(View view) {
		mListView = (SwipeListView_v3) view.findViewById(R.id.game_paihang_listView);
		headView = LayoutInflater.from(mContext).inflate(R.layout.activity_game_center_ranking_headview_v2, null);
    	mGameCover = (ImageView) headView.findViewById(R.id.iv_info_cover);
    	gameIcon = (ImageView) headView.findViewById(R.id.iv_info_avatar);
    	gameName = (TextView) headView.findViewById(R.id.tv_gameName);
    	goGame = (TextView) headView.findViewById(R.id.tv_go_game);
		mListView.addHeaderView(headView);
		initData();
		// Both flags are true for the first load; the success callback passes false for the second
		// one once the last page has arrived.
		mListView.setonRefreshListener(refreshListener, true, true);
		isShowDialog(true);
		// The dialog opened here is closed in every callback of the request.
		taskFriendPlayer(page);
	}
	private void initData() {
		// Only the first "small" is swapped, so ".../small/a.png" becomes ".../big/a.png"; the
		// entity itself is changed, not a copy.
		if (!TextUtils.isEmpty(gameEntity.gameicon) && gameEntity.gameicon.contains("small")) {
			gameEntity.gameicon = gameEntity.gameicon.replaceFirst("small", "big");
		}
		BitmapLoader.getInstance(mContext, R.drawable.default_game_icon, R.drawable.default_game_icon).loadImageView(gameIcon, gameEntity.gameicon);
		BitmapLoader.getInstance(mContext, R.drawable.info_view_bg, R.drawable.info_view_bg).loadImageView(mGameCover, gameEntity.gamecover);
		gameName.setText(gameEntity.gamename);
		mAdapter = null;
		mAdapter = new GameRankingAdapter_v3(mList, mContext);
		mAdapter.setOnRightItemClickListener(new GameRankingAdapter_v3.onRightItemClickListener() {   
            @Override   
            public void onRightItemClick(View v, int position) {   
                 User otherUser = mList.get(position);
                // The reference check catches the current user's entry at index 0, and the userid
                // check catches the user also appearing among the friends; both are refused with a
                // toast.
                if (otherUser == RankingFragment_v3.this.user || Users.getUserid(mContext).equals(otherUser.userid)) {
					MessageToast.showToast(R.string.not_my_pk, Toast.LENGTH_SHORT);
				} else {
					LaunchChallengeActivity.actionLaunch(mContext,otherUser,gameEntity);
				}
            }   
     });  
     mListView.setAdapter(mAdapter);
     goGame.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (!TextUtils.isEmpty(gameEntity.url_scheme)) {
    			ClientUtil.openOtherAPK_isBackground(mContext, gameEntity.url_scheme);
    			((Activity)mContext).finish();
			}
		}
	});
	}
	private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {
		
		@Override
		public void onScrollListener(int firstitem, int visibleitem, int totalitem) {
		}
		
		@Override
		public void onItemClickListener(View v, int position) {
			if (gameEntity != null) {
				// Positions below 2 are not data rows here, so position 2 maps to mList index 0,
				// the current user's entry.
				if (position >= 2) {
					User user = mList.get(position - 2);
					if (user != null) {
						UserInfoFragmentActivity.actionLaunch(mContext, user.userid);
					}
				}
			}
		}
		@Override
		public void onHeadRefresh() {
			page = 1;
			taskFriendPlayer(page);
		}
		@Override
		public void onFootRefresh() {
			// The field advances before the request and is stepped back if the request fails.
			taskFriendPlayer(++ page);
		}
	};
	
	/**
	 * 获取好友排行榜
	 */
	public void taskFriendPlayer(final int page) {
		GameCenterApi.ParamFriend param = new GameCenterApi.ParamFriend();
		// An isInstall value of 3 sends install_flag 1, and every other value sends 0.
		if (gameEntity.isInstall == 3) {
			param.install_flag = 1;
		} else {
			param.install_flag = 0;
		}
		param.gameid = gameEntity.gameid;
		param.page = page + "";
		GameCenterApi.getInstance(mContext).friend(param, new ResultCallback<Page<User>>() {
			@Override
			public void onEntityError(Result<Page<User>> entity) {
				// A foot refresh that moved page to 3 and failed sets it back to 2, so the next
				// foot refresh asks for 3 again; page 1 is never stepped back.
				if (page > 1) {
					RankingFragment_v3.this.page = page - 1;
				}
				isShowDialog(false);
				mListView.onRefreshHeadComplete();
				mListView.onRefreshFootComplete();
				MessageToast.showToast(entity.error_msg, Toast.LENGTH_SHORT);
			}
			@Override
			public void onEntitySuccess(Result<Page<User>> entity) {
				isShowDialog(false);
				mListView.onRefreshHeadComplete();
				mListView.onRefreshFootComplete();
				if (entity.data != null && entity.data.list != null && entity.data.list.size() > 0) {
					if (page == 1) {
						mList.clear();
						// Clearing user together with the list makes the block below append a
						// fresh current-user entry before the friends.
						user = null;
					}
					if(RankingFragment_v3.this.user == null)
					{
						RankingFragment_v3.this.recode = entity.data.myrecode;
						RankingFragment_v3.this.user = new User();
						if(entity.data.myrecode != null)
						{
							// With a record, rank and best score come from it; without one,
							// maxscore holds a "no results" message and myrank keeps its default.
							RankingFragment_v3.this.user.myrank = RankingFragment_v3.this.recode.myrank;
							RankingFragment_v3.this.user.maxscore = RankingFragment_v3.this.recode.maxscore + "";
							RankingFragment_v3.this.user.avatar = Users.avatar;;
							RankingFragment_v3.this.user.nickname = Users.nickname;
							
						}else{
							RankingFragment_v3.this.user.maxscore = mContext.getResources().getString(R.string.you_un_results);
							RankingFragment_v3.this.user.avatar = Users.avatar;;
							RankingFragment_v3.this.user.nickname = Users.nickname;
						}
						mList.add(RankingFragment_v3.this.user);
						
					}
					mList.addAll(entity.data.list);
					mAdapter.notifyDataSetChanged();
					// For example, page 3 of 3 turns foot refresh off, while page 2 of 3 keeps it
					// on.
					if (entity.data.page.intValue() >= entity.data.page_total.intValue()) {
						mListView.setonRefreshListener(refreshListener, true, false);
					} else {
						mListView.setonRefreshListener(refreshListener, true, true);
					}
				} else {
					// A missing or empty list empties the whole ranking only when the first
					// page was requested.
					if (page == 1) {
						mList.clear();
					}
					mAdapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void onException(Result<Page<User>> err) {
				if (page > 1) {
					RankingFragment_v3.this.page = page - 1;
				}
				isShowDialog(false);
				mListView.onRefreshHeadComplete();
				mListView.onRefreshFootComplete();
				Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}
		});
	}
	private void isShowDialog(boolean flag) {
		// Created once on first use and reused for every later show and dismiss.
		if (dialog == null) {
			dialog = new LoadingDialog(mContext, getString(R.string.main_loading_tips), false);
		}
		if (flag) {
			dialog.show();
		} else {
			dialog.dismiss();
		}
	}
}
