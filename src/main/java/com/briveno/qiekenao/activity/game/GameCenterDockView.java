/*
 * Shows a paged list of users for one game, fetched through GameCenterApi.pier, as a
 * GamePositionBottomItem tab. createView builds the list and adapter and loads page 1. Head
 * refresh and the REFRESH_GAMECENTER_LIST broadcast reload page 1, and foot refresh requests the
 * next page. Replies to page 1 replace rows, and later pages append. When isInstall is not 1, rows
 * carry a follow button that calls PublicApi follow or removeFollow according to the row user's
 * friend_flag. On success, the new flag is written back into that User, so later clicks and
 * redraws match. One lazily built LoadingDialog covers these requests, and tapping a row opens
 * DockDetailInfoActivity.
 */
package com.briveno.qiekenao.activity.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.google.gson.Gson;
import com.briveno.qiekenao.ui.info.DockDetailInfoActivity;
import com.briveno.qiekenao.activity.tribe.GamePositionBottomItem;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qiekenao.ui.widget.LoadingDialog;
import com.briveno.qiekenao.ui.widget.MessageToast;

import common.api.ResultCallback;
import common.api.impl.GameCenterApi;
import common.api.impl.PublicApi;
import common.api.impl.entity.GameEntity;
import common.api.impl.entity.Page;
import common.api.impl.entity.Result;
import common.api.impl.entity.User;
import common.cache.bitmap.display.BitmapLoader;
import common.util.ICancelable;
import common.support.widget.ArrayAdapter;

/**
 * 停靠界面
 */
public class GameCenterDockView extends GamePositionBottomItem {

	/**
	 * Broadcast action matched by RefreshUI. Sending it reloads the list from page 1.
	 */
	public static String REFRESH_GAMECENTER_LIST = "refresh_gamecenter_list";
	private Context mContext = null;
	private GameEntity mGameEntity;
	private GameDockAdapter mAdapter;
	private ExpandListView mListView;
	/**
	 * Sent as the request's page number; page 1 replaces the list and later pages append.
	 */
	int page = 1;
	private LoadingDialog dialog;
	/**
	 * Registered in the constructor and released by unregister. unregister must run exactly once,
	 * because unregisterReceiver throws IllegalArgumentException for a receiver that is not
	 * registered.
	 */
	public RefreshUI refreshUi = null;
	private static final String TAG = "GameDockView";

	private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {
		@Override
		public void onScrollListener(int firstItem, int visibleItem, int totalItemCount) {
		}

		@Override
		public void onItemClickListener(View v, int position) {
			// The list position is one ahead of the adapter index. With 5 users, position 5 maps
			// to index 4 and passes, because 5 > 4; position 6 maps to index 5 and is ignored.
			if (mAdapter.getCount() > 0) {
				if (mAdapter.getCount() > position - 1) {
					// the dock screen takes the current entity: the same fields, copied through JSON
					Gson gson = new Gson();
					DockDetailInfoActivity.actionLaunch(mContext, gson.fromJson(gson.toJson(mAdapter.getItem(position - 1)), com.briveno.qknbasic.api.entity.User.class));
				}
			}
		}

		@Override
		public void onHeadRefresh() {
			page = 1;
			taskGamePier(mGameEntity.gameid, mGameEntity.isInstall, page);
		}

		@Override
		public void onFootRefresh() {
			// Pre-increment: the field moves on first and the call receives the new value.
			// With page 1 the field becomes 2 and the call gets 2.
			taskGamePier(mGameEntity.gameid, mGameEntity.isInstall, ++page);
		}
	};

	public GameCenterDockView(LayoutInflater layoutInflater, Context context, GameEntity entity) {
		super(layoutInflater);
		mContext = context;
		mGameEntity = entity;
		Log.d(TAG, "mIsInstall:" + entity.isInstall);
		refreshUi = new RefreshUI();
		IntentFilter filter = new IntentFilter();
		filter.addAction(REFRESH_GAMECENTER_LIST);
		mContext.registerReceiver(refreshUi, filter);
	}

	@Override
	public String getTitle() {
		// The title is the same whether or not the game is installed.
		return mContext.getResources().getString(R.string.game_dock_title);
	}

	public void unregister() {
		mContext.unregisterReceiver(refreshUi);
	}

	@Override
	public View createView(Context context) {
		mListView = new ExpandListView(context);
		mListView.setDivider(mContext.getResources().getDrawable(R.drawable.list_line));
		mListView.setonRefreshListener(refreshListener, true, true);
		// The adapter keeps its own copy of isInstall, fixed when it is created, to choose between
		// the follow button and the arrow.
		mAdapter = new GameDockAdapter(mContext, mGameEntity.isInstall);
		mListView.setAdapter(mAdapter);
		// taskGamePier's callbacks use mListView and mAdapter, which exist only from here on, so
		// no load may run before createView.
		taskGamePier(mGameEntity.gameid, mGameEntity.isInstall, page);
		return mListView;
	}

	/**
	 * The page value is placed in param and captured for the callback.
	 */
	public void taskGamePier(String gameid, int install_flag, final int page) {
		GameCenterApi.ParamPier param = new GameCenterApi.ParamPier();
		param.gameid = gameid;
		param.install_flag = install_flag;
		param.page = page + "";
		// Each outcome ends the header refresh. Only the error and exception paths show a toast.
		GameCenterApi.pier(param, new ResultCallback<Result<Page<User>>>() {
			@Override
			protected void onEntitySuccess(Result<Page<User>> entity) {
				super.onEntitySuccess(entity);
				mListView.onRefreshHeadComplete();
				if (entity.data != null && entity.data.list != null && entity.data.list.size() > 0) {
					// Uses the captured page argument rather than the field, so a page-1 reply
					// always replaces the rows even if a later foot refresh has already advanced
					// the field.
					if (page == 1)
						mAdapter.clear();
					mAdapter.addAll(entity.data.list);
					mAdapter.notifyDataSetChanged();
					// Page 3 with page_total 3 re-sets the listener with its last flag false. Page
					// 2 of 3 keeps it true.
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
				mListView.onRefreshHeadComplete();
				super.onEntityNull();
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

	/**
	 * Shows the shared dialog and sends a follow request with the stored access token and the
	 * row's userid. On success it rewrites the tapped button and sets friend_flag to "1", so the
	 * next click on that row takes the unfollow path.
	 */
	private void taskFollowDock(final User entity, final View btnFollow) {
		PublicApi.ParamFollow param = new PublicApi.ParamFollow();
		param.access_token = Users.getAccessToken(mContext);
		param.userid = entity.userid;
		isShowDialog(true);
		PublicApi.follow(param, new ResultCallback<Result<Void>>() {
			@Override
			protected void onEntitySuccess(Result<Void> result) {
				super.onEntitySuccess(result);
				isShowDialog(false);
				((TextView) btnFollow).setText("- 关注");
				entity.friend_flag = "1";
			}

			@Override
			protected void onEntityError(Result<Void> entity) {
				super.onEntityError(entity);
				isShowDialog(false);
				Toast.makeText(mContext, entity.error_msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			protected void onException(Exception ex, ICancelable... loaders) {
				super.onException(ex, loaders);
				isShowDialog(false);
				Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Mirror of taskFollowDock. On success the button returns to "+ 关注" and friend_flag becomes
	 * "-1", so the next click follows again.
	 */
	private void taskRemoveFollowDock(final User entity, final View btnFollow) {
		PublicApi.ParamRemoveFollow param = new PublicApi.ParamRemoveFollow();
		param.access_token = Users.getAccessToken(mContext);
		param.userid = entity.userid;
		isShowDialog(true);
		PublicApi.removeFollow(param, new ResultCallback<Result<Void>>() {

			@Override
			protected void onEntitySuccess(Result<Void> result) {
				super.onEntitySuccess(result);
				isShowDialog(false);
				((TextView) btnFollow).setText("+ 关注");
				entity.friend_flag = "-1";
			}

			@Override
			protected void onEntityError(Result<Void> entity) {
				super.onEntityError(entity);
				isShowDialog(false);
				Toast.makeText(mContext, entity.error_msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			protected void onException(Exception ex, ICancelable... loaders) {
				super.onException(ex, loaders);
				isShowDialog(false);
				Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void isShowDialog(boolean isShow) {
		// Built on first use and then reused by both follow paths. Their success, error and
		// exception callbacks dismiss it.
		if (dialog == null) {
			dialog = new LoadingDialog(mContext, mContext.getString(R.string.main_loading_tips), false);
		}
		if (isShow) {
			dialog.show();
		} else {
			dialog.dismiss();
		}
	}

	class GameDockAdapter extends ArrayAdapter<User> {

		int mIsInstall;

		public GameDockAdapter(Context context, int isInstall) {
			super(context, 0);
			mIsInstall = isInstall;
			Log.d(TAG, "GameDockAdapter" + isInstall);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Context context = getContext();
			Holder holder;
			if (convertView == null) {
				// Rows are inflated only when none is recycled. Their views are cached in a Holder
				// tag for reuse.
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_game_dock_view, null);
				holder = new Holder();
				holder.avatar = (ImageView) convertView.findViewById(R.id.iv_dock_item_avatar);
				holder.userName = (TextView) convertView.findViewById(R.id.tv_dock_item_name);
				holder.tipNum = (TextView) convertView.findViewById(R.id.tv_dock_item_num);
				holder.content = (TextView) convertView.findViewById(R.id.tv_dock_item_content);
				holder.btnJoin = (TextView) convertView.findViewById(R.id.iv_dock_item_join);
				holder.ivArrow = (ImageView) convertView.findViewById(R.id.iv_dock_item_arrow);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final User user = getItem(position);
			if (user != null) {
				BitmapLoader.load(user.avatar, holder.avatar, R.drawable.default_user_icon,
						R.drawable.default_user_icon, 65);
				holder.userName.setText(user.nickname);
				// Appending "" turns a null intro into the text "null" instead of passing null to
				// setText.
				holder.content.setText(user.intro + "");
			}

			// An isInstall of 1 shows the arrow and hides the button. Any other value, such as 0,
			// shows the follow button. Both views are set each time, so recycled rows never keep
			// the wrong one.
			if (mIsInstall == 1) {
				holder.btnJoin.setVisibility(View.GONE);
				holder.ivArrow.setVisibility(View.VISIBLE);
			} else {
				holder.ivArrow.setVisibility(View.GONE);
				holder.btnJoin.setVisibility(View.VISIBLE);
			}
			// A flag of "1" shows "- 关注" and "-1" shows "+ 关注". Any other value sets no text.
			if (user.friend_flag.equals("1")) { // 已经关注
				holder.btnJoin.setText("- 关注");
			} else if (user.friend_flag.equals("-1")) { // 没有关注
				holder.btnJoin.setText("+ 关注");
			}

			// The count view is hidden on every row.
			holder.tipNum.setVisibility(View.GONE);

			// A new listener is bound on each getView and captures the User at this position, so a
			// recycled row acts on the user it now shows. A flag that is neither "1" nor "-1"
			// sends no request.
			holder.btnJoin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (user.friend_flag.equals("1")) {
						taskRemoveFollowDock(user, v);
					} else if (user.friend_flag.equals("-1")) {
						taskFollowDock(user, v);
					}
				}
			});
			return convertView;
		}

		class Holder {
			ImageView avatar;
			TextView userName;
			TextView tipNum;
			TextView content;
			ImageView ivArrow;
			TextView btnJoin;
		}
	}

	class RefreshUI extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(REFRESH_GAMECENTER_LIST)) {
				// Reloads as page 1 and resets the page field.
				page = 1;
				taskGamePier(mGameEntity.gameid, mGameEntity.isInstall, 1);
			}
		}
	}
}
