/*
 * Shows a paged list of users for one game, fetched through GameCenterApi.friend, as a
 * GamePositionBottomItem tab whose title depends on the game's isInstall flag. createView builds
 * the ExpandListView and its adapter, then loads the first page. Head refresh and the
 * REFRESH_FRIENDS_LIST broadcast reset the shared page field to 1, and foot refresh advances it.
 * Each reply clears the adapter when it answers page 1 and appends otherwise. It then re-sets the
 * list listener, with the last flag depending on whether page has reached page_total. The receiver
 * registered in the constructor stays registered until unregister is called.
 */
package com.briveno.qiekenao.activity.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.activity.info.OtherInfoActivity;
import com.briveno.qiekenao.activity.tribe.GamePositionBottomItem;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qiekenao.ui.widget.MessageToast;

import common.api.ResultCallback;
import common.api.impl.GameCenterApi;
import common.api.impl.entity.GameEntity;
import common.api.impl.entity.Page;
import common.api.impl.entity.Result;
import common.api.impl.entity.User;
import common.cache.bitmap.display.BitmapLoader;
import common.util.ICancelable;
import common.support.widget.ArrayAdapter;

/**
 * 好友玩家
 */
public class FriendPlayerView extends GamePositionBottomItem {

	/**
	 * Broadcast action the receiver matches. Any sender using this string makes the view reload
	 * page 1.
	 */
	public static String REFRESH_FRIENDS_LIST = "refresh_friends_list";
	private Context mContext = null;
	private GameEntity mGameEntity;
	private FriendsPlayerAdapter mAdapter;
	private ExpandListView mListView;
	private RefreshFriendUI refreshUi = null;
	/**
	 * Shared page counter. Head refresh and the broadcast reset it to 1, and foot refresh advances
	 * it. Each request copies the value it was sent with, so the field can move on before that
	 * request's reply arrives.
	 */
	private int page = 1;

	private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {
		@Override
		public void onScrollListener(int firstItem, int visibleItem, int totalItemCount) {
		}

		@Override
		public void onItemClickListener(View v, int position) {
			// The list position is one ahead of the adapter index, so position 1 opens the first
			// user. The "3" is passed unchanged to OtherInfoActivity.
			User user = mAdapter.getItem(position - 1);
			if (user != null) {
				OtherInfoActivity.actionLaunch(mContext, user.userid, "3");
			}
		}

		@Override
		public void onHeadRefresh() {
			page = 1;
			taskFriendPlayer(mGameEntity.gameid, mGameEntity.isInstall, page);
		}

		@Override
		public void onFootRefresh() {
			// The field is incremented before the call. With page at 2, the field becomes 3 and
			// page 3 is requested.
			taskFriendPlayer(mGameEntity.gameid, mGameEntity.isInstall, ++page);
		}
	};

	public FriendPlayerView(LayoutInflater layoutInflater, Context context, GameEntity entity) {
		super(layoutInflater);
		mContext = context;
		mGameEntity = entity;
		refreshUi = new RefreshFriendUI();
		IntentFilter filter = new IntentFilter();
		filter.addAction(REFRESH_FRIENDS_LIST);
		// Registered on the constructor's context. unregister must run once on the same receiver,
		// because unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered.
		mContext.registerReceiver(refreshUi, filter);
	}

	@Override
	public String getTitle() {
		String title;
		// An isInstall of 0 selects friend_player_title. Any other value, such as 1, selects
		// friend_rank_title.
		if (mGameEntity.isInstall == 0) {
			title = mContext.getResources().getString(R.string.friend_player_title);
		} else {
			title = mContext.getResources().getString(R.string.friend_rank_title);
		}
		return title;
	}

	@Override
	public View createView(Context context) {
		mListView = new ExpandListView(context);
		mListView.setCacheColorHint(0);
		mListView.setDivider(mContext.getResources().getDrawable(R.drawable.list_line));
		mListView.setDividerHeight(1);
		mListView.setonRefreshListener(refreshListener, true, true);
		mAdapter = new FriendsPlayerAdapter();
		mListView.setAdapter(mAdapter);
		// taskFriendPlayer's callbacks use mListView and mAdapter, which are only set in this
		// method, so every load must come after createView.
		taskFriendPlayer(mGameEntity.gameid, mGameEntity.isInstall, page);
		return mListView;
	}

	public void taskFriendPlayer(String gameid, int install_flag, final int page) {
		GameCenterApi.ParamFriend param = new GameCenterApi.ParamFriend();
		param.gameid = gameid;
		param.install_flag = install_flag;
		param.page = page + "";

		// Each outcome calls onRefreshHeadComplete, so the header refresh ends whether the request
		// succeeds, fails, returns nothing or throws. Only the error and exception paths show a
		// toast.
		GameCenterApi.friend(param, new ResultCallback<Result<Page<User>>>() {
			@Override
			protected void onEntitySuccess(Result<Page<User>> entity) {
				super.onEntitySuccess(entity);
				mListView.onRefreshHeadComplete();
				if (entity.data != null && entity.data.list != null && entity.data.list.size() > 0) {
					// Tests the page this request was sent with, not the field. A page-1 reply
					// therefore replaces the rows even if a foot refresh has advanced the field
					// since.
					if (page == 1)
						mAdapter.clear();
					mAdapter.addAll(entity.data.list);
					mAdapter.notifyDataSetChanged();
					// Compares the server's page with page_total. Page 3 of 3 re-sets the listener
					// with its last flag false, while page 2 of 3 keeps it true, as createView set
					// it.
					if (entity.data.page >= entity.data.page_total) {
						mListView.setonRefreshListener(refreshListener, true, false);
					} else {
						mListView.setonRefreshListener(refreshListener, true, true);
					}
				} else {
					// An empty or missing list on page 1 empties the adapter; later pages keep their rows.
					if (page == 1) {
						mAdapter.clear();
						mAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			protected void onEntityError(Result<Page<User>> entity) {
				super.onEntityError(entity);
				mListView.onRefreshHeadComplete();
				MessageToast.showToast(entity.error_msg, Toast.LENGTH_SHORT);
			}

			@Override
			protected void onEntityNull() {
				super.onEntityNull();
				mListView.onRefreshHeadComplete();
			}

			@Override
			protected void onException(Exception ex, ICancelable... loaders) {
				super.onException(ex, loaders);
				mListView.onRefreshHeadComplete();
				Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void unregister() {
		mContext.unregisterReceiver(refreshUi);
	}

	private class FriendsPlayerAdapter extends ArrayAdapter<User> {
		private FriendsPlayerAdapter() {
			super(mContext,0);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				// A row is inflated only when no view is recycled. Its child views are cached in a
				// Holder tag, so reused rows skip findViewById.
				convertView = inflater.inflate(R.layout.layout_game_position_friends_player_item, null);
				holder = new Holder();
				holder.mAvatar = (ImageView) convertView.findViewById(R.id.avatar);
				holder.name = (TextView) convertView.findViewById(R.id.userName);
				holder.tvScore = (TextView) convertView.findViewById(R.id.tv_score);
				holder.ivRanking = (ImageView) convertView.findViewById(R.id.iv_ranking);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			User user = getItem(position);
			if (user != null) {
				holder.name.setText(user.nickname);
				String avatar = user.avatar;
				BitmapLoader.load(avatar, holder.mAvatar, R.drawable.default_game_icon,
						R.drawable.default_game_icon, 65);
				holder.tvScore.setVisibility(View.VISIBLE);
				// The score text is maxscore followed directly by its unit, so 120 and "m" give
				// "120m".
				holder.tvScore.setText(String.valueOf(user.maxscore) + user.maxscore_unit);
				// Positions 0 to 2 get the star1 to star3 images. Every branch sets the
				// visibility, so a recycled row that showed a star hides it at position 3 or
				// later.
				if (position==0) {
					holder.ivRanking.setVisibility(View.VISIBLE);
					holder.ivRanking.setImageResource(R.drawable.icon_top_star1);
				}else if (position==1) {
					holder.ivRanking.setVisibility(View.VISIBLE);
					holder.ivRanking.setImageResource(R.drawable.icon_top_star2);
				}else if (position==2) {
					holder.ivRanking.setVisibility(View.VISIBLE);
					holder.ivRanking.setImageResource(R.drawable.icon_top_star3);
				}else {
					holder.ivRanking.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
	}

	class Holder {
		ImageView mAvatar;
		TextView name;
		TextView tvScore;
		ImageView ivRanking;
	}

	class RefreshFriendUI extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Same reset as head refresh: the field goes back to 1 and page 1 is requested, so its
			// reply replaces the current rows.
			if (action.equals(REFRESH_FRIENDS_LIST)) {
				page = 1;
				taskFriendPlayer(mGameEntity.gameid, mGameEntity.isInstall, page);
			}
		}
	}
}
